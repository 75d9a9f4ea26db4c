/*
 * Builds and runs a tabbed in-game settings screen whose controls read and write Config values,
 * beside a panel that previews the overlay with the current track or a sample one. init lays out
 * the tab buttons and picks a two- or one-column layout from the screen width. The active tab's
 * builder then places its controls through addScrollableWidget, and init derives the scroll range
 * and positions everything with applyScroll. Cycle button presses change a Config entry, save it
 * and call rebuildWidgets, which reruns init so labels and conditional rows follow the new state.
 * Tab and bottom buttons stay fixed, while the rest scroll inside a viewport from y 48 to height
 * minus 28; render draws both sets itself.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * In-game settings menu for AMO-1.0.
 *
 * UX layout:
 * - Tabs are split into Widget, Lyrics and Playback.
 * - Controls are placed in a vertical scrollable viewport with a dedicated right-side preview block.
 */
public final class LyricsSettingsScreen extends Screen {

    /**
     * Screen shown again by onClose after the config is saved.
     */
    private final Screen previous;

    /**
     * Tabs in declaration order; init lays out one button per constant from left to right. Adding
     * a constant widens the centred tab row by 104 px and also needs a case in init's switch
     * expression.
     */
    public enum Tab {
        WIDGET("Widget"),
        LYRICS("Lyrics"),
        PLAYBACK("Controls");

        private final String title;

        Tab(String title) { this.title = title; }

        public String getTitle() { return title; }
    }

    /**
     * Tab whose controls init builds; it is kept across rebuildWidgets and changed only by a tab
     * button press or the second constructor.
     */
    private Tab activeTab = Tab.WIDGET;

    /**
     * Pairs a scrolled control with its Y at zero scroll, after any single-column shift;
     * applyScroll subtracts the scroll amount from this value.
     */
    private record ScrollableEntry(AbstractWidget widget, int initialY) {}

    /**
     * Controls inside the viewport, in insertion order; addScrollableWidget also scans this list
     * to detect rows that collide in a single column.
     */
    private final List<ScrollableEntry> scrollableWidgets = new ArrayList<>();
    /**
     * Tab, reset and done buttons, which never move and are the only controls that take clicks
     * outside the viewport.
     */
    private final List<Button> fixedButtons = new ArrayList<>();

    /**
     * Pixels scrolled down, kept within 0..maxScroll. It survives rebuildWidgets, so toggling a
     * setting keeps the view; only a tab change resets it.
     */
    private double scrollAmount = 0;
    /**
     * Height of all scrolled rows measured from the viewport top, including the single-column
     * shift; drives maxScroll and the thumb size.
     */
    private int totalContentHeight = 0;
    /**
     * Extra pixels added to every later control's Y once single-column rows start colliding; reset
     * at the start of init.
     */
    private int singleColumnShift = 0;
    /**
     * Largest allowed scrollAmount, 0 when the content fits, which disables wheel and scrollbar
     * handling.
     */
    private int maxScroll = 0;

    /**
     * Geometry of the settings column and preview panel, computed in init and read by render, the
     * scrollbar and the preview.
     */
    private int settingsStartX = 0;
    private int settingsW = 0;
    private int previewX = 0;
    private int previewY = 0;
    private int previewW = 0;
    private int previewH = 0;

    /**
     * True from a left click on the scrollbar strip until any mouse release; while set, drags move
     * the view and the thumb is drawn white.
     */
    private boolean isDraggingScrollbar = false;

    public LyricsSettingsScreen(Screen previous) {
        super(Component.literal("AMO-1.0"));
        this.previous = previous;
    }

    /**
     * Opens directly on the given tab, with scroll at the top.
     */
    public LyricsSettingsScreen(Screen previous, Tab initialTab) {
        super(Component.literal("AMO-1.0"));
        this.previous = previous;
        this.activeTab = initialTab;
    }

    /**
     * Runs on open and on each rebuildWidgets. Both lists and the shift are cleared first, so
     * controls from the previous pass are neither kept nor shifted twice.
     */
    @Override
    protected void init() {
        fixedButtons.clear();
        scrollableWidgets.clear();
        singleColumnShift = 0;

        int tabWidth = 98;
        int tabGap = 6;
        Tab[] tabs = Tab.values();
        // With three tabs of 98 px and 6 px gaps the row is 306 px wide, so it starts at width / 2
        // - 153.
        int totalTabsWidth = tabs.length * tabWidth + (tabs.length - 1) * tabGap;
        int tabStartX = this.width / 2 - totalTabsWidth / 2;
        int tabY = 24;

        for (int i = 0; i < tabs.length; i++) {
            Tab tab = tabs[i];
            int tx = tabStartX + i * (tabWidth + tabGap);
            boolean isSelected = (tab == activeTab);
            // The selected tab is wrapped in brackets with yellow bold formatting codes.
            String titleText = (isSelected ? "§e§l[" : "") + tab.getTitle() + (isSelected ? "§e§l]" : "");

            // Switching tabs resets scroll so the new tab opens at its first row, then rebuilds to
            // create that tab's controls.
            Button tabBtn = Button.builder(Component.literal(titleText), button -> {
                this.activeTab = tab;
                this.scrollAmount = 0;
                this.rebuildWidgets();
            }).bounds(tx, tabY, tabWidth, 20).build();

            fixedButtons.add(tabBtn);
            this.addWidget(tabBtn);
        }

        // Viewport band for scrolled controls, with the tab row above it and the reset and done
        // buttons below. applyScroll, render and the mouse handlers repeat these same two bounds.
        int topContentY = 48;
        int bottomContentY = this.height - 28;
        int viewportHeight = bottomContentY - topContentY;

        int colGap = 6;
        int previewGap = 16;
        int colW;
        // Width picks the layout: from 560 px, two 145 px columns and a preview up to 320 px; from
        // 460 px, two 125 px columns; below that, one column. For example, a 640 px screen gives
        // settingsW 296 and previewW min(320, 308) = 308.
        if (this.width >= 560) {
            colW = 145;
            settingsW = colW * 2 + colGap;
            previewW = Math.min(320, this.width - settingsW - 36);
        } else if (this.width >= 460) {
            colW = 125;
            settingsW = colW * 2 + colGap;
            previewGap = 12;
            previewW = Math.max(160, this.width - settingsW - 28);
        } else {
            // Single column: a 400 px screen gives colW min(200, 220) = 200 and previewW max(140,
            // 176) = 176. settingsW equals colW here, which makes right equal left below.
            colW = Math.min(200, this.width - 180);
            settingsW = colW;
            previewGap = 10;
            previewW = Math.max(140, this.width - settingsW - 24);
        }

        int totalCombinedW = settingsW + previewGap + previewW;
        // Centres settings, gap and preview together but never starts left of 8 px. In the 640 px
        // example the total is 620 and the start is 10, placing the preview at x 322.
        settingsStartX = Math.max(8, (this.width - totalCombinedW) / 2);

        int left = settingsStartX;
        // In one column both column positions share the same x, which is what addScrollableWidget
        // detects in order to stack a row's two controls.
        int right = settingsW > colW ? settingsStartX + colW + colGap : settingsStartX;

        previewX = settingsStartX + settingsW + previewGap;
        previewY = topContentY + 4;
        // Preview height follows the viewport less 8 px, held between 80 and 180; a 240 px tall
        // screen gives a 164 px viewport and a 156 px panel.
        previewH = Math.max(80, Math.min(180, viewportHeight - 8));

        int y = topContentY + 4;
        // Each builder places controls starting at y and returns the Y just below its last row,
        // without the single-column shift.
        int finalY = switch (activeTab) {
            case WIDGET -> initWidgetTab(left, right, colW, settingsW, y);
            case LYRICS -> initLyricsTab(left, right, colW, settingsW, y);
            case PLAYBACK -> initPlaybackTab(settingsStartX, settingsW, y);
        };

        // The shift is added here because the builders' returned Y does not include it. Example: a
        // two-column Widget tab with static colour ends at 250, giving 202 px of content.
        this.totalContentHeight = finalY + singleColumnShift - topContentY;
        // With that 202 px of content and a 164 px viewport the limit is 38 px.
        this.maxScroll = Math.max(0, this.totalContentHeight - viewportHeight);
        // Clamps a scroll kept from before the rebuild, since the content may have become shorter,
        // for example after a colour row disappears.
        this.scrollAmount = Math.max(0, Math.min(this.scrollAmount, this.maxScroll));

        // Must follow the clamp, because it positions controls and sets their visibility from the
        // final scroll value.
        applyScroll();

        // Each bottom button is at most 150 px and fits half the screen less margins; the pair
        // sits 5 px either side of the centre.
        int btnW = Math.min(150, (this.width - 30) / 2);

        // Resetting rebuilds so every label and conditional row reflects the default values.
        Button resetBtn = Button.builder(Component.literal("§cReset to Defaults"), button -> {
            Config.resetToDefaults();
            this.rebuildWidgets();
        }).bounds(this.width / 2 - btnW - 5, this.height - 24, btnW, 20).build();
        fixedButtons.add(resetBtn);
        this.addWidget(resetBtn);

        // Done goes through onClose, which saves before leaving.
        Button doneBtn = Button.builder(Component.literal("Done"), button -> this.onClose())
                .bounds(this.width / 2 + 5, this.height - 24, btnW, 20).build();
        fixedButtons.add(doneBtn);
        this.addWidget(doneBtn);
    }

    /**
     * Places a control in the scrolled area. It adds the current single-column shift to the
     * control's Y and pushes it one more row down when it lands exactly on an earlier control. It
     * then records the final Y as the unscrolled position and registers the control for input,
     * returning the same widget.
     */
    private <T extends AbstractWidget> T addScrollableWidget(T widget) {
        // In a single column a row's right control lands on its left one: it and all below move down a row.
        widget.setY(widget.getY() + singleColumnShift);
        // Only an exact match of x and recorded Y counts. Example in one column: Overlay sits at
        // 52; Track Widget also asks for 52, so the shift becomes 22 and it moves to 74. Header
        // Style asks for 74 and gets 96; Widget Box then matches 96, the shift grows to 44 and it
        // lands at 118.
        if (scrollableWidgets.stream().anyMatch(e -> e.widget.getX() == widget.getX() && e.initialY == widget.getY())) {
            singleColumnShift += 22;
            widget.setY(widget.getY() + 22);
        }
        scrollableWidgets.add(new ScrollableEntry(widget, widget.getY()));
        return this.addWidget(widget);
    }

    /**
     * Builds the Widget tab as rows 22 px apart (20 px controls plus a 2 px gap), with a left and
     * a right control per row, and returns the Y after the last row. Some rows depend on the
     * current position and colour modes, so the buttons that change those modes rebuild the
     * screen.
     */
    private int initWidgetTab(int left, int right, int colW, int settingsW, int y) {
        addScrollableWidget(cycleButton(left, y, colW, "Overlay",
                Config.ENABLED.get() ? "Enabled" : "Disabled",
                button -> {
                    Config.ENABLED.set(!Config.ENABLED.get());
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Track Widget",
                Config.SHOW_WIDGET.get() ? "Shown" : "Hidden",
                button -> {
                    Config.SHOW_WIDGET.set(!Config.SHOW_WIDGET.get());
                    this.rebuildWidgets();
                }));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Header Style",
                Config.WIDGET_HEADER_MODE.get().label(),
                button -> {
                    Config.WidgetHeaderMode[] modes = Config.WidgetHeaderMode.values();
                    // Advances to the next enum constant and wraps from the last back to the
                    // first; the same ordinal pattern cycles every multi-value setting on this
                    // screen.
                    Config.WIDGET_HEADER_MODE.set(modes[(Config.WIDGET_HEADER_MODE.get().ordinal() + 1) % modes.length]);
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Widget Box",
                Config.SHOW_BACKGROUND.get() ? "Visible" : "Hidden",
                button -> {
                    Config.SHOW_BACKGROUND.set(!Config.SHOW_BACKGROUND.get());
                    this.rebuildWidgets();
                }));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Corners",
                cornerStyleLabel(),
                button -> {
                    Config.WIDGET_CORNER_STYLE.set(Config.WIDGET_CORNER_STYLE.get() == Config.CornerStyle.SHARP
                            ? Config.CornerStyle.ROUNDED : Config.CornerStyle.SHARP);
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Font Style",
                Config.FONT_STYLE.get().label(),
                button -> {
                    Config.FontMode[] modes = Config.FontMode.values();
                    Config.FONT_STYLE.set(modes[(Config.FONT_STYLE.get().ordinal() + 1) % modes.length]);
                    this.rebuildWidgets();
                }));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Text Shadow",
                Config.TEXT_SHADOW.get() ? "Enabled" : "Disabled",
                button -> {
                    Config.TEXT_SHADOW.set(!Config.TEXT_SHADOW.get());
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Widget Color",
                widgetColorModeLabel(),
                button -> {
                    Config.ColorMode[] modes = Config.ColorMode.values();
                    Config.COLOR_MODE.set(modes[(Config.COLOR_MODE.get().ordinal() + 1) % modes.length]);
                    this.rebuildWidgets();
                }));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Position",
                Config.WIDGET_POSITION.get().label(),
                button -> {
                    Config.PositionMode[] positions = Config.PositionMode.values();
                    Config.WIDGET_POSITION.set(positions[(Config.WIDGET_POSITION.get().ordinal() + 1) % positions.length]);
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Progress Bar",
                Config.SHOW_PROGRESS_BAR.get() ? "Enabled" : "Disabled",
                button -> {
                    Config.SHOW_PROGRESS_BAR.set(!Config.SHOW_PROGRESS_BAR.get());
                    this.rebuildWidgets();
                }));
        y += 22;

        // A custom position is absolute, so the sliders span 0 to at least 1000 by 800 px, growing
        // with a larger screen. Any other mode uses a -500..500 px range, labelled as an offset.
        boolean isCustomW = Config.WIDGET_POSITION.get() == Config.PositionMode.CUSTOM;
        int minX_W = isCustomW ? 0 : -500;
        int maxX_W = isCustomW ? Math.max(1000, this.width) : 500;
        int minY_W = isCustomW ? 0 : -500;
        int maxY_W = isCustomW ? Math.max(800, this.height) : 500;
        String nameX_W = isCustomW ? "Pos X" : "Offset X";
        String nameY_W = isCustomW ? "Pos Y" : "Offset Y";

        // Slider values arrive as doubles and are rounded to whole pixels before being stored;
        // each move writes to Config at once, and the slider saves on release.
        addScrollableWidget(new ValueSlider(left, y, colW, nameX_W, minX_W, maxX_W,
                Config.WIDGET_POS_X.get(), val -> Config.WIDGET_POS_X.set((int) Math.round(val)), " px"));
        addScrollableWidget(new ValueSlider(right, y, colW, nameY_W, minY_W, maxY_W,
                Config.WIDGET_POS_Y.get(), val -> Config.WIDGET_POS_Y.set((int) Math.round(val)), " px"));
        y += 22;

        addScrollableWidget(new ValueSlider(left, y, colW, "Widget Width", 140, 500,
                Config.WIDGET_WIDTH.get(), value -> Config.WIDGET_WIDTH.set((int) Math.round(value)), " px"));
        // The scale setter takes the double unrounded; the range is 1.5 wide, so the label shows
        // two decimals.
        addScrollableWidget(new ValueSlider(right, y, colW, "Widget Scale", 0.5, 2.0,
                Config.HUD_SCALE.get(), Config.HUD_SCALE::set, "×"));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Display Time",
                displayModeLabel(),
                button -> {
                    Config.DISPLAY_MODE.set(Config.DISPLAY_MODE.get() == Config.DisplayMode.ALWAYS
                            ? Config.DisplayMode.NEW_TRACK_ONLY : Config.DisplayMode.ALWAYS);
                    this.rebuildWidgets();
                }));
        addScrollableWidget(new ValueSlider(right, y, colW, "Box Opacity", 0, 100,
                Config.WIDGET_BG_OPACITY.get(), value -> Config.WIDGET_BG_OPACITY.set((int) Math.round(value)), "%"));
        y += 22;

        // Colour rows depend on the widget colour mode. RGB adds a palette button, plus two rows
        // of channel sliders for the dual custom palette. Static adds one full-width row of red,
        // green and blue, and the platform colour mode adds nothing.
        if (Config.COLOR_MODE.get() == Config.ColorMode.RGB) {
            addScrollableWidget(cycleButton(left, y, colW, "RGB Palette",
                    Config.RGB_PALETTE.get().label(),
                    button -> {
                        Config.RgbPalette[] palettes = Config.RgbPalette.values();
                        Config.RGB_PALETTE.set(palettes[(Config.RGB_PALETTE.get().ordinal() + 1) % palettes.length]);
                        this.rebuildWidgets();
                    }));
            
            if (Config.RGB_PALETTE.get() == Config.RgbPalette.DUAL_CUSTOM) {
                // Three channel sliders share the right column: (145 - 6) / 3 = 46 px each, with 3
                // px gaps, makes 144 px inside the 145 px column; 30 px is the floor on narrow
                // layouts.
                int rgbThird = Math.max(30, (colW - 6) / 3);
                // The first colour reuses the static colour channels, and the second colour has
                // its own entries.
                addScrollableWidget(new ValueSlider(right, y, rgbThird, "C1 R", 0, 255, Config.STATIC_RED.get(), value -> Config.STATIC_RED.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + rgbThird + 3, y, rgbThird, "C1 G", 0, 255, Config.STATIC_GREEN.get(), value -> Config.STATIC_GREEN.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + (rgbThird + 3) * 2, y, rgbThird, "C1 B", 0, 255, Config.STATIC_BLUE.get(), value -> Config.STATIC_BLUE.set((int) Math.round(value)), ""));
                y += 22;
                
                addScrollableWidget(new ValueSlider(right, y, rgbThird, "C2 R", 0, 255, Config.RGB_COLOR2_RED.get(), value -> Config.RGB_COLOR2_RED.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + rgbThird + 3, y, rgbThird, "C2 G", 0, 255, Config.RGB_COLOR2_GREEN.get(), value -> Config.RGB_COLOR2_GREEN.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + (rgbThird + 3) * 2, y, rgbThird, "C2 B", 0, 255, Config.RGB_COLOR2_BLUE.get(), value -> Config.RGB_COLOR2_BLUE.set((int) Math.round(value)), ""));
                y += 22;
            } else {
                // Without the dual palette only the palette button's row is counted.
                y += 22;
            }
        } else if (Config.COLOR_MODE.get() == Config.ColorMode.STATIC) {
            // Static colour spreads three sliders over the whole settings width: (296 - 8) / 3 =
            // 96 px each, with 4 px gaps, fills 296 px exactly.
            int rgbThird = Math.max(30, (settingsW - 8) / 3);
            addScrollableWidget(new ValueSlider(left, y, rgbThird, "Red", 0, 255, Config.STATIC_RED.get(), value -> Config.STATIC_RED.set((int) Math.round(value)), ""));
            addScrollableWidget(new ValueSlider(left + rgbThird + 4, y, rgbThird, "Green", 0, 255, Config.STATIC_GREEN.get(), value -> Config.STATIC_GREEN.set((int) Math.round(value)), ""));
            addScrollableWidget(new ValueSlider(left + (rgbThird + 4) * 2, y, rgbThird, "Blue", 0, 255, Config.STATIC_BLUE.get(), value -> Config.STATIC_BLUE.set((int) Math.round(value)), ""));
            y += 22;
        }

        return y;
    }

    /**
     * Builds the Lyrics tab with the same 22 px row pattern. Font Style and Text Shadow edit the
     * same entries as on the Widget tab, so a change on either tab shows on both.
     */
    private int initLyricsTab(int left, int right, int colW, int settingsW, int y) {
        addScrollableWidget(cycleButton(left, y, colW, "Lyrics",
                Config.SHOW_SPOTIFY_LYRICS.get() ? "Enabled" : "Disabled",
                button -> {
                    Config.SHOW_SPOTIFY_LYRICS.set(!Config.SHOW_SPOTIFY_LYRICS.get());
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Position",
                lyricsPositionLabel(),
                button -> {
                    Config.PositionMode[] positions = Config.PositionMode.values();
                    Config.LYRICS_POSITION.set(positions[(Config.LYRICS_POSITION.get().ordinal() + 1) % positions.length]);
                    this.rebuildWidgets();
                }));
        y += 22;

        // Same absolute-versus-offset slider ranges as the widget position, driven here by the
        // lyrics position mode.
        boolean isCustomL = Config.LYRICS_POSITION.get() == Config.PositionMode.CUSTOM;
        int minX_L = isCustomL ? 0 : -500;
        int maxX_L = isCustomL ? Math.max(1000, this.width) : 500;
        int minY_L = isCustomL ? 0 : -500;
        int maxY_L = isCustomL ? Math.max(800, this.height) : 500;
        String nameX_L = isCustomL ? "Pos X" : "Offset X";
        String nameY_L = isCustomL ? "Pos Y" : "Offset Y";

        addScrollableWidget(new ValueSlider(left, y, colW, nameX_L, minX_L, maxX_L,
                Config.LYRICS_POS_X.get(), val -> Config.LYRICS_POS_X.set((int) Math.round(val)), " px"));
        addScrollableWidget(new ValueSlider(right, y, colW, nameY_L, minY_L, maxY_L,
                Config.LYRICS_POS_Y.get(), val -> Config.LYRICS_POS_Y.set((int) Math.round(val)), " px"));
        y += 22;

        addScrollableWidget(cycleButton(left, y, colW, "Lyrics Color",
                lyricsColorModeLabel(),
                button -> {
                    Config.ColorMode[] modes = Config.ColorMode.values();
                    Config.LYRICS_COLOR_MODE.set(modes[(Config.LYRICS_COLOR_MODE.get().ordinal() + 1) % modes.length]);
                    this.rebuildWidgets();
                }));
        addScrollableWidget(cycleButton(right, y, colW, "Font Style",
                Config.FONT_STYLE.get().label(),
                button -> {
                    Config.FontMode[] modes = Config.FontMode.values();
                    Config.FONT_STYLE.set(modes[(Config.FONT_STYLE.get().ordinal() + 1) % modes.length]);
                    this.rebuildWidgets();
                }));
        y += 22;

        addScrollableWidget(new ValueSlider(left, y, colW, "Box Opacity", 0, 100,
                Config.LYRICS_BG_OPACITY.get(), value -> Config.LYRICS_BG_OPACITY.set((int) Math.round(value)), "%"));
        // The range 0.5 to 3.0 is 2.5 wide, under the 3.0 cut-off, so the label shows two
        // decimals.
        addScrollableWidget(new ValueSlider(right, y, colW, "Lyrics Scale", 0.5, 3.0,
                Config.LYRICS_SCALE.get(), Config.LYRICS_SCALE::set, "×"));
        y += 22;

        // The label must stay exactly "Sync Offset", because ValueSlider matches that text to show
        // signed milliseconds with Later or Earlier.
        addScrollableWidget(new ValueSlider(left, y, colW, "Sync Offset", -5000, 5000,
                Config.LYRICS_OFFSET_MS.get(), value -> Config.LYRICS_OFFSET_MS.set((int) Math.round(value)), " ms"));
        addScrollableWidget(cycleButton(right, y, colW, "Text Shadow",
                Config.TEXT_SHADOW.get() ? "Enabled" : "Disabled",
                button -> {
                    Config.TEXT_SHADOW.set(!Config.TEXT_SHADOW.get());
                    this.rebuildWidgets();
                }));
        y += 22;

        // Colour rows follow the lyrics colour mode, but the RGB palette and both dual palette
        // colours use the same entries as the Widget tab. Only static colour has lyrics-specific
        // channels.
        if (Config.LYRICS_COLOR_MODE.get() == Config.ColorMode.RGB) {
            addScrollableWidget(cycleButton(left, y, colW, "RGB Palette",
                    Config.RGB_PALETTE.get().label(),
                    button -> {
                        Config.RgbPalette[] palettes = Config.RgbPalette.values();
                        Config.RGB_PALETTE.set(palettes[(Config.RGB_PALETTE.get().ordinal() + 1) % palettes.length]);
                        this.rebuildWidgets();
                    }));
            
            if (Config.RGB_PALETTE.get() == Config.RgbPalette.DUAL_CUSTOM) {
                int rgbThird = Math.max(30, (colW - 6) / 3);
                addScrollableWidget(new ValueSlider(right, y, rgbThird, "C1 R", 0, 255, Config.STATIC_RED.get(), value -> Config.STATIC_RED.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + rgbThird + 3, y, rgbThird, "C1 G", 0, 255, Config.STATIC_GREEN.get(), value -> Config.STATIC_GREEN.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + (rgbThird + 3) * 2, y, rgbThird, "C1 B", 0, 255, Config.STATIC_BLUE.get(), value -> Config.STATIC_BLUE.set((int) Math.round(value)), ""));
                y += 22;
                
                addScrollableWidget(new ValueSlider(right, y, rgbThird, "C2 R", 0, 255, Config.RGB_COLOR2_RED.get(), value -> Config.RGB_COLOR2_RED.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + rgbThird + 3, y, rgbThird, "C2 G", 0, 255, Config.RGB_COLOR2_GREEN.get(), value -> Config.RGB_COLOR2_GREEN.set((int) Math.round(value)), ""));
                addScrollableWidget(new ValueSlider(right + (rgbThird + 3) * 2, y, rgbThird, "C2 B", 0, 255, Config.RGB_COLOR2_BLUE.get(), value -> Config.RGB_COLOR2_BLUE.set((int) Math.round(value)), ""));
                y += 22;
            } else {
                y += 22;
            }
        } else if (Config.LYRICS_COLOR_MODE.get() == Config.ColorMode.STATIC) {
            int rgbThird = Math.max(30, (settingsW - 8) / 3);
            addScrollableWidget(new ValueSlider(left, y, rgbThird, "Red", 0, 255, Config.LYRICS_STATIC_RED.get(), value -> Config.LYRICS_STATIC_RED.set((int) Math.round(value)), ""));
            addScrollableWidget(new ValueSlider(left + rgbThird + 4, y, rgbThird, "Green", 0, 255, Config.LYRICS_STATIC_GREEN.get(), value -> Config.LYRICS_STATIC_GREEN.set((int) Math.round(value)), ""));
            addScrollableWidget(new ValueSlider(left + (rgbThird + 4) * 2, y, rgbThird, "Blue", 0, 255, Config.LYRICS_STATIC_BLUE.get(), value -> Config.LYRICS_STATIC_BLUE.set((int) Math.round(value)), ""));
            y += 22;
        }

        return y;
    }

    /**
     * Builds the Controls tab: one row of three transport buttons that call MediaBridge directly,
     * then a full-width seek slider. These presses neither rebuild nor save.
     */
    private int initPlaybackTab(int startX, int totalW, int y) {
        // Three buttons with two 4 px gaps fill totalW: 296 px gives (296 - 8) / 3 = 96 px each.
        int btnW = Math.max(40, (totalW - 8) / 3);
        addScrollableWidget(Button.builder(Component.literal("<< Prev"), button -> MediaBridge.previous())
                .bounds(startX, y, btnW, 22).build());
        addScrollableWidget(Button.builder(Component.literal("Play / Pause"), button -> MediaBridge.togglePlayPause())
                .bounds(startX + btnW + 4, y, btnW, 22).build());
        addScrollableWidget(Button.builder(Component.literal("Next >>"), button -> MediaBridge.next())
                .bounds(startX + (btnW + 4) * 2, y, btnW, 22).build());
        // These buttons are 22 px tall, so the row advances 28 px instead of 22; the 20 px slider
        // row then advances 26.
        y += 28;

        addScrollableWidget(new SeekSlider(startX, y, totalW, 20));
        y += 26;

        return y;
    }

    /**
     * Moves each scrolled control to its unscrolled Y minus the rounded scroll and hides any
     * control not fully inside the viewport. It clears active as well as visible, so a hidden
     * control is also disabled.
     */
    private void applyScroll() {
        int top = 48;
        int bottom = this.height - 28;

        for (ScrollableEntry entry : scrollableWidgets) {
            // Example with a 240 px tall screen: bottom is 212, so a 20 px control stays visible
            // for Y values 46 through 194.
            int newY = entry.initialY - (int) Math.round(scrollAmount);
            entry.widget.setY(newY);

            // Widgets within 2 px past the viewport edges still count as visible.
            boolean isVisible = newY >= top - 2 && newY + entry.widget.getHeight() <= bottom + 2;
            entry.widget.visible = isVisible;
            entry.widget.active = isVisible;
        }
    }

    /**
     * The scrollbar sits 8 px left of the preview panel, in the gap between settings and preview;
     * drawing and click testing both use this x.
     */
    private int scrollbarX() {
        return previewX - 8;
    }

    /**
     * Draws a 3 px track over the viewport and a thumb sized by the visible fraction and placed by
     * the scroll fraction; draws nothing when everything fits.
     */
    private void renderScrollbar(GuiGraphics graphics, int top, int bottom) {
        int sbX = scrollbarX();
        int sbW = 3;
        int barHeight = bottom - top;

        if (totalContentHeight <= barHeight || maxScroll <= 0) {
            return;
        }

        graphics.fill(sbX, top, sbX + sbW, bottom, 0x44000000);
        // Thumb height is viewport over content times the bar, at least 18 px: 164 / 202 * 164
        // rounds to 133 px.
        int thumbH = Math.max(18, Math.round(((float) barHeight / totalContentHeight) * barHeight));
        // The thumb travels barHeight - thumbH, 31 px with those numbers, so a scroll of 38 of 38
        // puts it at top + 31.
        int thumbY = top + Math.round(((float) scrollAmount / maxScroll) * (barHeight - thumbH));

        int thumbColor = isDraggingScrollbar ? 0xFFFFFFFF : 0xFFAAAAAA;
        graphics.fill(sbX, thumbY, sbX + sbW, thumbY + thumbH, thumbColor);
    }

    /**
     * Maps a mouse Y on the scrollbar to a scroll amount so that the thumb's centre follows the
     * pointer, clamped to 0..maxScroll. It returns early when the content fits or the viewport has
     * no height.
     */
    private void updateScrollFromMouse(double mouseY) {
        int top = 48;
        int bottom = this.height - 28;
        int barHeight = bottom - top;

        if (barHeight <= 0 || totalContentHeight <= barHeight || maxScroll <= 0) {
            return;
        }

        int thumbH = Math.max(18, Math.round(((float) barHeight / totalContentHeight) * barHeight));
        double clickOffset = mouseY - top - (thumbH / 2.0);
        // Example with a 164 px bar and a 133 px thumb: a mouse 82 px below top gives (82 - 66.5)
        // / 31 = 0.5, so scroll becomes 19 of 38.
        double scrollRatio = clickOffset / (barHeight - thumbH);

        scrollAmount = Math.max(0, Math.min(maxScroll, scrollRatio * maxScroll));
        applyScroll();
    }

    /**
     * Each wheel step moves 18 px, and a positive scrollY (wheel up) moves toward the top. When
     * nothing scrolls, the event goes to the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            scrollAmount = Math.max(0, Math.min(maxScroll, scrollAmount - (scrollY * 18)));
            applyScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * A left click on the scrollbar strip, from 4 px left of its x to 6 px right of it, starts a
     * drag and jumps the view. Clicks above or below the viewport reach only the fixed buttons,
     * while clicks inside it go through the default dispatch.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && maxScroll > 0) {
            int top = 48;
            int bottom = this.height - 28;
            int sbX = scrollbarX();

            if (mouseX >= sbX - 4 && mouseX <= sbX + 6 && mouseY >= top && mouseY <= bottom) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }
        }

        int top = 48;
        int bottom = this.height - 28;

        if (mouseY < top || mouseY > bottom) {
            for (Button btn : fixedButtons) {
                if (btn.mouseClicked(mouseX, mouseY, button)) {
                    // This path skips super.mouseClicked, so focus and, for a left click, the
                    // screen's dragging flag are set here.
                    this.setFocused(btn);
                    if (button == 0) setDragging(true);
                    return true;
                }
            }
            // A click outside the viewport that hits no fixed button is not handled.
            return false;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * While the scrollbar is held, every drag repositions the view from the pointer's Y, ignoring
     * the button and the deltas.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any button release ends a scrollbar drag before the default release handling runs.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        isDraggingScrollbar = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Plain translucent dark backdrop.
        graphics.fillGradient(0, 0, this.width, this.height, 0x90000000, 0x90000000);
    }

    /**
     * Draws in layers: backdrop, viewport separators, visible scrolled controls, preview,
     * scrollbar, fixed buttons, then the title and now-playing line. It does not call
     * super.render.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);

        int topContentY = 48;
        int bottomContentY = this.height - 28;

        // The separators span the settings area and stop 4 px short of the preview.
        int sepRight = previewX - 4;
        graphics.fill(settingsStartX - 4, topContentY - 1, sepRight, topContentY, 0x33FFFFFF);
        graphics.fill(settingsStartX - 4, bottomContentY, sepRight, bottomContentY + 1, 0x33FFFFFF);

        // Scrolled controls get a far off-screen pointer when the real one is outside the viewport
        // band or over the preview side, so they show no hover state there. The fixed buttons
        // below get the real position.
        int adjustedMouseX = (mouseY < topContentY || mouseY > bottomContentY || mouseX >= previewX - 4) ? -9999 : mouseX;
        int adjustedMouseY = (mouseY < topContentY || mouseY > bottomContentY) ? -9999 : mouseY;

        for (ScrollableEntry entry : scrollableWidgets) {
            if (entry.widget.visible) {
                entry.widget.render(graphics, adjustedMouseX, adjustedMouseY, partialTick);
            }
        }

        // Uses the bridged media track while it plays and otherwise the Minecraft music track; the
        // same track feeds both the preview and the now-playing text.
        MediaTrack current = MediaBridge.current();
        if (!current.hasTrack() || !current.playing()) {
            current = MinecraftMusicHelper.currentTrack();
        }
        renderLivePreview(graphics, current);

        if (maxScroll > 0) {
            renderScrollbar(graphics, topContentY, bottomContentY);
        }

        for (Button btn : fixedButtons) {
            btn.render(graphics, mouseX, mouseY, partialTick);
        }

        graphics.drawCenteredString(this.font, this.title, this.width / 2, 5, 0xFFFFFFFF);

        String nowPlayingText = buildNowPlayingString(current);
        // Text wider than the screen less 16 px is cut to the screen width less 24 px before the
        // ellipsis is added, leaving room for the three dots.
        if (this.font.width(nowPlayingText) > this.width - 16) {
            nowPlayingText = this.font.plainSubstrByWidth(nowPlayingText, this.width - 24) + "...";
        }
        graphics.drawCenteredString(this.font, nowPlayingText, this.width / 2, 14, 0xFF55FF55);
    }

    /**
     * Formats the now-playing line in one of four forms: nothing playing; Minecraft music, with
     * elapsed time from the music helper; another source, with position and duration; or title and
     * source alone when the duration is unknown.
     */
    private String buildNowPlayingString(MediaTrack current) {
        if (!current.hasTrack()) {
            return "§7♫ Nothing is currently playing";
        }

        if (current.source() == MediaTrack.Source.MINECRAFT) {
            int elapsed = MinecraftMusicHelper.getCurrentTrackElapsedSeconds();
            // Durations are truncated to whole seconds, so 180500 ms shows as 180 s.
            int totalSec = (int) (current.durationMillis() / 1000L);
            return "§a♫ Playing: §f" + current.title() + " §e[" + MinecraftMusicHelper.formatDuration(elapsed)
                    + " / " + MinecraftMusicHelper.formatDuration(totalSec) + "] §7(" + current.source().label() + ")";
        }

        // For example, a position of 45000 ms and a duration of 180000 ms give 45 and 180 seconds.
        long posSec = current.currentPositionMillis() / 1000L;
        long durSec = current.durationMillis() / 1000L;
        if (durSec > 0) {
            return "§a♫ Playing: §f" + current.title() + " §e[" + MinecraftMusicHelper.formatDuration((int) posSec)
                    + " / " + MinecraftMusicHelper.formatDuration((int) durSec) + "] §7(" + current.source().label() + ")";
        }

        return "§a♫ Playing: §f" + current.title() + " §7(" + current.source().label() + ")";
    }

    /**
     * Draws the bordered preview panel and, inside it, either the widget at a scale that fits or a
     * sample lyric line, using the overlay's own drawing code. With no track it falls back to a
     * built-in sample track. If the panel is at least 95 px tall, it also prints where the real
     * HUD element would be placed on this screen.
     */
    private void renderLivePreview(GuiGraphics graphics, MediaTrack currentTrack) {
        // Translucent dark fill, then four 1 px border lines along the edges.
        graphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0x770A1015);
        graphics.fill(previewX, previewY, previewX + previewW, previewY + 1, 0xFF3D4F5D);
        graphics.fill(previewX, previewY + previewH - 1, previewX + previewW, previewY + previewH, 0xFF3D4F5D);
        graphics.fill(previewX, previewY, previewX + 1, previewY + previewH, 0xFF3D4F5D);
        graphics.fill(previewX + previewW - 1, previewY, previewX + previewW, previewY + previewH, 0xFF3D4F5D);

        String previewLabel = activeTab == Tab.LYRICS ? "§6✦ Live Lyrics Preview" : "§6✦ Live Widget Preview";
        graphics.drawString(this.font, previewLabel, previewX + 6, previewY + 6, 0xFFFFAA00, false);
        long now = System.currentTimeMillis();
        MediaTrack sampleTrack = currentTrack.hasTrack()
                ? currentTrack
                : new MediaTrack(MediaTrack.Source.SPOTIFY, "Małomiasteczkowy", "Dawid Podsiadło", true, 45000L, 180000L, System.nanoTime());
        // The accent colour comes from the track's source, for the sample track as well.
        int accent = sampleTrack.source().accentColor();
        int contentCenterY = previewY + previewH / 2;

        // The Controls tab shows the widget preview too.
        if (activeTab == Tab.WIDGET || activeTab == Tab.PLAYBACK) {
            float scale = Config.HUD_SCALE.get().floatValue();
            int unscaledW = Config.WIDGET_WIDTH.get();
            float effectiveScale = scale;
            // Shrinks only when the scaled widget would overflow the panel less 16 px, and never
            // below 0.35. Example: width 300 at scale 1.5 is 450 px, wider than 308 - 16 = 292, so
            // the preview uses 292 / 300 = 0.97.
            if (unscaledW * scale > previewW - 16) {
                effectiveScale = Math.max(0.35F, (previewW - 16) / (float) unscaledW);
            }

            int scaledW = Math.round(unscaledW * effectiveScale);
            Config.WidgetHeaderMode headerMode = Config.WIDGET_HEADER_MODE.get();
            boolean showProgress = Config.SHOW_PROGRESS_BAR.get();
            // Unscaled widget height is 24 px with the minimal header and 36 px otherwise, plus 4
            // px when the progress bar is shown.
            int unscaledH = (headerMode == Config.WidgetHeaderMode.MINIMAL) ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);
            int scaledH = Math.round(unscaledH * effectiveScale);

            // Centres the scaled widget horizontally and vertically in the panel.
            int drawX = previewX + (previewW - scaledW) / 2;
            int drawY = contentCenterY - scaledH / 2;

            LyricOverlay.renderWidgetAt(graphics, this.font, sampleTrack, accent, drawX, drawY, effectiveScale, now, 1.0F);

            // The real HUD coordinates use the configured scale, not the preview's reduced one,
            // together with the actual screen size.
            int[] screenPos = LyricOverlay.calculateWidgetPosition(width, height, unscaledW, unscaledH, scale);
            if (previewH >= 95) {
                graphics.drawString(this.font, "§7HUD: §fX=" + screenPos[0] + " px, Y=" + screenPos[1] + " px",
                        previewX + 6, previewY + previewH - 14, 0xFFAAAAAA, false);
            }
        } else if (activeTab == Tab.LYRICS) {
            String sampleLyric = "♪ Znowu jadę do ciebie w nocy ♪";
            float scale = Config.LYRICS_SCALE.get().floatValue();
            float effectiveScale = scale;
            int estimatedW = this.font.width(sampleLyric);
            // The lyric line uses the same fit rule, based on the font width of the sample line,
            // with a floor of 0.4.
            if (estimatedW * scale > previewW - 16) {
                effectiveScale = Math.max(0.4F, (previewW - 16) / (float) estimatedW);
            }

            int centerX = previewX + previewW / 2;

            LyricOverlay.renderLyricsPreviewAt(graphics, this.font, sampleLyric, accent, centerX, contentCenterY, effectiveScale, now);

            // The lyrics position is computed for a fixed block height of 20 px.
            int lyricsHeight = 20;
            int[] screenPos = LyricOverlay.calculateLyricsPosition(width, height, lyricsHeight);
            if (previewH >= 95) {
                graphics.drawString(this.font, "§7HUD: §fX=" + screenPos[0] + " px, Y=" + screenPos[1] + " px",
                        previewX + 6, previewY + previewH - 14, 0xFFAAAAAA, false);
            }
        }
    }

    /**
     * Saves every setting before returning to the previous screen; Done and the screen's close
     * action both pass through here.
     */
    @Override
    public void onClose() {
        Config.save();
        this.minecraft.setScreen(previous);
    }

    /**
     * Returning false keeps the game running while this menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Builds a 20 px button labelled "label: value" whose press runs the given action and then
     * saves the config, so each toggle is written right away. The label is fixed when the button
     * is built, so actions call rebuildWidgets to refresh it.
     */
    private Button cycleButton(int x, int y, int btnWidth, String label, String value, Button.OnPress onPress) {
        return Button.builder(Component.literal(label + ": " + value), button -> {
            onPress.onPress(button);
            Config.save();
        }).bounds(x, y, btnWidth, 20).build();
    }

    private String displayModeLabel() {
        return Config.DISPLAY_MODE.get() == Config.DisplayMode.ALWAYS ? "Always" : "Fade on Track Change";
    }

    /**
     * Switch expressions over enums must cover every constant, so adding a colour mode needs a
     * label here and in lyricsColorModeLabel, or the code does not compile.
     */
    private String widgetColorModeLabel() {
        return switch (Config.COLOR_MODE.get()) {
            case STATIC -> "Static Color";
            case SOURCE -> "Platform Color";
            case RGB -> "Animated RGB";
        };
    }

    private String lyricsColorModeLabel() {
        return switch (Config.LYRICS_COLOR_MODE.get()) {
            case STATIC -> "Static Color";
            case SOURCE -> "Platform Color";
            case RGB -> "Animated RGB";
        };
    }

    private String cornerStyleLabel() {
        return switch (Config.WIDGET_CORNER_STYLE.get()) {
            case SHARP -> "Sharp";
            case ROUNDED -> "Rounded";
        };
    }

    private String lyricsPositionLabel() {
        return Config.LYRICS_POSITION.get().label();
    }

    /**
     * Slider for the current track's position, holding the fraction 0..1 of the duration. It
     * follows playback while idle, shows the target time while held and seeks once on release.
     */
    private static final class SeekSlider extends AbstractSliderButton {
        /**
         * Set by a click or drag and cleared on release; while it is set, playback updates and
         * seeks are held back.
         */
        private boolean isDragging;

        private SeekSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), computeInitialProgress());
            updateMessage();
        }

        /**
         * Position over duration, clamped to 0..1; a track with no known duration starts at 0.
         */
        private static double computeInitialProgress() {
            MediaTrack track = MediaBridge.current();
            long dur = track.durationMillis();
            if (dur > 0) {
                return Math.max(0.0, Math.min(1.0, track.currentPositionMillis() / (double) dur));
            }
            return 0.0;
        }

        /**
         * Each frame, unless the slider is held, it resyncs the value from playback and relabels;
         * with no duration the value is left as it is.
         */
        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (!isDragging) {
                MediaTrack track = MediaBridge.current();
                long dur = track.durationMillis();
                if (dur > 0) {
                    this.value = Math.max(0.0, Math.min(1.0, track.currentPositionMillis() / (double) dur));
                    updateMessage();
                }
            }
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
        }

        /**
         * Marks the slider held before the default click handling, so a value change from that
         * click only relabels and the seek waits for release.
         */
        @Override
        public void onClick(double mouseX, double mouseY) {
            isDragging = true;
            super.onClick(mouseX, mouseY);
        }

        @Override
        protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
            isDragging = true;
            super.onDrag(mouseX, mouseY, dragX, dragY);
        }

        /**
         * Clears the held flag after the default release handling, then seeks to the final value.
         */
        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            isDragging = false;
            applySeek();
        }

        private void applySeek() {
            MediaTrack track = MediaBridge.current();
            long dur = track.durationMillis();
            if (dur > 0) {
                // The target is value times duration, so 0.25 of 180000 ms seeks to 45000 ms;
                // nothing happens without a duration.
                long targetMillis = Math.round(this.value * dur);
                MediaBridge.seek(targetMillis);
            }
        }

        @Override
        protected void updateMessage() {
            MediaTrack track = MediaBridge.current();
            long dur = track.durationMillis();
            if (dur > 0) {
                // The shown time rounds value times seconds: 0.25 of 180000 ms shows 45 of 180 s.
                long currentSec = Math.round(this.value * (dur / 1000.0));
                long totalSec = dur / 1000L;
                String timeStr = MinecraftMusicHelper.formatDuration((int) currentSec) + " / "
                        + MinecraftMusicHelper.formatDuration((int) totalSec);
                setMessage(Component.literal("§eSeek: §f" + timeStr));
            } else {
                setMessage(Component.literal("§7Seek: --:-- / --:-- (No timeline info)"));
            }
        }

        /**
         * Runs on every value change; changes made while the slider is not held seek immediately.
         */
        @Override
        protected void applyValue() {
            updateMessage();
            if (!isDragging) {
                applySeek();
            }
        }
    }

    /**
     * Slider that maps its 0..1 position onto minimum..maximum and pushes the result to a setter
     * on every change; Config is saved when the mouse is released.
     */
    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double minimum;
        private final double maximum;
        private final DoubleConsumer setter;
        private final String suffix;

        private ValueSlider(int x, int y, int sliderWidth, String label, double minimum, double maximum, double initial,
                            DoubleConsumer setter, String suffix) {
            // The initial position is (initial - minimum) / range: opacity 60 on 0..100 starts at
            // 0.6, and an offset of 250 on -5000..5000 starts at 0.525.
            super(x, y, sliderWidth, 20, Component.empty(), (initial - minimum) / (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            this.suffix = suffix;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            double actual = minimum + value * (maximum - minimum);
            
            // The sync offset slider is recognised by its label and shows a signed millisecond
            // value, marking 0 as the default, positive as later and negative as earlier; it
            // ignores the suffix.
            if ("Sync Offset".equals(label)) {
                long offsetVal = Math.round(actual);
                
                if (offsetVal == 0L) {
                    setMessage(Component.literal("Sync Offset: 0 ms (Default)"));
                } else if (offsetVal > 0L) {
                    setMessage(Component.literal("Sync Offset: +" + offsetVal + " ms (Later)"));
                } else {
                    setMessage(Component.literal("Sync Offset: " + offsetVal + " ms (Earlier)"));
                }
                return;
            }
            
            // Ranges of 3 or less, such as the scale sliders, show two decimals with a fixed dot
            // separator, and wider ranges show a rounded whole number. Example: value 0.5 on
            // 0.5..2.0 gives 1.25, shown as "Widget Scale: 1.25×".
            String shown = (maximum - minimum) <= 3.0
                    ? String.format(Locale.ROOT, "%.2f", actual)
                    : String.valueOf(Math.round(actual));
            setMessage(Component.literal(label + ": " + shown + suffix));
        }

        @Override
        protected void applyValue() {
            // Sends the unrounded value; integer settings are rounded in their setter lambdas.
            setter.accept(minimum + value * (maximum - minimum));
        }

        /**
         * Saves once when the drag ends rather than on every step.
         */
        @Override
        public void onRelease(double mouseX, double mouseY) {
            super.onRelease(mouseX, mouseY);
            Config.save();
        }
    }
}

/*
 * Draws a now-playing widget and the current synced lyric line over the game HUD and over open
 * screens. It also opens LyricsSettingsScreen from a key binding. The client tick advances
 * LyricsManager and drains queued key presses. Two render hooks set up blend and depth state, then
 * call renderOverlay, which picks the active track, times the new-track fade and draws the widget
 * and lyrics. Everything is held in static fields that the event handlers read and write: the last
 * seen track, the cached song line, the cached wrapped lyric lines, and a small
 * least-recently-used cache of text layouts. The position helpers and the renderWidgetAt and
 * renderLyricsPreviewAt methods are public and take explicit coordinates, so other code can draw
 * the same visuals elsewhere.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class LyricOverlay {
    /**
     * Identity of the last track rendered. When source, title or artist differs from these,
     * displayedSince is reset, which restarts the NEW_TRACK_ONLY fade timer.
     */
    private static MediaTrack.Source lastTrackSource = MediaTrack.Source.NONE;
    private static String lastTrackTitle = "";
    private static String lastTrackArtist = "";
    private static long displayedSince = 0L;

    /**
     * The joined "title  •  artist" string and the title and artist it was built from. It is
     * rebuilt only when either of those two changes.
     */
    private static String cachedSongLine = "";
    private static String cachedSongLineTitle = "";
    private static String cachedSongLineArtist = "";

    /**
     * Key for cachedSplitLines. The wrapped lines are reused until the lyric text, GUI width,
     * lyric scale or font mode changes.
     */
    private static String cachedLyricText = "";
    private static int cachedScreenWidth = 0;
    private static float cachedScale = 0f;
    private static Config.FontMode cachedFontMode = null;
    private static List<FormattedCharSequence> cachedSplitLines = List.of();

    /**
     * Pre-measured text for one string and font mode. fullComponent serves single-colour drawing;
     * charComponents and charWidths let RGB mode colour each char separately and advance the
     * cursor without measuring again.
     */
    private static final class TextLayout {
        final Component fullComponent;
        final int fullWidth;
        final Component[] charComponents;
        final int[] charWidths;

        /**
         * Each char is styled and measured on its own, so the sum of charWidths may differ
         * slightly from fullWidth, which measures the whole string at once.
         */
        TextLayout(String rawText, Config.FontMode fontMode, Font font) {
            this.fullComponent = buildStyledComponentInternal(rawText, fontMode);
            this.fullWidth = font.width(this.fullComponent);
            int len = rawText.length();
            this.charComponents = new Component[len];
            this.charWidths = new int[len];
            for (int i = 0; i < len; i++) {
                String ch = String.valueOf(rawText.charAt(i));
                Component c = buildStyledComponentInternal(ch, fontMode);
                this.charComponents[i] = c;
                this.charWidths[i] = font.width(c);
            }
        }
    }

    /**
     * Access-ordered LinkedHashMap: get() moves an entry to the end, and removeEldestEntry drops
     * the least recently used entry once the map passes 32 entries, so it holds at most 32
     * layouts.
     */
    private static final Map<String, TextLayout> TEXT_LAYOUT_CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, TextLayout> eldest) {
            return size() > 32;
        }
    };

    /**
     * Returns a cached layout, building it on a miss. The key joins font mode and text, e.g.
     * "BOLD|NOW PLAYING ♫", so changing FONT_STYLE yields fresh layouts rather than stale styling.
     * The Font is not part of the key.
     */
    private static TextLayout getTextLayout(String text, Font font) {
        Config.FontMode mode = Config.FONT_STYLE.get();
        String key = mode.name() + "|" + text;
        TextLayout layout = TEXT_LAYOUT_CACHE.get(key);
        if (layout == null) {
            layout = new TextLayout(text, mode, font);
            TEXT_LAYOUT_CACHE.put(key, layout);
        }
        return layout;
    }

    private LyricOverlay() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Lyric state advances once per client tick, independent of whether anything is rendered.
        LyricsManager.tick();

        Minecraft minecraft = Minecraft.getInstance();
        // The while loop drains every click queued since the last tick. The instanceof guard keeps
        // repeated presses from stacking settings screens on top of each other.
        while (KeyMappings.OPEN_SETTINGS.consumeClick()) {
            if (!(minecraft.screen instanceof LyricsSettingsScreen)) {
                // The current screen, possibly null, is passed in, presumably as the screen to
                // return to.
                minecraft.setScreen(new LyricsSettingsScreen(minecraft.screen));
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // In-game path only. When any screen is open it returns and leaves drawing to
        // onScreenRender, so the overlay is not drawn twice in a frame.
        if (!Config.ENABLED.get() || minecraft.options.hideGui) {
            return;
        }
        if (minecraft.screen != null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Flushing first emits batched draws under the earlier GL state before scissor, blend and
        // depth are changed for the overlay.
        graphics.flush();
        RenderSystem.disableScissor();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        graphics.pose().pushPose();
        // The large z offset pushes the overlay in front of other GUI layers; with depth testing
        // off, draw order decides what shows on top.
        graphics.pose().translate(0f, 0f, 2000f);

        renderOverlay(graphics, minecraft);
        // The second flush submits the overlay's batched draws while this state is still set,
        // before depth testing is turned back on.
        graphics.flush();

        graphics.pose().popPose();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!Config.ENABLED.get()) {
            return;
        }

        if (event.getScreen() instanceof LyricsSettingsScreen) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        graphics.flush();
        RenderSystem.disableScissor();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        graphics.pose().pushPose();
        graphics.pose().translate(0f, 0f, 2000f);

        renderOverlay(graphics, minecraft);
        graphics.flush();

        graphics.pose().popPose();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    @SubscribeEvent
    public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (event.getScreen() instanceof LyricsSettingsScreen) {
            return;
        }
        if (KeyMappings.OPEN_SETTINGS.matches(event.getKeyCode(), event.getScanCode())) {
            // When a text box has focus the key is left to the screen, so typing the bound key
            // into a field does not open settings.
            if (event.getScreen() != null && event.getScreen().getFocused() instanceof EditBox) {
                return;
            }

            minecraft.setScreen(new LyricsSettingsScreen(event.getScreen()));
            // Cancelling stops the underlying screen from also handling this key press.
            event.setCanceled(true);
        }
    }

    /**
     * Returns {x, y} of the widget's top-left corner in GUI pixels. Anchoring uses the scaled
     * size; e.g. screenWidth 480, widgetWidth 160, scale 1.5 gives scaledW 240, so TOP_RIGHT x =
     * 480 - 8 - 240 + offX = 232 + offX. The configured offsets are added in every mode, and in
     * CUSTOM they are the absolute position.
     */
    public static int[] calculateWidgetPosition(int screenWidth, int screenHeight, int widgetWidth, int widgetHeight, float scale) {
        int scaledW = Math.round(widgetWidth * scale);
        int scaledH = Math.round(widgetHeight * scale);
        int offX = Config.WIDGET_POS_X.get();
        int offY = Config.WIDGET_POS_Y.get();
        Config.PositionMode mode = Config.WIDGET_POSITION.get();

        int x;
        int y;
        switch (mode) {
            case TOP_LEFT -> {
                x = 8 + offX;
                y = 8 + offY;
            }
            case TOP_CENTER -> {
                x = (screenWidth - scaledW) / 2 + offX;
                y = 8 + offY;
            }
            case TOP_RIGHT -> {
                x = screenWidth - 8 - scaledW + offX;
                y = 8 + offY;
            }
            case BOTTOM_LEFT -> {
                x = 8 + offX;
                y = screenHeight - 8 - scaledH + offY;
            }
            case BOTTOM_CENTER -> {
                x = (screenWidth - scaledW) / 2 + offX;
                // Bottom-centre sits 45 pixels above the bottom edge rather than 8, unlike the
                // other bottom anchors.
                y = screenHeight - 45 - scaledH + offY;
            }
            case BOTTOM_RIGHT -> {
                x = screenWidth - 8 - scaledW + offX;
                y = screenHeight - 8 - scaledH + offY;
            }
            case CUSTOM -> {
                x = offX;
                y = offY;
            }
            default -> {
                x = screenWidth - 8 - scaledW + offX;
                y = 8 + offY;
            }
        }
        return new int[]{x, y};
    }

    /**
     * Returns the anchor point for the lyric block. X is the left edge, the centre or the right
     * edge depending on the mode, matching how renderTopCenterLyrics aligns each line. Bottom
     * modes lift the block by its height plus 50, e.g. screenHeight 270 with two lines of 11 px
     * gives 270 - 22 - 50 = 198.
     */
    public static int[] calculateLyricsPosition(int screenWidth, int screenHeight, int totalHeight) {
        int offX = Config.LYRICS_POS_X.get();
        int offY = Config.LYRICS_POS_Y.get();
        Config.PositionMode mode = Config.LYRICS_POSITION.get();

        int screenX;
        int screenY;
        switch (mode) {
            case TOP_LEFT -> {
                screenX = 20 + offX;
                screenY = 12 + offY;
            }
            case TOP_CENTER -> {
                screenX = screenWidth / 2 + offX;
                screenY = 12 + offY;
            }
            case TOP_RIGHT -> {
                screenX = screenWidth - 20 + offX;
                screenY = 12 + offY;
            }
            case BOTTOM_LEFT -> {
                screenX = 20 + offX;
                screenY = screenHeight - totalHeight - 50 + offY;
            }
            case BOTTOM_CENTER -> {
                screenX = screenWidth / 2 + offX;
                screenY = screenHeight - totalHeight - 50 + offY;
            }
            case BOTTOM_RIGHT -> {
                screenX = screenWidth - 20 + offX;
                screenY = screenHeight - totalHeight - 50 + offY;
            }
            case CUSTOM -> {
                screenX = offX;
                screenY = offY;
            }
            default -> {
                screenX = screenWidth / 2 + offX;
                screenY = 12 + offY;
            }
        }
        return new int[]{screenX, screenY};
    }

    private static void renderOverlay(GuiGraphics graphics, Minecraft minecraft) {
        // The external media bridge takes priority. The in-game music helper is used only when the
        // bridge reports no track or a paused one.
        MediaTrack track = MediaBridge.current();
        if (!track.hasTrack() || !track.playing()) {
            track = MinecraftMusicHelper.currentTrack();
        }
        if (!track.hasTrack() || !track.playing()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Detects a track change by source, title and artist together. The same song switching
        // source also counts as new and restarts the display timer.
        if (track.source() != lastTrackSource
                || !track.title().equals(lastTrackTitle)
                || !track.artist().equals(lastTrackArtist)) {
            lastTrackSource = track.source();
            lastTrackTitle = track.title();
            lastTrackArtist = track.artist();
            displayedSince = now;
        }

        float widgetAlpha = 1.0f;
        // Fade for NEW_TRACK_ONLY. Full opacity until the last 1.5 s, then linear to zero. E.g.
        // NEW_TRACK_SECONDS 5 gives totalMs 5000; at elapsed 4000 alpha = (5000 - 4000) / 1500 ≈
        // 0.67, and from 5000 on it is 0.
        if (Config.DISPLAY_MODE.get() == Config.DisplayMode.NEW_TRACK_ONLY) {
            long elapsed = now - displayedSince;
            long totalMs = Config.NEW_TRACK_SECONDS.get() * 1000L;
            long fadeDurationMs = 1500L;
            if (elapsed >= totalMs) {
                widgetAlpha = 0.0f;
            } else if (elapsed > (totalMs - fadeDurationMs)) {
                widgetAlpha = (float) (totalMs - elapsed) / fadeDurationMs;
            }
        }

        Font font = minecraft.font;
        int accent = track.source().accentColor();

        // The widget is skipped once faded below 1% opacity. The lyrics below are drawn regardless
        // of widgetAlpha.
        if (Config.SHOW_WIDGET.get() && widgetAlpha > 0.01f) {
            int widgetWidth = Config.WIDGET_WIDTH.get();
            Config.WidgetHeaderMode headerMode = Config.WIDGET_HEADER_MODE.get();
            boolean isMinimal = headerMode == Config.WidgetHeaderMode.MINIMAL;
            boolean showProgress = Config.SHOW_PROGRESS_BAR.get();
            
            // Height depends on layout: minimal header 24, full header 36, plus 4 when the
            // progress bar is shown. It must match the height computed in renderWidgetAt so the
            // position anchor lines up.
            int widgetHeight = isMinimal ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);
            float scale = Config.HUD_SCALE.get().floatValue();
            
            int[] pos = calculateWidgetPosition(graphics.guiWidth(), graphics.guiHeight(), widgetWidth, widgetHeight, scale);
            int screenLeft = pos[0];
            int screenTop = pos[1];

            renderWidgetAt(graphics, font, track, accent, screenLeft, screenTop, scale, now, widgetAlpha);
        }
        
        if (Config.SHOW_SPOTIFY_LYRICS.get() && track.hasTrack()) {
            renderTopCenterLyrics(graphics, font, track, accent, now);
        }
    }

    /**
     * Draws the widget with its top-left at (screenLeft, screenTop), scaled about that corner. It
     * is public so callers such as a settings preview can place it anywhere. It reads widget
     * options from Config itself; alpha multiplies the opacity of every part.
     */
    public static void renderWidgetAt(GuiGraphics graphics, Font font, MediaTrack track, int accent, int screenLeft, int screenTop, float scale, long now, float alpha) {
        int widgetWidth = Config.WIDGET_WIDTH.get();
        Config.WidgetHeaderMode headerMode = Config.WIDGET_HEADER_MODE.get();
        boolean isMinimal = headerMode == Config.WidgetHeaderMode.MINIMAL;
        boolean showProgress = Config.SHOW_PROGRESS_BAR.get();
        int widgetHeight = isMinimal ? (showProgress ? 28 : 24) : (showProgress ? 40 : 36);

        // Use cached song line (rebuilt only when track changes)
        if (!track.title().equals(cachedSongLineTitle) || !track.artist().equals(cachedSongLineArtist)) {
            cachedSongLineTitle = track.title();
            cachedSongLineArtist = track.artist();
            // With a blank artist only the title is shown, so no dangling separator appears.
            cachedSongLine = track.artist().isBlank() ? track.title() : track.title() + "  •  " + track.artist();
        }

        graphics.pose().pushPose();
        graphics.pose().translate(screenLeft, screenTop, 500f);
        graphics.pose().scale(scale, scale, 1f);

        // Colour index 0 here, so in RGB mode the accent strip and equalizer follow the colour of
        // the first text char.
        int currentAccent = applyAlpha(configuredColor(accent, 0, now), alpha);

        if (Config.SHOW_BACKGROUND.get()) {
            float bgAlpha = alpha * (Config.WIDGET_BG_OPACITY.get() / 100.0f);
            
            if (Config.WIDGET_CORNER_STYLE.get() == Config.CornerStyle.ROUNDED) {
                renderRoundedWidgetBackground(graphics, widgetWidth, widgetHeight, currentAccent, bgAlpha);
            } else {
                // Square style: dark body, a 4-px accent strip at the left edge and a 1-px border
                // along the bottom, drawn at 70% of the background alpha.
                int bgMain = applyAlpha(0xFF0A1015, bgAlpha);
                int bgBorder = applyAlpha(0xFF405058, bgAlpha * 0.7f);
                graphics.fill(0, 0, widgetWidth, widgetHeight, bgMain);
                graphics.fill(0, 0, 4, widgetHeight, currentAccent);
                graphics.fill(4, widgetHeight - 1, widgetWidth, widgetHeight, bgBorder);
            }
        }

        if (isMinimal) {
            drawEqualizer(graphics, 12, 12, currentAccent, now);
            // drawMarquee receives the widget's screen origin and scale because its scissor
            // rectangle must be in screen pixels, not the scaled local space.
            drawMarquee(graphics, font, cachedSongLine, 30, 8, widgetWidth - 38, screenLeft, screenTop, scale, accent, now, alpha);
        } else {
            drawEqualizer(graphics, 13, 10, currentAccent, now);
            String headerLabel = switch (headerMode) {
                case NOW_PLAYING -> {
                    // Flips between two note glyphs every 600 ms. The header text changes, but
                    // each variant is cached separately in the layout cache.
                    int pulseNote = (int) ((now / 600L) % 2);
                    yield pulseNote == 0 ? "NOW PLAYING ♫" : "NOW PLAYING ♪";
                }
                default -> track.source().label();
            };
            Component headerComponent = getTextLayout(headerLabel, font).fullComponent;
            graphics.drawString(font, headerComponent, 32, 5, currentAccent, Config.TEXT_SHADOW.get());
            drawMarquee(graphics, font, cachedSongLine, 10, 18, widgetWidth - 20, screenLeft, screenTop, scale, accent, now, alpha);
        }

        if (showProgress) {
            long pos = track.currentPositionMillis();
            long dur = track.durationMillis();
            float progressRatio = 0.0f;
            // A zero or unknown duration leaves the bar empty instead of dividing by zero. The
            // ratio is clamped to 0..1, e.g. pos 30000 / dur 120000 = 0.25, which with widgetWidth
            // 160 fills 35 of 140 pixels.
            if (dur > 0L) {
                progressRatio = Math.max(0.0f, Math.min(1.0f, (float) pos / dur));
            }
            int barLeft = 10;
            int barRight = widgetWidth - 10;
            int barWidth = barRight - barLeft;
            int barY = widgetHeight - 5;
            int barH = 2;

            // Translucent white track under the filled part; its own alpha byte 0x50 is scaled by
            // the widget alpha.
            int bgBarColor = applyAlpha(0x50FFFFFF, alpha);
            graphics.fill(barLeft, barY, barRight, barY + barH, bgBarColor);

            int filledW = Math.round(barWidth * progressRatio);
            if (filledW > 0) {
                graphics.fill(barLeft, barY, barLeft + filledW, barY + barH, currentAccent);
            }
        }

        graphics.pose().popPose();
    }

    /**
     * Draws the given text wrapped and centred on (centerX, centerY) using the lyric colour and
     * background settings. Unlike renderTopCenterLyrics it wraps the text again on every call.
     * Wrap width is 320 divided by scale, floored at 160, e.g. scale 2 gives 160.
     */
    public static void renderLyricsPreviewAt(GuiGraphics graphics, Font font, String text, int accent, int centerX, int centerY, float scale, long now) {
        Component comp = buildStyledComponent(text);
        int maxAllowedWidth = Math.max(160, (int) (320 / scale));
        List<FormattedCharSequence> splitLines = font.split(comp, maxAllowedWidth);
        if (splitLines.isEmpty()) {
            return;
        }

        int scaledLineHeight = Math.round((font.lineHeight + 2) * scale);
        int totalHeight = splitLines.size() * scaledLineHeight;

        graphics.pose().pushPose();
        // Shifting up by half the scaled block height centres the lines vertically on centerY.
        graphics.pose().translate(centerX, centerY - totalHeight / 2.0f, 500f);
        graphics.pose().scale(scale, scale, 1f);

        int currentY = 0;
        int lyricColor = configuredLyricColor(accent, now);
        float lyricsBgAlpha = Config.LYRICS_BG_OPACITY.get() / 100.0f;
        int lyricsBgColor = applyAlpha(0xFF000000, lyricsBgAlpha);
        boolean shadow = Config.TEXT_SHADOW.get();

        for (FormattedCharSequence line : splitLines) {
            int lineWidth = font.width(line);
            // Each line is centred on its own, so a shorter wrapped line sits in the middle under
            // a longer one.
            int drawX = -lineWidth / 2;
            int padding = 4;

            if (lyricsBgAlpha > 0.01f) {
                graphics.fill(drawX - padding, currentY - 2, drawX + lineWidth + padding, currentY + font.lineHeight + 1, lyricsBgColor);
            }

            graphics.drawString(font, line, drawX, currentY, lyricColor, shadow);
            currentY += font.lineHeight + 2;
        }

        graphics.pose().popPose();
    }

    /**
     * Fakes rounded corners with stepped fills: the rows nearest the top and bottom edges are
     * inset by 2 and then 1 pixel, on the left accent bar and on the right side.
     */
    private static void renderRoundedWidgetBackground(GuiGraphics graphics, int width, int height, int accentColor, float alpha) {
        int bgMain = applyAlpha(0xFF0A1015, alpha);
        int bgBorder = applyAlpha(0xFF405058, alpha * 0.7f);
        int currentAccent = applyAlpha(accentColor, alpha);

        // 1. Accent bar
        graphics.fill(2, 0, 4, 1, currentAccent);
        graphics.fill(1, 1, 4, 2, currentAccent);
        graphics.fill(0, 2, 4, height - 2, currentAccent);
        graphics.fill(1, height - 2, 4, height - 1, currentAccent);
        graphics.fill(2, height - 1, 4, height, currentAccent);

        // 2. Main body
        graphics.fill(4, 0, width - 2, 1, bgMain);
        graphics.fill(4, 1, width - 1, 2, bgMain);
        graphics.fill(4, 2, width, height - 2, bgMain);
        graphics.fill(4, height - 2, width - 1, height - 1, bgMain);
        graphics.fill(4, height - 1, width - 2, height, bgMain);

        // 3. Outer border
        graphics.fill(4, 0, width - 2, 1, bgBorder);
        graphics.fill(4, height - 1, width - 2, height, bgBorder);
        graphics.fill(width - 1, 2, width, height - 2, bgBorder);
        graphics.fill(width - 2, 1, width - 1, 2, bgBorder);
        graphics.fill(width - 2, height - 2, width - 1, height - 1, bgBorder);
    }

    /**
     * Draws the current synced lyric line, wrapped to the screen width minus 40 px divided by
     * scale, floored at 200. E.g. width 480 at scale 2 wraps at 220. Wrapping is cached between
     * frames.
     */
    private static void renderTopCenterLyrics(GuiGraphics graphics, Font font, MediaTrack track, int accent, long now) {
        String lyric = currentLyric(track);
        if (lyric.isBlank()) {
            return;
        }

        float scale = Config.LYRICS_SCALE.get().floatValue();
        int screenWidth = graphics.guiWidth();
        int maxAllowedWidth = Math.max(200, (int) ((screenWidth - 40) / scale));

        Config.FontMode mode = Config.FONT_STYLE.get();
        // The scale comparison uses a small tolerance, so floating-point noise from the config
        // value does not force a rewrap every frame.
        if (!lyric.equals(cachedLyricText)
                || screenWidth != cachedScreenWidth
                || Math.abs(scale - cachedScale) > 0.001f
                || mode != cachedFontMode) {
            cachedLyricText = lyric;
            cachedScreenWidth = screenWidth;
            cachedScale = scale;
            cachedFontMode = mode;

            Component comp = buildStyledComponent(lyric);
            cachedSplitLines = font.split(comp, maxAllowedWidth);
        }

        List<FormattedCharSequence> splitLines = cachedSplitLines;
        if (splitLines.isEmpty()) {
            return;
        }

        int scaledLineHeight = Math.round((font.lineHeight + 2) * scale);
        // Height in GUI pixels after scaling. It is used only for anchoring bottom positions; the
        // lines themselves step by the unscaled height inside the scaled pose.
        int totalHeight = splitLines.size() * scaledLineHeight;

        int[] pos = calculateLyricsPosition(screenWidth, graphics.guiHeight(), totalHeight);
        int screenX = pos[0];
        int screenY = pos[1];

        graphics.pose().pushPose();
        graphics.pose().translate(screenX, screenY, 500f);
        graphics.pose().scale(scale, scale, 1f);

        int currentY = 0;
        int lyricColor = configuredLyricColor(accent, now);
        float lyricsBgAlpha = Config.LYRICS_BG_OPACITY.get() / 100.0f;
        int lyricsBgColor = applyAlpha(0xFF000000, lyricsBgAlpha);
        boolean shadow = Config.TEXT_SHADOW.get();
        Config.PositionMode posMode = Config.LYRICS_POSITION.get();

        for (FormattedCharSequence line : splitLines) {
            int lineWidth = font.width(line);
            int drawX;
            // Alignment follows the anchor mode: left modes start lines at the anchor, right modes
            // end them there, and centre and custom modes centre them on it.
            if (posMode == Config.PositionMode.TOP_LEFT || posMode == Config.PositionMode.BOTTOM_LEFT) {
                drawX = 0;
            } else if (posMode == Config.PositionMode.TOP_RIGHT || posMode == Config.PositionMode.BOTTOM_RIGHT) {
                drawX = -lineWidth;
            } else {
                drawX = -lineWidth / 2;
            }
            int padding = 4;

            if (lyricsBgAlpha > 0.01f) {
                // The background box extends 4 px left and right and from 2 above to 1 below the
                // text row.
                graphics.fill(drawX - padding, currentY - 2, drawX + lineWidth + padding, currentY + font.lineHeight + 1, lyricsBgColor);
            }

            graphics.drawString(font, line, drawX, currentY, lyricColor, shadow);
            currentY += font.lineHeight + 2;
        }

        graphics.pose().popPose();
    }

    /**
     * Removes each section sign together with the char after it, e.g. "§aHi" becomes "Hi". A
     * section sign at the very end is kept, and null yields "".
     */
    public static String stripColorCodes(String input) {
        if (input == null || input.indexOf('§') == -1) {
            return input == null ? "" : input;
        }
        StringBuilder sb = new StringBuilder(input.length());
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == '§' && i + 1 < input.length()) {
                i++;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static Component buildStyledComponent(String input) {
        return buildStyledComponentInternal(input, Config.FONT_STYLE.get());
    }

    /**
     * Colour codes are stripped before styling, so text colour comes only from the drawString
     * colour argument. Modes other than the three listed get an unstyled component.
     */
    private static Component buildStyledComponentInternal(String input, Config.FontMode mode) {
        String cleanText = stripColorCodes(input);
        Style style = Style.EMPTY;
        switch (mode) {
            case BOLD -> style = style.withBold(true);
            case ITALIC -> style = style.withItalic(true);
            case BOLD_ITALIC -> style = style.withBold(true).withItalic(true);
            default -> {
                // no style
            }
        }
        return Component.literal(cleanText).withStyle(style);
    }

    private static int configuredLyricColor(int accent, long now) {
        return switch (Config.LYRICS_COLOR_MODE.get()) {
            case SOURCE -> accent;
            // Packs the 0..255 config channels into opaque ARGB; shifts bind tighter than |, so
            // R=255, G=128, B=0 gives 0xFFFF8000.
            case STATIC -> 0xFF000000
                    | Config.LYRICS_STATIC_RED.get() << 16
                    | Config.LYRICS_STATIC_GREEN.get() << 8
                    | Config.LYRICS_STATIC_BLUE.get();
            // Lyrics use char index 0, so the whole lyric shares one colour that cycles over time
            // rather than a per-char gradient.
            case RGB -> calculateRgbColor(0, now);
        };
    }

    private static String currentLyric(MediaTrack track) {
        if (!Config.SHOW_SPOTIFY_LYRICS.get()) {
            return "";
        }

        LyricsManager.LyricsData lyrics = LyricsManager.lyrics();
        // Only synchronized lyrics in the READY state are shown; anything else hides the lyric
        // line.
        if (lyrics.state() != LyricsManager.State.READY || !lyrics.synchronizedLyrics()) {
            return "";
        }

        // The offset is subtracted from playback position and clamped at 0, e.g. position 10000 ms
        // with offset 500 looks up the line for 9500 ms.
        long adjustedPos = Math.max(0L, track.currentPositionMillis() - Config.LYRICS_OFFSET_MS.get());
        int index = lyrics.currentLineIndex(adjustedPos);
        return index >= 0 ? lyrics.lines().get(index).text() : "";
    }

    /**
     * Three 2-px bars 5 px apart. pulse steps 0..4 every 130 ms and each bar is phase-shifted by
     * 2, giving heights 3 + 2k for k in 0..4. E.g. pulse 0 gives 3, 7 and 11. Each bar spans
     * centerY - h/2 to centerY + h/2 with integer halves.
     */
    private static void drawEqualizer(GuiGraphics graphics, int x, int centerY, int color, long now) {
        int pulse = (int) ((now / 130L) % 5);
        for (int bar = 0; bar < 3; bar++) {
            int height = 3 + ((pulse + bar * 2) % 5) * 2;
            int barX = x + bar * 5;
            graphics.fill(barX, centerY - height / 2, barX + 2, centerY + height / 2, color);
        }
    }

    /**
     * Scrolls text wider than availableWidth inside a clip rectangle: it waits 2 s, then moves
     * left 1 px every 30 ms. Two copies loop seamlessly.
     */
    private static void drawMarquee(GuiGraphics graphics, Font font, String text, int x, int y, int availableWidth, int screenLeft, int screenTop, float scale, int accent, long now, float alpha) {
        TextLayout layout = getTextLayout(text, font);
        int textWidth = layout.fullWidth;

        // Static text fits, no need to animate or scissor
        if (textWidth <= availableWidth) {
            drawConfiguredText(graphics, font, layout, x, y, accent, 0, now, alpha);
            return;
        }

        // Calculate scaled scissor bounds for marquee
        int clipLeft = screenLeft + Math.round(x * scale);
        int clipTop = screenTop + Math.round(y * scale);
        int clipRight = screenLeft + Math.round((x + availableWidth) * scale);
        int clipBottom = screenTop + Math.round((y + font.lineHeight + 2) * scale);
        graphics.enableScissor(clipLeft, clipTop, clipRight, clipBottom);

        int gap = 45;
        int loopDistance = textWidth + gap;
        long speedMs = 30L;
        // One loop covers the text plus a 45-px gap, plus the 2 s pause. E.g. width 200 gives
        // loopDistance 245 and 245 × 30 + 2000 = 9350 ms. At loopProgress 5000 the offset is 100;
        // the largest offset is 244, just before the second copy reaches the start position.
        long totalLoopTime = loopDistance * speedMs + 2000L;
        long loopProgress = now % totalLoopTime;

        int offset = 0;
        if (loopProgress > 2000L) {
            offset = (int) ((loopProgress - 2000L) / speedMs);
        }

        int drawX = x - offset;
        drawConfiguredText(graphics, font, layout, drawX, y, accent, 0, now, alpha);
        // The second copy trails by one loop distance, so it fills the gap as the first scrolls
        // out. Its colour offset continues the RGB wave from the first copy's last char.
        drawConfiguredText(graphics, font, layout, drawX + loopDistance, y, accent, text.length(), now, alpha);

        graphics.disableScissor();
    }

    private static void drawConfiguredText(GuiGraphics graphics, Font font, TextLayout layout, int x, int y, int accent, int characterOffset, long now, float alpha) {
        boolean shadow = Config.TEXT_SHADOW.get();
        // Non-RGB modes use a single colour, so the whole component is drawn in one call. RGB mode
        // instead draws char by char, each with its own phase.
        if (Config.COLOR_MODE.get() != Config.ColorMode.RGB) {
            int color = applyAlpha(configuredColor(accent, 0, now), alpha);
            graphics.drawString(font, layout.fullComponent, x, y, color, shadow);
            return;
        }

        int cursor = x;
        int len = layout.charComponents.length;
        for (int index = 0; index < len; index++) {
            Component charComp = layout.charComponents[index];
            int color = applyAlpha(configuredColor(accent, characterOffset + index, now), alpha);
            graphics.drawString(font, charComp, cursor, y, color, shadow);
            cursor += layout.charWidths[index];
        }
    }

    /**
     * Scales only the existing alpha byte and keeps RGB, clamping the factor to 0..1. E.g.
     * 0xFF0A1015 at 0.5 gives (int)(255 × 0.5) = 127, so 0x7F0A1015.
     */
    private static int applyAlpha(int argb, float alpha) {
        int a = (int) (((argb >>> 24) & 0xFF) * Math.max(0.0f, Math.min(1.0f, alpha)));
        return (a << 24) | (argb & 0xFFFFFF);
    }

    /**
     * characterIndex matters only in RGB mode, where it shifts the colour phase along the text.
     */
    private static int configuredColor(int accent, int characterIndex, long now) {
        return switch (Config.COLOR_MODE.get()) {
            case SOURCE -> accent;
            case STATIC -> 0xFF000000
                    | Config.STATIC_RED.get() << 16
                    | Config.STATIC_GREEN.get() << 8
                    | Config.STATIC_BLUE.get();
            case RGB -> calculateRgbColor(characterIndex, now);
        };
    }

    private static int calculateRgbColor(int characterIndex, long now) {
        // Phase cycles every 2800 ms, and each char is 0.075 further along, so about 13 chars span
        // one full cycle. E.g. now % 2800 = 700 gives 0.25, and char 2 gives 0.40.
        float progress = (((now % 2800L) / 2800.0F) + characterIndex * 0.075F) % 1.0F;
        Config.RgbPalette palette = Config.RGB_PALETTE.get();

        return switch (palette) {
            case RAINBOW -> rainbowColor(progress);
            case DUAL_CUSTOM -> {
                // Both dual palettes blend two colours by a sine of the phase. 0.25 gives wave 1,
                // i.e. the second colour; 0.75 gives wave 0, the first.
                float wave = (float) (Math.sin(progress * Math.PI * 2.0) * 0.5 + 0.5);
                int r1 = Config.STATIC_RED.get();
                int g1 = Config.STATIC_GREEN.get();
                int b1 = Config.STATIC_BLUE.get();
                int r2 = Config.RGB_COLOR2_RED.get();
                int g2 = Config.RGB_COLOR2_GREEN.get();
                int b2 = Config.RGB_COLOR2_BLUE.get();
                int r = Math.round(r1 + (r2 - r1) * wave);
                int g = Math.round(g1 + (g2 - g1) * wave);
                int b = Math.round(b1 + (b2 - b1) * wave);
                yield 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            case CYBERPUNK -> {
                float wave = (float) (Math.sin(progress * Math.PI * 2.0) * 0.5 + 0.5);
                int r = Math.round(0 + (255 - 0) * wave);
                int g = Math.round(240 + (0 - 240) * wave);
                int b = Math.round(255 + (127 - 255) * wave);
                yield 0xFF000000 | (r << 16) | (g << 8) | b;
            }
            case PASTEL -> {
                // Same hue wheel as rainbowColor, but each channel is mixed halfway to white, so 0
                // maps to 128 and 1 to 255.
                float h = progress * 6;
                float x = 1 - Math.abs((h % 2) - 1);
                float r = 0, g = 0, b = 0;
                if (h < 1) { r = 1; g = x; }
                else if (h < 2) { r = x; g = 1; }
                else if (h < 3) { g = 1; b = x; }
                else if (h < 4) { g = x; b = 1; }
                else if (h < 5) { r = x; b = 1; }
                else { r = 1; b = x; }
                int red = Math.round(((r * 0.5f) + 0.5f) * 255);
                int green = Math.round(((g * 0.5f) + 0.5f) * 255);
                int blue = Math.round(((b * 0.5f) + 0.5f) * 255);
                yield 0xFF000000 | (red << 16) | (green << 8) | blue;
            }
        };
    }

    /**
     * Maps hue 0..1 onto six segments of the colour wheel at full saturation. E.g. hue 0.4 gives h
     * 2.4 and x 0.4 in the green-to-cyan segment: green 255, blue about 102, red 0.
     */
    private static int rainbowColor(float hue) {
        float h = hue * 6.0F;
        float x = 1.0F - Math.abs((h % 2.0F) - 1.0F);
        float red = 0.0F;
        float green = 0.0F;
        float blue = 0.0F;
        if (h < 1.0F) {
            red = 1.0F;
            green = x;
        } else if (h < 2.0F) {
            red = x;
            green = 1.0F;
        } else if (h < 3.0F) {
            green = 1.0F;
            blue = x;
        } else if (h < 4.0F) {
            green = x;
            blue = 1.0F;
        } else if (h < 5.0F) {
            red = x;
            blue = 1.0F;
        } else {
            red = 1.0F;
            blue = x;
        }
        return 0xFF000000
                | ((int) (red * 255) << 16)
                | ((int) (green * 255) << 8)
                | (int) (blue * 255);
    }
}

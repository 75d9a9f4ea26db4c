/*
 * Builds an in-game screen for editing the lyric display options held in Config, and returns to
 * whichever screen opened it. init lays out two 150-pixel columns of cycle buttons and sliders in
 * rows 24 pixels apart. Each cycle button changes a setting, saves, then calls rebuildWidgets so
 * that init runs again and the labels show the new values. ValueSlider turns its 0–1 slider
 * position into a number in a set range, passes each change to a setter and saves. Closing the
 * screen saves once more before the previous screen is restored.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;

import java.util.Locale;
import java.util.function.DoubleConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LyricsCustomizationScreen extends Screen {
    private final Screen previous;

    public LyricsCustomizationScreen(Screen previous) {
        super(Component.literal("AMO - Lyrics Settings"));
        this.previous = previous;
    }

    @Override
    protected void init() {
        // The columns start 155 pixels left of centre and 5 pixels right of it, so two 150-wide
        // widgets leave a 10-pixel gap between them.
        int left = width / 2 - 155;
        int right = width / 2 + 5;
        int y = 38;

        addRenderableWidget(cycleButton(left, y, "Lyrics", Config.SHOW_SPOTIFY_LYRICS.get() ? "Enabled (Spotify)" : "Disabled", button -> {
            Config.SHOW_SPOTIFY_LYRICS.set(!Config.SHOW_SPOTIFY_LYRICS.get());
            rebuildWidgets();
        }));
        addRenderableWidget(cycleButton(right, y, "Position", positionLabel(), button -> {
            Config.PositionMode[] positions = Config.PositionMode.values();
            // Taking the next ordinal modulo the count wraps the last position back to the first.
            Config.LYRICS_POSITION.set(positions[(Config.LYRICS_POSITION.get().ordinal() + 1) % positions.length]);
            rebuildWidgets();
        }));

        y += 24;
        addRenderableWidget(cycleButton(left, y, "Text Color", colorModeLabel(), button -> {
            Config.ColorMode[] modes = Config.ColorMode.values();
            Config.LYRICS_COLOR_MODE.set(modes[(Config.LYRICS_COLOR_MODE.get().ordinal() + 1) % modes.length]);
            rebuildWidgets();
        }));
        addRenderableWidget(new ValueSlider(right, y, 150, "Lyrics Scale", 0.5, 3.0,
                Config.LYRICS_SCALE.get(), Config.LYRICS_SCALE::set, "×"));

        y += 24;
        // This slider spans both columns (310 wide). The slider gives a double, so the value is
        // rounded to whole milliseconds before it is stored.
        addRenderableWidget(new ValueSlider(left, y, 310, "Sync Offset", -5_000, 5_000,
                Config.LYRICS_OFFSET_MS.get(), value -> Config.LYRICS_OFFSET_MS.set((int) Math.round(value)), " ms"));

        y += 26;
        // The red, green and blue row exists only in static colour mode. Because the colour-mode
        // button rebuilds the widgets, switching modes adds or removes the row.
        if (Config.LYRICS_COLOR_MODE.get() == Config.ColorMode.STATIC) {
            addRenderableWidget(new ValueSlider(width / 2 - 155, y, 100, "Red", 0, 255,
                    Config.LYRICS_STATIC_RED.get(), value -> Config.LYRICS_STATIC_RED.set((int) Math.round(value)), ""));
            addRenderableWidget(new ValueSlider(width / 2 - 50, y, 100, "Green", 0, 255,
                    Config.LYRICS_STATIC_GREEN.get(), value -> Config.LYRICS_STATIC_GREEN.set((int) Math.round(value)), ""));
            addRenderableWidget(new ValueSlider(width / 2 + 55, y, 100, "Blue", 0, 255,
                    Config.LYRICS_STATIC_BLUE.get(), value -> Config.LYRICS_STATIC_BLUE.set((int) Math.round(value)), ""));
            y += 26;
        }

        addRenderableWidget(Button.builder(Component.literal("Back"), button -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fillGradient(0, 0, width, height, 0x90000000, 0x90000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background and the widgets first, so the title and hint text at y
        // 12 and 24 are drawn on top, above the first widget row at y 38.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        graphics.drawCenteredString(font, "Lyrics synchronization works best with Spotify desktop", width / 2, 24, 0xFF9AA8B2);
    }

    @Override
    public void onClose() {
        Config.save();
        minecraft.setScreen(previous);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen instead of pausing it.
        return false;
    }

    /**
     * A button's label is fixed when the button is built, which is why each onPress passed here
     * ends by rebuilding the widgets. The config is saved after the action runs.
     */
    private Button cycleButton(int x, int y, String label, String value, Button.OnPress onPress) {
        return Button.builder(Component.literal(label + ": " + value), button -> {
            onPress.onPress(button);
            Config.save();
        }).bounds(x, y, 150, 20).build();
    }

    private String positionLabel() {
        return Config.LYRICS_POSITION.get().label();
    }

    private String colorModeLabel() {
        return switch (Config.LYRICS_COLOR_MODE.get()) {
            case STATIC -> "Static Color";
            case SOURCE -> "Platform Color";
            case RGB -> "Animated RGB";
        };
    }

    private static final class ValueSlider extends AbstractSliderButton {
        private final String label;
        private final double minimum;
        private final double maximum;
        private final DoubleConsumer setter;
        private final String suffix;

        private ValueSlider(int x, int y, int width, String label, double minimum, double maximum, double initial,
                            DoubleConsumer setter, String suffix) {
            // Converts the stored value into a slider fraction. For example, a scale of 1.0 on the
            // 0.5–3.0 range gives (1.0 − 0.5) / 2.5 = 0.2.
            super(x, y, width, 20, Component.empty(), (initial - minimum) / (maximum - minimum));
            this.label = label;
            this.minimum = minimum;
            this.maximum = maximum;
            this.setter = setter;
            this.suffix = suffix;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Maps the fraction back onto the range. For example, a fraction of 0.5 on −5000..5000
            // gives 0.
            double actual = minimum + value * (maximum - minimum);
            // The offset slider is recognised by its label. It gets signed text with a direction
            // hint instead of its suffix, for example "+250 ms (Later)".
            if ("Sync Offset".equals(label)) {
                long offsetVal = Math.round(actual);
                if (offsetVal == 0) {
                    setMessage(Component.literal("Sync Offset: 0 ms (Default)"));
                } else if (offsetVal > 0) {
                    setMessage(Component.literal("Sync Offset: +" + offsetVal + " ms (Later)"));
                } else {
                    setMessage(Component.literal("Sync Offset: " + offsetVal + " ms (Earlier)"));
                }
                return;
            }
            // Narrow ranges, such as the 2.5-wide scale, are shown with two decimals. Wider ones,
            // such as 0–255, are shown as a rounded integer.
            String shown = maximum - minimum <= 3.0 ? String.format(Locale.ROOT, "%.2f", actual) : String.valueOf(Math.round(actual));
            setMessage(Component.literal(label + ": " + shown + suffix));
        }

        @Override
        protected void applyValue() {
            // This runs on each change of the slider value, so every drag step writes to and saves
            // the config.
            setter.accept(minimum + value * (maximum - minimum));
            Config.save();
        }
    }
}

/*
 * Declares every client-side setting of the overlay on one shared ModConfigSpec builder and
 * exposes each as a static handle that other code reads and writes. Each entry fixes its file key,
 * its default and either a numeric range or an enum type. CLIENT_SPEC is built only after all
 * entries are defined, and gownojakies registers it as the CLIENT config. resetToDefaults writes
 * the same defaults back and saves them. The nested enums supply the allowed choices and the
 * labels shown for them.
 */
package com.example.examplemod;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    /**
     * Static fields initialize in textual order, so every entry must sit between this builder and
     * CLIENT_SPEC to be added before build() runs.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
            .comment("Show the music overlay.")
            .define("enabled", true);

    public static final ModConfigSpec.BooleanValue SHOW_BACKGROUND = BUILDER
            .comment("Draw the dark widget window behind the track info in the top right.")
            .define("showBackground", true);

    // --- Widget elements toggles ---
    public static final ModConfigSpec.BooleanValue SHOW_WIDGET = BUILDER
            .comment("Show the track info widget.")
            .define("showWidget", true);

    /**
     * defineEnum accepts only constants of WidgetHeaderMode, and PLATFORM is the fallback default.
     */
    public static final ModConfigSpec.EnumValue<WidgetHeaderMode> WIDGET_HEADER_MODE = BUILDER
            .comment("Header display mode in the widget: PLATFORM, NOW_PLAYING, or MINIMAL.")
            .defineEnum("widgetHeaderMode", WidgetHeaderMode.PLATFORM);

    public static final ModConfigSpec.BooleanValue SHOW_PROGRESS_BAR = BUILDER
            .comment("Show playback progress bar on the widget.")
            .define("showProgressBar", true);

    public static final ModConfigSpec.BooleanValue SHOW_SPOTIFY_LYRICS = BUILDER
            .comment("Show synchronized lyrics (compatible with Spotify).")
            .define("showSpotifyLyrics", true);

    // --- Dimensions and display modes ---
    public static final ModConfigSpec.IntValue WIDGET_WIDTH = BUILDER
            .comment("Unscaled width of the track info widget.")
            .defineInRange("widgetWidth", 140, 140, 500);

    /**
     * The value is bounded to [0.5, 2.0] with default 0.75, so the widget can shrink at most to
     * half size or grow at most to double.
     */
    public static final ModConfigSpec.DoubleValue HUD_SCALE = BUILDER
            .comment("Size scale of the widget.")
            .defineInRange("hudScale", 0.75D, 0.5D, 2.0D);

    public static final ModConfigSpec.DoubleValue LYRICS_SCALE = BUILDER
            .comment("Size scale of the lyrics.")
            .defineInRange("lyricsScale", 1.0D, 0.5D, 3.0D);

    /**
     * Pairs with NEW_TRACK_SECONDS below, whose description refers to the timed mode.
     */
    public static final ModConfigSpec.EnumValue<DisplayMode> DISPLAY_MODE = BUILDER
            .comment("Keep the widget visible or fade it after a track change.")
            .defineEnum("displayMode", DisplayMode.ALWAYS);

    /**
     * The lower bound of 1 rules out a zero-length visibility window, and the upper bound caps it
     * at one minute.
     */
    public static final ModConfigSpec.IntValue NEW_TRACK_SECONDS = BUILDER
            .comment("How long the widget is visible after a new track in timed mode.")
            .defineInRange("newTrackSeconds", 10, 1, 60);

    // --- Text/Widget color ---
    public static final ModConfigSpec.EnumValue<ColorMode> COLOR_MODE = BUILDER
            .comment("Color mode for the widget text.")
            .defineEnum("colorMode", ColorMode.SOURCE);

    /**
     * The three static channels each accept 0–255. Their default 245, 245, 255 gives a near-white
     * with slightly more blue.
     */
    public static final ModConfigSpec.IntValue STATIC_RED = BUILDER.defineInRange("staticRed", 245, 0, 255);
    public static final ModConfigSpec.IntValue STATIC_GREEN = BUILDER.defineInRange("staticGreen", 245, 0, 255);
    public static final ModConfigSpec.IntValue STATIC_BLUE = BUILDER.defineInRange("staticBlue", 255, 0, 255);

    // --- RGB Customizations ---
    public static final ModConfigSpec.EnumValue<RgbPalette> RGB_PALETTE = BUILDER
            .comment("RGB effect style: RAINBOW, DUAL_CUSTOM, CYBERPUNK, or PASTEL.")
            .defineEnum("rgbPalette", RgbPalette.RAINBOW);

    /**
     * These second-color channels use the same 0–255 range, with default 255, 0, 128.
     */
    public static final ModConfigSpec.IntValue RGB_COLOR2_RED = BUILDER.defineInRange("rgbColor2Red", 255, 0, 255);
    public static final ModConfigSpec.IntValue RGB_COLOR2_GREEN = BUILDER.defineInRange("rgbColor2Green", 0, 0, 255);
    public static final ModConfigSpec.IntValue RGB_COLOR2_BLUE = BUILDER.defineInRange("rgbColor2Blue", 128, 0, 255);

    // --- Widget Style ---
    public static final ModConfigSpec.EnumValue<CornerStyle> WIDGET_CORNER_STYLE = BUILDER
            .comment("Corner style of the track info widget (sharp or rounded).")
            .defineEnum("widgetCornerStyle", CornerStyle.ROUNDED);

    /**
     * This is a percentage, not a 0–255 alpha. 0 means transparent and 100 means solid, as the
     * description states.
     */
    public static final ModConfigSpec.IntValue WIDGET_BG_OPACITY = BUILDER
            .comment("Background opacity of the track info widget in percent (0 = transparent, 100 = solid).")
            .defineInRange("widgetBgOpacity", 80, 0, 100);

    public static final ModConfigSpec.EnumValue<FontMode> FONT_STYLE = BUILDER
            .comment("Font style: DEFAULT_MC, BOLD, ITALIC, BOLD_ITALIC.")
            .defineEnum("fontStyle", FontMode.DEFAULT_MC);

    public static final ModConfigSpec.BooleanValue TEXT_SHADOW = BUILDER
            .comment("Draw drop shadow behind text.")
            .define("textShadow", true);

    // --- Advanced Placement ---
    public static final ModConfigSpec.EnumValue<PositionMode> WIDGET_POSITION = BUILDER
            .comment("Screen position anchor for the track info widget.")
            .defineEnum("widgetPosition", PositionMode.TOP_RIGHT);

    /**
     * The range of ±2000 pixels applies both as an offset from the anchor and as an absolute X in
     * CUSTOM mode.
     */
    public static final ModConfigSpec.IntValue WIDGET_POS_X = BUILDER
            .comment("Horizontal offset in pixels from anchor (or absolute X in custom mode).")
            .defineInRange("widgetPosX", 0, -2000, 2000);

    public static final ModConfigSpec.IntValue WIDGET_POS_Y = BUILDER
            .comment("Vertical offset in pixels from anchor (or absolute Y in custom mode).")
            .defineInRange("widgetPosY", 0, -2000, 2000);

    // --- Lyrics Settings ---
    public static final ModConfigSpec.EnumValue<PositionMode> LYRICS_POSITION = BUILDER
            .comment("Screen position anchor for the lyrics overlay.")
            .defineEnum("lyricsPosition", PositionMode.TOP_CENTER);

    /**
     * The lyrics use their own anchor and offsets, independent of the widget's WIDGET_POSITION and
     * WIDGET_POS_X/Y.
     */
    public static final ModConfigSpec.IntValue LYRICS_POS_X = BUILDER
            .comment("Horizontal offset in pixels from anchor (or absolute X in custom mode).")
            .defineInRange("lyricsPosX", 0, -2000, 2000);

    public static final ModConfigSpec.IntValue LYRICS_POS_Y = BUILDER
            .comment("Vertical offset in pixels from anchor (or absolute Y in custom mode).")
            .defineInRange("lyricsPosY", 0, -2000, 2000);

    /**
     * ColorMode is shared with the widget, but the lyrics default to STATIC while the widget text
     * defaults to SOURCE.
     */
    public static final ModConfigSpec.EnumValue<ColorMode> LYRICS_COLOR_MODE = BUILDER
            .comment("Color mode for the lyrics.")
            .defineEnum("lyricsColorMode", ColorMode.STATIC);

    public static final ModConfigSpec.IntValue LYRICS_STATIC_RED = BUILDER.defineInRange("lyricsStaticRed", 255, 0, 255);
    public static final ModConfigSpec.IntValue LYRICS_STATIC_GREEN = BUILDER.defineInRange("lyricsStaticGreen", 255, 0, 255);
    public static final ModConfigSpec.IntValue LYRICS_STATIC_BLUE = BUILDER.defineInRange("lyricsStaticBlue", 255, 0, 255);

    /**
     * Lyrics opacity is kept separate from WIDGET_BG_OPACITY and defaults lower, 55 against 80.
     */
    public static final ModConfigSpec.IntValue LYRICS_BG_OPACITY = BUILDER
            .comment("Background box opacity for lyrics in percent (0 = transparent, 100 = solid).")
            .defineInRange("lyricsBgOpacity", 55, 0, 100);

    /**
     * The range caps the shift at five seconds either way. For example, 500 shows each line half a
     * second later.
     */
    public static final ModConfigSpec.IntValue LYRICS_OFFSET_MS = BUILDER
            .comment("Offset for synchronized lyrics in milliseconds (positive delays lyrics / displays later, negative displays earlier).")
            .defineInRange("lyricsOffsetMs", 0, -5000, 5000);

    /**
     * This must stay the last builder call. Entries defined on BUILDER after build() would not be
     * in this spec.
     */
    public static final ModConfigSpec CLIENT_SPEC = BUILDER.build();

    /**
     * Writes the spec's current values to its file. Values changed through set() are persisted
     * only when this runs.
     */
    public static void save() {
        CLIENT_SPEC.save();
    }

    /**
     * Repeats every default literally rather than reading it from the define calls. A default
     * changed in one place must be changed here too, or a reset will restore a different value.
     * save() runs once at the end, after all values are set.
     */
    public static void resetToDefaults() {
        ENABLED.set(true);
        SHOW_BACKGROUND.set(true);
        SHOW_WIDGET.set(true);
        WIDGET_HEADER_MODE.set(WidgetHeaderMode.PLATFORM);
        SHOW_PROGRESS_BAR.set(true);
        SHOW_SPOTIFY_LYRICS.set(true);
        WIDGET_WIDTH.set(140);
        HUD_SCALE.set(0.75D);
        LYRICS_SCALE.set(1.0D);
        DISPLAY_MODE.set(DisplayMode.ALWAYS);
        NEW_TRACK_SECONDS.set(10);
        COLOR_MODE.set(ColorMode.SOURCE);
        STATIC_RED.set(245);
        STATIC_GREEN.set(245);
        STATIC_BLUE.set(255);
        RGB_PALETTE.set(RgbPalette.RAINBOW);
        RGB_COLOR2_RED.set(255);
        RGB_COLOR2_GREEN.set(0);
        RGB_COLOR2_BLUE.set(128);
        WIDGET_CORNER_STYLE.set(CornerStyle.ROUNDED);
        WIDGET_BG_OPACITY.set(80);
        WIDGET_POSITION.set(PositionMode.TOP_RIGHT);
        WIDGET_POS_X.set(0);
        WIDGET_POS_Y.set(0);
        FONT_STYLE.set(FontMode.DEFAULT_MC);
        TEXT_SHADOW.set(true);
        LYRICS_POSITION.set(PositionMode.TOP_CENTER);
        LYRICS_POS_X.set(0);
        LYRICS_POS_Y.set(0);
        LYRICS_COLOR_MODE.set(ColorMode.STATIC);
        LYRICS_STATIC_RED.set(255);
        LYRICS_STATIC_GREEN.set(255);
        LYRICS_STATIC_BLUE.set(255);
        LYRICS_BG_OPACITY.set(55);
        LYRICS_OFFSET_MS.set(0);
        save();
    }

    /**
     * NEW_TRACK_ONLY is the timed option that NEW_TRACK_SECONDS belongs to.
     */
    public enum DisplayMode { ALWAYS, NEW_TRACK_ONLY }
    /**
     * Shared by COLOR_MODE and LYRICS_COLOR_MODE. STATIC goes with the matching static RGB
     * entries.
     */
    public enum ColorMode { STATIC, SOURCE, RGB }

    /**
     * The constant name is what defineEnum stores in the file, and label() is only display text.
     * Renaming a constant therefore changes which stored values are valid.
     */
    public enum FontMode {
        DEFAULT_MC("MC Default"),
        BOLD("Bold Pixel"),
        ITALIC("Italic"),
        BOLD_ITALIC("Bold Italic");

        private final String label;
        FontMode(String label) { this.label = label; }
        public String label() { return label; }
    }

    /**
     * Used for both the widget and the lyrics anchors. With CUSTOM, the X/Y entries are absolute
     * pixels rather than offsets.
     */
    public enum PositionMode {
        TOP_RIGHT("Top Right"),
        TOP_LEFT("Top Left"),
        TOP_CENTER("Top Center"),
        BOTTOM_RIGHT("Bottom Right"),
        BOTTOM_LEFT("Bottom Left"),
        BOTTOM_CENTER("Bottom Center"),
        CUSTOM("Custom Pixels");

        private final String label;
        PositionMode(String label) { this.label = label; }
        public String label() { return label; }
    }

    public enum CornerStyle { SHARP, ROUNDED }

    /**
     * Only DUAL_CUSTOM's label mentions a second custom color, matching the RGB_COLOR2 entries.
     */
    public enum RgbPalette {
        RAINBOW("Full Rainbow"),
        DUAL_CUSTOM("Custom 2-Color Flow"),
        CYBERPUNK("Cyberpunk Neon"),
        PASTEL("Soft Pastel");

        private final String label;
        RgbPalette(String label) { this.label = label; }
        public String label() { return label; }
    }

    /**
     * The NOW_PLAYING label contains a non-ASCII note character, so this source file must be
     * compiled as UTF-8.
     */
    public enum WidgetHeaderMode {
        PLATFORM("Platform Name"),
        NOW_PLAYING("Now Playing ♫"),
        MINIMAL("Minimal (Song Only)");

        private final String label;
        WidgetHeaderMode(String label) { this.label = label; }
        public String label() { return label; }
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private Config() {}
}

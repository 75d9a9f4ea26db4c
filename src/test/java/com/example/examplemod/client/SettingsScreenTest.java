/*
 * Opens the settings screen with B and drives it through key presses and clicks on drawn labels,
 * checking the open screen, config values, drawn text and the saved config file. The file is read
 * once right after boot, before any test changes a setting, and is the reference for the reset
 * test.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.GameTest;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SettingsScreenTest extends GameTest {
    static Path configFile;
    static String defaults;

    @BeforeAll
    static void start() throws Exception {
        boot();
        configFile = gameDir.resolve("config/amo-client.toml");
        defaults = Files.readString(configFile);
    }

    @Test
    void keyBOpensOverOtherScreensButNotWhileTyping() throws Exception {
        // T opens a typing screen, and B pressed there must not open the settings.
        run("key T", "key B");
        assertFalse(MC.screen instanceof LyricsSettingsScreen);

        // From the configuration screen B opens the settings, and Escape returns to the
        // configuration screen.
        run("key ESCAPE", "config", "key B");
        assertInstanceOf(LyricsSettingsScreen.class, MC.screen);
        run("key ESCAPE");
        assertInstanceOf(ConfigurationScreen.class, MC.screen);
    }

    @Test
    void tabsSwitch() throws Exception {
        run("key B");
        clickOn("Lyrics");
        assertTrue(texts().contains("✦ Live Lyrics Preview"));
        assertTrue(texts().contains("Sync Offset: 0 ms (Default)"));
        clickOn("Controls");
        assertTrue(texts().contains("Play / Pause"));
        clickOn("Widget");
        assertTrue(texts().contains("Overlay: Enabled"));
    }

    @Test
    void buttonsAndSlidersChangeTheirSettingAtOnceAndSaveIt() throws Exception {
        run("key B");
        clickOn("Header Style: Platform Name");
        assertEquals(Config.WidgetHeaderMode.NOW_PLAYING, Config.WIDGET_HEADER_MODE.get());
        assertTrue(texts().stream().anyMatch(t -> t.startsWith("NOW PLAYING")));
        assertTrue(Files.readString(configFile).contains("widgetHeaderMode = \"NOW_PLAYING\""));

        GuiGraphics.Text width = drawn("Widget Width: 140 px").orElseThrow();
        // The click at x 153 is far enough right that the slider value clamps to 1.0, the top of
        // the width range, read back as 500 px.
        run("click 153 " + width.y());
        assertEquals(500, Config.WIDGET_WIDTH.get());
        assertTrue(texts().contains("Widget Width: 500 px"));
        assertTrue(Files.readString(configFile).contains("widgetWidth = 500"));
    }

    @Test
    void scaleSlidersShowTheirFraction() throws Exception {
        Config.LYRICS_SCALE.set(1.25);
        run("key B");
        clickOn("Lyrics");
        assertTrue(texts().contains("Lyrics Scale: 1.25×"));
        // The customization screen opened with no parent shows the same 1.25× label.
        MC.setScreen(new LyricsCustomizationScreen(null));
        assertTrue(texts().contains("Lyrics Scale: 1.25×"));
    }

    @Test
    void scrollAndScrollbarMoveTheControls() throws Exception {
        // GUI scale 3 gives a 426 by 240 GUI space; Widget Color is not drawn until one scroll
        // step, which moves every row up by 18.
        run("gui 3", "key B");
        int top = drawn("Text Shadow").orElseThrow().y();
        assertFalse(drawn("Widget Color").isPresent());

        run("scroll 100 120 -1");
        assertEquals(top - 18, drawn("Text Shadow").orElseThrow().y());
        assertTrue(drawn("Widget Color").isPresent());

        // A click on the scrollbar at 211, 48 brings the list back to the top.
        run("click 211 48");
        assertEquals(top, drawn("Text Shadow").orElseThrow().y());
        assertFalse(drawn("Widget Color").isPresent());
    }

    @Test
    void narrowScreenStacksARowsTwoControls() throws Exception {
        // At scale 3 the row's two toggles are stacked, so this click reaches Track Widget alone
        // and leaves Overlay enabled.
        run("gui 3", "key B");
        clickOn("Track Widget: Shown");
        assertFalse(Config.SHOW_WIDGET.get());
        assertTrue(Config.ENABLED.get());
    }

    @Test
    void resetToDefaultsRestoresEverySetting() throws Exception {
        run("key B");
        clickOn("Corners: Rounded");
        clickOn("Position: Top Right");
        clickOn("Lyrics");
        clickOn("Lyrics Color: Static Color");
        assertFalse(Files.readString(configFile).equals(defaults));

        // After reset the file matches the one saved at boot, and Lyrics Color reads Static Color
        // again, its default.
        clickOn("Reset to Defaults");
        assertEquals(defaults, Files.readString(configFile));
        assertTrue(texts().contains("Lyrics Color: Static Color"));
    }

    @Test
    void doneSavesAndReturnsToThePreviousScreen() throws Exception {
        run("config", "key B");
        // The offset is set straight in the config while the screen is open; Done must still write
        // it to the file and return to the configuration screen.
        Config.LYRICS_OFFSET_MS.set(250);
        clickOn("Done");
        assertInstanceOf(ConfigurationScreen.class, MC.screen);
        assertTrue(Files.readString(configFile).contains("lyricsOffsetMs = 250"));

        // Escape leaves the settings for the configuration screen, and a second Escape closes
        // that.
        run("key B", "key ESCAPE", "key ESCAPE");
        assertNull(MC.screen);
    }
}

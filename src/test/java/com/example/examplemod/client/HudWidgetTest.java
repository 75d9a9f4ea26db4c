/*
 * Plays a record and looks for the widget's MINECRAFT header at an exact spot in the rendered
 * frame while config values and keys change. At GUI scale 2 the frame is 640 by 360 GUI pixels,
 * and the header sits 24, 4 inside the widget, so a header at 551, 12 puts the widget's corner at
 * 527, 8.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.GameTest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HudWidgetTest extends GameTest {
    @BeforeAll
    static void start() throws Exception {
        boot();
    }

    /** Whether the HUD widget's header is drawn with its top-left corner at x, y (the header sits at 24, 4 in it). */
    private static boolean headerAt(int x, int y) {
        return frame().stream().anyMatch(t -> t.text().equals("MINECRAFT") && t.x() == x && t.y() == y);
    }

    @Test
    void widgetIsDrawnOverTheGameAndOtherScreensButNotOverSettings() throws Exception {
        run("sound records minecraft:music_disc.cat");
        assertTrue(headerAt(551, 12));
        // T opens a screen over the game and the widget stays; after Escape closes it, B opens the
        // settings screen and the widget is gone.
        run("key T");
        assertTrue(headerAt(551, 12));
        run("key ESCAPE", "key B");
        assertFalse(headerAt(551, 12));
    }

    @Test
    void hiddenWhenOverlayDisabledWidgetHiddenOrHudHidden() throws Exception {
        run("sound records minecraft:music_disc.cat");
        Config.ENABLED.set(false);
        assertFalse(headerAt(551, 12));
        Config.ENABLED.set(true);
        Config.SHOW_WIDGET.set(false);
        assertFalse(headerAt(551, 12));
        Config.SHOW_WIDGET.set(true);
        // A second F1 brings the widget back with no config change.
        run("key F1");
        assertFalse(headerAt(551, 12));
        run("key F1");
        assertTrue(headerAt(551, 12));
    }

    @Test
    void fadeModeHidesTheWidgetAfterItsSecondsUntilTheNextTrack() throws Exception {
        Config.DISPLAY_MODE.set(Config.DisplayMode.NEW_TRACK_ONLY);
        Config.NEW_TRACK_SECONDS.set(1);
        run("sound records minecraft:music_disc.mall");
        assertTrue(headerAt(551, 12));
        // 1100 ms is past the one second set above; a new disc then shows the widget again.
        run("wait 1100");
        assertFalse(headerAt(551, 12));
        run("sound records minecraft:music_disc.far");
        assertTrue(headerAt(551, 12));
    }

    @Test
    void positionsPlaceTheWidget() throws Exception {
        run("sound records minecraft:music_disc.cat");
        Config.WIDGET_POSITION.set(Config.PositionMode.TOP_LEFT);
        // Subtracting 24, 4 from the header gives the corner: 8, 8 for top left, 267, 285 for
        // bottom centre, and for CUSTOM exactly the configured 100, 50.
        assertTrue(headerAt(32, 12));
        Config.WIDGET_POSITION.set(Config.PositionMode.BOTTOM_CENTER);
        assertTrue(headerAt(291, 289));
        Config.WIDGET_POSITION.set(Config.PositionMode.CUSTOM);
        Config.WIDGET_POS_X.set(100);
        Config.WIDGET_POS_Y.set(50);
        assertTrue(headerAt(124, 54));
        // Exactly one header and one title line are in the frame, so the widget is drawn once and
        // not also at an earlier position.
        assertEquals(2, frame().stream().filter(t -> t.text().equals("MINECRAFT") || t.text().startsWith("Cat")).count());
    }
}

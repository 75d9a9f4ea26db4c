/*
 * Boots the host with a config file written beforehand, then checks what boot produced: the two
 * mod objects, the first key mapping, the values loaded from that file and the configuration
 * screen. It also runs from a playing disc to a saved settings change. The loaded values are
 * copied in start because freshGame resets the config before each test.
 */
package com.example.examplemod;

import com.example.examplemod.client.LyricsSettingsScreen;

import java.nio.file.Files;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ModBootTest extends GameTest {
    static Config.PositionMode savedPosition;
    static double savedScale;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // BOTTOM_LEFT is a valid position and is kept, while 9.0 is outside the scale's range and
        // is expected to give way to the default 0.75.
        Files.writeString(gameDir.resolve("config/amo-client.toml"), "widgetPosition = \"BOTTOM_LEFT\"\nhudScale = 9.0\n");
        boot();
        savedPosition = Config.WIDGET_POSITION.get();
        savedScale = Config.HUD_SCALE.get();
    }

    @Test
    void bootsAsNeoForgeWould() throws Exception {
        assertEquals(2, game.mods().size());
        assertInstanceOf(gownojakies.class, game.mods().get(0));
        assertInstanceOf(gownojakiesClient.class, game.mods().get(1));
        // findFirst reads only the head of the list, so the mod's key must be the first mapping
        // registered.
        assertEquals("key.amo.open_settings", MC.options.keyMappings.stream().map(KeyMapping::getName).findFirst().orElseThrow());
        assertEquals(Config.PositionMode.BOTTOM_LEFT, savedPosition);
        assertEquals(0.75, savedScale, "a value out of its range keeps the default");

        run("config");
        assertInstanceOf(ConfigurationScreen.class, MC.screen);
    }

    @Test
    void startCommandScenario() throws Exception {
        run("sound records minecraft:music_disc.cat", "wait 100");
        assertTrue(drawn("Cat  •  Music Disc").isPresent());

        run("key B");
        assertInstanceOf(LyricsSettingsScreen.class, MC.screen);
        // The default position shows as Top Right; one click moves it on, and the file saved by
        // Escape must then hold TOP_LEFT.
        clickOn("Position: Top Right");
        run("key ESCAPE");
        assertNull(MC.screen);
        assertTrue(Files.readString(gameDir.resolve("config/amo-client.toml")).contains("widgetPosition = \"TOP_LEFT\""));
    }
}

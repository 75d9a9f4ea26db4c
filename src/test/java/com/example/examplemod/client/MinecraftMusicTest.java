/*
 * Plays sounds in the records and music categories and checks what MinecraftMusicHelper reports as
 * the current track, what the HUD and settings screen show, and when no track is reported.
 */
package com.example.examplemod.client;

import com.example.examplemod.GameTest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MinecraftMusicTest extends GameTest {
    @BeforeAll
    static void start() throws Exception {
        boot();
    }

    @Test
    void recordsAndMusicBecomeTracksUntilTheyStop() throws Exception {
        run("sound records minecraft:music_disc.cat");
        MediaTrack cat = MinecraftMusicHelper.currentTrack();
        assertEquals(MediaTrack.Source.MINECRAFT, cat.source());
        assertEquals("Cat", cat.title());
        assertEquals("Music Disc", cat.artist());
        assertEquals(185_000L, cat.durationMillis());
        assertTrue(texts().contains("Cat  •  Music Disc"));

        // A note block played under records is not taken as a track, so Cat stays current.
        run("sound records minecraft:block.note_block.harp");
        assertEquals("Cat", MinecraftMusicHelper.currentTrack().title());

        // music.game from the music category becomes Game by Minecraft OST.
        run("sound music minecraft:music.game");
        assertEquals("Game", MinecraftMusicHelper.currentTrack().title());
        assertEquals("Minecraft OST", MinecraftMusicHelper.currentTrack().artist());

        run("stopsound");
        assertFalse(MinecraftMusicHelper.currentTrack().hasTrack());
        assertTrue(texts().isEmpty());
    }

    @Test
    void mutedCategoryOrMasterVolumeShowsNoTrack() throws Exception {
        // The disc started while records were muted gives no track even once the volume is back to
        // 1.
        run("volume records 0", "sound records minecraft:music_disc.cat", "volume records 1");
        assertFalse(MinecraftMusicHelper.currentTrack().hasTrack());

        run("sound records minecraft:music_disc.far", "volume master 0");
        assertFalse(MinecraftMusicHelper.currentTrack().hasTrack());
        assertTrue(texts().isEmpty());
    }

    @Test
    void settingsScreenShowsTheTracksOwnTotalTime() throws Exception {
        run("sound records minecraft:music_disc.cat", "key B");
        // 3:05 is the disc's 185000 ms duration.
        assertTrue(texts().contains("♫ Playing: Cat [0:00 / 3:05] (MINECRAFT)"));
    }
}

/*
 * Serves .lrc files from a temporary folder through a LyricsServer on a free local port and points
 * the mod at it through the amo.lyrics.api property before boot. Tests play records, wait for
 * LyricsManager's state to settle, then read the drawn lines. lrcRules checks parsing and line
 * lookup without the game.
 */
package com.example.examplemod.client;

import com.example.examplemod.Config;
import com.example.examplemod.GameTest;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import lrclib.LyricsServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LyricsTest extends GameTest {
    private static final List<String> CAT_WIDGET = List.of("MINECRAFT", "Cat  •  Music Disc");

    @TempDir
    static Path lyricsDir;
    static HttpServer server;
    static String api;

    @BeforeAll
    static void start() throws Exception {
        // [length:03:05] gives the 185000 ms duration checked below, and the second lyric line
        // carries two times, 4 s and 40 s.
        Files.writeString(lyricsDir.resolve("cat.lrc"), """
                [ar:Music Disc]
                [ti:Cat]
                [length:03:05]
                [00:00.00]First light on the sill
                [00:04.00][00:40.00]Second wind in the reeds
                [00:30.00]Third
                """);
        Files.writeString(lyricsDir.resolve("far.lrc"), "[ar:Music Disc]\n[ti:Far]\nWords without a time\n");
        // Port 0 lets the system choose; the chosen port is read back from the server's address.
        server = LyricsServer.start(lyricsDir, 0);
        api = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("amo.lyrics.api", api);
        boot();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static LyricsManager.State state() {
        return LyricsManager.lyrics().state();
    }

    @Test
    void playingTrackShowsTheLineForItsPositionAndOffset() throws Exception {
        run("sound records minecraft:music_disc.cat");
        waitFor(() -> state() == LyricsManager.State.READY);
        assertEquals(185_000L, LyricsManager.lyrics().durationMillis());
        assertTrue(texts().contains("First light on the sill"));

        // Since First light is shown, the position is under 4000 ms; a -5000 offset moves the
        // lookup 5000 ms later, to between 5000 and 9000 ms, inside Second wind's span up to 30 s.
        Config.LYRICS_OFFSET_MS.set(-5000);
        List<String> shifted = texts();
        assertTrue(shifted.contains("Second wind in the reeds"));
        assertFalse(shifted.contains("First light on the sill"));
    }

    @Test
    void unknownTrackAndPlainOnlyLyricsShowNoLine() throws Exception {
        // No file exists for blocks, so the state ends NOT_FOUND and only the header and title are
        // drawn.
        run("sound records minecraft:music_disc.blocks");
        waitFor(() -> state() == LyricsManager.State.NOT_FOUND);
        assertEquals(List.of("MINECRAFT", "Blocks  •  Music Disc"), texts());

        // far.lrc has no time tags: it loads as READY but unsynchronized, and no line is shown.
        run("sound records minecraft:music_disc.far");
        waitFor(() -> state() == LyricsManager.State.READY);
        assertFalse(LyricsManager.lyrics().synchronizedLyrics());
        assertEquals(List.of("MINECRAFT", "Far  •  Music Disc"), texts());
    }

    @Test
    void serverDownShowsNoLine() throws Exception {
        // Closing the socket leaves a port with nothing listening, so the fetch fails; finally
        // restores the working address for later tests.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("amo.lyrics.api", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            run("sound records minecraft:music_disc.cat");
            waitFor(() -> state() == LyricsManager.State.FAILED);
            assertEquals(CAT_WIDGET, texts());
        } finally {
            System.setProperty("amo.lyrics.api", api);
        }
    }

    @Test
    void trackChangeDropsTheOldLinesAtOnce() throws Exception {
        run("sound records minecraft:music_disc.cat");
        waitFor(() -> state() == LyricsManager.State.READY);

        run("sound records minecraft:music_disc.blocks");
        // One tick after the change the old lines are already gone and the new fetch is LOADING;
        // stopsound then returns the state to IDLE.
        game.tick();
        assertEquals(LyricsManager.State.LOADING, state());
        assertTrue(LyricsManager.lyrics().lines().isEmpty());

        run("stopsound");
        game.tick();
        assertEquals(LyricsManager.State.IDLE, state());
    }

    @Test
    void lrcRules() {
        // Metadata tags, blank lines and a line with text before its tag give no entries; two
        // times on one line give one entry each; empty text after a time is kept; entries come out
        // sorted by time, and [01:00.5] reads as 60500 ms.
        List<LyricsManager.LyricLine> lines = LyricsManager.parseLrc("""
                [ar:Nobody]
                [00:01.50][00:03.00]twice
                intro [00:02.00] text before the tag

                [00:02.25]
                [01:00.5]late""");
        assertEquals(List.of(new LyricsManager.LyricLine(1500, "twice"), new LyricsManager.LyricLine(2250, ""),
                new LyricsManager.LyricLine(3000, "twice"), new LyricsManager.LyricLine(60500, "late")), lines);

        LyricsManager.LyricsData data = new LyricsManager.LyricsData(LyricsManager.State.READY, true, lines, 0);
        // currentLineIndex gives the last entry whose time is at or before the position, or -1
        // before the first: 2999 falls between 2250 and 3000, so index 1.
        assertEquals(-1, data.currentLineIndex(1499));
        assertEquals(0, data.currentLineIndex(1500));
        assertEquals(1, data.currentLineIndex(2999));
        assertEquals(3, data.currentLineIndex(99_999));
    }
}

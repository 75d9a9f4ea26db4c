/*
 * Exercises the mod's media bridge with the operating system reported as Windows 11. Tests write a
 * one-line JSON now-playing file at the AMO_NOW_PLAYING path and wait until MediaBridge.current()
 * shows it. Key presses and seeks from the Controls tab are read back from media-keys.log beside
 * that file. The first track is written before boot so the bridge finds one at start.
 */
package com.example.examplemod.client;

import com.example.examplemod.GameTest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The media bridge on "Windows": the powershell.exe stand-in publishes the now-playing file (see pom.xml). */
class MediaSessionTest extends GameTest {
    static final Path NOW_PLAYING = Path.of(System.getenv("AMO_NOW_PLAYING"));
    static final Path LOG = NOW_PLAYING.resolveSibling("media-keys.log");

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(NOW_PLAYING.getParent());
        Files.deleteIfExists(LOG);
        write("spotify", "Skyline", true, 30_000);
        System.setProperty("os.name", "Windows 11");
        boot();
    }

    static void write(String source, String title, boolean playing, long position) throws Exception {
        Files.writeString(NOW_PLAYING, "{\"source\":\"" + source + "\",\"title\":\"" + title + "\",\"artist\":\"Nobody Real\","
                + "\"playing\":" + playing + ",\"position\":" + position + ",\"duration\":200000}\n");
    }

    /** What the user's music app publishes, once the bridge has read it. */
    static void publish(String source, String title, boolean playing, long position) throws Exception {
        write(source, title, playing, position);
        // The wait checks both title and playing, so republishing the same title with only its
        // playing flag changed still waits for the bridge.
        waitFor(() -> MediaBridge.current().title().equals(title) && MediaBridge.current().playing() == playing);
    }

    static List<String> log() throws Exception {
        return Files.exists(LOG) ? Files.readAllLines(LOG) : List.of();
    }

    @Test
    void publishedTrackReachesTheHudWithItsPlatform() throws Exception {
        publish("spotify", "Skyline", true, 30_000);
        assertEquals(0xFF1DB954, drawn("SPOTIFY").orElseThrow().color());
        assertTrue(texts().contains("Skyline  •  Nobody Real"));

        publish("ytmusic", "Low Tide", true, 0);
        assertEquals(0xFFFF2851, drawn("YOUTUBE MUSIC").orElseThrow().color());
        assertTrue(texts().contains("Low Tide  •  Nobody Real"));

        publish("winamp", "Odd One", true, 0);
        // An unknown source such as winamp draws nothing at all.
        assertEquals(List.of(), texts());
    }

    @Test
    void malformedLineIsIgnored() throws Exception {
        publish("spotify", "Paper Moon", true, 30_000);
        // A cut-off JSON line is written; 1200 ms later the last good title is still current.
        Files.writeString(NOW_PLAYING, "{\"source\":\"spotify\",\"title\":\n");
        run("wait 1200");
        assertEquals("Paper Moon", MediaBridge.current().title());
    }

    @Test
    void positionRunsOnWhilePlayingAndStandsWhilePaused() throws Exception {
        publish("spotify", "Clockwork", true, 30_000);
        long before = MediaBridge.current().currentPositionMillis();
        run("wait 300");
        // 300 ms of play must advance the position by at least 250 ms; once paused it stays
        // exactly at the published 42000.
        assertTrue(MediaBridge.current().currentPositionMillis() - before >= 250);

        publish("spotify", "Clockwork", false, 42_000);
        run("wait 600");
        assertEquals(42_000, MediaBridge.current().currentPositionMillis());
    }

    @Test
    void controlsButtonsAndSeekSliderReachTheMediaSession() throws Exception {
        publish("spotify", "Skyline", true, 30_000);
        // The log is cleared after publishing so only this test's presses are counted.
        Files.deleteIfExists(LOG);
        run("key B");
        clickOn("Controls");
        clickOn("<< Prev");
        clickOn("Play / Pause");
        clickOn("Next >>");
        waitFor(() -> assertLog(3));
        // The three codes are compared sorted, so the order they reach the log in does not matter.
        assertEquals(List.of("0xB0", "0xB1", "0xB3"), log().stream().sorted().toList());

        // The middle of the seek label is taken as about half the slider, so with the 200000 ms
        // duration the seek lands near 100000 ms, and the fourth log line holds that position.
        clickOn("Seek: ");
        assertEquals(100_000, MediaBridge.current().positionMillis(), 2_000);
        waitFor(() -> assertLog(4));
        assertEquals(100_000, Long.parseLong(log().get(3)), 2_000);

        run("key ESCAPE", "wait 2000");
        long position = MediaBridge.current().currentPositionMillis();
        // 2000 ms after closing, playback has gone on from the seek rather than from the old
        // position.
        assertTrue(position >= 100_000 && position < 106_000, "the app plays on from the seek: " + position);
    }

    /**
     * A read error counts as not yet, so waitFor keeps polling while the log is being written.
     */
    private static boolean assertLog(int lines) {
        try {
            return log().size() >= lines;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Keeps the lyrics of the track that is playing. tick reads the track from MediaBridge, or from
 * MinecraftMusicHelper when the bridge has nothing playing. When the title or artist changes, it
 * publishes LOADING and starts an asynchronous search, and the parsed answer is stored only if
 * that track is still current. Readers take the volatile snapshot through lyrics() without a lock,
 * while currentKey is used only under the class lock. initialize must run before the first tick
 * that finds a track.
 */
package com.example.examplemod.client;

import com.example.examplemod.gownojakies;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Follows the track the overlay shows and looks its lyrics up on LRCLIB, off the client thread.
 */
public final class LyricsManager {
    /**
     * Group 1 is the minutes, any number of digits; group 2 is the seconds, one or two digits with
     * up to three decimals.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2}(?:\\.\\d{1,3})?)]");
    private static final LyricsData NONE = LyricsData.empty(State.IDLE);

    private static volatile LyricsData current = NONE;
    /**
     * Title and artist joined by a newline, or empty when there is no track; a running lookup
     * compares against it to learn whether its answer is still wanted.
     */
    private static String currentKey = "";
    private static HttpClient client;

    private LyricsManager() {}

    public enum State { IDLE, LOADING, READY, NOT_FOUND, FAILED }

    public record LyricLine(long timeMillis, String text) {}

    public record LyricsData(State state, boolean synchronizedLyrics, List<LyricLine> lines, long durationMillis) {
        static LyricsData empty(State state) {
            return new LyricsData(state, false, List.of(), 0L);
        }

        /** The last line whose time is at or before the position, -1 before the first. */
        public int currentLineIndex(long positionMillis) {
            // Scans in order and relies on lines sorted by time: with times 0, 5000 and 9000,
            // position 6000 gives 1. Plain lyrics all stand at 0, so every position from 0 on
            // gives the last line.
            int index = -1;
            for (int i = 0; i < lines.size() && lines.get(i).timeMillis() <= positionMillis; i++) {
                index = i;
            }
            return index;
        }
    }

    public static void initialize() {
        client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
    }

    public static LyricsData lyrics() {
        return current;
    }

    public static synchronized void tick() {
        MediaTrack track = MediaBridge.current();
        if (!track.hasTrack() || !track.playing()) {
            track = MinecraftMusicHelper.currentTrack();
        }
        String key = track.hasTrack() ? track.title() + "\n" + track.artist() : "";
        // An unchanged track starts nothing, so a failed lookup is not retried until the track
        // changes.
        if (key.equals(currentKey)) {
            return;
        }

        currentKey = key;
        if (key.isEmpty()) {
            current = NONE;
            return;
        }
        current = LyricsData.empty(State.LOADING);
        lookup(key, track.title(), track.artist());
    }

    private static void lookup(String key, String title, String artist) {
        String base = System.getProperty("amo.lyrics.api", "https://lrclib.net");
        URI uri = URI.create(base + "/api/search?track_name=" + URLEncoder.encode(title, StandardCharsets.UTF_8)
                + "&artist_name=" + URLEncoder.encode(artist, StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(10)).GET().build();

        client.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .handle((response, error) -> {
                    LyricsData data;
                    if (error != null || response.statusCode() != 200) {
                        gownojakies.LOGGER.debug("Lyrics lookup for {} failed: {}", title,
                                error != null ? error.getMessage() : response.statusCode());
                        data = LyricsData.empty(State.FAILED);
                    } else {
                        data = parseSearch(response.body());
                    }
                    // Sharing tick's lock keeps tick from switching tracks between the check and
                    // the store, which would let this older answer replace the new LOADING state.
                    synchronized (LyricsManager.class) {
                        if (key.equals(currentKey)) {
                            current = data;
                        }
                    }
                    return null;
                });
    }

    private static LyricsData parseSearch(String body) {
        try {
            JsonArray records = JsonParser.parseString(body).getAsJsonArray();
            JsonObject plain = null;
            for (JsonElement element : records) {
                JsonObject record = element.getAsJsonObject();
                // The first record with synced lyrics wins, even when it comes after a plain-only
                // record; the first plain record is kept as the fallback.
                if (hasText(record, "syncedLyrics")) {
                    return new LyricsData(State.READY, true, parseLrc(record.get("syncedLyrics").getAsString()), durationMillis(record));
                }
                if (plain == null && hasText(record, "plainLyrics")) {
                    plain = record;
                }
            }
            if (plain == null) {
                return LyricsData.empty(State.NOT_FOUND);
            }
            List<LyricLine> lines = new ArrayList<>();
            for (String line : plain.get("plainLyrics").getAsString().split("\\R")) {
                lines.add(new LyricLine(0L, line.trim()));
            }
            return new LyricsData(State.READY, false, List.copyOf(lines), durationMillis(plain));
        } catch (RuntimeException exception) {
            gownojakies.LOGGER.debug("Unreadable lyrics answer: {}", exception.getMessage());
            return LyricsData.empty(State.FAILED);
        }
    }

    /**
     * LRC: each line starts with one or more [mm:ss.xx] tags and stands at each of them.
     * A line with text before its first tag, or with no tag, is not a timed line.
     */
    static List<LyricLine> parseLrc(String lrc) {
        List<LyricLine> lines = new ArrayList<>();
        for (String raw : lrc.split("\\R")) {
            Matcher matcher = TIME_TAG.matcher(raw);
            int end = 0;
            List<Long> times = new ArrayList<>();
            // start == end takes only tags that follow each other from the line's start:
            // "[00:12.00][00:45.50]Chorus" stands at 12000 and 45500, while "Intro [00:01.00]" is
            // dropped.
            while (matcher.find() && matcher.start() == end) {
                // [01:02.5] gives 60000 + round(2500.0) = 62500 ms.
                times.add(Long.parseLong(matcher.group(1)) * 60_000L + Math.round(Double.parseDouble(matcher.group(2)) * 1000.0));
                end = matcher.end();
            }
            String text = raw.substring(end).trim();
            for (long time : times) {
                lines.add(new LyricLine(time, text));
            }
        }
        // Lines with several tags add entries out of order; the stable sort keeps lines with equal
        // times in file order.
        lines.sort(Comparator.comparingLong(LyricLine::timeMillis));
        return List.copyOf(lines);
    }

    private static boolean hasText(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() && !record.get(key).getAsString().isBlank();
    }

    private static long durationMillis(JsonObject record) {
        // Seconds to milliseconds: 215.5 gives 215500.
        return record.has("duration") && !record.get("duration").isJsonNull()
                ? Math.round(record.get("duration").getAsDouble() * 1000.0) : 0L;
    }
}

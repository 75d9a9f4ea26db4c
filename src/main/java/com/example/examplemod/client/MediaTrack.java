/*
 * Holds an immutable snapshot of a now-playing track, with its source's label and ARGB accent
 * colour. It records the position reported at receivedAtNanos, and while playing
 * currentPositionMillis extrapolates from it, capped by durationMillis, which falls back to the
 * lyrics' duration.
 */
package com.example.examplemod.client;

public record MediaTrack(
        Source source,
        String title,
        String artist,
        boolean playing,
        long positionMillis,
        long durationMillis,
        long receivedAtNanos
) {
    public static final MediaTrack NONE = new MediaTrack(Source.NONE, "", "", false, 0, 0, 0);

    public enum Source {
        SPOTIFY("SPOTIFY", 0xFF1DB954),
        YOUTUBE_MUSIC("YOUTUBE MUSIC", 0xFFFF2851),
        YOUTUBE("YOUTUBE", 0xFFFF0000),
        APPLE_MUSIC("APPLE MUSIC", 0xFFFC3C44),
        TIDAL("TIDAL", 0xFF00FFFF),
        DEEZER("DEEZER", 0xFFA238FF),
        MEDIA_PLAYER("MUSIC", 0xFF4A90E2),
        MINECRAFT("MINECRAFT", 0xFF55FF55),
        NONE("", 0xFFFFFFFF);

        private final String label;
        private final int accentColor;

        Source(String label, int accentColor) {
            this.label = label;
            this.accentColor = accentColor;
        }

        public String label() {
            return this.label;
        }

        public int accentColor() {
            return this.accentColor;
        }
    }

    public boolean hasTrack() {
        // A blank title counts as no track even when a source is set.
        return this.source != Source.NONE && !this.title.isBlank();
    }

    public long durationMillis() {
        // Fall back to the lyrics' duration when the source reported none
        if (durationMillis > 0) {
            return durationMillis;
        }

        LyricsManager.LyricsData lyricsData = LyricsManager.lyrics();
        if (lyricsData != null && lyricsData.durationMillis() > 0) {
            return lyricsData.durationMillis();
        }

        return 0;
    }

    public long currentPositionMillis() {
        // Paused tracks, and ones with no receive timestamp such as NONE, report the stored
        // position unchanged.
        if (!this.playing || this.receivedAtNanos == 0L) {
            return this.positionMillis;
        }

        long elapsedSinceMetadata = Math.max(0L, (System.nanoTime() - this.receivedAtNanos) / 1_000_000L);
        long extrapolated = this.positionMillis + elapsedSinceMetadata;
        long limit = this.durationMillis();

        // Example: position 60000 received 5 s ago gives 65000, which a 62000 duration caps to
        // 62000; a limit of 0 applies no cap.
        if (limit > 0 && extrapolated > limit) {
            return limit;
        }
        return extrapolated;
    }
}

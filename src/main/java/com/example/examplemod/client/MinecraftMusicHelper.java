package com.example.examplemod.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

/**
 * Tracks the currently playing Minecraft background music or music disc
 * by intercepting the PlaySoundEvent, and formats it for the HUD.
 */
public final class MinecraftMusicHelper {
    /**
     * Shared state written by onPlaySound, and read and cleared by currentTrack and
     * getCurrentTrackElapsedSeconds.
     */
    private static MediaTrack currentMinecraftTrack = MediaTrack.NONE;
    private static SoundInstance currentlyPlayingSound = null;
    private static long trackStartedAtNanos = 0L;

    private MinecraftMusicHelper() {
    }

    // Approximate or known durations for Minecraft music tracks (in seconds)
    private static final Map<String, Integer> TRACK_DURATIONS = new HashMap<>();
    static {
        // Music Discs
        TRACK_DURATIONS.put("music_disc.13", 178);
        TRACK_DURATIONS.put("music_disc.cat", 185);
        TRACK_DURATIONS.put("music_disc.blocks", 345);
        TRACK_DURATIONS.put("music_disc.chirp", 185);
        TRACK_DURATIONS.put("music_disc.far", 174);
        TRACK_DURATIONS.put("music_disc.mall", 197);
        TRACK_DURATIONS.put("music_disc.mellohi", 96);
        TRACK_DURATIONS.put("music_disc.stal", 150);
        TRACK_DURATIONS.put("music_disc.strad", 188);
        TRACK_DURATIONS.put("music_disc.ward", 251);
        TRACK_DURATIONS.put("music_disc.11", 71);
        TRACK_DURATIONS.put("music_disc.wait", 238);
        TRACK_DURATIONS.put("music_disc.pigstep", 148);
        TRACK_DURATIONS.put("music_disc.otherside", 195);
        TRACK_DURATIONS.put("music_disc.5", 178);
        TRACK_DURATIONS.put("music_disc.relic", 218);
        TRACK_DURATIONS.put("music_disc.creator", 176);
        TRACK_DURATIONS.put("music_disc.creator_music_box", 74);
        TRACK_DURATIONS.put("music_disc.precipice", 299);

        // OST Music
        TRACK_DURATIONS.put("music.game", 210);
        TRACK_DURATIONS.put("music.creative", 250);
        TRACK_DURATIONS.put("music.menu", 180);
        TRACK_DURATIONS.put("music.under_water", 220);
        TRACK_DURATIONS.put("music.end", 300);
        TRACK_DURATIONS.put("music.credits", 480);
        
        // Nether and overworld biome music
        TRACK_DURATIONS.put("music.nether.crimson_forest", 240);
        TRACK_DURATIONS.put("music.nether.warped_forest", 230);
        TRACK_DURATIONS.put("music.nether.nether_wastes", 260);
        TRACK_DURATIONS.put("music.nether.soul_sand_valley", 220);
        TRACK_DURATIONS.put("music.nether.basalt_deltas", 250);

        TRACK_DURATIONS.put("music.overworld.deep_dark", 280);
        TRACK_DURATIONS.put("music.overworld.dripstone_caves", 260);
        TRACK_DURATIONS.put("music.overworld.lush_caves", 270);
        TRACK_DURATIONS.put("music.overworld.jagged_peaks", 250);
        TRACK_DURATIONS.put("music.overworld.meadow", 240);
        TRACK_DURATIONS.put("music.overworld.cherry_grove", 230);
        TRACK_DURATIONS.put("music.overworld.grove", 250);
        TRACK_DURATIONS.put("music.overworld.snowy_slopes", 240);
        TRACK_DURATIONS.put("music.overworld.stony_peaks", 250);
        TRACK_DURATIONS.put("music.overworld.swamp", 260);
        TRACK_DURATIONS.put("music.overworld.forest", 220);
        TRACK_DURATIONS.put("music.overworld.desert", 240);
        TRACK_DURATIONS.put("music.overworld.jungle", 250);
        TRACK_DURATIONS.put("music.overworld.badlands", 230);
    }

    /**
     * Returns the standard duration in seconds of a given sound/music disc key.
     */
    public static int getTrackDurationSeconds(String path) {
        // An exact key wins. Otherwise the first substring match in either direction is used, and
        // since HashMap order is unspecified, a path matching several keys may get any of them.
        if (TRACK_DURATIONS.containsKey(path)) {
            return TRACK_DURATIONS.get(path);
        }
        // Try to find a partial match (either key contains the other)
        for (Map.Entry<String, Integer> entry : TRACK_DURATIONS.entrySet()) {
            if (path.contains(entry.getKey()) || entry.getKey().contains(path)) {
                return entry.getValue();
            }
        }
        // Fallback: 180s for discs, 210s for other music
        return path.startsWith("music_disc.") ? 180 : 210;
    }

    /**
     * Formats a number of seconds into a classic M:SS music progress format string.
     */
    public static String formatDuration(int totalSeconds) {
        // 185 gives 3:05, because seconds below ten are zero-padded.
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return seconds < 10 ? minutes + ":0" + seconds : minutes + ":" + seconds;
    }

    /**
     * Returns how many seconds have elapsed since the current track started playing.
     */
    public static int getCurrentTrackElapsedSeconds() {
        // Zero until a sound has been recorded, and again after currentTrack has cleared it.
        if (trackStartedAtNanos != 0L && currentlyPlayingSound != null) {
            long elapsedMillis = (System.nanoTime() - trackStartedAtNanos) / 1_000_000L;
            return (int) Math.max(0, elapsedMillis / 1000);
        }
        return 0;
    }

    /**
     * Only runs if this class is registered on the bus that fires PlaySoundEvent.
     */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        SoundInstance sound = event.getSound();
        if (sound == null) {
            return;
        }

        SoundSource source = sound.getSource();
        
        // Intercept only background music or jukebox discs
        if (source != SoundSource.MUSIC && source != SoundSource.RECORDS) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) {
            return;
        }

        // Skip when the sound's own category (music or records) or master volume is muted in game options
        float categoryVolume = mc.options.getSoundSourceVolume(source);
        float masterVolume = mc.options.getSoundSourceVolume(SoundSource.MASTER);
        
        // Below 0.01 the category counts as muted, so the sound is not recorded and the previous
        // track stays.
        if (categoryVolume < 0.01f || masterVolume < 0.01f) {
            return;
        }

        ResourceLocation loc = sound.getLocation();
        if (loc != null) {
            String path = loc.getPath(); // e.g. "music.game" or "music_disc.cat"
            if (source == SoundSource.RECORDS && !path.startsWith("music_disc.")) {
                return; // note blocks play in the records category too
            }
            String formattedTitle = formatSoundTitle(path);
            
            String artist = source == SoundSource.RECORDS ? "Music Disc" : "Minecraft OST";
            
            // Store the instance and starting time in nanos to track progression
            currentlyPlayingSound = sound;
            // The same timestamp goes into the track, so its extrapolated position and the
            // elapsed-seconds counter agree.
            trackStartedAtNanos = System.nanoTime();
            
            // Look up the OST or disc track duration
            int durSeconds = getTrackDurationSeconds(path);

            // Starts at position 0 and playing, so MediaTrack extrapolates from this moment. A 185
            // s disc gives 185000 ms, where the position stops.
            currentMinecraftTrack = new MediaTrack(
                    MediaTrack.Source.MINECRAFT,
                    formattedTitle,
                    artist,
                    true,
                    0L,
                    durSeconds * 1000L,
                    trackStartedAtNanos
            );
        }
    }

    public static MediaTrack currentTrack() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.options == null) {
            return MediaTrack.NONE;
        }

        // Uses the category of the last recorded sound, or MUSIC when there is none, matching the
        // check in onPlaySound.
        float categoryVolume = mc.options.getSoundSourceVolume(
                currentlyPlayingSound != null ? currentlyPlayingSound.getSource() : SoundSource.MUSIC);
        float masterVolume = mc.options.getSoundSourceVolume(SoundSource.MASTER);
        
        // Muting hides the track without clearing state, so unmuting shows it again while the
        // sound is still active.
        if (categoryVolume < 0.01f || masterVolume < 0.01f) {
            return MediaTrack.NONE;
        }

        // Once the sound manager stops reporting the instance as active, the track is dropped
        // until the next music or disc sound.
        if (currentlyPlayingSound != null && !mc.getSoundManager().isActive(currentlyPlayingSound)) {
            currentlyPlayingSound = null;
            currentMinecraftTrack = MediaTrack.NONE;
        }
        
        return currentMinecraftTrack;
    }

    public static String formatSoundTitle(String path) {
        // For example, music.overworld.cherry_grove becomes overworld.cherry grove, then Cherry
        // Grove, and music_disc.cat becomes Cat.
        String clean = path.replace("music.", "")
                .replace("music_disc.", "")
                .replace("music/", "")
                .replace("_", " ");
        
        // Use the last dot-separated segment and capitalize each word
        String[] words = clean.split("\\.");
        String name = words[words.length - 1].trim();
        
        // An empty last segment falls back to a generic title rather than an empty one.
        if (name.isEmpty()) {
            name = "In-Game Music";
        }

        StringBuilder sb = new StringBuilder();
        for (String w : name.split(" ")) {
            if (!w.isEmpty()) {
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }
}

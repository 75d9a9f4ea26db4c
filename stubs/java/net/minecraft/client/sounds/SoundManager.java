// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
// No audio: a sound is active from the game starting it until it is stopped.
package net.minecraft.client.sounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final Set<SoundInstance> active = new HashSet<>();

    public void play(SoundInstance sound) {
        active.add(sound);
    }

    public void stop() {
        active.clear();
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }
}

// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
package net.minecraft.sounds;

public enum SoundSource { MASTER, MUSIC, RECORDS }

// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_T = 84;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_F1 = 290;

    private InputConstants() {}

    public enum Type { KEYSYM }
}

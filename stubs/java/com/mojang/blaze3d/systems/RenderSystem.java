// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
// There is no GPU state here: GuiGraphics draws into an image, so these calls do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void disableScissor() {}
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void disableDepthTest() {}
    public static void enableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void setShaderColor(float red, float green, float blue, float alpha) {}
}

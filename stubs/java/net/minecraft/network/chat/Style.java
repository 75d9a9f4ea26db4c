// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
package net.minecraft.network.chat;

public record Style(boolean bold, boolean italic) {
    public static final Style EMPTY = new Style(false, false);

    public Style withBold(Boolean bold) {
        return new Style(bold, italic);
    }

    public Style withItalic(Boolean italic) {
        return new Style(bold, italic);
    }
}

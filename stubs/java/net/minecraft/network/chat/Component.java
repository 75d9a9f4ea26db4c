// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
package net.minecraft.network.chat;

public record Component(String getString, Style getStyle) {
    public static Component literal(String text) {
        return new Component(text, Style.EMPTY);
    }

    public static Component empty() {
        return literal("");
    }

    public Component withStyle(Style style) {
        return new Component(getString, style);
    }
}

// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
// Fixed-width glyphs: 6 GUI pixels a glyph, 7 when bold; § formatting codes take no room.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final String CODES = "0123456789abcdef";
    private static final int[] CODE_COLORS = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};

    public final int lineHeight = 9;

    public interface GlyphSink {
        void accept(char glyph, int x, boolean bold, boolean italic, int color);
    }

    /** Walks the glyphs of text as they are drawn, applying § codes, and returns the width. */
    public int layout(String text, Style style, int color, GlyphSink sink) {
        boolean bold = style.bold();
        boolean italic = style.italic();
        int current = color;
        int x = 0;
        for (int i = 0; i < text.length(); i++) {
            char glyph = text.charAt(i);
            if (glyph == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                int index = CODES.indexOf(code);
                if (code == 'l') {
                    bold = true;
                } else if (code == 'o') {
                    italic = true;
                } else if (index >= 0 || code == 'r') {
                    bold = false;
                    italic = false;
                    current = (color & 0xFF000000) | (index >= 0 ? CODE_COLORS[index] : color & 0xFFFFFF);
                }
                continue;
            }
            if (sink != null) {
                sink.accept(glyph, x, bold, italic, current);
            }
            x += bold ? 7 : 6;
        }
        return x;
    }

    public int width(String text) {
        return layout(text, Style.EMPTY, 0, null);
    }

    public int width(Component text) {
        return layout(text.getString(), text.getStyle(), 0, null);
    }

    public int width(FormattedCharSequence text) {
        return layout(text.text(), text.style(), 0, null);
    }

    /** Word wrap: each line as wide as fits in maxWidth, a word too long for a line broken by glyphs. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Words break only at spaces here; Minecraft's splitter also starts a new line at a line
        // break in the text.
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (layout(candidate, style, 0, null) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(new FormattedCharSequence(line.toString(), style));
                line.setLength(0);
            }
            for (char glyph : word.toCharArray()) {
                if (!line.isEmpty() && layout(line.toString() + glyph, style, 0, null) > maxWidth) {
                    lines.add(new FormattedCharSequence(line.toString(), style));
                    line.setLength(0);
                }
                line.append(glyph);
            }
        }
        if (!line.isEmpty()) {
            lines.add(new FormattedCharSequence(line.toString(), style));
        }
        return lines;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, end + 1)) <= maxWidth) {
            end++;
        }
        return text.substring(0, end);
    }
}

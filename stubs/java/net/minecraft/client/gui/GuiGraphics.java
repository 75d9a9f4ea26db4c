// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
// Draws into a BufferedImage (the 1280x720 window) at the GUI scale, so a frame can be written as PNG.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final java.awt.Font[] GLYPHS = new java.awt.Font[4];
    static {
        for (int style = 0; style < 4; style++) {
            GLYPHS[style] = new java.awt.Font(java.awt.Font.MONOSPACED, style, 8);
        }
    }

    /** A string as it was drawn: its text without § codes, where it landed in GUI pixels, its colour. */
    public record Text(String text, int x, int y, int color) {}

    private final BufferedImage image;
    private final Graphics2D graphics;
    private final int scale;
    private final PoseStack pose = new PoseStack();
    private final List<Text> drawn = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int scale) {
        this.image = image;
        this.graphics = image.createGraphics();
        this.scale = scale;
    }

    public BufferedImage image() {
        return image;
    }

    public List<Text> drawnText() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return image.getWidth() / scale;
    }

    public int guiHeight() {
        return image.getHeight() / scale;
    }

    /**
     * Drawing reaches the image at once, so this does nothing; Minecraft's flush draws its batched
     * buffers.
     */
    public void flush() {}

    public void fill(int x1, int y1, int x2, int y2, int color) {
        paint(x1, y1, x2, y2, new Color(color, true));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        paint(x1, y1, x2, y2, new GradientPaint(0, y1, new Color(colorFrom, true), 0, y2, new Color(colorTo, true)));
    }

    /** The scissor is in GUI pixels, not moved by the pose. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        graphics.setTransform(new AffineTransform());
        // The clip replaces any earlier one and disableScissor removes all clipping, whereas
        // Minecraft keeps a stack in which a nested scissor is cut to the one around it.
        graphics.setClip(x1 * scale, y1 * scale, (x2 - x1) * scale, (y2 - y1) * scale);
    }

    public void disableScissor() {
        graphics.setClip(null);
    }

    /**
     * Returns nothing here; Minecraft's drawString returns an int, the x after the text.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        drawText(font, text, Style.EMPTY, x, y, color, shadow);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawText(font, text.getString(), text.getStyle(), x, y, color, shadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawText(font, text.text(), text.style(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    private void paint(int x1, int y1, int x2, int y2, Paint paint) {
        graphics.setTransform(device());
        graphics.setPaint(paint);
        graphics.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    private AffineTransform device() {
        AffineTransform transform = AffineTransform.getScaleInstance(scale, scale);
        transform.concatenate(pose.transform());
        return transform;
    }

    private void drawText(Font font, String text, Style style, int x, int y, int color, boolean shadow) {
        StringBuilder plain = new StringBuilder();
        font.layout(text, style, color, (glyph, dx, bold, italic, argb) -> plain.append(glyph));
        Point2D at = pose.transform().transform(new Point2D.Float(x, y), null);
        drawn.add(new Text(plain.toString(), (int) Math.round(at.getX()), (int) Math.round(at.getY()), color));

        graphics.setTransform(device());
        if (shadow) {
            drawGlyphs(font, text, style, x + 1, y + 1, color, true);
        }
        drawGlyphs(font, text, style, x, y, color, false);
    }

    private void drawGlyphs(Font font, String text, Style style, int x, int y, int color, boolean shadow) {
        font.layout(text, style, color, (glyph, dx, bold, italic, argb) -> {
            int drawnColor = shadow ? (argb & 0xFF000000) | ((argb & 0xFCFCFC) >> 2) : argb;
            graphics.setColor(new Color(drawnColor, true));
            graphics.setFont(GLYPHS[(bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0)]);
            graphics.drawString(String.valueOf(glyph), x + dx, y + 7);
        });
    }
}

// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
// The GUI is flat here, so a pose is a 2D affine transform and z is left out.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();
    private AffineTransform current = new AffineTransform();

    public void pushPose() {
        stack.push(new AffineTransform(current));
    }

    public void popPose() {
        current = stack.pop();
    }

    public void translate(float x, float y, float z) {
        current.translate(x, y);
    }

    public void scale(float x, float y, float z) {
        current.scale(x, y);
    }

    public AffineTransform transform() {
        return current;
    }
}

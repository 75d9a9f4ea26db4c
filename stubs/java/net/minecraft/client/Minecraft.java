// Stand-in for Minecraft 1.21.1, not the game's code: only what the AMO mod and the stand-in host call.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    /** The window is 1280x720; the GUI scale divides it into GUI pixels. */
    public static final int WINDOW_WIDTH = 1280;
    public static final int WINDOW_HEIGHT = 720;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final Options options = new Options();
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private int guiScale = 2;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, getGuiWidth(), getGuiHeight());
        }
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public int getGuiScale() {
        return guiScale;
    }

    /** As the GUI Scale option does: the open screen is laid out again at the new size. */
    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
        if (screen != null) {
            screen.init(this, getGuiWidth(), getGuiHeight());
        }
    }

    public int getGuiWidth() {
        return WINDOW_WIDTH / guiScale;
    }

    public int getGuiHeight() {
        return WINDOW_HEIGHT / guiScale;
    }
}

package com.example.examplemod;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod in the stand-in host, as the start command runs it. Each test class gets a JVM of its own. */
public abstract class GameTest {
    @TempDir
    protected static Path gameDir;
    protected static Main game;
    protected static final Minecraft MC = Minecraft.getInstance();

    protected static void boot() throws Exception {
        game = new Main(gameDir);
        game.boot();
    }

    /**
     * Config, screen, GUI scale, HUD and volumes go back to one known state and all sound stops
     * before each test, so tests in a class do not depend on their order.
     */
    @BeforeEach
    void freshGame() throws Exception {
        Config.resetToDefaults();
        MC.setScreen(null);
        MC.setGuiScale(2);
        MC.options.hideGui = false;
        MC.options.setSoundSourceVolume(SoundSource.MASTER, 1F);
        MC.options.setSoundSourceVolume(SoundSource.MUSIC, 1F);
        MC.options.setSoundSourceVolume(SoundSource.RECORDS, 1F);
        run("stopsound");
        // The tick runs the game once on the reset state before the test starts.
        game.tick();
    }

    protected static void run(String... actions) throws Exception {
        for (String action : actions) {
            game.run(action);
        }
    }

    protected static List<GuiGraphics.Text> frame() {
        return game.render().drawnText();
    }

    protected static List<String> texts() {
        // Repeated strings count once, in the order they were first drawn.
        return frame().stream().map(GuiGraphics.Text::text).distinct().toList();
    }

    protected static Optional<GuiGraphics.Text> drawn(String text) {
        // Matches by prefix, so a label with a changing tail can be found. The first match drawn
        // wins.
        return frame().stream().filter(t -> t.text().startsWith(text)).findFirst();
    }

    /** Clicks the middle of the label where it is drawn, as a player would. */
    protected static void clickOn(String label) throws Exception {
        GuiGraphics.Text at = drawn(label).orElseThrow(() -> new AssertionError("not on screen: " + label));
        // Clicks the text's horizontal centre, 4 px below its top. Text at x 100 that is 40 px
        // wide is clicked at x 120.
        run("click " + (at.x() + MC.font.width(at.text()) / 2) + " " + (at.y() + 4));
    }

    /** Lets the game run until the condition holds, five seconds at the most. */
    protected static void waitFor(BooleanSupplier condition) throws Exception {
        // 100 waits of 50 ms make the five seconds. A condition that is already true waits not at
        // all.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            run("wait 50");
        }
        assertTrue(condition.getAsBoolean(), "condition not met in time");
    }
}

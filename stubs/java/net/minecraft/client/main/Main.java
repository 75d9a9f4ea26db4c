// Stand-in host for Minecraft 1.21.1 and NeoForge 21.1, not their code: it loads the mod as NeoForge would,
// then runs the client on one thread and takes the player's actions from standard input, one a line.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class Main {
    static {
        // Frames are drawn off screen, also when the JVM is told it runs on Windows.
        System.setProperty("java.awt.headless", "true");
    }

    private final Minecraft minecraft = Minecraft.getInstance();
    private final IEventBus modBus = BusBuilder.builder().build();
    private final Path gameDir;
    private final List<Object> mods = new ArrayList<>();
    private ModContainer container;
    private int mouseX = -1;
    private int mouseY = -1;

    public Main(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static void main(String[] args) throws Exception {
        Main game = new Main(Path.of(args.length > 0 ? args[0] : "."));
        game.boot();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && game.run(line.trim())) {
            // one action a line
        }
        System.out.println("quit");
        System.exit(0);
    }

    public List<Object> mods() {
        return mods;
    }

    /** As NeoForge does: the mod id from neoforge.mods.toml, its client @Mod classes built, registration and client setup posted. */
    public void boot() throws Exception {
        URL modsToml = Main.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Config modInfo = ((List<Config>) new TomlParser().parse(modsToml.openStream()).get("mods")).get(0);
        String modId = modInfo.get("modId");
        container = new ModContainer(modId, gameDir.resolve("config"));

        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> modClasses = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId) && List.of(mod.dist()).contains(Dist.CLIENT)) {
                    modClasses.add(type);
                }
            }
        }
        for (Class<?> type : modClasses) {
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] arguments = new Object[constructor.getParameterCount()];
            for (int i = 0; i < arguments.length; i++) {
                Class<?> parameter = constructor.getParameterTypes()[i];
                arguments[i] = parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : Dist.CLIENT;
            }
            mods.add(constructor.newInstance(arguments));
        }

        // Only key mapping registration and client setup are posted; NeoForge also sends
        // construction, registry, common setup and load-complete events, which no listener
        // receives here.
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();
        System.out.println("loaded mod " + modId + ": " + modClasses.stream().map(Class::getName).toList());
    }

    /** Runs one action; false once the game should quit. */
    public boolean run(String line) throws Exception {
        String[] words = line.split("\\s+");
        Screen before = minecraft.screen;
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> {
                return true;
            }
            case "key" -> pressKey(keyCode(words[1]));
            case "click" -> click(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            case "scroll" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (minecraft.screen != null) {
                    // No ScreenEvent.MouseScrolled events are posted around this, unlike NeoForge,
                    // and in game a scroll does nothing.
                    minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
            }
            case "sound" -> playSound(SoundSource.valueOf(words[1].toUpperCase(Locale.ROOT)), ResourceLocation.parse(words[2]));
            case "stopsound" -> minecraft.getSoundManager().stop();
            case "volume" -> minecraft.options.setSoundSourceVolume(SoundSource.valueOf(words[1].toUpperCase(Locale.ROOT)),
                    Float.parseFloat(words[2]));
            case "gui" -> minecraft.setGuiScale(Integer.parseInt(words[1]));
            case "config" -> minecraft.setScreen(container.getCustomExtension(IConfigScreenFactory.class)
                    .createScreen(container, minecraft.screen));
            case "wait" -> {
                // Time passes here only through wait and the one tick after each key press, while
                // the game ticks itself 20 times a second; wait 120 gives 2 ticks and the
                // remaining 20 ms are dropped.
                for (long ticks = Long.parseLong(words[1]) / 50; ticks > 0; ticks--) {
                    Thread.sleep(50);
                    tick();
                }
            }
            case "frame" -> {
                ImageIO.write(render().image(), "png", new File(words[1]));
                System.out.println("wrote " + words[1]);
            }
            case "quit" -> {
                return false;
            }
            default -> System.out.println("unknown action: " + line);
        }
        if (minecraft.screen != before) {
            System.out.println("screen: " + (minecraft.screen == null ? "none (in game)" : minecraft.screen.getClass().getSimpleName()));
        }
        return true;
    }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A frame: the world, the HUD, then the open screen over it. */
    public GuiGraphics render() {
        BufferedImage image = new BufferedImage(Minecraft.WINDOW_WIDTH, Minecraft.WINDOW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphics graphics = new GuiGraphics(image, minecraft.getGuiScale());
        graphics.fillGradient(0, 0, graphics.guiWidth(), graphics.guiHeight() * 2 / 3, 0xFF6D9EEB, 0xFFB8D4F5);
        graphics.fill(0, graphics.guiHeight() * 2 / 3, graphics.guiWidth(), graphics.guiHeight(), 0xFF5B8C3A);
        // Only the Post events are posted; NeoForge also posts RenderGuiEvent.Pre and
        // ScreenEvent.Render.Pre, which can cancel that drawing.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.render(graphics, mouseX, mouseY, 0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        return graphics;
    }

    private static int keyCode(String name) {
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "ESCAPE" -> InputConstants.KEY_ESCAPE;
            case "F1" -> InputConstants.KEY_F1;
            default -> name.length() == 1 ? Character.toUpperCase(name.charAt(0)) : -1;
        };
    }

    /** In game a key clicks its key mappings (F1 hides the HUD, T opens the chat); on a screen the screen gets it. */
    private void pressKey(int keyCode) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            ScreenEvent.KeyPressed.Pre event = new ScreenEvent.KeyPressed.Pre(screen, keyCode, 0);
            // No ScreenEvent.KeyPressed.Post follows here, unlike NeoForge.
            if (!NeoForge.EVENT_BUS.post(event).isCanceled()) {
                screen.keyPressed(keyCode, 0, 0);
            }
        } else if (keyCode == InputConstants.KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
            System.out.println("hideGui: " + minecraft.options.hideGui);
        } else if (keyCode == InputConstants.KEY_T) {
            minecraft.setScreen(new ChatScreen());
        } else {
            minecraft.options.keyMappings.stream().filter(key -> key.matches(keyCode, 0)).forEach(KeyMapping::click);
        }
        tick();
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            // Press and release come at once at the same point, with no drag between, and no
            // ScreenEvent mouse events are posted, unlike NeoForge.
            screen.mouseClicked(x, y, 0);
            screen.mouseReleased(x, y, 0);
        }
    }

    private void playSound(SoundSource source, ResourceLocation location) {
        SoundInstance sound = new Sound(location, source);
        PlaySoundEvent event = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound));
        minecraft.getSoundManager().play(event.getSound());
        System.out.println("playing " + location + " (" + source.name().toLowerCase(Locale.ROOT) + ")");
    }

    private record Sound(ResourceLocation getLocation, SoundSource getSource) implements SoundInstance {}

    /** The chat: its input box has the focus, so typed keys go to it. */
    private static final class ChatScreen extends Screen {
        private ChatScreen() {
            super(Component.literal("Chat"));
        }

        @Override
        protected void init() {
            setFocused(addRenderableWidget(new EditBox(font, 2, height - 14, width - 4, 12, Component.literal("Chat"))));
        }

        @Override
        public boolean isPauseScreen() {
            return false;
        }
    }
}

/*
 * Client-only entry point for the same mod id, which wires the overlay into the game. Its
 * constructor registers NeoForge's generic configuration screen for this mod's config. It adds
 * listeners on the mod bus for client setup and key mapping registration. On the game bus it adds
 * listeners for client ticks, HUD and screen rendering, key presses on screens and played sounds.
 */
package com.example.examplemod;

import com.example.examplemod.client.KeyMappings;
import com.example.examplemod.client.LyricOverlay;
import com.example.examplemod.client.LyricsManager;
import com.example.examplemod.client.MediaBridge;
import com.example.examplemod.client.MinecraftMusicHelper;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = gownojakies.MODID, dist = Dist.CLIENT)
public final class gownojakiesClient {
    public gownojakiesClient(final IEventBus modEventBus, final ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);
        modEventBus.addListener(this::onClientSetup);
        modEventBus.addListener(KeyMappings::register);
        NeoForge.EVENT_BUS.addListener(LyricOverlay::onClientTick);
        // LOWEST priority makes both render handlers run after other listeners of the same events,
        // so the overlay draws on top of their output.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LyricOverlay::onRenderGuiPost);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, LyricOverlay::onScreenRender);
        NeoForge.EVENT_BUS.addListener(LyricOverlay::onScreenKeyPressed);
        NeoForge.EVENT_BUS.addListener(MinecraftMusicHelper::onPlaySound);
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
        // enqueueWork defers these calls to the main thread after parallel setup.
        // MediaBridge.start is queued before LyricsManager.initialize.
        event.enqueueWork(MediaBridge::start);
        event.enqueueWork(LyricsManager::initialize);
    }
}

/*
 * Common entry point for mod id "amo", constructed by the loader. Its constructor registers
 * Config.CLIENT_SPEC as a CLIENT config, which the loader then loads from and saves to its file.
 */
package com.example.examplemod;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(gownojakies.MODID)
public final class gownojakies {
    public static final String MODID = "amo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public gownojakies(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, Config.CLIENT_SPEC);
    }
}

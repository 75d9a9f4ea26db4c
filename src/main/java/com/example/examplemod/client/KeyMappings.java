/*
 * Declares the client key binding that opens the lyrics settings, bound to B by default under its
 * own category; it takes effect only once register receives the key-mapping registration event.
 */
package com.example.examplemod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class KeyMappings {
    public static final String CATEGORY = "key.categories.amo";
    public static final KeyMapping OPEN_SETTINGS = new KeyMapping(
            "key.amo.open_settings",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            CATEGORY
    );

    private KeyMappings() {}

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_SETTINGS);
    }
}

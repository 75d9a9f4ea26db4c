// Stand-in for NeoForge 21.1, not the loader's code: only what the AMO mod and the stand-in host call.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type { CLIENT }
}

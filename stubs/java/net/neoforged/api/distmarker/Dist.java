// Stand-in for NeoForge 21.1, not the loader's code: only what the AMO mod and the stand-in host call.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }

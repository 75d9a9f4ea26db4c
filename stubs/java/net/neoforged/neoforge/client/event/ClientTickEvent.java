// Stand-in for NeoForge 21.1, not the loader's code: only what the AMO mod and the stand-in host call.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    public static class Post extends ClientTickEvent {}
}

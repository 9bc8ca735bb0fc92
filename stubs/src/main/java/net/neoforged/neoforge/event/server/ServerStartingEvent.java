// Stand-in for NeoForge 21.1's ServerStartingEvent: the integrated server is starting.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
}

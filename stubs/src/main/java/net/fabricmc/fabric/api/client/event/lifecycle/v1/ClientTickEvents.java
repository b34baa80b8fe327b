// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;

/** Client ticks: the host ticks the client once after each input. */
public final class ClientTickEvents {
	public static final Event<EndTick> END_CLIENT_TICK = EventFactory.createArrayBacked(EndTick.class, listeners -> client -> {
		for (EndTick listener : listeners) {
			listener.onEndTick(client);
		}
	});

	/** After the client's level ticked. */
	public static final Event<EndLevelTick> END_LEVEL_TICK = EventFactory.createArrayBacked(EndLevelTick.class, listeners -> level -> {
		for (EndLevelTick listener : listeners) {
			listener.onEndTick(level);
		}
	});

	private ClientTickEvents() {
	}

	@FunctionalInterface
	public interface EndLevelTick {
		void onEndTick(net.minecraft.client.multiplayer.ClientLevel level);
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(Minecraft client);
	}
}

// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.CloseableResourceManager;

/** The server's start, stop and data reloads; the host fires them. */
public final class ServerLifecycleEvents {
	/** After the first data load, when the server is ready for players. */
	public static final Event<ServerStarted> SERVER_STARTED = EventFactory.createArrayBacked(ServerStarted.class, listeners -> server -> {
		for (ServerStarted listener : listeners) {
			listener.onServerStarted(server);
		}
	});

	/** When the server has stopped. */
	public static final Event<ServerStopped> SERVER_STOPPED = EventFactory.createArrayBacked(ServerStopped.class, listeners -> server -> {
		for (ServerStopped listener : listeners) {
			listener.onServerStopped(server);
		}
	});

	/** After a /reload (or the reload input) has run the data-pack reload, whether or not it worked. */
	public static final Event<EndDataPackReload> END_DATA_PACK_RELOAD = EventFactory.createArrayBacked(EndDataPackReload.class,
		listeners -> (server, resourceManager, success) -> {
			for (EndDataPackReload listener : listeners) {
				listener.endDataPackReload(server, resourceManager, success);
			}
		});

	private ServerLifecycleEvents() {
	}

	@FunctionalInterface
	public interface ServerStarted {
		void onServerStarted(MinecraftServer server);
	}

	@FunctionalInterface
	public interface ServerStopped {
		void onServerStopped(MinecraftServer server);
	}

	@FunctionalInterface
	public interface EndDataPackReload {
		void endDataPackReload(MinecraftServer server, CloseableResourceManager resourceManager, boolean success);
	}
}

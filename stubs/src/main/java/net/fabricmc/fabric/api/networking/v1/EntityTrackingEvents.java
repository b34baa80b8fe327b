// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A player starting to see an entity. */
public final class EntityTrackingEvents {
	public static final Event<StartTracking> START_TRACKING = EventFactory.createArrayBacked(StartTracking.class, listeners -> (entity, player) -> {
		for (StartTracking listener : listeners) {
			listener.onStartTracking(entity, player);
		}
	});

	private EntityTrackingEvents() {
	}

	@FunctionalInterface
	public interface StartTracking {
		void onStartTracking(Entity trackedEntity, ServerPlayer player);
	}
}

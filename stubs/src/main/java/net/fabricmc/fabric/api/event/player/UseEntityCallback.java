// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/** Fired when a player right-clicks an entity. A result other than PASS ends it. */
@FunctionalInterface
public interface UseEntityCallback {
	Event<UseEntityCallback> EVENT = EventFactory.createArrayBacked(UseEntityCallback.class,
		listeners -> (player, level, hand, entity, hit) -> {
			for (UseEntityCallback listener : listeners) {
				InteractionResult result = listener.interact(player, level, hand, entity, hit);
				if (result != InteractionResult.PASS) {
					return result;
				}
			}
			return InteractionResult.PASS;
		});

	InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hitResult);
}

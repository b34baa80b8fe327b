// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Fired when a player uses the held item, before the item acts. A result other than PASS ends it. */
@FunctionalInterface
public interface UseItemCallback {
	Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class,
		listeners -> (player, level, hand) -> {
			for (UseItemCallback listener : listeners) {
				InteractionResult result = listener.interact(player, level, hand);
				if (result != InteractionResult.PASS) {
					return result;
				}
			}
			return InteractionResult.PASS;
		});

	InteractionResult interact(Player player, Level level, InteractionHand hand);
}

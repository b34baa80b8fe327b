// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

/** Fired when a player right-clicks a block, before the block or the item acts. A result other than PASS ends it. */
@FunctionalInterface
public interface UseBlockCallback {
	Event<UseBlockCallback> EVENT = EventFactory.createArrayBacked(UseBlockCallback.class,
		listeners -> (player, level, hand, hit) -> {
			for (UseBlockCallback listener : listeners) {
				InteractionResult result = listener.interact(player, level, hand, hit);
				if (result != InteractionResult.PASS) {
					return result;
				}
			}
			return InteractionResult.PASS;
		});

	InteractionResult interact(Player player, Level level, InteractionHand hand, BlockHitResult hitResult);
}

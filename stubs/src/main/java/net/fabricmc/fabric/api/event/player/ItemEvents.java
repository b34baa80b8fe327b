// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

import org.jspecify.annotations.Nullable;

/** Events of items being used. */
public final class ItemEvents {
	/** Fired when an item is used on a block, before the item's own use. A non-null result ends it. */
	public static final Event<UseOn> USE_ON = EventFactory.createArrayBacked(UseOn.class,
		listeners -> context -> {
			for (UseOn listener : listeners) {
				InteractionResult result = listener.useOn(context);
				if (result != null) {
					return result;
				}
			}
			return null;
		});

	private ItemEvents() {
	}

	@FunctionalInterface
	public interface UseOn {
		@Nullable InteractionResult useOn(UseOnContext context);
	}
}

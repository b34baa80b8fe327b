// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import java.util.function.Predicate;

/** Common entity tests. */
public final class EntitySelector {
	/** What a look can land on: pickable and not a spectator. */
	public static final Predicate<Entity> CAN_BE_PICKED = entity -> !entity.isSpectator() && entity.isPickable();

	private EntitySelector() {
	}
}

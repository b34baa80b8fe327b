// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** A kind of entity: how to make one. */
public final class EntityType<T extends Entity> {
	private final Factory<T> factory;

	public EntityType(Factory<T> factory) {
		this.factory = factory;
	}

	/** A new entity of this kind for the level, not yet added to it. */
	public @Nullable T create(Level level, EntitySpawnReason reason) {
		return factory.create(level);
	}

	@FunctionalInterface
	public interface Factory<T extends Entity> {
		T create(Level level);
	}
}

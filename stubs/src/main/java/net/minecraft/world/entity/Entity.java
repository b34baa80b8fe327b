// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;

/** Something in a level, with a network id and a UUID. */
public class Entity {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
	private final int id = NEXT_ID.getAndIncrement();
	private final Level level;
	protected UUID uuid = UUID.randomUUID();

	public Entity(Level level) {
		this.level = level;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}
}

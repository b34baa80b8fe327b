// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An entity with hands. */
public class LivingEntity extends Entity {
	public LivingEntity(Level level) {
		super(level);
	}
}

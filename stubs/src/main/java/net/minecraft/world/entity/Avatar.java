// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A player-shaped entity: players and mannequins. */
public abstract class Avatar extends LivingEntity {
	protected Avatar(Level level) {
		super(level);
	}
}

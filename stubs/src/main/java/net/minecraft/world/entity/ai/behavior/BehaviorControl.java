// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.world.entity.LivingEntity;

/** Something a mob does for a while. */
public interface BehaviorControl<E extends LivingEntity> {
	Behavior.Status getStatus();
}

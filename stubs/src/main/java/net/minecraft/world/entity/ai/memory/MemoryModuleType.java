// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.core.GlobalPos;

/** A kind of thing a mob remembers. */
public final class MemoryModuleType<U> {
	public static final MemoryModuleType<GlobalPos> JOB_SITE = new MemoryModuleType<>();

	private MemoryModuleType() {
	}
}

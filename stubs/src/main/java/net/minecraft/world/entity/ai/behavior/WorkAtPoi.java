// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;

/** A villager working at its job site: when it starts, it uses its workstation. */
public class WorkAtPoi extends Behavior<Villager> {
	@Override
	protected void start(ServerLevel level, Villager villager, long gameTime) {
		if (villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).isPresent()) {
			useWorkstation(level, villager);
		}
	}

	protected void useWorkstation(ServerLevel level, Villager villager) {
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

/** A villager: its profession and what it remembers (its job site among them). */
public class Villager extends AbstractVillager {
	private VillagerData data = new VillagerData(VillagerProfession.NONE, 1);
	private final Brain<Villager> brain = new Brain<>();

	public Villager(Level level) {
		super(level);
	}

	public VillagerData getVillagerData() {
		return data;
	}

	public void setVillagerData(VillagerData data) {
		this.data = data;
	}

	public Brain<Villager> getBrain() {
		return brain;
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;

/** A villager's profession and level. */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
	public VillagerData(net.minecraft.resources.ResourceKey<VillagerProfession> profession, int level) {
		this(new Holder<>(new VillagerProfession(profession.identifier().getPath()), profession), level);
	}
}

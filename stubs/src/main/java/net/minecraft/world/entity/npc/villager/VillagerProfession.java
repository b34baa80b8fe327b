// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** A villager's trade. */
public record VillagerProfession(String name) {
	public static final ResourceKey<VillagerProfession> NONE = key("none");
	public static final ResourceKey<VillagerProfession> LIBRARIAN = key("librarian");

	private static ResourceKey<VillagerProfession> key(String name) {
		return ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla potions that the mod names. */
public final class Potions {
	public static final Holder<Potion> WATER = new Holder<>(new Potion("water"), ResourceKey.create(new ResourceKey<>(Identifier.withDefaultNamespace("root"), Identifier.withDefaultNamespace("potion")), Identifier.withDefaultNamespace("water")));

	private Potions() {
	}
}

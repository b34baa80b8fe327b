// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla tabs that the mod adds to. */
public final class CreativeModeTabs {
	public static final ResourceKey<CreativeModeTab> INGREDIENTS_KEY = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("ingredients"));
	/** Ingredients: a few materials, then the dyes, then more materials. */
	public static final CreativeModeTab INGREDIENTS = new CreativeModeTab(INGREDIENTS_KEY, () -> {
		List<ItemStack> stacks = new ArrayList<>();
		for (Item item : List.of(Items.FEATHER, Items.LEATHER, Items.INK_SAC, Items.PAPER, Items.BOOK)) {
			stacks.add(new ItemStack(item));
		}
		for (DyeColor color : DyeColor.values()) {
			stacks.add(new ItemStack(Items.DYE.pick(color)));
		}
		for (Item item : List.of(Items.LAPIS_LAZULI, Items.IRON_INGOT, Items.GOLD_INGOT, Items.GLASS_BOTTLE)) {
			stacks.add(new ItemStack(item));
		}
		return stacks;
	});

	private CreativeModeTabs() {
	}
}

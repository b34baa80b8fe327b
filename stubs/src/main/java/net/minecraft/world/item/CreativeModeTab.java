// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.minecraft.resources.ResourceKey;

/** A tab of the creative inventory: the stacks it shows, built from its own list and then Fabric's changes. */
public final class CreativeModeTab {
	private final ResourceKey<CreativeModeTab> key;
	private final Supplier<List<ItemStack>> contents;

	public CreativeModeTab(ResourceKey<CreativeModeTab> key, Supplier<List<ItemStack>> contents) {
		this.key = key;
		this.contents = contents;
	}

	public ResourceKey<CreativeModeTab> key() {
		return key;
	}

	/** Builds the tab's stacks: its own, then what the listeners of the tab's modify event change. */
	public List<ItemStack> getDisplayItems() {
		FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput(new ArrayList<>(contents.get()));
		CreativeModeTabEvents.modifyOutputEvent(key).invoker().modifyOutput(output);
		return output.getDisplayStacks();
	}
}

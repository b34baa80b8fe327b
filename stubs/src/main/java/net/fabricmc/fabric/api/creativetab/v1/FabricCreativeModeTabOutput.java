// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A tab's stacks while they are built, for adding to them. */
public class FabricCreativeModeTabOutput {
	private final List<ItemStack> stacks;

	public FabricCreativeModeTabOutput(List<ItemStack> stacks) {
		this.stacks = stacks;
	}

	public List<ItemStack> getDisplayStacks() {
		return stacks;
	}

	public void accept(ItemStack stack) {
		stacks.add(stack);
	}

	public void acceptAll(Collection<ItemStack> added) {
		stacks.addAll(added);
	}

	/** Inserts the stacks after the first stack equal to {@code after}, or at the end when there is none. */
	public void insertAfter(ItemStack after, Collection<ItemStack> added) {
		for (int i = 0; i < stacks.size(); i++) {
			if (ItemStack.matches(stacks.get(i), after)) {
				stacks.addAll(i + 1, added);
				return;
			}
		}
		stacks.addAll(added);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

/** An item kind; its id is its key in the item registry. */
public class Item {
	private final int maxStackSize;

	public Item(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	/** What a tooltip is built with: the registries of the level it is shown in, if any. */
	public interface TooltipContext {
		TooltipContext EMPTY = () -> null;

		net.minecraft.core.HolderLookup.@org.jspecify.annotations.Nullable Provider registries();

		static TooltipContext of(net.minecraft.world.level.@org.jspecify.annotations.Nullable Level level) {
			return level == null ? EMPTY : level::registryAccess;
		}

		static TooltipContext of(net.minecraft.core.HolderLookup.Provider registries) {
			return () -> registries;
		}
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}
}

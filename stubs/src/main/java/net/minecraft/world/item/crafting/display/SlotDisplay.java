// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.crafting.display;

import java.util.List;

import net.minecraft.world.item.Item;

/** What the recipe book shows in a slot. */
public interface SlotDisplay {
	enum Empty implements SlotDisplay {
		INSTANCE
	}

	record ItemSlotDisplay(Item item) implements SlotDisplay {
	}

	record Composite(List<SlotDisplay> contents) implements SlotDisplay {
	}

	record ItemStackSlotDisplay(net.minecraft.world.item.ItemStackTemplate stack) implements SlotDisplay {
	}
}

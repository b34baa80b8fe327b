// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;

/** Whether an item shows its tooltip, and which components it leaves out of it. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
	public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());

	public boolean shows(DataComponentType<?> type) {
		return !hideTooltip && !hiddenComponents.contains(type);
	}
}

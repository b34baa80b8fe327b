// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.component.DataComponentType;

/** Whether an item shows its tooltip, and which components it leaves out of it. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
	public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());
	public static final Codec<TooltipDisplay> CODEC = RecordCodecBuilder.create(i -> i.group(
		Codec.BOOL.optionalFieldOf("hide_tooltip", false).forGetter(TooltipDisplay::hideTooltip),
		DataComponentType.CODEC.listOf().<Set<DataComponentType<?>>>xmap(LinkedHashSet::new, List::copyOf)
			.optionalFieldOf("hidden_components", Set.of()).forGetter(TooltipDisplay::hiddenComponents)
	).apply(i, TooltipDisplay::new));

	public boolean shows(DataComponentType<?> type) {
		return !hideTooltip && !hiddenComponents.contains(type);
	}
}

// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.creativetab.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;

/** Changes to the creative tabs' stacks. */
public final class CreativeModeTabEvents {
	private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyOutput>> EVENTS = new HashMap<>();

	private CreativeModeTabEvents() {
	}

	/** The event of one tab, fired each time the tab builds its stacks. */
	public static Event<ModifyOutput> modifyOutputEvent(ResourceKey<CreativeModeTab> tab) {
		return EVENTS.computeIfAbsent(tab, key -> EventFactory.createArrayBacked(ModifyOutput.class, listeners -> output -> {
			for (ModifyOutput listener : listeners) {
				listener.modifyOutput(output);
			}
		}));
	}

	@FunctionalInterface
	public interface ModifyOutput {
		void modifyOutput(FabricCreativeModeTabOutput output);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The client's settings: here, its key mappings. */
public class Options {
	private final List<KeyMapping> keyMappings = new ArrayList<>();

	public static Component genericValueLabel(Component caption, int value) {
		return Component.translatable("options.generic_value", caption, Component.literal(Integer.toString(value)));
	}

	public List<KeyMapping> keyMappings() {
		return keyMappings;
	}

	public void addKeyMapping(KeyMapping mapping) {
		keyMappings.add(mapping);
	}
}

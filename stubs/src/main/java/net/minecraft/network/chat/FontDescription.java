// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

/** Which font a text is drawn in. */
public interface FontDescription {
	Resource DEFAULT = new Resource(Identifier.withDefaultNamespace("default"));

	/** A font of the resource packs, by its id. */
	record Resource(Identifier id) implements FontDescription {
	}
}

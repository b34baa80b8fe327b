// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

/** The game's constants. */
public final class SharedConstants {
	/** The stand-in's own pack formats (made up for it): data packs 94.1, resource packs 75.0. */
	private static final WorldVersion CURRENT = type -> type == PackType.SERVER_DATA ? new PackFormat(94, 1) : new PackFormat(75, 0);

	private SharedConstants() {
	}

	public static WorldVersion getCurrentVersion() {
		return CURRENT;
	}
}

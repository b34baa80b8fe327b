// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackFormat;

/** The game's version: the pack formats it reads. */
public interface WorldVersion {
	PackFormat packVersion(PackType type);
}

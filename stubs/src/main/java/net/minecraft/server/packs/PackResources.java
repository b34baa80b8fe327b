// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs;

import java.nio.file.Path;

/** A pack: a folder (or a jar's root) that holds assets/ and data/. */
public interface PackResources {
	String packId();

	/** The folder that holds assets/ and data/. */
	Path root();

	/** Whether the game or a mod brings the pack (rather than the world's datapacks/ folder). */
	boolean isBuiltin();
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

/** Extracts the level's render state each frame; told when everything must be built anew. */
public class LevelExtractor {
	private int rebuilds;

	public void allChanged() {
		rebuilds++;
	}
}

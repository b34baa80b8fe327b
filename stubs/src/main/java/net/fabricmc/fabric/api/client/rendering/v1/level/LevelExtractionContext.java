// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.LevelRenderState;

/** What a level extraction hook is given: the level and its render state. */
public interface LevelExtractionContext {
	ClientLevel level();

	LevelRenderState levelState();
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

/** A reload listener that reads the resources in one step. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
	void onResourceManagerReload(ResourceManager resources);

	@Override
	default void reload(PreparableReloadListener.SharedState state) {
		onResourceManagerReload(state.resourceManager());
	}
}

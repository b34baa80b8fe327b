// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.resource.v1.reloader;

import net.minecraft.server.packs.resources.PreparableReloadListener;

/** A reload listener in two steps: read the packs, then hand over what was read. */
public abstract class SimpleReloadListener<T> implements PreparableReloadListener {
	@Override
	public final void reload(PreparableReloadListener.SharedState state) {
		apply(prepare(state), state);
	}

	protected abstract T prepare(PreparableReloadListener.SharedState state);

	protected abstract void apply(T prepared, PreparableReloadListener.SharedState state);
}

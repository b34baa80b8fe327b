// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

/** A key of mod data in render states. */
public final class RenderStateDataKey<T> {
	private final Supplier<String> name;

	private RenderStateDataKey(Supplier<String> name) {
		this.name = name;
	}

	public static <T> RenderStateDataKey<T> create(Supplier<String> name) {
		return new RenderStateDataKey<>(name);
	}

	@Override
	public String toString() {
		return name.get();
	}
}

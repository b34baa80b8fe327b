// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.rendering.v1;

/** Extra data a render state carries for mods, by key. */
public interface FabricRenderState {
	<T> T getData(RenderStateDataKey<T> key);

	<T> void setData(RenderStateDataKey<T> key, T value);
}

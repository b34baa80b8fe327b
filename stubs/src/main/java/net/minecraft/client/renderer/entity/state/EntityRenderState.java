// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;

/** What an entity's renderer reads in a frame, and mods' data by key. */
public class EntityRenderState implements FabricRenderState {
	public boolean isInvisible;
	public int lightCoords;
	public int outlineColor;
	private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

	/** Every piece of mods' data kept, by key (the host prints them). */
	public Map<RenderStateDataKey<?>, Object> extraData() {
		return data;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(RenderStateDataKey<T> key) {
		return (T) data.get(key);
	}

	@Override
	public <T> void setData(RenderStateDataKey<T> key, T value) {
		data.put(key, value);
	}
}

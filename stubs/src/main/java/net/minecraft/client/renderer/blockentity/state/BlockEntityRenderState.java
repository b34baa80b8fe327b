// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity.state;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.core.BlockPos;

import org.jspecify.annotations.Nullable;

/** What a block entity's renderer reads in a frame, and mods' data by key. */
public class BlockEntityRenderState implements FabricRenderState {
	public BlockPos blockPos = BlockPos.ZERO;
	public int lightCoords;
	public ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress;
	private final Map<RenderStateDataKey<?>, Object> data = new HashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getData(RenderStateDataKey<T> key) {
		return (T) data.get(key);
	}

	@Override
	public <T> void setData(RenderStateDataKey<T> key, T value) {
		data.put(key, value);
	}

	/** Every piece of mods' data kept, by key (the host prints them). */
	public Map<RenderStateDataKey<?>, Object> extraData() {
		return data;
	}
}

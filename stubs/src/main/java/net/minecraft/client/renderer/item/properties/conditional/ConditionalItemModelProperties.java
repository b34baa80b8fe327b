// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.item.properties.conditional;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The condition properties item model files can name. */
public final class ConditionalItemModelProperties {
	private static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ConditionalItemModelProperty>> ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

	private ConditionalItemModelProperties() {
	}

	/** The property of that id, as a model file is read; null when nothing put it in. */
	public static MapCodec<? extends ConditionalItemModelProperty> byId(Identifier id) {
		return ID_MAPPER.get(id);
	}
}

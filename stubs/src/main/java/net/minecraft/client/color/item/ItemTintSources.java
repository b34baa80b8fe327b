// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.color.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;

/** The tint source types item model files can name: the game's, then those mods put in. */
public final class ItemTintSources {
	private static final ExtraCodecs.LateBoundIdMapper<Identifier, MapCodec<? extends ItemTintSource>> ID_MAPPER = new ExtraCodecs.LateBoundIdMapper<>();

	static {
		ID_MAPPER.put(Identifier.withDefaultNamespace("dye"), Dye.MAP_CODEC);
	}

	private ItemTintSources() {
	}

	/** The type of that id, as a model file is read; null when nothing put it in. */
	public static MapCodec<? extends ItemTintSource> byId(Identifier id) {
		return ID_MAPPER.get(id);
	}
}

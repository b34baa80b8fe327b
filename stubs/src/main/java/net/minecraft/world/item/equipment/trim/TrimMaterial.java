// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.equipment.trim;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** An armor trim material (the game reads them from data; the mod only uses their keys). */
public record TrimMaterial(String assetName) {
	/** A material by its key; the stand-in's materials are named by their asset. */
	public static final Codec<Holder<TrimMaterial>> CODEC = Identifier.CODEC.flatXmap(
		id -> DataResult.success(new Holder<>(new TrimMaterial(id.getPath()), ResourceKey.create(Registries.TRIM_MATERIAL, id))),
		holder -> holder.unwrapKey().map(key -> DataResult.success(key.identifier()))
			.orElseGet(() -> DataResult.error(() -> "A trim material with no key: " + holder)));

	/** Its name, as tooltips show it. */
	public net.minecraft.network.chat.Component description() {
		return net.minecraft.network.chat.Component.translatable("trim_material.minecraft." + assetName);
	}
}

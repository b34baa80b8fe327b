// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;

/** What a potion item holds: a potion, or none. In data: "minecraft:water". */
public record PotionContents(Optional<Holder<Potion>> potion) {
	public static final PotionContents EMPTY = new PotionContents(Optional.empty());
	public static final Codec<PotionContents> CODEC = Codec.STRING.comapFlatMap(
		id -> id.equals("minecraft:water") || id.equals("water") ? DataResult.success(new PotionContents(Potions.WATER)) : DataResult.error(() -> "The stand-in has only water, not " + id),
		contents -> contents.potion().map(p -> "minecraft:" + p.value().name()).orElse("minecraft:empty"));

	public PotionContents(Holder<Potion> potion) {
		this(Optional.of(potion));
	}

	public boolean is(Holder<Potion> other) {
		return potion.isPresent() && potion.get().equals(other);
	}
}

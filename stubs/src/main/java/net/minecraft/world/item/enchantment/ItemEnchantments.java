// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

/** Enchantments with their levels, as an item or an enchanted book holds them. */
public final class ItemEnchantments {
	public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

	/** One enchantment and its level, as data. */
	private record Entry(net.minecraft.resources.Identifier id, int level) {
		static final com.mojang.serialization.Codec<Entry> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
			net.minecraft.resources.Identifier.CODEC.fieldOf("id").forGetter(Entry::id),
			com.mojang.serialization.Codec.INT.fieldOf("level").forGetter(Entry::level)
		).apply(i, Entry::new));
	}

	/** The enchantments (of the game's registry) with their levels, in order. */
	public static final com.mojang.serialization.Codec<ItemEnchantments> CODEC = Entry.CODEC.listOf().xmap(entries -> {
		Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
		for (Entry entry : entries) {
			// An id missing from the registry is dropped and any level is kept. The game's codec
			// is instead a map from enchantment id to level, and it fails on an unknown id or on a
			// level outside 1 to 255.
			Enchantment enchantment = net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getValue(entry.id());
			if (enchantment != null) {
				levels.put(net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment), entry.level());
			}
		}
		return new ItemEnchantments(levels);
	}, enchantments -> enchantments.levels.entrySet().stream()
		.map(entry -> new Entry(entry.getKey().unwrapKey().map(key -> key.identifier())
			.orElseGet(() -> net.minecraft.core.registries.BuiltInRegistries.ENCHANTMENT.getKey(entry.getKey().value())), entry.getValue()))
		.toList());

	private final Map<Holder<Enchantment>, Integer> levels;

	public ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
		this.levels = new LinkedHashMap<>(levels);
	}

	public int size() {
		return levels.size();
	}

	public boolean isEmpty() {
		return levels.isEmpty();
	}

	public Set<Holder<Enchantment>> keySet() {
		return levels.keySet();
	}

	public Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<Holder<Enchantment>>> entrySet() {
		Set<it.unimi.dsi.fastutil.objects.Object2IntMap.Entry<Holder<Enchantment>>> entries = new java.util.LinkedHashSet<>();
		levels.forEach((enchantment, level) -> entries.add(new it.unimi.dsi.fastutil.objects.AbstractObject2IntMap.BasicEntry<>(enchantment, level)));
		return entries;
	}

	public int getLevel(Holder<Enchantment> enchantment) {
		return levels.getOrDefault(enchantment, 0);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ItemEnchantments enchantments && enchantments.levels.equals(levels);
	}

	@Override
	public int hashCode() {
		return levels.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder("{");
		levels.forEach((enchantment, level) -> text.append(text.length() > 1 ? ", " : "")
			.append(enchantment.unwrapKey().map(key -> key.identifier().toString()).orElse("?")).append('=').append(level));
		return text.append('}').toString();
	}
}

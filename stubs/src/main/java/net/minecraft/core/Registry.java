// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** A registry: entries by id, in the order they were registered. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, T> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> ids = new LinkedHashMap<>();
	/** The tags as the last data load bound them. */
	private Map<TagKey<T>, Set<T>> tags = Map.of();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
		// Nothing freezes this registry, so entries can be added at any time, while the game
		// rejects registration once its registries are frozen.
		if (registry.byId.containsKey(id)) {
			throw new IllegalStateException("Already registered in " + registry.key.identifier() + ": " + id);
		}
		registry.byId.put(id, value);
		registry.ids.put(value, id);
		return value;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public @Nullable T getValue(Identifier id) {
		// An unknown id gives null in every registry here, while the game's defaulted registries,
		// blocks and items among them, give their default entry.
		return byId.get(id);
	}

	public Optional<T> getOptional(Identifier id) {
		return Optional.ofNullable(byId.get(id));
	}

	@Override
	public java.util.Iterator<T> iterator() {
		return byId.values().iterator();
	}

	public @Nullable Identifier getKey(T value) {
		return ids.get(value);
	}

	public Optional<ResourceKey<T>> getResourceKey(T value) {
		return Optional.ofNullable(ids.get(value)).map(id -> ResourceKey.create(key, id));
	}

	public boolean containsKey(Identifier id) {
		return byId.containsKey(id);
	}

	@Override
	public Stream<ResourceKey<T>> listElementIds() {
		return byId.keySet().stream().map(id -> ResourceKey.create(key, id));
	}

	@Override
	public Optional<Holder<T>> get(ResourceKey<T> key) {
		return Optional.ofNullable(byId.get(key.identifier())).map(value -> new Holder<>(value, key));
	}

	/** Every registered id, in order. */
	public Set<Identifier> keySet() {
		return byId.keySet();
	}

	/** Set by each data load (TagLoader). */
	public void bindTags(Map<TagKey<T>, Set<T>> tags) {
		this.tags = Map.copyOf(tags);
	}

	public boolean isInTag(TagKey<T> tag, T value) {
		return tags.getOrDefault(tag, Set.of()).contains(value);
	}

	public Set<T> tagged(TagKey<T> tag) {
		return tags.getOrDefault(tag, Set.of());
	}

	/** The entry with its key, as a holder. */
	public Holder<T> wrapAsHolder(T value) {
		Identifier id = ids.get(value);
		return new Holder<>(value, id == null ? null : ResourceKey.create(key, id));
	}

	@Override
	public java.util.Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
		Set<T> values = tags.get(tag);
		return values == null ? java.util.Optional.empty()
			: java.util.Optional.of(new HolderSet.Named<>(tag, values.stream().map(this::wrapAsHolder).toList()));
	}
}

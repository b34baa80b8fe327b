// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** Some entries of a registry: those of a tag, or a plain list. */
public record HolderSet<T>(@Nullable TagKey<T> tag, List<Holder<T>> contents) {
	public static <T> HolderSet<T> empty() {
		return new HolderSet<>(null, List.of());
	}

	public Optional<TagKey<T>> unwrapKey() {
		return Optional.ofNullable(tag);
	}

	/** The entries of one tag, in the tag's order. */
	public record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements Iterable<Holder<T>> {
		@Override
		public java.util.Iterator<Holder<T>> iterator() {
			return contents.iterator();
		}

		public int size() {
			return contents.size();
		}
	}
}

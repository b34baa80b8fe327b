// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core;

import java.util.List;
import java.util.Optional;

import net.minecraft.tags.TagKey;

import org.jspecify.annotations.Nullable;

/** Some entries of a registry: those of a tag, or a plain list. */
public class HolderSet<T> implements Iterable<Holder<T>> {
	private final @Nullable TagKey<T> tag;
	private final List<Holder<T>> contents;

	public HolderSet(@Nullable TagKey<T> tag, List<Holder<T>> contents) {
		this.tag = tag;
		this.contents = contents;
	}

	public static <T> HolderSet<T> empty() {
		return new HolderSet<>(null, List.of());
	}

	public @Nullable TagKey<T> tag() {
		return tag;
	}

	public List<Holder<T>> contents() {
		return contents;
	}

	public Optional<TagKey<T>> unwrapKey() {
		return Optional.ofNullable(tag);
	}

	@Override
	public java.util.Iterator<Holder<T>> iterator() {
		return contents.iterator();
	}

	public java.util.stream.Stream<Holder<T>> stream() {
		return contents.stream();
	}

	public int size() {
		return contents.size();
	}

	/** Whether the set holds that entry (the same value). */
	public boolean contains(Holder<T> holder) {
		return contents.stream().anyMatch(own -> own.value().equals(holder.value()));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof HolderSet<?> set && java.util.Objects.equals(tag, set.tag) && contents.equals(set.contents);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(tag, contents);
	}

	/** The entries of one tag, in the tag's order. */
	public static final class Named<T> extends HolderSet<T> {
		public Named(TagKey<T> key, List<Holder<T>> contents) {
			super(key, contents);
		}

		public TagKey<T> key() {
			return tag();
		}
	}
}

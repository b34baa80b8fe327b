// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.network.Filterable;

/** The pages of a book and quill. */
public record WritableBookContent(List<Filterable<String>> pages) {
	public static final WritableBookContent EMPTY = new WritableBookContent(List.of());
	public static final Codec<WritableBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
		Filterable.codec(Codec.STRING).listOf().optionalFieldOf("pages", List.of()).forGetter(WritableBookContent::pages)
	).apply(i, WritableBookContent::new));

	/** The pages as written, or as filtered where a filtered text exists. */
	public java.util.stream.Stream<String> getPages(boolean filtered) {
		return pages.stream().map(page -> filtered ? page.filtered().orElse(page.raw()) : page.raw());
	}
}

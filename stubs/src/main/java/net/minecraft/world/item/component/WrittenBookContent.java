// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.server.network.Filterable;

/** A signed book: title, author, generation (0 original, 1 copy, 2 copy of copy), pages. */
public record WrittenBookContent(Filterable<String> title, String author, int generation,
								 List<Filterable<Component>> pages, boolean resolved) {
	public static final Codec<WrittenBookContent> CODEC = RecordCodecBuilder.create(i -> i.group(
		Filterable.codec(Codec.STRING).fieldOf("title").forGetter(WrittenBookContent::title),
		Codec.STRING.fieldOf("author").forGetter(WrittenBookContent::author),
		Codec.intRange(0, 3).optionalFieldOf("generation", 0).forGetter(WrittenBookContent::generation),
		Filterable.codec(ComponentSerialization.CODEC).listOf().optionalFieldOf("pages", List.of()).forGetter(WrittenBookContent::pages),
		Codec.BOOL.optionalFieldOf("resolved", false).forGetter(WrittenBookContent::resolved)
	).apply(i, WrittenBookContent::new));

	/** The pages, as written or as the chat filter left them. */
	public List<Component> getPages(boolean filtered) {
		return pages.stream().map(page -> page.get(filtered)).toList();
	}
}

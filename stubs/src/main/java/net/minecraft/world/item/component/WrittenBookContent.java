// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;

/** A signed book: title, author, generation (0 original, 1 copy, 2 copy of copy), pages. */
public record WrittenBookContent(Filterable<String> title, String author, int generation,
								 List<Filterable<Component>> pages, boolean resolved) {
}

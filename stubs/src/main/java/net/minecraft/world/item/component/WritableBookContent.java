// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.server.network.Filterable;

/** The pages of a book and quill. */
public record WritableBookContent(List<Filterable<String>> pages) {
	public static final WritableBookContent EMPTY = new WritableBookContent(List.of());
}

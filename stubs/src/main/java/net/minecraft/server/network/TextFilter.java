// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** The server's chat filter for one player; without a filter service, every text passes. */
public interface TextFilter {
	TextFilter DUMMY = texts -> CompletableFuture.completedFuture(texts.stream().map(FilteredText::passThrough).toList());

	CompletableFuture<List<FilteredText>> processMessageBundle(List<String> texts);
}

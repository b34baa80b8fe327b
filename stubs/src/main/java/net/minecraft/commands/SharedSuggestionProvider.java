// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import net.minecraft.resources.Identifier;

/** Completions for command arguments. */
public interface SharedSuggestionProvider {
	/** The ids that start with what is typed (with or without their namespace). */
	static CompletableFuture<Suggestions> suggestResource(Iterable<Identifier> ids, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		for (Identifier id : ids) {
			if (id.toString().startsWith(typed) || id.getNamespace().equals(Identifier.DEFAULT_NAMESPACE) && id.getPath().startsWith(typed)) {
				builder.suggest(id.toString());
			}
		}
		return builder.buildFuture();
	}

	/** The words that start with what is typed. */
	static CompletableFuture<Suggestions> suggest(Iterable<String> words, SuggestionsBuilder builder) {
		String typed = builder.getRemainingLowerCase();
		for (String word : words) {
			if (word.toLowerCase(java.util.Locale.ROOT).startsWith(typed)) {
				builder.suggest(word);
			}
		}
		return builder.buildFuture();
	}
}

// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/**
 * The kind of value an argument node reads. {@link #parse} reads one value from the reader's
 * cursor on and leaves the cursor after it.
 */
public interface ArgumentType<T> {
	T parse(StringReader reader) throws CommandSyntaxException;

	/** Completions when the node has no suggestion provider of its own; none unless overridden. */
	default <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
		return Suggestions.empty();
	}
}

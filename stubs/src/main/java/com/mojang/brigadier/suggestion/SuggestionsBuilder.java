// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Collects completions for the input from {@code start} on; each one replaces what was typed
 * there. A provider filters by {@link #getRemaining()} itself.
 */
public class SuggestionsBuilder {
	private final String input;
	private final int start;
	private final List<Suggestion> result = new ArrayList<>();

	public SuggestionsBuilder(String input, int start) {
		this.input = input;
		this.start = start;
	}

	public String getInput() {
		return input;
	}

	public int getStart() {
		return start;
	}

	/** What has been typed of the token being completed. */
	public String getRemaining() {
		return input.substring(start);
	}

	public String getRemainingLowerCase() {
		return getRemaining().toLowerCase();
	}

	public SuggestionsBuilder suggest(String text) {
		return suggest(text, null);
	}

	public SuggestionsBuilder suggest(String text, Message tooltip) {
		// Offering exactly what is typed completes nothing.
		if (!text.equals(getRemaining())) result.add(new Suggestion(start, input.length(), text, tooltip));
		return this;
	}

	public SuggestionsBuilder suggest(int value) {
		return suggest(Integer.toString(value));
	}

	public Suggestions build() {
		return new Suggestions(result);
	}

	public CompletableFuture<Suggestions> buildFuture() {
		return CompletableFuture.completedFuture(build());
	}
}

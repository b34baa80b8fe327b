// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The completions for one place in the input, sorted by text, each text once. */
public final class Suggestions {
	private static final Suggestions EMPTY = new Suggestions(List.of());

	private final List<Suggestion> list;

	public Suggestions(List<Suggestion> list) {
		Map<String, Suggestion> unique = new LinkedHashMap<>();
		for (Suggestion s : list) unique.putIfAbsent(s.text(), s);
		List<Suggestion> sorted = new ArrayList<>(unique.values());
		sorted.sort(Comparator.comparing((Suggestion s) -> s.text().toLowerCase()).thenComparing(Suggestion::text));
		this.list = List.copyOf(sorted);
	}

	public List<Suggestion> getList() {
		return list;
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public static CompletableFuture<Suggestions> empty() {
		return CompletableFuture.completedFuture(EMPTY);
	}

	/** All the given suggestions as one list. */
	public static Suggestions merge(Collection<Suggestions> all) {
		List<Suggestion> list = new ArrayList<>();
		for (Suggestions s : all) list.addAll(s.list);
		return list.isEmpty() ? EMPTY : new Suggestions(list);
	}

	@Override
	public String toString() {
		return list.stream().map(Suggestion::text).toList().toString();
	}
}

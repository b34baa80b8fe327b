// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** Keeps its listeners; the invoker calls them through the event's own dispatcher. */
public final class Event<T> {
	/** The phase listeners go in when none is named. */
	public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

	private final Class<? super T> type;
	private final Function<T[], T> invokerFactory;
	private final List<T> listeners = new ArrayList<>();
	/** Listeners by phase, phases in the order they were first named; a listener outside any phase is in the default one. */
	private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
	/** Pairs of phases: the first runs before the second. */
	private final List<Identifier[]> orderings = new ArrayList<>();
	private T invoker;

	Event(Class<? super T> type, Function<T[], T> invokerFactory) {
		this.type = type;
		this.invokerFactory = invokerFactory;
		update();
	}

	public T invoker() {
		return invoker;
	}

	public void register(T listener) {
		register(DEFAULT_PHASE, listener);
	}

	public void register(Identifier phase, T listener) {
		phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
		update();
	}

	/** The listeners of the first phase run before those of the second. */
	public void addPhaseOrdering(Identifier first, Identifier second) {
		orderings.add(new Identifier[] {first, second});
		phases.computeIfAbsent(first, p -> new ArrayList<>());
		phases.computeIfAbsent(second, p -> new ArrayList<>());
		update();
	}

	/** The phases sorted so that every ordering holds (ties keep their first-named order). */
	private List<Identifier> sortedPhases() {
		List<Identifier> left = new ArrayList<>(phases.keySet());
		List<Identifier> sorted = new ArrayList<>();
		while (!left.isEmpty()) {
			Identifier next = left.getFirst();
			for (Identifier phase : left) {
				boolean waits = false;
				for (Identifier[] order : orderings) {
					if (order[1].equals(phase) && left.contains(order[0])) {
						waits = true;
					}
				}
				if (!waits) {
					next = phase;
					break;
				}
			}
			left.remove(next);
			sorted.add(next);
		}
		return sorted;
	}

	@SuppressWarnings("unchecked")
	private void update() {
		listeners.clear();
		for (Identifier phase : sortedPhases()) {
			listeners.addAll(phases.get(phase));
		}
		invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
	}
}

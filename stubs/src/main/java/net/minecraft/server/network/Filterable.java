// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.network;

import java.util.Optional;

/** A text as written, and as filtered for players who filter chat. */
public record Filterable<T>(T raw, Optional<T> filtered) {
	public static <T> Filterable<T> passThrough(T value) {
		return new Filterable<>(value, Optional.empty());
	}

	public <U> Filterable<U> map(java.util.function.Function<T, U> change) {
		return new Filterable<>(change.apply(raw), filtered.map(change));
	}
}

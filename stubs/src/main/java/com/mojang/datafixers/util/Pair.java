// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.datafixers.util;

/** Two values; a codec decodes to the value and the input it left over. */
public final class Pair<F, S> {
	private final F first;
	private final S second;

	private Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public static <F, S> Pair<F, S> of(F first, S second) {
		return new Pair<>(first, second);
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}

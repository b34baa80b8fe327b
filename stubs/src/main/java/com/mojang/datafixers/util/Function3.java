// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.datafixers.util;

/** A function of 3 arguments, for record codecs of 3 fields. */
@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
	R apply(T1 t1, T2 t2, T3 t3);
}

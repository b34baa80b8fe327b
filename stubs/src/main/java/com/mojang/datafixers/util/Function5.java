// A stand-in for Mojang's DataFixerUpper library, so that the mod builds and runs here.
package com.mojang.datafixers.util;

/** A function of 5 arguments, for record codecs of 5 fields. */
@FunctionalInterface
public interface Function5<T1, T2, T3, T4, T5, R> {
	R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
}

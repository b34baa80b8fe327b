// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier;

/** A message that is a plain string. */
public record LiteralMessage(String text) implements Message {
	@Override
	public String getString() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}

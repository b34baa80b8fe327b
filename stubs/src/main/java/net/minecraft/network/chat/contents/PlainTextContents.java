// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

/** A literal text. */
public record PlainTextContents(String text) implements ComponentContents {
	public static PlainTextContents create(String text) {
		return new PlainTextContents(text);
	}
}

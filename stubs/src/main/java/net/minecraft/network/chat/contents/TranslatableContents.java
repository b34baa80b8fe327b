// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

import org.jspecify.annotations.Nullable;

/** A translation key with its arguments (and the text shown when the language lacks the key). */
public record TranslatableContents(String key, @Nullable String fallback, Object[] args) implements ComponentContents {
	public String getKey() {
		return key;
	}

	public @Nullable String getFallback() {
		return fallback;
	}

	public Object[] getArgs() {
		return args;
	}
}

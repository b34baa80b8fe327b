// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/** A text shown to a player: a literal or a translation key with arguments, and its appended parts. */
public interface Component extends Message, FormattedText {
	/** The text as the player reads it, translations resolved. */
	@Override
	String getString();

	Style getStyle();

	/** What it shows itself: a literal text or a translation. */
	ComponentContents getContents();

	java.util.List<Component> getSiblings();

	static MutableComponent empty() {
		return literal("");
	}

	/** A copy with the same style and parts, to change without touching this one. */
	MutableComponent copy();

	/** The text as it is drawn, styles resolved. */
	default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
		return net.minecraft.client.gui.Font.sequence(this);
	}

	static MutableComponent literal(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	static MutableComponent translatable(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
		// Without a translation, the fallback is the pattern that the arguments fill in.
		return new MutableComponent(null, net.minecraft.locale.Language.getInstance().has(key) ? key : fallback, args);
	}
}

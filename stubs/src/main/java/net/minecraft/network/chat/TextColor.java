// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A text colour: its RGB value. */
public record TextColor(int value) {
	public static TextColor fromRgb(int rgb) {
		return new TextColor(rgb & 0xFFFFFF);
	}

	public static TextColor fromLegacyFormat(ChatFormatting format) {
		return new TextColor(format.getColor());
	}

	public int getValue() {
		return value;
	}
}

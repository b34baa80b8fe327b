// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

/** Keys by their SDL3 scancodes; the host holds no key down between inputs. */
public final class InputConstants {
	/** No key: a mapping bound to it is unbound. */
	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

	private InputConstants() {
	}

	public static boolean isKeyDown(int scancode) {
		return false;
	}

	public enum Type {
		KEYSYM, SCANCODE, MOUSE, KEYBOARD;

		public Key getOrCreate(int value) {
			return new Key(this, value);
		}
	}

	/** A key; its name is what it types on a US layout. */
	public record Key(Type type, int value) {
		public int getValue() {
			return value;
		}

		private static final String ROW = "1234567890\n\u001b\b\t -=[]\\#;'`,./";

		public Component getDisplayName() {
			if (value >= 4 && value <= 29) return Component.literal(String.valueOf((char) ('a' + value - 4)));
			int at = value - 30;
			return Component.literal(at >= 0 && at < ROW.length() && ROW.charAt(at) > ' ' ? String.valueOf(ROW.charAt(at)) : "key." + value);
		}
	}
}

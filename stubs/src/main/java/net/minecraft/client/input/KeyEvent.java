// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/**
 * A key press: the SDL3 key code ({@code key}, what the key types: 'b', 8 for backspace,
 * 0x40000050 for left), the SDL3 scancode (the physical key, {@link #input()}) and the modifiers.
 */
public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
	@Override
	public int input() {
		return scancode;
	}

	/** The key code a shortcut is matched by. */
	public int shortcutKey() {
		return key;
	}

	public boolean isEscape() {
		return scancode == 41;
	}

	/** Enter or the keypad's Enter. */
	public boolean isConfirmation() {
		return scancode == 40 || scancode == 88;
	}

	public boolean isRight() {
		return scancode == 79;
	}

	public boolean isLeft() {
		return scancode == 80;
	}

	public boolean isDown() {
		return scancode == 81;
	}

	public boolean isUp() {
		return scancode == 82;
	}

	private boolean ctrlLetter(char letter) {
		return hasControlDown() && !hasShiftDown() && !hasAltDown() && key == letter;
	}

	public boolean isSelectAll() {
		return ctrlLetter('a');
	}

	public boolean isCopy() {
		return ctrlLetter('c');
	}

	public boolean isPaste() {
		return ctrlLetter('v');
	}

	public boolean isCut() {
		return ctrlLetter('x');
	}
}

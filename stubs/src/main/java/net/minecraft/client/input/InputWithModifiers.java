// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** A key or button with the modifier keys held, as SDL3 gives them (shift 0x3, ctrl 0xC0, alt 0x300, gui 0xC00). */
public interface InputWithModifiers {
	int input();

	int modifiers();

	default boolean hasShiftDown() {
		return (modifiers() & 0x3) != 0;
	}

	default boolean hasControlDown() {
		return (modifiers() & 0xC0) != 0;
	}

	default boolean hasAltDown() {
		return (modifiers() & 0x300) != 0;
	}
}

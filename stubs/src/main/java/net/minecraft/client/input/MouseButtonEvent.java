// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** A mouse click at a point of the screen. */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) implements InputWithModifiers {
	public int button() {
		return buttonInfo.button();
	}

	@Override
	public int input() {
		return buttonInfo.button();
	}

	@Override
	public int modifiers() {
		return buttonInfo.modifiers();
	}
}

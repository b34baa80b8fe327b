// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** Whether the window takes text input, and where the input method's window goes. */
public class TextInputManager {
	private boolean active;

	public void startTextInput() {
		active = true;
	}

	public void stopTextInput() {
		active = false;
	}

	public boolean isTextInputActive() {
		return active;
	}

	public void setTextInputArea(int x0, int y0, int x1, int y1) {
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** Whether the window takes text input, and where the input method's window goes. */
public class TextInputManager {
	private boolean active;

	public void startTextInput() {
		active = true;
	}

	/** Text input for a screen that takes typing without a focused field. */
	public void startTextInput(Object owner) {
		active = true;
	}

	/** A field gained or lost focus: text input starts or stops with it. */
	public void onTextInputFocusChange(Object field, boolean focused) {
		active = focused;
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

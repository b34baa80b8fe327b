// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;

import org.jspecify.annotations.Nullable;

/** Something on a screen that takes input. */
public interface GuiEventListener {
	default boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		return false;
	}

	default boolean mouseReleased(MouseButtonEvent event) {
		return false;
	}

	default boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		return false;
	}

	default boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		return false;
	}

	default boolean keyPressed(KeyEvent event) {
		return false;
	}

	default boolean keyReleased(KeyEvent event) {
		return false;
	}

	default boolean charTyped(CharacterEvent event) {
		return false;
	}

	default boolean preeditUpdated(@Nullable PreeditEvent event) {
		return false;
	}

	default boolean isMouseOver(double x, double y) {
		return false;
	}

	/** Whether it takes the text typed while it has focus. */
	default boolean capturesInput() {
		return false;
	}

	void setFocused(boolean focused);

	boolean isFocused();

	default boolean shouldTakeFocusAfterInteraction() {
		return true;
	}
}

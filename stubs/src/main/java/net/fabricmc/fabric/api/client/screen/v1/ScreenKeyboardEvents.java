// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** A screen's keys and typed characters: any listener may keep one from the screen. */
public final class ScreenKeyboardEvents {
	private ScreenKeyboardEvents() {
	}

	/**
	 * A null screen is not rejected in this stub: it gets one shared set of events through the
	 * weak map's null key, where the Fabric API throws on a null screen.
	 */
	public static Event<AllowKeyPress> allowKeyPress(Screen screen) {
		return Screens.events(screen).allowKeyPress;
	}

	public static Event<AfterKeyPress> afterKeyPress(Screen screen) {
		return Screens.events(screen).afterKeyPress;
	}

	public static Event<AllowKeyRelease> allowKeyRelease(Screen screen) {
		return Screens.events(screen).allowKeyRelease;
	}

	public static Event<AllowCharType> allowCharType(Screen screen) {
		return Screens.events(screen).allowCharType;
	}

	static Event<AllowKeyPress> newAllowKeyPress() {
		return EventFactory.createArrayBacked(AllowKeyPress.class, listeners -> (screen, event) -> {
			for (AllowKeyPress listener : listeners) {
				if (!listener.allowKeyPress(screen, event)) {
					return false;
				}
			}
			return true;
		});
	}

	static Event<AfterKeyPress> newAfterKeyPress() {
		return EventFactory.createArrayBacked(AfterKeyPress.class, listeners -> (screen, event) -> {
			for (AfterKeyPress listener : listeners) {
				listener.afterKeyPress(screen, event);
			}
		});
	}

	static Event<AllowKeyRelease> newAllowKeyRelease() {
		return EventFactory.createArrayBacked(AllowKeyRelease.class, listeners -> (screen, event) -> {
			for (AllowKeyRelease listener : listeners) {
				if (!listener.allowKeyRelease(screen, event)) {
					return false;
				}
			}
			return true;
		});
	}

	static Event<AllowCharType> newAllowCharType() {
		return EventFactory.createArrayBacked(AllowCharType.class, listeners -> (screen, event) -> {
			for (AllowCharType listener : listeners) {
				if (!listener.allowCharType(screen, event)) {
					return false;
				}
			}
			return true;
		});
	}

	@FunctionalInterface
	public interface AllowKeyPress {
		boolean allowKeyPress(Screen screen, KeyEvent event);
	}

	@FunctionalInterface
	public interface AfterKeyPress {
		void afterKeyPress(Screen screen, KeyEvent event);
	}

	@FunctionalInterface
	public interface AllowKeyRelease {
		boolean allowKeyRelease(Screen screen, KeyEvent event);
	}

	@FunctionalInterface
	public interface AllowCharType {
		boolean allowCharType(Screen screen, CharacterEvent event);
	}
}

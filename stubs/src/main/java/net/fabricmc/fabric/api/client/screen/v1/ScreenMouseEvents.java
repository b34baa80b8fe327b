// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** A screen's clicks and scrolls: any listener may keep one from the screen. */
public final class ScreenMouseEvents {
	private ScreenMouseEvents() {
	}

	/**
	 * As in the keyboard events, a null screen is taken here and given one shared set of events,
	 * unlike the Fabric API, which rejects a null screen.
	 */
	public static Event<AllowMouseClick> allowMouseClick(Screen screen) {
		return Screens.events(screen).allowMouseClick;
	}

	public static Event<AfterMouseClick> afterMouseClick(Screen screen) {
		return Screens.events(screen).afterMouseClick;
	}

	public static Event<AllowMouseScroll> allowMouseScroll(Screen screen) {
		return Screens.events(screen).allowMouseScroll;
	}

	static Event<AllowMouseClick> newAllowMouseClick() {
		return EventFactory.createArrayBacked(AllowMouseClick.class, listeners -> (screen, event) -> {
			for (AllowMouseClick listener : listeners) {
				if (!listener.allowMouseClick(screen, event)) {
					return false;
				}
			}
			return true;
		});
	}

	static Event<AfterMouseClick> newAfterMouseClick() {
		return EventFactory.createArrayBacked(AfterMouseClick.class, listeners -> (screen, event, consumed) -> {
			for (AfterMouseClick listener : listeners) {
				consumed = listener.afterMouseClick(screen, event, consumed);
			}
			return consumed;
		});
	}

	static Event<AllowMouseScroll> newAllowMouseScroll() {
		return EventFactory.createArrayBacked(AllowMouseScroll.class, listeners -> (screen, mouseX, mouseY, scrollX, scrollY) -> {
			for (AllowMouseScroll listener : listeners) {
				if (!listener.allowMouseScroll(screen, mouseX, mouseY, scrollX, scrollY)) {
					return false;
				}
			}
			return true;
		});
	}

	@FunctionalInterface
	public interface AllowMouseClick {
		boolean allowMouseClick(Screen screen, MouseButtonEvent event);
	}

	@FunctionalInterface
	public interface AfterMouseClick {
		boolean afterMouseClick(Screen screen, MouseButtonEvent event, boolean consumed);
	}

	@FunctionalInterface
	public interface AllowMouseScroll {
		boolean allowMouseScroll(Screen screen, double mouseX, double mouseY, double horizontalAmount, double verticalAmount);
	}
}

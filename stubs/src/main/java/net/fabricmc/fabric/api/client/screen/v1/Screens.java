// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.AbstractList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** A screen's widgets as a list that adds to the screen, and the screen's own events, made anew at each layout. */
public final class Screens {
	private static final Map<Screen, PerScreen> EVENTS = new WeakHashMap<>();

	private Screens() {
	}

	/** The screen's widgets; one added is drawn and takes input as the screen's own. */
	public static List<AbstractWidget> getWidgets(Screen screen) {
		return new AbstractList<>() {
			@Override
			public AbstractWidget get(int index) {
				return screen.widgets().get(index);
			}

			@Override
			public int size() {
				return screen.widgets().size();
			}

			@Override
			public boolean add(AbstractWidget widget) {
				screen.addWidgetFromOutside(widget);
				return true;
			}
		};
	}

	static PerScreen events(Screen screen) {
		return EVENTS.computeIfAbsent(screen, s -> new PerScreen());
	}

	/** The screen is laid out again: its own events start without listeners. */
	public static void beforeInit(Screen screen) {
		EVENTS.remove(screen);
	}

	static final class PerScreen {
		final Event<ScreenEvents.BeforeExtract> beforeExtract = ScreenEvents.newBeforeExtract();
		final Event<ScreenEvents.AfterExtract> afterExtract = ScreenEvents.newAfterExtract();
		final Event<ScreenMouseEvents.AllowMouseClick> allowMouseClick = ScreenMouseEvents.newAllowMouseClick();
		final Event<ScreenMouseEvents.AfterMouseClick> afterMouseClick = ScreenMouseEvents.newAfterMouseClick();
		final Event<ScreenMouseEvents.AllowMouseScroll> allowMouseScroll = ScreenMouseEvents.newAllowMouseScroll();
		final Event<ScreenKeyboardEvents.AllowKeyPress> allowKeyPress = ScreenKeyboardEvents.newAllowKeyPress();
		final Event<ScreenKeyboardEvents.AfterKeyPress> afterKeyPress = ScreenKeyboardEvents.newAfterKeyPress();
		final Event<ScreenKeyboardEvents.AllowKeyRelease> allowKeyRelease = ScreenKeyboardEvents.newAllowKeyRelease();
		final Event<ScreenKeyboardEvents.AllowCharType> allowCharType = ScreenKeyboardEvents.newAllowCharType();
	}
}

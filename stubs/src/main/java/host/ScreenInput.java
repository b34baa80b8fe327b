// The host example's screen inputs: it shows the open screen and gives it keys, typed text and clicks, as the
// game's window does.
package host;

import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

final class ScreenInput {
	/** SDL3 scancode and keycode of the named keys. */
	private static final Map<String, int[]> KEYS = Map.ofEntries(
		Map.entry("enter", new int[] {40, 13}), Map.entry("escape", new int[] {41, 27}), Map.entry("backspace", new int[] {42, 8}),
		Map.entry("tab", new int[] {43, 9}), Map.entry("space", new int[] {44, 32}), Map.entry("minus", new int[] {45, '-'}),
		Map.entry("equals", new int[] {46, '='}), Map.entry("backslash", new int[] {49, '\\'}), Map.entry("comma", new int[] {54, ','}),
		Map.entry("period", new int[] {55, '.'}), Map.entry("slash", new int[] {56, '/'}),
		Map.entry("home", new int[] {74, 0x4000004A}), Map.entry("pageup", new int[] {75, 0x4000004B}), Map.entry("delete", new int[] {76, 127}),
		Map.entry("end", new int[] {77, 0x4000004D}), Map.entry("pagedown", new int[] {78, 0x4000004E}),
		Map.entry("right", new int[] {79, 0x4000004F}), Map.entry("left", new int[] {80, 0x40000050}),
		Map.entry("down", new int[] {81, 0x40000051}), Map.entry("up", new int[] {82, 0x40000052}),
		Map.entry("lctrl", new int[] {224, 0x400000E0}), Map.entry("lshift", new int[] {225, 0x400000E1}),
		Map.entry("lalt", new int[] {226, 0x400000E2}), Map.entry("ralt", new int[] {230, 0x400000E6}));
	/** SDL3 modifier bits: left shift, left ctrl, left alt, left gui (Cmd). */
	private static final Map<String, Integer> MODIFIERS = Map.of("shift", 0x1, "ctrl", 0x40, "alt", 0x100, "cmd", 0x400);

	private ScreenInput() {
	}

	static void input(String kind, String rest) {
		Minecraft minecraft = Minecraft.getInstance();
		Screen screen = minecraft.gui.screen();
		if (screen == null) {
			Host.println("There is no screen");
			return;
		}
		switch (kind) {
			case "screen" -> show(screen);
			case "type" -> rest.codePoints().forEach(c -> {
				CharacterEvent event = new CharacterEvent(c, 0);
				if (ScreenKeyboardEvents.allowCharType(screen).invoker().allowCharType(screen, event)) {
					screen.charTyped(event);
				}
			});
			case "key" -> key(minecraft, screen, rest);
			case "click" -> click(screen, rest);
			case "scroll" -> scroll(screen, rest);
			case "close" -> minecraft.gui.setScreen(null);
			default -> throw new IllegalArgumentException(kind);
		}
		minecraft.runScheduledTasks();
		Screen open = minecraft.gui.screen();
		if (open != null) {
			open.tick();
		}
		if (!"screen".equals(kind) && open != screen) {
			Host.println(open == null ? "The screen closed" : "Opened " + open.getClass().getName());
		}
	}

	/** The screen's class, the text it drew in one frame, and its widgets. */
	static void show(Screen screen) {
		Host.println("Screen " + screen.getClass().getName());
		for (String text : frame(screen).texts()) {
			Host.println("  text: " + text);
		}
		for (AbstractWidget widget : screen.widgets()) {
			if (widget.visible) {
				Host.println("  widget: " + label(widget) + (widget.active ? "" : " (inactive)"));
			}
		}
	}

	/** One frame of the screen, drawn as the game draws one (the mouse off the window). */
	static GuiGraphicsExtractor frame(Screen screen) {
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(screen.width, screen.height);
		ScreenEvents.beforeExtract(screen).invoker().beforeExtract(screen, graphics, -1, -1, 0.0F);
		screen.extractRenderState(graphics, -1, -1, 0.0F);
		ScreenEvents.afterExtract(screen).invoker().afterExtract(screen, graphics, -1, -1, 0.0F);
		return graphics;
	}

	private static String label(AbstractWidget widget) {
		return widget.getMessage().getString();
	}

	/** A key such as {@code enter}, {@code b}, {@code ctrl+b} or {@code ctrl+shift+z}: pressed and released. */
	private static void key(Minecraft minecraft, Screen screen, String name) {
		String[] parts = name.toLowerCase(Locale.ROOT).split("\\+");
		int modifiers = 0;
		for (int i = 0; i < parts.length - 1; i++) {
			Integer bit = MODIFIERS.get(parts[i]);
			if (bit == null) {
				Host.println("Unknown modifier: " + parts[i]);
				return;
			}
			modifiers |= bit;
		}
		int[] key = key(parts[parts.length - 1]);
		if (key == null) {
			Host.println("Unknown key: " + parts[parts.length - 1]);
			return;
		}
		KeyEvent event = new KeyEvent(key[1], key[0], modifiers);
		minecraft.setHeldModifiers(modifiers);
		try {
			if (ScreenKeyboardEvents.allowKeyPress(screen).invoker().allowKeyPress(screen, event)) {
				screen.keyPressed(event);
				ScreenKeyboardEvents.afterKeyPress(screen).invoker().afterKeyPress(screen, event);
			}
			Screen open = minecraft.gui.screen();
			if (open != null && ScreenKeyboardEvents.allowKeyRelease(open).invoker().allowKeyRelease(open, event)) {
				open.keyReleased(event);
			}
		} finally {
			minecraft.setHeldModifiers(0);
		}
	}

	static int[] key(String name) {
		if (name.length() == 1 && name.charAt(0) >= 'a' && name.charAt(0) <= 'z') {
			return new int[] {4 + name.charAt(0) - 'a', name.charAt(0)};
		}
		if (name.length() == 1 && name.charAt(0) >= '0' && name.charAt(0) <= '9') {
			return new int[] {name.charAt(0) == '0' ? 39 : 29 + name.charAt(0) - '0', name.charAt(0)};
		}
		return KEYS.get(name);
	}

	/** A left click (or with {@code right} first, a right click) on the widget with that label, or at a point given as {@code x y}. */
	private static void click(Screen screen, String target) {
		// SDL3's buttons: 1 left, 3 right.
		int button = target.startsWith("right ") ? 3 : 1;
		target = button == 3 ? target.substring(6).strip() : target;
		double x;
		double y;
		String[] point = target.split("\\s+");
		if (point.length == 2 && point[0].matches("\\d+") && point[1].matches("\\d+")) {
			x = Integer.parseInt(point[0]);
			y = Integer.parseInt(point[1]);
		} else {
			AbstractWidget found = null;
			for (AbstractWidget widget : screen.widgets()) {
				if (widget.visible && label(widget).equals(target)) {
					found = widget;
					break;
				}
			}
			// Otherwise the one widget whose label starts so (a file row's date need not be typed).
			if (found == null) {
				for (AbstractWidget widget : screen.widgets()) {
					if (widget.visible && label(widget).startsWith(target)) {
						if (found != null) {
							Host.println("More than one widget's label starts with " + target);
							return;
						}
						found = widget;
					}
				}
			}
			if (found == null) {
				Host.println("No widget labelled " + target);
				return;
			}
			if (!found.active) {
				Host.println(target + " is not active");
				return;
			}
			x = found.getX() + found.getWidth() / 2.0;
			y = found.getY() + found.getHeight() / 2.0;
		}
		MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, 0));
		if (ScreenMouseEvents.allowMouseClick(screen).invoker().allowMouseClick(screen, event)) {
			boolean consumed = screen.mouseClicked(event, false);
			ScreenMouseEvents.afterMouseClick(screen).invoker().afterMouseClick(screen, event, consumed);
		}
		Screen open = Minecraft.getInstance().gui.screen();
		if (open != null) {
			open.mouseReleased(event);
		}
	}

	/** `scroll <amount> [x y]`: the mouse wheel turned (up is positive) over the middle of the screen, or at that point. */
	private static void scroll(Screen screen, String rest) {
		String[] words = rest.split("\\s+");
		try {
			double amount = Double.parseDouble(words[0]);
			double x = words.length > 2 ? Double.parseDouble(words[1]) : screen.width / 2.0;
			double y = words.length > 2 ? Double.parseDouble(words[2]) : screen.height / 2.0;
			if (ScreenMouseEvents.allowMouseScroll(screen).invoker().allowMouseScroll(screen, x, y, 0.0, amount)) {
				screen.mouseScrolled(x, y, 0.0, amount);
			}
		} catch (NumberFormatException e) {
			Host.println("Scroll by a number: scroll <amount> [x y]");
		}
	}
}

/*
 * Keyboard and mouse helpers that wrap the client's input types. When InputQuirks swaps Ctrl for
 * Cmd, the Ctrl checks and key labels follow the Mac convention. Most checks have an overload
 * taking that flag explicitly, so they can run without reading the platform.
 */
package scribe.client.compat;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.InputQuirks;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

public final class Keys {

	private Keys() {
	}

	public static boolean mac() {
		return InputQuirks.REPLACE_CTRL_KEY_WITH_CMD_KEY;
	}

	public static boolean ctrl(final InputWithModifiers e) {
		return ctrl(e, mac());
	}

	public static boolean ctrl(final InputWithModifiers e, final boolean mac) {
		// modifier bits of Cmd on mac, of Ctrl elsewhere
		return (e.modifiers() & (mac ? 3072 : 192)) != 0;
	}

	public static boolean shift(final InputWithModifiers e) {
		return e.hasShiftDown();
	}

	public static boolean alt(final InputWithModifiers e) {
		return e.hasAltDown();
	}

	public static boolean isLeftClick(final int button) {
		return button == 1;
	}

	public static boolean isRightClick(final int button) {
		return button == 3;
	}

	public static boolean ctrlLetter(final KeyEvent e, final char letter) {
		return ctrlLetter(e, letter, mac());
	}

	/**
	 * Alt must be up, and the letter is lowercased before it is compared with shortcutKey, so 'S'
	 * and 's' match the same key.
	 */
	public static boolean ctrlLetter(final KeyEvent e, final char letter, final boolean mac) {
		return ctrl(e, mac) && !alt(e) && e.shortcutKey() == Character.toLowerCase(letter);
	}

	public static boolean ctrlBackslash(final KeyEvent e) {
		return ctrlBackslash(e, Keys.mac());
	}

	/**
	 * Either the shortcut key or a fixed raw input code satisfies the check, so two different
	 * identifications of the key both trigger it; rebindCtrl plays the role of mac elsewhere.
	 */
	public static boolean ctrlBackslash(final KeyEvent e, final boolean rebindCtrl) {
		return ctrl(e, rebindCtrl) && !alt(e) && (e.shortcutKey() == 92 || e.input() == 49);
	}

	/**
	 * Returns null before a client instance exists, or when the key lookup throws, so callers can
	 * fall back to the plain label.
	 */
	public static @Nullable String backslashKeyName() {
		if (Minecraft.getInstance() == null) return null;
		try {
			return InputConstants.Type.KEYBOARD.getOrCreate(49).getDisplayName().getString();
		} catch (final RuntimeException | LinkageError e) {
			return null;
		}
	}

	/**
	 * Example: mac false with physicalName "#" gives "Ctrl+\ / Ctrl+#". A null, blank or "\" name,
	 * or one longer than a single code point, gives just "Ctrl+\".
	 */
	public static String clearFormattingKeys(final boolean mac, final @Nullable String physicalName) {
		final String keys = Keys.ctrlName(mac) + "+\\";
		if (physicalName == null || physicalName.isBlank() || physicalName.equals("\\")) return keys;
		// Counts code points rather than chars, so one character stored as a surrogate pair still
		// counts as a single key.
		if (physicalName.codePointCount(0, physicalName.length()) != 1) return keys;
		return keys + " / " + Keys.ctrlName(mac) + "+" + physicalName;
	}

	public static String clearFormattingKeys() {
		return clearFormattingKeys(mac(), backslashKeyName());
	}

	public static boolean isEscape(final KeyEvent e) {
		return e.isEscape();
	}

	public static boolean isEnter(final KeyEvent e) {
		return e.isConfirmation();
	}

	public static boolean isBackspace(final KeyEvent e) {
		return e.input() == 42;
	}

	public static boolean isDelete(final KeyEvent e) {
		return e.input() == 76;
	}

	public static boolean isTab(final KeyEvent e) {
		return e.input() == 43;
	}

	public static boolean shiftHeldNow() {
		return Minecraft.getInstance().hasShiftDown();
	}

	public static boolean isLeft(final KeyEvent e) {
		return e.isLeft();
	}

	public static boolean isRight(final KeyEvent e) {
		return e.isRight();
	}

	public static boolean isUp(final KeyEvent e) {
		return e.isUp();
	}

	public static boolean isDown(final KeyEvent e) {
		return e.isDown();
	}

	public static boolean isPageUp(final KeyEvent e) {
		return e.input() == 75;
	}

	public static boolean isPageDown(final KeyEvent e) {
		return e.input() == 78;
	}

	public static boolean isHome(final KeyEvent e) {
		return e.input() == 74;
	}

	public static boolean isEnd(final KeyEvent e) {
		return e.input() == 77;
	}

	public static boolean isLeftAlt(final KeyEvent e) {
		return e.input() == 226;
	}

	public static boolean isRightAlt(final KeyEvent e) {
		return e.input() == 230;
	}

	/**
	 * 0xc00 equals 3072, the same mask ctrl uses for Cmd, so Cmd counts here on every platform.
	 */
	public static boolean otherModifierHeld(final KeyEvent e) {
		return e.hasShiftDown() || e.hasControlDown() || (e.modifiers() & 0xc00) != 0;
	}

	/**
	 * Control is read from the client. On macOS only, two raw key codes are also polled directly,
	 * independently of any event.
	 */
	public static boolean fastModifierHeld() {
		if (Minecraft.getInstance().hasControlDown()) return true;
		return Util.getPlatform() == Util.OS.OSX
				&& (InputConstants.isKeyDown(227) || InputConstants.isKeyDown(231));
	}

	public static boolean slowModifierHeld() {
		return Minecraft.getInstance().hasShiftDown();
	}

	public static String ctrlName() {
		return ctrlName(mac());
	}

	/**
	 * Labels follow the same flag as the checks, so text shown to the player matches the keys that
	 * ctrl accepts.
	 */
	public static String ctrlName(final boolean mac) {
		return mac ? "Cmd" : "Ctrl";
	}

	public static String altName() {
		return altName(mac());
	}

	public static String altName(final boolean mac) {
		return mac ? "Option" : "Alt";
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/** A named action bound to a key (or to none): each press of the bound key queues a click. */
public class KeyMapping {
	private final String name;
	private final Category category;
	private InputConstants.Key key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.name = name;
		this.category = category;
		this.key = type.getOrCreate(keyCode);
	}

	/** The bound key's name, as the controls screen shows it. */
	public net.minecraft.network.chat.Component getTranslatedKeyMessage() {
		return isUnbound() ? net.minecraft.network.chat.Component.translatable("key.keyboard.unknown") : getKey().getDisplayName();
	}

	public String getName() {
		return name;
	}

	public Category getCategory() {
		return category;
	}

	public boolean isUnbound() {
		return key.value() == InputConstants.UNKNOWN.value();
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}

	/** The bound key was pressed. */
	public void click() {
		clickCount++;
	}

	/** Takes one queued press, if any. */
	public boolean consumeClick() {
		if (clickCount == 0) {
			return false;
		}
		clickCount--;
		return true;
	}

	/** The group a mapping is listed under in the key settings. */
	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** The client's settings: here, its key mappings. */
public class Options {
	private final List<KeyMapping> keyMappings = new ArrayList<>();

	public static Component genericValueLabel(Component caption, int value) {
		return Component.translatable("options.generic_value", caption, Component.literal(Integer.toString(value)));
	}

	/** The chat and action-bar text backdrop opacity (0 = none), as a colour to draw behind text. */
	private double textBackgroundOpacity = 0.5;

	public int getBackgroundColor(float fallbackOpacity) {
		return (int) (textBackgroundOpacity * 255.0) << 24;
	}

	public void setTextBackgroundOpacity(double opacity) {
		textBackgroundOpacity = opacity;
	}

	private final OptionInstance<Boolean> highContrastBlockOutline = OptionInstance.createBoolean("options.accessibility.high_contrast_block_outline", false);

	public OptionInstance<Boolean> highContrastBlockOutline() {
		return highContrastBlockOutline;
	}

	public List<KeyMapping> keyMappings() {
		return keyMappings;
	}

	public void addKeyMapping(KeyMapping mapping) {
		keyMappings.add(mapping);
	}

	/** Left shift (scancode 225). */
	public final KeyMapping keyShift = new KeyMapping("key.sneak", com.mojang.blaze3d.platform.InputConstants.Type.SCANCODE, 225,
		KeyMapping.Category.register(net.minecraft.resources.Identifier.withDefaultNamespace("movement")));
	/** The right mouse button. */
	public final KeyMapping keyUse = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 3,
		KeyMapping.Category.register(net.minecraft.resources.Identifier.withDefaultNamespace("gameplay")));
}

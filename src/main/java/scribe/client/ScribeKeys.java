/*
 * Builds three key mappings in one shared category, registers them with Fabric in init, and polls
 * them at the end of each client tick, turning each queued press into opening the guide, opening
 * settings or toggling the reading pose.
 */
package scribe.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import scribe.Scribe;
import scribe.client.command.PoseCommand;
import scribe.client.screen.SettingsScreen;

/**
 * Key mappings for the guide, the settings screen and the reading pose, unbound by default and
 * checked every client tick.
 */
public final class ScribeKeys {
	/**
	 * Must stay above the mappings: static fields start in textual order, and key reads this
	 * category, so moving it below would hand them null.
	 */
	public static final KeyMapping.Category CATEGORY =
			KeyMapping.Category.register(Scribe.id("keys"));

	public static final KeyMapping GUIDE = key("guide");
	public static final KeyMapping SETTINGS = key("settings");
	public static final KeyMapping POSE = key("pose");

	private ScribeKeys() {
	}

	private static KeyMapping key(String name) {
		// A name such as "pose" yields the translation key "scribe.key.pose".
		return new KeyMapping("scribe.key." + name, InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(), CATEGORY);
	}

	public static void init() {
		KeyMappingHelper.registerKeyMapping(GUIDE);
		KeyMappingHelper.registerKeyMapping(SETTINGS);
		KeyMappingHelper.registerKeyMapping(POSE);

		ClientTickEvents.END_CLIENT_TICK.register(ScribeKeys::tick);
	}

	private static void tick(Minecraft minecraft) {
		// Looping drains every click queued since the last tick, so each press is acted on once.
		while (GUIDE.consumeClick()) {
			GuideBook.open(null);
		}

		while (SETTINGS.consumeClick()) {
			minecraft.gui.setScreen(new SettingsScreen(null));
		}

		while (POSE.consumeClick()) {
			// Without a player, presses are still consumed but nothing happens; a syntax failure
			// is shown in red instead of the toggle's message.
			if (minecraft.player != null) {
				try {
					minecraft.player.sendSystemMessage(PoseCommand.toggleNow(minecraft));
				} catch (CommandSyntaxException e) {
					minecraft.player.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
				}
			}
		}
	}
}

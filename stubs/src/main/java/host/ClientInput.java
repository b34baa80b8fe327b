// The host example's client inputs: client commands (run before the server's, as the game does), suggestions, key
// mappings bound and pressed, client ticks, a sign placed with its edit screen open, and Mod Menu's config button.
package host;

import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;

final class ClientInput {
	private ClientInput() {
	}

	/** The source of the client's commands: the local player. */
	private static final class Source implements FabricClientCommandSource {
		@Override
		public void sendFeedback(Component message) {
			Host.println(message.getString());
		}

		@Override
		public void sendError(Component message) {
			Host.println(message.getString());
		}

		@Override
		public Minecraft getClient() {
			return Minecraft.getInstance();
		}

		@Override
		public LocalPlayer getPlayer() {
			return Minecraft.getInstance().player;
		}
	}

	/** Runs a command line (without its slash) if the client has that command; false leaves it to the server. */
	static boolean command(String line) {
		CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommands.getActiveDispatcher();
		String name = line.split(" ", 2)[0];
		if (dispatcher.getRoot().getChild(name) == null) {
			return false;
		}
		Screen before = Minecraft.getInstance().gui.screen();
		try {
			dispatcher.execute(line, new Source());
		} catch (CommandSyntaxException e) {
			Host.println(e.getMessage());
		} catch (RuntimeException e) {
			Host.println("An unexpected error occurred trying to execute that command: " + e);
		}
		Minecraft.getInstance().runScheduledTasks();
		Screen after = Minecraft.getInstance().gui.screen();
		if (after != before) {
			Host.println(after == null ? "The screen closed" : "Opened " + after.getClass().getName());
		}
		return true;
	}

	/** `suggest /<partial command>`: what the chat box would suggest at its end. */
	static void suggest(String line) {
		String command = line.startsWith("/") ? line.substring(1) : line;
		CommandDispatcher<FabricClientCommandSource> dispatcher = ClientCommands.getActiveDispatcher();
		if (dispatcher.getRoot().getChild(command.split(" ", 2)[0]) == null) {
			Host.println("No client command " + command.split(" ", 2)[0]);
			return;
		}
		ParseResults<FabricClientCommandSource> parse = dispatcher.parse(command, new Source());
		List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(parse).join().getList();
		Host.println(suggestions.isEmpty() ? "No suggestions" : "Suggestions: " + String.join(", ", suggestions.stream().map(Suggestion::getText).toList()));
	}

	/** `bind <mapping> <key>`: binds a key mapping (by its name, e.g. scribe.key.guide) to a key, as the key settings do. */
	static void bind(String[] words) {
		if (words.length < 3) {
			Host.println("Name the mapping and the key: bind <mapping> <key>");
			return;
		}
		int[] key = ScreenInput.key(words[2].toLowerCase(Locale.ROOT));
		if (key == null) {
			Host.println("Unknown key: " + words[2]);
			return;
		}
		for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings()) {
			if (mapping.getName().equals(words[1])) {
				mapping.setKey(InputConstants.Type.SCANCODE.getOrCreate(key[0]));
				Host.println("Bound " + mapping.getName() + " to " + words[2]);
				return;
			}
		}
		Host.println("No key mapping " + words[1]);
	}

	/** A key pressed with no screen open, as the game's keyboard takes it (Escape pauses; a bound key clicks its mappings), and the client ticks. */
	static void pressKey(String name) {
		int[] key = ScreenInput.key(name.toLowerCase(Locale.ROOT));
		if (key == null) {
			Host.println("Unknown key: " + name);
			return;
		}
		boolean bound = false;
		for (KeyMapping mapping : Minecraft.getInstance().options.keyMappings()) {
			bound |= !mapping.isUnbound() && mapping.getKey().value() == key[0];
		}
		if (!bound && key[0] != 41) {
			Host.println("No key mapping is bound to " + name);
		}
		Screen before = Minecraft.getInstance().gui.screen();
		Minecraft.getInstance().keyboardHandler.press(new KeyEvent(key[1], key[0], 0));
		if (Minecraft.getInstance().gui.screen() != before) {
			Host.println("Opened " + Minecraft.getInstance().gui.screen().getClass().getName());
		}
		tick(1);
	}

	/** Client ticks: the open screen's, the client's tick event, and the tasks scheduled. */
	static void tick(int times) {
		Minecraft minecraft = Minecraft.getInstance();
		for (int i = 0; i < times; i++) {
			Screen before = minecraft.gui.screen();
			if (before != null) {
				before.tick();
			}
			if (minecraft.level != null) {
				minecraft.gameRenderer.tick();
				minecraft.level.tickBlockEntityUpdates();
				ClientTickEvents.END_LEVEL_TICK.invoker().onEndTick(minecraft.level);
			}
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(minecraft);
			minecraft.runScheduledTasks();
			Screen after = minecraft.gui.screen();
			if (after != before) {
				Host.println(after == null ? "The screen closed" : "Opened " + after.getClass().getName());
			}
		}
	}

	/** `edit-sign`: a sign placed beside the player (where `sign-lines` writes), and its edit screen opened, as placing one does. */
	static void sign(Level level, BlockPos at) {
		if (!(level.getBlockEntity(at) instanceof SignBlockEntity)) {
			level.setBlockAndUpdate(at, Blocks.OAK_SIGN.defaultBlockState());
		}
		if (!(level.getBlockEntity(at) instanceof SignBlockEntity sign)) {
			Host.println("No sign could be placed at " + at);
			return;
		}
		Host.println("Placed a sign at " + at.getX() + " " + at.getY() + " " + at.getZ());
		Minecraft.getInstance().gui.setScreen(new SignEditScreen(sign, true, false));
		Host.println("Opened " + Minecraft.getInstance().gui.screen().getClass().getName());
	}

	/** `clipboard <text>`: the system clipboard holds the text (`\n` for a new line); `clipboard` alone prints it. */
	static void clipboard(String text) {
		Minecraft minecraft = Minecraft.getInstance();
		if (text.isEmpty()) {
			Host.println("Clipboard: " + minecraft.keyboardHandler.getClipboard().replace("\n", "\\n"));
		} else {
			minecraft.keyboardHandler.setClipboard(text.replace("\\n", "\n"));
		}
	}

	/** `modmenu`: Mod Menu's config button for a mod: its factory makes the screen, which opens. */
	static void modMenu(List<Object> entries) {
		for (Object entry : entries) {
			Screen screen = ((ModMenuApi) entry).getModConfigScreenFactory().create(null);
			if (screen != null) {
				Minecraft.getInstance().gui.setScreen(screen);
				Host.println("Opened " + screen.getClass().getName());
				return;
			}
		}
		Host.println("No config screen");
	}

}

/*
 * Registers the gamemaster-only /scribe reload. It records ServerBooks.features() before calling
 * ScribeConfig.reload, which returns an error text or null. On null, LiveSettings.changed receives
 * the old value and returns how many players it told, and that count appears in the reply.
 */
package scribe.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import scribe.config.ScribeConfig;
import scribe.server.LiveSettings;
import scribe.server.ServerBooks;

/**
 * {@code /scribe reload}, which reads {@code config/scribe/config.json} again and applies the settings to the
 * running server.
 */
public final class ReloadCommand {
	/** The config file the reload reads. */
	public static final String FILE = "config/scribe/config.json";

	private ReloadCommand() {
	}

	public static void init() {
		CommandRegistrationCallback.EVENT.register((dispatcher, context, selection) -> register(dispatcher));
	}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(Commands.literal("scribe").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).then(Commands.literal("reload").requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS)).executes(ReloadCommand::reload)));
	}

	private static int reload(CommandContext<CommandSourceStack> context) {
		CommandSourceStack source = context.getSource();

		// Taken before the reload so LiveSettings.changed can compare the old features with the
		// new ones.
		int before = ServerBooks.features();

		// Any non-null text means the reload failed. The command then reports it and tells no
		// players.
		String error = ScribeConfig.reload();
		if (error != null) {
			// Failure messages go only to the sender.
			source.sendFailure(failed(error));

			return 0;
		}

		// Tell the players with Scribe about the changed settings
		int told = LiveSettings.changed(source.getServer(), before);

		// The true flag also shows the result to other operators.
		source.sendSuccess(() -> reloaded(told), true);

		return 1;
	}

	/**
	 * Public, so code outside this command can build the same reply.
	 */
	public static Component reloaded(int players) {
		return Component.translatableWithFallback("scribe.command.reload.done", "Scribe settings read again from %s. Players with Scribe told: %s", FILE, players).withStyle(ChatFormatting.GREEN);
	}

	public static Component failed(String error) {
		return Component.translatableWithFallback("scribe.command.reload.failed", "Could not read %s, the settings stay as they were: %s", FILE, error);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

/** The server's commands. */
public class Commands {
	public static final int LEVEL_GAMEMASTERS = 2;
	private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

	/** The game's own commands that the mod's jobs use: /reload. */
	public Commands() {
		dispatcher.register(literal("reload").requires(hasPermission(LEVEL_GAMEMASTERS)).executes(context -> {
			CommandSourceStack source = context.getSource();
			source.sendSuccess(() -> Component.translatable("commands.reload.success"), true);
			if (!source.getServer().reloadResources()) {
				source.sendFailure(Component.translatable("commands.reload.failure"));
			}
			return 0;
		}));
	}

	public CommandDispatcher<CommandSourceStack> getDispatcher() {
		return dispatcher;
	}

	public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public static Predicate<CommandSourceStack> hasPermission(int level) {
		return source -> source.hasPermission(level);
	}

	/** Runs a command line without its slash; a failure is told to the source. */
	public void performCommand(CommandSourceStack source, String command) {
		try {
			dispatcher.execute(command, source);
		} catch (CommandSyntaxException e) {
			source.sendFailure(Component.literal(e.getMessage()));
		} catch (RuntimeException e) {
			source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
		}
	}

	/** Where commands are registered: a dedicated server, an integrated one, or both. */
	public enum CommandSelection {
		ALL, DEDICATED, INTEGRATED
	}
}

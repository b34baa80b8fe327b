// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

/** The client's own commands: builders, and the dispatcher the game runs them from before the server's. */
public final class ClientCommands {
	private static CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

	private ClientCommands() {
	}

	public static LiteralArgumentBuilder<FabricClientCommandSource> literal(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	public static <T> RequiredArgumentBuilder<FabricClientCommandSource, T> argument(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	public static CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
		return dispatcher;
	}

	/** The game joins a world: the client's commands are built anew and registered through the callback. */
	public static CommandDispatcher<FabricClientCommandSource> rebuild() {
		dispatcher = new CommandDispatcher<>();
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new net.minecraft.commands.CommandBuildContext() {
		});
		return dispatcher;
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/** Who runs a command: a player (or the server), with a permission level; replies go to its output. */
public class CommandSourceStack {
	private final MinecraftServer server;
	private final @Nullable ServerPlayer player;
	private final int permissionLevel;
	private final Consumer<Component> output;

	public CommandSourceStack(MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel, Consumer<Component> output) {
		this.server = server;
		this.player = player;
		this.permissionLevel = permissionLevel;
		this.output = output;
	}

	public MinecraftServer getServer() {
		return server;
	}

	public @Nullable ServerPlayer getPlayer() {
		return player;
	}

	/** The player who runs the command; from the console, an error. */
	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new SimpleCommandExceptionType(Component.translatable("permissions.requires.player")).create();
		}
		return player;
	}

	public RegistryAccess registryAccess() {
		return server.registryAccess();
	}

	public boolean hasPermission(int level) {
		return permissionLevel >= level;
	}

	public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
		output.accept(message.get());
	}

	public void sendFailure(Component message) {
		output.accept(message);
	}
}

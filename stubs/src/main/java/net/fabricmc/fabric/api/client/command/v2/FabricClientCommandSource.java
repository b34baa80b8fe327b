// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;

/** Who runs a client command: the local player, on the client. */
public interface FabricClientCommandSource extends SharedSuggestionProvider {
	void sendFeedback(Component message);

	void sendError(Component message);

	Minecraft getClient();

	LocalPlayer getPlayer();
}

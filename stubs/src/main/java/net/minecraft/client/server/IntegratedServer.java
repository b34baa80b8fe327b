// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.server;

import net.minecraft.server.MinecraftServer;

/** The server the client hosts itself, for a single-player world; tasks run at once, on the caller's thread. */
public class IntegratedServer extends MinecraftServer {
	public void execute(Runnable task) {
		task.run();
	}
}

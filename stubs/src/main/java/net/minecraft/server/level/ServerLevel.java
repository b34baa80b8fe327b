// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A level on the server: it tells Fabric's events when entities come and go and when it ticks. */
public class ServerLevel extends Level {
	private final MinecraftServer server;

	public ServerLevel(MinecraftServer server) {
		this.server = server;
	}

	public ServerChunkCache getChunkSource() {
		return new ServerChunkCache(this);
	}

	public MinecraftServer getServer() {
		return server;
	}

	/** One game tick: the time moves on, then the end-of-tick listeners run. */
	public void tick() {
		advanceTime();
		ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(this);
	}

	@Override
	protected void entityAdded(Entity entity) {
		ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
	}

	@Override
	protected void entityGone(Entity entity) {
		ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

/** A behaviour that starts, runs, and stops. */
public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
	private Status status = Status.STOPPED;

	@Override
	public Status getStatus() {
		return status;
	}

	/** Starts it: it runs from here on. */
	public final boolean tryStart(ServerLevel level, E owner, long gameTime) {
		status = Status.RUNNING;
		start(level, owner, gameTime);
		return true;
	}

	public final void doStop(ServerLevel level, E owner, long gameTime) {
		status = Status.STOPPED;
		stop(level, owner, gameTime);
	}

	protected void start(ServerLevel level, E owner, long gameTime) {
	}

	protected void stop(ServerLevel level, E owner, long gameTime) {
	}

	public enum Status {
		STOPPED, RUNNING
	}
}

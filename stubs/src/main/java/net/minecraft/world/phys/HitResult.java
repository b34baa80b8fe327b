// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.phys;

/** Where a look or a click met something. */
public abstract class HitResult {
	protected final Vec3 location;

	protected HitResult(Vec3 location) {
		this.location = location;
	}

	public Vec3 getLocation() {
		return location;
	}

	public abstract Type getType();

	public enum Type {
		MISS, BLOCK, ENTITY
	}
}

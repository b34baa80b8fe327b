// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

/** A left or right arm. */
public enum HumanoidArm {
	LEFT, RIGHT;

	public HumanoidArm getOpposite() {
		return this == LEFT ? RIGHT : LEFT;
	}
}

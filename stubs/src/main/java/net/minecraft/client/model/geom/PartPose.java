// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.geom;

/** Where a model part sits and how it is turned and scaled. */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
	public static final PartPose ZERO = new PartPose(0, 0, 0, 0, 0, 0, 1, 1, 1);

	public static PartPose offset(float x, float y, float z) {
		return new PartPose(x, y, z, 0, 0, 0, 1, 1, 1);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.state.properties;

/** Sixteen steps of rotation, as banners and skulls use. */
public final class RotationSegment {
	private static final int MAX_SEGMENT_INDEX = 15;

	private RotationSegment() {
	}

	public static int getMaxSegmentIndex() {
		return MAX_SEGMENT_INDEX;
	}

	public static int convertToSegment(float degrees) {
		return Math.round(degrees / 22.5F) & MAX_SEGMENT_INDEX;
	}

	public static float convertToDegrees(int segment) {
		return segment * 22.5F;
	}
}

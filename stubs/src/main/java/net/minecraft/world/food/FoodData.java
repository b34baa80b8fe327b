// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.food;

/** A player's hunger and saturation. */
public class FoodData {
	private float saturationLevel = 5.0F;

	public float getSaturationLevel() {
		return saturationLevel;
	}
}

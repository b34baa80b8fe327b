// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

/** The game's shader bind group layouts, by name. */
public final class BindGroupLayouts {
	public static final String GLOBALS = "globals";
	public static final String PROJECTION = "projection";
	public static final String DYNAMIC_TRANSFORMS = "dynamic_transforms";
	public static final String FOG = "fog";
	public static final String SAMPLER0 = "sampler0";

	private BindGroupLayouts() {
	}
}

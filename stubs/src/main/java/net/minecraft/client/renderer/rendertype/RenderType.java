// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.rendertype;

/** A way of drawing: a pipeline with its textures and states, by name. */
public class RenderType {
	private final String name;

	protected RenderType(String name) {
		this.name = name;
	}

	private static RenderType create(String name, RenderSetup setup) {
		return new RenderType(name);
	}

	@Override
	public String toString() {
		return name;
	}
}

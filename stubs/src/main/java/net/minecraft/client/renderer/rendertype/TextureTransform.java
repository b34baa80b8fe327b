// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.rendertype;

/** How a texture moves across what it is drawn on. */
public enum TextureTransform {
	DEFAULT_TEXTURING, GLINT_TEXTURING, ENTITY_GLINT_TEXTURING
}

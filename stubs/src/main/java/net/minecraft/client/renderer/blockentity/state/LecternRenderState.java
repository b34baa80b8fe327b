// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity.state;

/** A lectern in a frame: whether it holds a book, and which way it faces. */
public class LecternRenderState extends BlockEntityRenderState {
	public boolean hasBook;
	public float yRot;
}

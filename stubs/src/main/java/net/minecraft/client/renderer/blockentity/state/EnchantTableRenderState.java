// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.client.model.object.book.BookModel;

/** An enchanting table in a frame: its book's clock and pose. */
public class EnchantTableRenderState extends BlockEntityRenderState {
	public float time;
	public BookModel.State bookState = BookModel.State.forAnimation(0.0F, 0.0F, 0.0F, 0.0F);
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.entity.state;

/** An item as it is drawn. */
public class ItemStackRenderState {
	private boolean empty = true;

	public boolean isEmpty() {
		return empty;
	}

	public void clear() {
		empty = true;
	}
}

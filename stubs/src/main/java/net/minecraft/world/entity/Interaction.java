// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** An invisible box that players can click and punch (the game tells who did). */
public class Interaction extends Entity {
	public Interaction(Level level) {
		super(level);
		setSize(1.0F, 1.0F);
	}

	private void setWidth(float width) {
		setSize(width, getBbHeight());
	}

	private void setHeight(float height) {
		setSize(getBbWidth(), height);
	}

	@Override
	public boolean isPickable() {
		return true;
	}

	public float getWidth() {
		return getBbWidth();
	}

	public float getHeight() {
		return getBbHeight();
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.component;

/** How an arm swings when an item is used. */
public record SwingAnimation(String type, int duration) {
	public static final SwingAnimation DEFAULT = new SwingAnimation("whack", 6);
}

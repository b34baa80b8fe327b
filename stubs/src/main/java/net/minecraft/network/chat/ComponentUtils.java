// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

/** Helpers for components. */
public final class ComponentUtils {
	private ComponentUtils() {
	}

	/** A copy of the component whose unset style parts come from {@code style}. */
	public static MutableComponent mergeStyles(Component component, Style style) {
		MutableComponent copy = component.copy();
		return copy.setStyle(copy.getStyle().applyTo(style));
	}
}

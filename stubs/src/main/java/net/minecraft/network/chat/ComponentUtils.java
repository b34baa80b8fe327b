// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import java.util.Collection;

/** Helpers for components. */
public final class ComponentUtils {
	private ComponentUtils() {
	}

	/** A copy of the component whose unset style parts come from {@code style}. */
	public static MutableComponent mergeStyles(Component component, Style style) {
		MutableComponent copy = component.copy();
		return copy.setStyle(copy.getStyle().applyTo(style));
	}

	/** The parts one after the other, the separator between them. */
	public static MutableComponent formatList(Collection<? extends Component> parts, Component separator) {
		MutableComponent out = Component.empty();
		boolean first = true;
		for (Component part : parts) {
			if (!first) {
				out.append(separator);
			}
			out.append(part);
			first = false;
		}
		return out;
	}

	/** The text, green and in brackets, that copies itself to the clipboard when clicked. */
	public static MutableComponent copyOnClickText(String text) {
		return Component.literal("[" + text + "]").withStyle(style -> style.withColor(net.minecraft.ChatFormatting.GREEN)
			.withClickEvent(new ClickEvent.CopyToClipboard(text)).withInsertion(text));
	}
}

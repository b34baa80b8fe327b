// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** One setting: its caption, its values, its current value and what to do when it changes. */
public class OptionInstance<T> {
	private final Component caption;
	private final TooltipSupplier<T> tooltip;
	private final CaptionBasedToString<T> toString;
	private final IntRange values;
	private final Consumer<T> onValueUpdate;
	private T value;

	public OptionInstance(String caption, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, IntRange values, T initial,
		Consumer<T> onValueUpdate) {
		this.caption = Component.translatable(caption);
		this.tooltip = tooltip;
		this.toString = toString;
		this.values = values;
		this.value = initial;
		this.onValueUpdate = onValueUpdate;
	}

	/** An on/off setting. */
	public static OptionInstance<Boolean> createBoolean(String caption, boolean initial) {
		return new OptionInstance<>(caption, value -> null, (name, value) -> name, new IntRange(0, 1), initial, value -> {
		});
	}

	public T get() {
		return value;
	}

	/**
	 * Stores the value without checking it against the option's values and calls the listener
	 * every time, even when nothing changed; the game validates the value first and calls the
	 * listener only when it changes.
	 */
	public void set(T value) {
		this.value = value;
		onValueUpdate.accept(value);
	}

	/** A slider over the range. */
	public AbstractWidget createButton(Options options) {
		// Always a slider here, whatever the option's type; in the game an on/off option gives a
		// cycling button.
		return new OptionInstanceSliderButton<>(this);
	}

	@FunctionalInterface
	public interface TooltipSupplier<T> {
		@Nullable Tooltip apply(T value);
	}

	@FunctionalInterface
	public interface CaptionBasedToString<T> {
		Component toString(Component caption, T value);
	}

	/** Whole numbers from min to max. */
	public record IntRange(int minInclusive, int maxInclusive) {
	}

	/** A slider: a click sets the value by where along the slider it falls. */
	public static final class OptionInstanceSliderButton<N> extends AbstractWidget {
		private final OptionInstance<N> option;

		OptionInstanceSliderButton(OptionInstance<N> option) {
			super(0, 0, 150, 20, option.toString.toString(option.caption, option.value));
			this.option = option;
			setTooltip(option.tooltip.apply(option.value));
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onClick(MouseButtonEvent event, boolean doubleClick) {
			IntRange range = option.values;
			double at = Math.clamp((event.x() - getX()) / Math.max(1, getWidth()), 0.0, 1.0);
			option.set((N) (Integer) (int) Math.round(range.minInclusive() + at * (range.maxInclusive() - range.minInclusive())));
			setMessage(option.toString.toString(option.caption, option.value));
			setTooltip(option.tooltip.apply(option.value));
		}

		@Override
		protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
			graphics.centeredText(net.minecraft.client.Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + 6, 0xFFFFFFFF);
		}

		@Override
		protected void updateWidgetNarration(NarrationElementOutput output) {
			defaultButtonNarrationText(output);
		}
	}
}

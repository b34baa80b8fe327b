// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.components;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** A button that steps through a list of values; its label is "name: value". */
public class CycleButton<T> extends AbstractButton {
	private final Component name;
	private final List<T> values;
	private final Function<T, Component> label;
	private final @Nullable Function<T, Tooltip> tooltip;
	private final OnValueChange<T> onChange;
	private T value;

	private CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value, Function<T, Component> label,
		@Nullable Function<T, Tooltip> tooltip, OnValueChange<T> onChange) {
		super(x, y, width, height, Component.literal("").append(name).append(": ").append(label.apply(value)));
		this.name = name;
		this.values = values;
		this.label = label;
		this.tooltip = tooltip;
		this.onChange = onChange;
		setValue(value);
	}

	public static <T> Builder<T> builder(Function<T, Component> label, T initial) {
		return new Builder<>(label, initial);
	}

	public static Builder<Boolean> onOffBuilder(boolean initial) {
		return new Builder<Boolean>(on -> on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF, initial)
			.withValues(List.of(Boolean.TRUE, Boolean.FALSE));
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
		setMessage(Component.literal("").append(name).append(": ").append(label.apply(value)));
		setTooltip(tooltip == null ? null : tooltip.apply(value));
	}

	/**
	 * Only a press steps the value here. Minecraft's CycleButton also steps it on mouse scroll.
	 */
	@Override
	public void onPress(InputWithModifiers input) {
		int index = values.indexOf(value);
		int next = Math.floorMod(index + (input.hasShiftDown() ? -1 : 1), values.size());
		setValue(values.get(next));
		onChange.onValueChange(this, value);
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		defaultButtonNarrationText(output);
	}

	@FunctionalInterface
	public interface OnValueChange<T> {
		void onValueChange(CycleButton<T> button, T value);
	}

	public static final class Builder<T> {
		private final Function<T, Component> label;
		private final T initial;
		private List<T> values = List.of();
		private @Nullable Function<T, Tooltip> tooltip;

		private Builder(Function<T, Component> label, T initial) {
			this.label = label;
			this.initial = initial;
		}

		public Builder<T> withValues(Collection<T> values) {
			this.values = List.copyOf(values);
			return this;
		}

		@SafeVarargs
		public final Builder<T> withValues(T... values) {
			return withValues(List.of(values));
		}

		public Builder<T> withTooltip(Function<T, Tooltip> tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		public CycleButton<T> create(int x, int y, int width, int height, Component name, OnValueChange<T> onChange) {
			// A builder given no values falls back to the initial value alone, so pressing never
			// changes it. Minecraft's CycleButton builder throws when no values are set.
			List<T> all = values.isEmpty() ? List.of(initial) : values;
			return new CycleButton<>(x, y, width, height, name, all, initial, label, tooltip, onChange);
		}

		public CycleButton<T> create(Component name, OnValueChange<T> onChange) {
			return create(0, 0, 150, 20, name, onChange);
		}
	}
}

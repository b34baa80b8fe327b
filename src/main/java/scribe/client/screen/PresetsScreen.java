package scribe.client.screen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

import scribe.client.Looks;
import scribe.config.ScribeConfig;

/**
 * The preset picker: each settings preset is listed as a button. Choosing one writes the
 * config, reapplies the looks and closes the screen.
 */
public class PresetsScreen extends OptionsSubScreen {
	public PresetsScreen(Screen parent) {
		super(parent, Minecraft.getInstance().options, Component.translatable("scribe.presets.title"));
	}

	@Override
	protected void addOptions() {
		// The options list may be absent, in which case no preset buttons are added.
		if (list == null)
			return;
		for (SettingsPresets.Preset preset : SettingsPresets.Preset.values())
			list.addBig(Button.builder(Component.translatable(preset.key()), button -> apply(preset))
				.tooltip(Tooltip.create(Component.translatable(preset.key() + ".tooltip")))
				.build());
	}

	private void apply(SettingsPresets.Preset preset) {
		ScribeConfig config = ScribeConfig.get();
		// The preset is written and saved before the looks are reapplied, and the screen closes
		// only after both.
		preset.apply(config);
		config.save();
		Looks.apply();
		onClose();
	}
}

/*
 * Gives Mod Menu a config screen factory: the SettingsScreen constructor, which receives the
 * parent screen.
 */
package scribe.client.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import scribe.client.screen.SettingsScreen;

public final class ModMenuCompat implements ModMenuApi {

	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return SettingsScreen::new;
	}
}

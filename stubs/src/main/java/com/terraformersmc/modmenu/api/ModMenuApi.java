// Stand-in for ModMenu (com.terraformersmc.modmenu.api), so that the mod builds and runs here.
package com.terraformersmc.modmenu.api;

/** A mod's entry point for Mod Menu: the screen its config button opens. */
public interface ModMenuApi {
	default ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> null;
	}
}

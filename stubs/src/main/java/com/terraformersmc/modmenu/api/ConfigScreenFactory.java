// Stand-in for ModMenu (com.terraformersmc.modmenu.api), so that the mod builds and runs here.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

/** Makes a mod's config screen, over the screen it returns to. */
@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
	S create(Screen parent);
}

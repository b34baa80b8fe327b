// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignBlockEntity;

/** The edit screen of a standing or wall sign. */
public class SignEditScreen extends AbstractSignEditScreen {
	public SignEditScreen(SignBlockEntity sign, boolean isFrontText, boolean filtered) {
		super(sign, isFrontText, filtered, Component.translatable("sign.edit"));
	}
}

package scribe.client.mixin;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import scribe.client.BookScreens;

// Where the game opens a screen: the lectern's own screen is swapped for Scribe's before it opens
// (BookScreens.replace leaves every other screen as it is).
@Mixin(Gui.class)
public abstract class GuiScreenMixin {

    @ModifyVariable(method = "setScreen", at = @At("HEAD"), argsOnly = true)
    private Screen scribe$replaceLecternScreen(Screen screen) {
        return BookScreens.replace(screen);
    }
}

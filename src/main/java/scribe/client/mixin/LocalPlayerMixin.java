package scribe.client.mixin;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.BookScreens;

// Gives Scribe the first chance to open a book screen for the item; when it does,
// vanilla's openItemGui is skipped.
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerMixin {

    @Inject(method = "openItemGui", at = @At("HEAD"), cancellable = true)
    private void scribe$openEditor(ItemStack itemStack, InteractionHand hand, CallbackInfo ci) {
        // Cancelling only when Scribe opened a screen keeps the stock screen from opening over it.
        // Otherwise openItemGui runs as usual.
        if (BookScreens.openEditor((LocalPlayer) (Object) this, itemStack, hand))
            ci.cancel();
    }
}

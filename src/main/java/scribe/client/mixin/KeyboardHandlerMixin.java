package scribe.client.mixin;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.command.PoseCommand;

/**
 * Escape with no screen open ends a reading pose instead of opening the game menu
 * ({@link PoseCommand#escape} leaves the key alone when there is no pose).
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {
	@Shadow
	@Final
	private Minecraft minecraft;

	@Inject(method = "keyPress", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;pauseGame(Z)V"), cancellable = true)
	private void scribe$stopPose(long window, int action, KeyEvent event, CallbackInfo ci) {
		if (PoseCommand.escape(minecraft.player)) {
			ci.cancel();
		}
	}
}

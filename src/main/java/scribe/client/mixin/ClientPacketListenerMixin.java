package scribe.client.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundOpenBookPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.client.BookScreens;
import scribe.client.colors.CoverTints;
import scribe.colors.BookColors;

/**
 * Lets Scribe open its own reader for an open-book packet, and remembers the cover colours of
 * a book that opens in the vanilla book screen.
 */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
	/**
	 * Off the game thread nothing happens and vanilla continues. When the reader opens, cancelling
	 * at HEAD skips the vanilla handling.
	 */
	@Inject(method = "handleOpenBook", at = @At("HEAD"), cancellable = true)
	private void scribe$openReader(ClientboundOpenBookPacket packet, CallbackInfo ci) {
		// Only act on the game thread.
		if (Minecraft.getInstance().isSameThread() && BookScreens.openReader(packet.hand())) ci.cancel();
	}

	/**
	 * A HEAD cancel returns before this RETURN hook, so cover colours are stored only when the
	 * vanilla screen handled the packet.
	 */
	@Inject(method = "handleOpenBook", at = @At("RETURN"))
	private void scribe$rememberCover(ClientboundOpenBookPacket packet, CallbackInfo ci) {
		// The held stack is the book just opened, so its colours belong to this screen.
		var minecraft = Minecraft.getInstance();
		// Stores nothing if there is no player or the current screen is not a book view.
		if (minecraft.player != null
				&& minecraft.gui.screen() instanceof BookViewScreen opened)
			CoverTints.remember(opened, BookColors.of(minecraft.player.getItemInHand(packet.hand())));
	}
}

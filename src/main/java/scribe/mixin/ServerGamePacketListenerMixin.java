package scribe.mixin;

import java.util.Arrays;
import java.util.List;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.RealAuthor;
import scribe.api.ScribeEvents;
import scribe.server.ServerBooks;
import scribe.server.SignCodes;

/**
 * Where the game saves and signs a held book and writes a sign's lines: a signed book takes the details
 * sent ahead of it and a saved or signed one fires its event, as on a lectern, and a sign keeps the
 * formatting codes typed.
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerMixin {
	@Shadow
	@Final
	public ServerPlayer player;

	/// The written book, before it goes into the slot: details, author, contents links, then the event.
	@ModifyArg(method = "signBook", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Inventory;setItem(ILnet/minecraft/world/item/ItemStack;)V"), index = 1)
	private ItemStack scribe$signDetails(ItemStack written, @Local(argsOnly = true) int slot) {
		ServerBooks.applySignDetails(written, ServerBooks.takeSignDetails(this.player, slot));
		RealAuthor.stamp(written, this.player);
		ServerBooks.linkContents(written);
		ScribeEvents.BOOK_SIGNED.invoker().signed(this.player, written, null);
		return written;
	}

	/// The held book and quill's pages written: the event, with no lectern.
	@Inject(method = "updateBookContents", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;set(Lnet/minecraft/core/component/DataComponentType;Ljava/lang/Object;)Ljava/lang/Object;", shift = At.Shift.AFTER))
	private void scribe$bookEdited(CallbackInfo ci, @Local ItemStack book) {
		ScribeEvents.BOOK_EDITED.invoker().edited(this.player, book, null);
	}

	/// The sign's lines as filtered, with the codes of the lines as sent put back.
	@ModifyVariable(method = "updateSignText", at = @At("HEAD"), argsOnly = true)
	private List<FilteredText> scribe$keepCodes(List<FilteredText> lines, ServerboundSignUpdatePacket packet) {
		return SignCodes.keepCodes(Arrays.asList(packet.getLines()), lines);
	}
}

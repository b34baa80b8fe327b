package scribe.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.ClosedLecterns;
import scribe.LecternLocks;
import scribe.access.LecternMenuAccess;

@Mixin(LecternMenu.class)
public abstract class LecternMenuMixin extends AbstractContainerMenu implements LecternMenuAccess {
	/**
	 * Set when the lectern creates the menu, and null if the menu was built any other way.
	 */
	@Unique
	@Nullable
	private LecternBlockEntity scribe$lectern;

	/// The lectern's page before a button press, to tell afterwards whether it turned.
	@Unique
	private int scribe$pageBefore;

	protected LecternMenuMixin(@Nullable MenuType<?> menuType, int containerId) {
		super(menuType, containerId);
	}

	/// Leaving the lectern, by any path, gives back a pen the player held, and its viewers are told.
	@Override
	public void removed(Player player) {
		super.removed(player);
		if (this.scribe$lectern != null && player instanceof ServerPlayer server) LecternLocks.released(this.scribe$lectern, server);
	}

	@Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
	private void scribe$coverButtons(Player player, int buttonId, CallbackInfoReturnable<Boolean> callbackInfo) {
		var lectern = this.scribe$lectern;

		// Taking the book can be refused by a lock; buttons 4 and 5 are the cover buttons.
		if (buttonId == 3 && lectern != null && player instanceof ServerPlayer server && LecternLocks.refused(lectern, server)) {
			// Setting the return value cancels the click, so the book stays on the lectern.
			callbackInfo.setReturnValue(false);
		} else if (buttonId == 4 || buttonId == 5) {
			// Cover buttons never reach the usual handler. They fail when the lectern is missing
			// or removed.
			callbackInfo.setReturnValue(lectern != null && !lectern.isRemoved() && ClosedLecterns.button(lectern, (LecternMenu) (Object) this, player, buttonId));
		} else if (lectern != null) {
			// Recorded before the usual handler runs, so the return hook can tell whether the page
			// moved.
			this.scribe$pageBefore = lectern.getPage();
		}
	}

	/// After a page button succeeds, lets the closed-lectern logic know the book was read and whether the page moved.
	@Inject(method = "clickMenuButton", at = @At("RETURN"))
	private void scribe$readingOpens(Player player, int buttonId, CallbackInfoReturnable<Boolean> callbackInfo) {
		var lectern = this.scribe$lectern;

		// Only clicks that reached the usual handler and returned true get here, and turnsPage
		// keeps just the page buttons.
		if (lectern != null && !lectern.isRemoved() && callbackInfo.getReturnValueZ() && ClosedLecterns.turnsPage(buttonId)) {
			// Comparing with the page stored at the head reports a press that left the page
			// unchanged as not moved.
			ClosedLecterns.read(lectern, player, lectern.getPage() != this.scribe$pageBefore);
		}
	}

	@Override
	@Nullable
	public LecternBlockEntity scribe$lectern() {
		return this.scribe$lectern;
	}

	@Override
	public void scribe$setLectern(LecternBlockEntity lectern) {
		this.scribe$lectern = lectern;
	}
}

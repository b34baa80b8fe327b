/*
 * Swaps the enchanting screen's book draw call for a tinted one when TableLeather yields a colour
 * for the table being viewed. JebBook finds the table once per screen from the player's hit result
 * and eye position, and its position is cached. The block entity is then re-read from the level on
 * each frame, so a removed or replaced block gives null. The tinted book is queued as a
 * picture-in-picture state directly on the GUI render state instead of going through the graphics
 * book call.
 */
package scribe.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.EnchantmentScreen;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import scribe.client.colors.DyedBookPicture;
import scribe.client.colors.JebBook;
import scribe.client.colors.TableLeather;

/**
 * Draws the enchanting screen's book in the leather colour {@link TableLeather} picks for the
 * opened table, queued as a {@link DyedBookPicture}; without a colour the vanilla book is drawn.
 */
@Mixin(EnchantmentScreen.class)
public abstract class EnchantScreenBookMixin extends AbstractContainerScreen<EnchantmentMenu> {
	/**
	 * Exists only so the class compiles against its superclass constructor.
	 */
	protected EnchantScreenBookMixin(EnchantmentMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	/**
	 * Cached table position, or null if the lookup found none; it is only meaningful once
	 * scribe$tableSought is set.
	 */
	@Unique
	private @Nullable BlockPos scribe$tableAt;

	/**
	 * Set on the first lookup so the search is not repeated each frame, even when it found
	 * nothing.
	 */
	@Unique
	private boolean scribe$tableSought;

	@WrapOperation(method = "extractBook", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;book(Lnet/minecraft/client/model/object/book/BookModel;Lnet/minecraft/resources/Identifier;FFFIIII)V"))
	private void scribe$dyedBook(GuiGraphicsExtractor graphics, BookModel model, Identifier texture,
			float scale, float open, float flip, int x0, int y0, int x1, int y1,
			Operation<Void> original) {
		float partialTick = this.minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		// The clock is in ticks: game time plus the partial tick, or 0 with no level. For example,
		// game time 100 at partial tick 0.25 gives 100.25.
		float clock = this.minecraft.level == null ? 0.0F
				: this.minecraft.level.getGameTime() + partialTick;
		int leather = TableLeather.onScreen(this.title, scribe$table(), partialTick, clock);
		// -1 is TableLeather's signal for no leather colour.
		if (leather == -1) {
			// No leather colour: draw the vanilla book.
			original.call(graphics, model, texture, scale, open, flip, x0, y0, x1, y1);
			return;
		}
		// The current scissor comes from the text renderer's default parameters and is passed
		// along with the picture.
		ScreenRectangle scissor = graphics.textRenderer().defaultParameters().scissor();
		// Queue the tinted book directly on the GUI render state.
		((GuiGraphicsExtractorAccess) graphics).scribe$guiRenderState().addPicturesInPictureState(DyedBookPicture.of(model,
				texture, scale, open, flip, x0, y0, x1, y1, scissor, leather));
	}

	/** The table behind this screen, looked up once from where the player is looking. */
	@Unique
	private @Nullable EnchantingTableBlockEntity scribe$table() {
		Level level = this.minecraft.level;
		if (level == null) return null;
		if (!scribe$tableSought) {
			scribe$tableSought = true;
			scribe$tableAt = JebBook.openedTable(level::getBlockEntity, this.minecraft.hitResult,
					this.minecraft.player == null ? null : this.minecraft.player.getEyePosition());
		}
		BlockPos at = scribe$tableAt;
		// Re-checks the block entity on every call, so a table that is gone or changed returns
		// null instead of a stale entity.
		return at != null && level.getBlockEntity(at) instanceof EnchantingTableBlockEntity table ? table : null;
	}
}

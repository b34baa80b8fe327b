/*
 * Implements HeldBook on both the book edit and book sign screens by reading the stack from the
 * screen's owner and hand at call time, so the result follows whatever the player holds in that
 * hand now.
 */
package scribe.client.mixin;

import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookSignScreen;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import scribe.client.colors.HeldBook;

/**
 * Hands the book held by the screen's owner to {@link HeldBook}.
 */
@Mixin({BookEditScreen.class, BookSignScreen.class})
public abstract class HeldBookScreenMixin implements HeldBook {
	// remap = false stops Mixin from remapping these names, so they must match the target fields
	// exactly.
	@Shadow(remap = false)
	@Final
	private Player owner;

	@Shadow(remap = false)
	@Final
	private InteractionHand hand;

	@Override
	public ItemStack scribe$heldBook() {
		return this.owner.getItemInHand(this.hand);
	}
}

package scribe.mixin;

import net.fabricmc.fabric.api.item.v1.FabricItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

import scribe.ink.InkPots;

/// Dye that came from an ink pot leaves its bottle behind when crafted; other dye falls back to the item's
/// usual remainder. This overrides the [net.fabricmc.fabric.api.item.v1.FabricItem] method, which takes the stack.
@Mixin(DyeItem.class)
public abstract class DyeItemMixin implements FabricItem {
	@Override
	public @Nullable ItemStackTemplate getCraftingRemainder(ItemStack stack) {
		var bottle = InkPots.remainder(stack);

		// The cast through Object reaches the target Item's no-argument remainder, because the
		// mixin class itself is not an Item.
		return bottle != null ? bottle : ((Item) (Object) this).getCraftingRemainder();
	}
}

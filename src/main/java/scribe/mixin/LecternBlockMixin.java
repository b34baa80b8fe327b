package scribe.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.LecternBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import scribe.EnchantedBooks;

@Mixin(LecternBlock.class)
public abstract class LecternBlockMixin {
	/// An enchanted book goes onto a lectern only while enchanted books are read as books.
	@ModifyExpressionValue(method = "useItemOn", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;is(Lnet/minecraft/tags/TagKey;)Z"))
	private boolean scribe$enchantedBookFits(boolean lecternBook, @Local(argsOnly = true) ItemStack stack) {
		return lecternBook || EnchantedBooks.is(stack);
	}
}

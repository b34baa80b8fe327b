/*
 * Intercepts every component lookup appendItemLayers makes on a stack. Only for the item model
 * component, it passes the game's model id through BookIcons first and then InkPotsClient, so the
 * ink step has the last word on the model.
 */
package scribe.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import scribe.client.compat.BookIcons;
import scribe.client.ink.InkPotsClient;

/**
 * Books and ink get their scribe item models where the game reads a stack's item model.
 */
@Mixin(ItemModelResolver.class)
public abstract class ItemModelResolverMixin {
	@WrapOperation(method = "appendItemLayers", at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/item/ItemStack;get(Lnet/minecraft/core/component/DataComponentType;)Ljava/lang/Object;"))
	private Object scribe$itemModel(ItemStack stack, DataComponentType<?> type, Operation<Object> original) {
		Object value = original.call(stack, type);
		// Any other component the method reads passes through untouched, so only the choice of
		// model changes.
		if (type != DataComponents.ITEM_MODEL) {
			return value;
		}
		// The cast holds because the ITEM_MODEL component's values are Identifiers.
		return InkPotsClient.itemModel(stack, BookIcons.model(stack, (Identifier) value));
	}
}

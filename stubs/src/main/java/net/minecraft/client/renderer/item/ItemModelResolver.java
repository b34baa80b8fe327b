// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer.item;

import net.minecraft.client.renderer.entity.state.ItemStackRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Finds the item model a stack is drawn with (its item_model component, by default the item's own id). */
public class ItemModelResolver {
	public void updateForTopItem(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context, @Nullable Level level,
			@Nullable ItemOwner owner, int seed) {
		out.clear();
		if (!stack.isEmpty()) {
			appendItemLayers(out, stack, context, level, owner, seed);
		}
	}

	private void appendItemLayers(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context, @Nullable Level level,
			@Nullable ItemOwner owner, int seed) {
		Identifier model = stack.get(DataComponents.ITEM_MODEL);
		if (model == null) {
			// Every item carries its own id as its default model.
			model = BuiltInRegistries.ITEM.getKey(stack.getItem());
		}
		out.set(stack);
		out.model = model;
	}
}

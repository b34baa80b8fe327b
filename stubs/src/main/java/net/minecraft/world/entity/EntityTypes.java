// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;

/** The vanilla entity types that the mod names. */
public final class EntityTypes {
	public static final EntityType<Interaction> INTERACTION = new EntityType<>(Interaction::new);
	public static final EntityType<Display.ItemDisplay> ITEM_DISPLAY = new EntityType<>(Display.ItemDisplay::new);
	public static final EntityType<ItemEntity> ITEM = new EntityType<>(level -> new ItemEntity(level, 0, 0, 0, net.minecraft.world.item.ItemStack.EMPTY));

	private EntityTypes() {
	}
}

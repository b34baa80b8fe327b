// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.registries;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** The registries the game fills at start. */
public final class BuiltInRegistries {
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
	public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
	public static final Registry<net.minecraft.world.item.enchantment.Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT);
	public static final Registry<Fluid> FLUID = new Registry<>(Registries.FLUID);
	public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(Registries.key("block_entity_type"));
	public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(Registries.key("recipe_serializer"));

	public static final Registry<MapCodec<? extends LootItemFunction>> LOOT_FUNCTION_TYPE = new Registry<>(Registries.LOOT_FUNCTION_TYPE);
	public static final Registry<MapCodec<? extends LootItemCondition>> LOOT_CONDITION_TYPE = new Registry<>(Registries.LOOT_CONDITION_TYPE);

	private BuiltInRegistries() {
	}

	/** Every registry above. */
	public static List<Registry<?>> all() {
		// The game has no such method and reaches every built-in registry through its root
		// registry; here the list comes from reflection over public static fields whose type is
		// exactly Registry.
		List<Registry<?>> all = new ArrayList<>();
		for (Field field : BuiltInRegistries.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == Registry.class) {
				try {
					all.add((Registry<?>) field.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return all;
	}
}

package scribe.client.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Map;

import net.minecraft.client.color.item.Dye;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class BookColorsTest {
	private static int tint(ItemStack stack) {
		// The game's minecraft:dye tint of an item model, with the mod's DyeTintMixin applied by the host.
		return new Dye(-6265536).calculate(stack, null, null);
	}

	@Test
	void enchantedBooksTakeTheirCategoryColourThroughTheDyeTint() {
		TestHost.host();
		EnchantColors colors = EnchantColors.get();
		ItemStack sharp = new ItemStack(Items.ENCHANTED_BOOK);
		sharp.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(Map.of(Enchantments.SHARPNESS, 5)));
		ItemStack armour = new ItemStack(Items.ENCHANTED_BOOK);
		armour.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(Map.of(Enchantments.PROTECTION, 4)));
		try {
			colors.setMode(EnchantColors.Mode.OFF);
			assertEquals(-6265536, tint(sharp));

			colors.setMode(EnchantColors.Mode.CATEGORY);
			colors.setLevelShades(false);
			colors.setCategory(EnchantColors.Category.WEAPONS, DyeColor.RED);
			assertEquals(ARGB.opaque(DyeColor.RED.getTextureDiffuseColor()), tint(sharp));
			assertEquals(ARGB.opaque(DyeColor.ORANGE.getTextureDiffuseColor()), tint(armour));

			// A dyed cover keeps its dye; other books and items are left alone.
			sharp.set(DataComponents.DYED_COLOR, new DyedItemColor(0x123456));
			assertEquals(0xFF123456, tint(sharp));
			assertEquals(-6265536, tint(new ItemStack(Items.WRITTEN_BOOK)));

			// Level shading works on whatever colour was chosen.
			colors.setLevelShades(true);
			assertNotEquals(ARGB.opaque(DyeColor.ORANGE.getTextureDiffuseColor()), tint(armour));
		} finally {
			colors.setLevelShades(false);
			colors.setMode(EnchantColors.Mode.OFF);
		}
	}
}

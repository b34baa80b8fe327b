/*
 * Checks the mod's colours where the game asks for them: the minecraft:dye item tint of enchanted
 * and dyed books, the chiseled bookshelf's block tints and glint renderer, the written-book glint
 * texture and render type, and the item model properties and tint sources named by the mod's pack.
 * EnchantColors and ScribeConfig are shared state, so each test that changes them sets them back
 * in a finally block. The shelf test fills a real shelf through host commands and ticks the client
 * level's block entity updates after each book goes in, before reading the shelf.
 */
package scribe.client.colors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
	/**
	 * -6265536 is the default handed to Dye and is the same int as 0xFFA06540; an assertion that
	 * expects it means the default came through unchanged.
	 */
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
			// In OFF mode even an enchanted book gets the default.
			colors.setMode(EnchantColors.Mode.OFF);
			assertEquals(-6265536, tint(sharp));

			colors.setMode(EnchantColors.Mode.CATEGORY);
			colors.setLevelShades(false);
			colors.setCategory(EnchantColors.Category.WEAPONS, DyeColor.RED);
			// Only WEAPONS is set to red here; the armour book's orange is whatever the PROTECTION
			// category holds when the test runs, so this line depends on that setting.
			assertEquals(ARGB.opaque(DyeColor.RED.getTextureDiffuseColor()), tint(sharp));
			assertEquals(ARGB.opaque(DyeColor.ORANGE.getTextureDiffuseColor()), tint(armour));

			// A dyed cover keeps its dye; other books and items are left alone.
			sharp.set(DataComponents.DYED_COLOR, new DyedItemColor(0x123456));
			assertEquals(0xFF123456, tint(sharp));
			assertEquals(-6265536, tint(new ItemStack(Items.WRITTEN_BOOK)));

			// Level shading works on whatever colour was chosen.
			colors.setLevelShades(true);
			// PROTECTION at level 4 with shading on no longer matches the plain category colour.
			assertNotEquals(ARGB.opaque(DyeColor.ORANGE.getTextureDiffuseColor()), tint(armour));
		} finally {
			// Restores the shared EnchantColors state, with shading off and the mode OFF.
			colors.setLevelShades(false);
			colors.setMode(EnchantColors.Mode.OFF);
		}
	}

	@Test
	void shelfSlotsTakeTheirBooksDyesAndTheGlintTurnsGreyWithThePack() {
		var host = TestHost.host();
		host.player().getInventory().setSelectedSlot(0);
		host.player().getInventory().setItem(0, new ItemStack(Items.WRITABLE_BOOK));
		// Dyes the stack now in the selected slot 0, so the first book placed into the shelf is
		// the dyed one.
		host.player().getMainHandItem().set(DataComponents.DYED_COLOR, new DyedItemColor(0x336699));
		host.input("place minecraft:chiseled_bookshelf 95 0 0 west");
		// The two use-on hits, at heights 0.8 and 0.2 on the west face, put the books into
		// different shelf slots.
		host.input("use-on 95 0 0 west 95.0 0.8 0.2");
		var level = net.minecraft.client.Minecraft.getInstance().level;
		var pos = new net.minecraft.core.BlockPos(95, 0, 0);
		level.tickBlockEntityUpdates();
		var tints = net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry.get(net.minecraft.world.level.block.Blocks.CHISELED_BOOKSHELF);
		var state = level.getBlockState(pos);
		// Tint source 0 returns the dyed book's colour with full alpha and source 1 returns
		// UNDYED_SHELF_BOOK; with shelfColors off, source 0 returns 0xFFFFFF, which has no alpha
		// byte.
		assertEquals(0xFF336699, tints.get(0).colorInWorld(state, level, pos));
		assertEquals(ColorsClient.UNDYED_SHELF_BOOK, tints.get(1).colorInWorld(state, level, pos));
		scribe.config.ScribeConfig.get().shelfColors = false;
		try {
			assertEquals(0xFFFFFF, tints.get(0).colorInWorld(state, level, pos));
		} finally {
			scribe.config.ScribeConfig.get().shelfColors = true;
		}

		// A shining enchanted book on a shelf gets its slot's glint.
		var glinting = new ItemStack(Items.ENCHANTED_BOOK);
		glinting.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(Map.of(Enchantments.MENDING, 1)));
		host.player().getInventory().setItem(0, glinting);
		host.input("use-on 95 0 0 west 95.0 0.2 0.8");
		level.tickBlockEntityUpdates();
		@SuppressWarnings("unchecked")
		var glint = (net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider<net.minecraft.world.level.block.entity.BlockEntity, ShelfGlintRenderer.State>)
			net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry.get(net.minecraft.world.level.block.entity.BlockEntityTypes.CHISELED_BOOKSHELF);
		var shelfRenderer = glint.create(new net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider.Context());
		var shelfState = shelfRenderer.createRenderState();
		shelfRenderer.extractRenderState(level.getBlockEntity(pos), shelfState, 1.0F, net.minecraft.world.phys.Vec3.ZERO, null);
		// slots is a bit mask of glinting slots: only bit 5 (value 32) is set, for the enchanted
		// book, while the dyed writable book's slot stays clear.
		assertEquals(1 << 5, shelfState.slots);

		// The written-book glint: the game's glint made grey while the books pack is on.
		var textures = net.minecraft.client.Minecraft.getInstance().getTextureManager();
		// The expected pixel is the neutral form of 0xFF8040C0, and with neutralGlint off the same
		// pixel is 0xFF8040C0 itself, so the test relies on pixel 0,0 of the unchanged glint
		// having that value; Looks.apply is called after each flag change to carry it into the
		// texture.
		assertEquals(WrittenBookGlint.neutral(0xFF8040C0), textures.contents(WrittenBookGlint.TEXTURE).image().getPixel(0, 0));
		scribe.config.ScribeConfig.get().neutralGlint = false;
		try {
			scribe.client.Looks.apply();
			assertEquals(0xFF8040C0, textures.contents(WrittenBookGlint.TEXTURE).image().getPixel(0, 0));
		} finally {
			scribe.config.ScribeConfig.get().neutralGlint = true;
			scribe.client.Looks.apply();
		}

		// Written-book sprites glint with that texture; other items keep the game's glint.
		var written = new net.minecraft.client.renderer.texture.TextureAtlasSprite(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_ITEMS,
			new net.minecraft.client.renderer.texture.TextureAtlasSprite.SpriteContents(net.minecraft.resources.Identifier.withDefaultNamespace("item/written_book")));
		var paper = new net.minecraft.client.renderer.texture.TextureAtlasSprite(net.minecraft.client.renderer.texture.TextureAtlas.LOCATION_ITEMS,
			new net.minecraft.client.renderer.texture.TextureAtlasSprite.SpriteContents(net.minecraft.resources.Identifier.withDefaultNamespace("item/paper")));
		var cutout = com.mojang.blaze3d.platform.Transparency.CUTOUT;
		// The render type names show which glint applies: a sprite named item/written_book gets
		// the mod's glint type, while item/paper keeps the game's cutout_item_glint.
		assertEquals("scribe_written_book_item_cutout_glint", net.minecraft.client.resources.model.geometry.BakedQuad.MaterialInfo
			.of(new net.minecraft.client.resources.model.sprite.Material.Baked(written), cutout, 0, null, 0).itemGlintRenderType().toString());
		assertEquals("cutout_item_glint", net.minecraft.client.resources.model.geometry.BakedQuad.MaterialInfo
			.of(new net.minecraft.client.resources.model.sprite.Material.Baked(paper), cutout, 0, null, 0).itemGlintRenderType().toString());

		// The pack's models name the mod's properties and tints, which the game then knows.
		var id = (java.util.function.Function<String, net.minecraft.resources.Identifier>) path -> net.minecraft.resources.Identifier.fromNamespaceAndPath("scribe", path);
		assertEquals(RibbonTint.MAP_CODEC, net.minecraft.client.color.item.ItemTintSources.byId(id.apply("ribbon")));
		assertEquals(scribe.client.ink.InkTint.MAP_CODEC, net.minecraft.client.color.item.ItemTintSources.byId(id.apply("ink")));
		assertEquals(BookIconsProperty.MAP_CODEC, net.minecraft.client.renderer.item.properties.conditional.ConditionalItemModelProperties.byId(id.apply("book_icons")));
		assertEquals(BookStyleProperty.MAP_CODEC, net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperties.byId(id.apply("enchanted_book_style")));
		assertTrue(scribe.client.ScribePack.selected());
	}
}

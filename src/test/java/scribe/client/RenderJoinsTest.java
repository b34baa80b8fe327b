/*
 * Runs the game's own renderers and screens inside the test host and checks where the mod's looks
 * join them: the enchanting table's book leather, ink item models, placed ink frames, the outline
 * of an aimed placed book, tinted book screens and the closed-book page inset. Each test builds
 * the game objects through host commands, extracts render state, then either submits it to a
 * collector or checks the extracted data directly. Tests that switch a ScribeConfig flag off put
 * it back in a finally block, because the config comes from the shared ScribeConfig.get() and the
 * change would otherwise carry into later tests.
 */
package scribe.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.EnchantingTableBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;

import scribe.TestHost;
import scribe.client.colors.BookLooks;
import scribe.config.ScribeConfig;

class RenderJoinsTest {
	/** Remembers the colour of each model drawn with a colour, as the game's renderer would take them. */
	private static final class Colours implements SubmitNodeCollector {
		final List<Integer> drawn = new ArrayList<>();

		@Override
		public <S> void submitModel(Model<? super S> model, S state, PoseStack pose, RenderType type, int light, int overlay, int color,
				@Nullable TextureAtlasSprite sprite, int outlineColor) {
			drawn.add(color);
		}
	}

	@Test
	void theTableBookTakesItsLeatherInTheWorld() {
		var host = TestHost.host();
		BlockPos at = new BlockPos(99, 0, 0);
		host.input("place minecraft:enchanting_table 99 0 0");
		var table = (EnchantingTableBlockEntity) host.player().level().getBlockEntity(at);
		// Gives the table a custom name; the next assertions show that with this name the
		// extracted leather differs from 0xFFA06540, the value the state holds once tableLook is
		// off.
		table.setCustomName(Component.literal("jeb_"));
		var renderer = new EnchantTableRenderer(new BlockEntityRendererProvider.Context());
		var state = renderer.createRenderState();
		renderer.extractRenderState(table, state, 0.0F, Vec3.ZERO, null);
		int leather = state.getData(BookLooks.TABLE_LEATHER);
		assertNotEquals(0xFFA06540, leather);
		Colours colours = new Colours();
		renderer.submit(state, new PoseStack(), colours, null);
		// Exactly one coloured model is submitted, and it carries the leather colour that
		// extraction stored.
		assertEquals(List.of(leather), colours.drawn);

		// The flag is read during extraction, so the state is extracted again after switching it
		// off before anything is checked.
		ScribeConfig.get().tableLook = false;
		try {
			renderer.extractRenderState(table, state, 0.0F, Vec3.ZERO, null);
			assertEquals(0xFFA06540, (int) state.getData(BookLooks.TABLE_LEATHER));
			colours.drawn.clear();
			renderer.submit(state, new PoseStack(), colours, null);
			// With the look off, the leather falls back to 0xFFA06540 and nothing goes through
			// submitModel at all.
			assertEquals(List.of(), colours.drawn);
		} finally {
			ScribeConfig.get().tableLook = true;
		}
	}

	@Test
	void inkGetsItsOwnItemModelsAndBooksKeepTheirs() {
		TestHost.host();
		var resolver = new net.minecraft.client.renderer.item.ItemModelResolver();
		var out = new net.minecraft.client.renderer.entity.state.ItemStackRenderState();
		var context = net.minecraft.world.item.ItemDisplayContext.GUI;
		// The same out state is reused; the second update replaces model, so each assertion sees
		// only its own stack's model.
		resolver.updateForTopItem(out, scribe.ink.InkPots.make(net.minecraft.world.item.DyeColor.RED), context, null, null, 0);
		assertEquals("scribe:red_ink_bottle", String.valueOf(out.model));
		resolver.updateForTopItem(out, new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WRITTEN_BOOK), context, null, null, 0);
		assertEquals("minecraft:written_book", String.valueOf(out.model));
	}

	@Test
	void placedInkIsDrawnInItsOwnFrame() {
		var host = TestHost.host();
		// The pot is placed while crouching, on the top face of the block at 101 -1 0, so it ends
		// up in the block at 101 0 0 that the search box below covers.
		host.input("crouch");
		host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), scribe.ink.InkPots.make(net.minecraft.world.item.DyeColor.BLACK));
		host.input("use-on 101 -1 0 up");
		host.input("crouch off");
		// Only displays holding a copy of the pot are kept, so other displays in that block cannot
		// become the one getFirst returns.
		var displays = host.player().level().getEntitiesOfClass(net.minecraft.world.entity.Display.ItemDisplay.class,
			new net.minecraft.world.phys.AABB(new BlockPos(101, 0, 0)), display -> scribe.ink.PlacedInk.isPotCopy(display.getSlot(0).get()));
		var renderer = new net.minecraft.client.renderer.entity.DisplayRenderer.ItemDisplayRenderer(new net.minecraft.client.renderer.entity.EntityRendererProvider.Context());
		var state = renderer.createRenderState(displays.getFirst(), 1.0F);
		// Building the render state fills the mod's FRAME data with the pot frame from InkLayout
		// and marks the display as drawn fixed.
		assertEquals(scribe.ink.InkLayout.potFrame(), state.getData(scribe.client.ink.InkPotsClient.FRAME));
		org.junit.jupiter.api.Assertions.assertTrue(scribe.client.ink.InkPotsClient.drawnFixed(state));
	}

	@Test
	void theAimedPlacedBookIsOutlined() {
		var host = TestHost.host();
		host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BOOK));
		host.input("use-on 103 -1 0 up");
		var box = scribe.placed.PlacedBooks.spotAt(host.player().level(), new BlockPos(103, 0, 0));
		var minecraft = net.minecraft.client.Minecraft.getInstance();
		List<Integer> outlines = new ArrayList<>();
		SubmitNodeCollector collector = new SubmitNodeCollector() {
			@Override
			public void submitShapeOutline(PoseStack pose, net.minecraft.world.phys.shapes.VoxelShape shape, RenderType type, int color, float width, boolean highContrast) {
				outlines.add(color);
			}
		};
		// Aiming is faked by setting hitResult to the spot entity at its own position;
		// extractLevel runs before submitLevel each time, and clearing hitResult then
		// re-extracting is what removes the outline.
		minecraft.hitResult = new net.minecraft.world.phys.EntityHitResult(box, box.position());
		minecraft.levelRenderer.extractLevel(minecraft);
		minecraft.levelRenderer.submitLevel(new PoseStack(), collector);
		// One outline in OUTLINE_COLOR while the book is aimed at, none once nothing is aimed at.
		assertEquals(List.of(scribe.client.placed.PlacedBooksClient.OUTLINE_COLOR), outlines);

		outlines.clear();
		minecraft.hitResult = null;
		minecraft.levelRenderer.extractLevel(minecraft);
		minecraft.levelRenderer.submitLevel(new PoseStack(), collector);
		assertEquals(List.of(), outlines);
	}

	@Test
	void theGameBookScreensShowTheLeatherInItsDye() {
		var host = TestHost.host();
		var book = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WRITABLE_BOOK);
		// DYED_COLOR holds 0x336699 with no alpha byte; the tinted blit later reports 0xFF336699,
		// so the screen draws the dye fully opaque.
		book.set(net.minecraft.core.component.DataComponents.DYED_COLOR, new net.minecraft.world.item.component.DyedItemColor(0x336699));
		book.set(net.minecraft.core.component.DataComponents.WRITABLE_BOOK_CONTENT, net.minecraft.world.item.component.WritableBookContent.EMPTY);
		host.player().getInventory().setItem(host.player().getInventory().getSelectedSlot(), book);
		var player = net.minecraft.client.Minecraft.getInstance().player;
		var screen = new net.minecraft.client.gui.screens.inventory.BookEditScreen(player, book, net.minecraft.world.InteractionHand.MAIN_HAND,
			net.minecraft.world.item.component.WritableBookContent.EMPTY);
		screen.init(427, 240);
		var graphics = new net.minecraft.client.gui.GuiGraphicsExtractor(427, 240);
		screen.extractRenderState(graphics, 0, 0, 1.0F);
		// The game's book background is blitted first and the mod's GUI_BOOK layer second, tinted
		// with the dye; with tintDyedBooks off only the first blit remains.
		assertEquals(List.of(net.minecraft.client.gui.screens.inventory.BookViewScreen.BOOK_LOCATION, scribe.client.colors.ColorsClient.GUI_BOOK),
			graphics.blits().stream().map(net.minecraft.client.gui.GuiGraphicsExtractor.Blit::texture).toList());
		assertEquals(0xFF336699, graphics.blits().get(1).color());

		ScribeConfig.get().tintDyedBooks = false;
		try {
			var plain = new net.minecraft.client.gui.GuiGraphicsExtractor(427, 240);
			screen.extractRenderState(plain, 0, 0, 1.0F);
			assertEquals(1, plain.blits().size());
		} finally {
			ScribeConfig.get().tintDyedBooks = true;
		}
	}

	@Test
	void aClosedBooksPagesSitInFromTheCover() {
		TestHost.host();
		var root = new net.minecraft.client.renderer.entity.EntityRendererProvider.Context().bakeLayer(net.minecraft.client.model.geom.ModelLayers.BOOK);
		var book = new net.minecraft.client.model.object.book.BookModel(root);
		// Calling setupAnim twice and still finding exactly CLOSED_PAGES_INSET shows the inset is
		// set on each call, not added on top of the last one.
		book.setupAnim(scribe.client.colors.ColorsClient.CLOSED_BOOK);
		book.setupAnim(scribe.client.colors.ColorsClient.CLOSED_BOOK);
		assertEquals(scribe.client.colors.ColorsClient.CLOSED_PAGES_INSET, root.getChild("left_pages").x);
		// An ordinary animation state after the closed one puts flip_page2 back at x 0.
		book.setupAnim(net.minecraft.client.model.object.book.BookModel.State.forAnimation(0.0F, 0.0F, 0.0F, 0.0F));
		assertEquals(0.0F, root.getChild("flip_page2").x);
	}
}

package scribe.client.colors;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.PictureInPictureRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.Scribe;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverDesign;
import scribe.client.Looks;
import scribe.client.mixin.ConditionalItemModelPropertiesAccessor;
import scribe.client.mixin.ItemTintSourcesAccessor;
import scribe.client.mixin.RangeSelectItemModelPropertiesAccessor;
import scribe.colors.BookColors;

/// The client side of book colors: item model properties, shelf tints, and the layered book model drawn on lecterns and in hand.
public final class ColorsClient {
	public static final SpriteId BOOK_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book"));

	/// The enchanting-table book texture, addressed by file.
	public static final Identifier BOOK_TEXTURE = Scribe.id("textures/entity/enchanting_table_book.png");

	/// The cover corners, tinted with the leather.
	public static final SpriteId CORNERS_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_corners"));

	/// The page edges drawn untinted alongside the corners.
	public static final SpriteId CORNER_PAGES_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_corner_pages"));

	/// The corner color of an undyed book.
	public static final int UNDYED_CORNERS = 0xFFB77831;

	/// The cover an undyed enchanted book wears when its style is not classic.
	public static final int RIBBON_COVER = 0xFF5B5B5B;

	/// The ribbon of the classic enchanted-book style.
	public static final int CLASSIC_RIBBON = 0xFFC51339;

	/// The strap of a shut book.
	public static final SpriteId STRAP_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_strap"));

	/// The strap of an open held book.
	public static final SpriteId OPEN_STRAP_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_strap_open"));

	/// The lowest clasp level that is drawn.
	public static final int FIRST_CLASP = 2;

	/// The highest clasp level.
	public static final int LAST_CLASP = 5;

	/// The clasp level of an enchanted book without a mark.
	public static final int CURSE_CLASP = 4;

	/// The clasp level each [CoverDesign#METALWORKS] entry wears, keyed by its index there.
	static final int[] METALWORK_CLASP = { 2, 3, 4, 5 };

	/// Submit order of the title layer.
	public static final int TITLE_ORDER = 4;

	/// Submit order of the metal spine layer.
	public static final int SPINE_ORDER = 5;

	/// Submit order of the enchantment glint.
	public static final int GLINT_ORDER = 6;

	/// The pose of a fully closed book.
	public static final BookModel.State CLOSED_BOOK = BookModel.State.forAnimation(0.0F, 0.0F, 0.0F, 0.0F);

	/// How far the closed pages sit in from the cover, in the book model's own units.
	public static final float CLOSED_PAGES_INSET = 0.25F;

	/// The tinted book texture used in screens.
	public static final Identifier GUI_BOOK = Scribe.id("textures/gui/tinted/book.png");
	/// The untinted overlay drawn over the tinted book in screens.
	public static final Identifier GUI_BOOK_OVERLAY = Scribe.id("textures/gui/tinted/book_overlay.png");

	/// The stamped title on a shut cover.
	public static final SpriteId TITLE_SPRITE = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_title"));

	/// The leather used when a book has no dye of its own.
	public static final int LECTERN_LEATHER = 0xFFC58439;

	/// The leather of the book item icon.
	public static final int ICON_LEATHER = 0xFF75321E;

	/// The title line color of the book item icon.
	public static final int ICON_TITLE_LINES = 0xFF391003;

	/// The share of the leather's brightness an engraved title keeps.
	public static final float ENGRAVED_VALUE = 0.62F;

	/// The share of the leather's saturation an engraved title keeps, taken from the icon's title lines against its leather.
	public static final float ENGRAVED_SATURATION = saturation(ICON_TITLE_LINES) / saturation(ICON_LEATHER);

	private ColorsClient() { }

	/// Registers the item model properties, tint sources, picture renderer and shelf tints.
	public static void init() {
		// These ids are the names item model files use for the properties and the tint source, so
		// renaming one breaks every model that refers to it.
		RangeSelectItemModelPropertiesAccessor.scribe$idMapper().put(Scribe.id("enchanted_book_style"), BookStyleProperty.MAP_CODEC);
		ItemTintSourcesAccessor.scribe$idMapper().put(Scribe.id("ribbon"), RibbonTint.MAP_CODEC);
		ConditionalItemModelPropertiesAccessor.scribe$idMapper().put(Scribe.id("book_icons"), BookIconsProperty.MAP_CODEC);
		Looks.init();
		// The factory builds a new renderer each time it is called.
		PictureInPictureRendererRegistry.register(context -> new DyedBookPictureRenderer());
		BlockColorRegistry.register(ShelfTint.SLOTS, Blocks.CHISELED_BOOKSHELF);
		// The chiseled bookshelves of lolmcbv get the same tint when it is loaded.
		List<Block> mcbvShelves = new ArrayList<>();
		// The shelves are looked up by name so the mod stays optional; getOptional skips any wood
		// that a given lolmcbv lacks.
		if (FabricLoader.getInstance().isModLoaded("lolmcbv")) {
			for (String wood : MCBV_SHELVES) {
				BuiltInRegistries.BLOCK.getOptional(Identifier.fromNamespaceAndPath("lolmcbv", wood + "_chiseled_bookshelf")).ifPresent(block -> {
					BlockColorRegistry.register(ShelfTint.SLOTS, block);
					// Collected so the glint renderer covers exactly the shelves that got the
					// tint.
					mcbvShelves.add(block);
				});
			}
		}
		// Runs even without lolmcbv, with an empty list.
		ShelfGlintRenderer.register(mcbvShelves);
	}

	/// Draws the dyed leather over the book; undyed and cleared covers draw nothing.
	public static void submitLeather(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, int leather, SpriteGetter spriteGetter) {
		// These two values must match the checks in submitCorners and lecternLeather, which treat
		// them the same way.
		if (leather == BookColors.DEFAULT || leather == 0)
			return;
		// Order 1 puts the leather with the corners. The strap is at 2, the clasp at 3, then the
		// title, spine and glint orders.
		submitNodeCollector.order(1)
			.submitModel(bookModel, state, poseStack, BOOK_SPRITE.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, leather, spriteGetter.get(BOOK_SPRITE), 0);
	}

	/// The binding material of the cover's corners, or null when the design has none.
	public static @Nullable String lecternMetal(ItemStack book) {
		// A design whose corner is "none" shows no metal even when the binding has one, so
		// submitCorners falls back to leather-tinted corners.
		if ("none".equals(CoverDesign.of(book).corner()))
			return null;
		return Bookbinding.materialName(Binding.of(book));
	}

	/// Draws the metal trim where there is one, otherwise the leather-tinted corners and their pages.
	public static void submitCorners(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, int leather, @Nullable String lecternMetal, SpriteGetter spriteGetter) {
		if (lecternMetal != null) {
			// The name is built from the material, so every material Bookbinding can name needs a
			// matching trim texture.
			SpriteId metal = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_trim_" + lecternMetal));
			submitNodeCollector.order(1)
				.submitModel(bookModel, state, poseStack, metal.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, -1, spriteGetter.get(metal), 0);
			// The metal trim replaces both the tinted corners and their page edges.
			return;
		}
		// -1 also counts as undyed here, so a plain white tint gets UNDYED_CORNERS instead of
		// white corners.
		int cornerColor = leather == BookColors.DEFAULT || leather == 0 || leather == -1 ? UNDYED_CORNERS : leather;
		submitNodeCollector.order(1)
			.submitModel(bookModel, state, poseStack, CORNERS_SPRITE.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, cornerColor, spriteGetter.get(CORNERS_SPRITE), 0);
		// The page edges stay untinted.
		submitNodeCollector.order(1)
			.submitModel(bookModel, state, poseStack, CORNER_PAGES_SPRITE.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, -1, spriteGetter.get(CORNER_PAGES_SPRITE), 0);
	}

	/// The strap color: the ribbon for enchanted books, the binding's strap otherwise, or 0 for none.
	public static int lecternStrap(ItemStack book) {
		// An enchanted ribbon always has full alpha and is never 0, so a shut enchanted book
		// always draws a strap.
		if (EnchantedBooks.is(book))
			return enchantedRibbon(book);
		Binding binding = Binding.of(book);
		// opaque forces full alpha, so a real strap is never 0 and 0 can mean no strap.
		return binding.hasStrap() ? ARGB.opaque(binding.strapColor()) : 0;
	}

	/// The ribbon of an enchanted book: the classic ribbon for the classic style, the style's ribbon color otherwise.
	public static int enchantedRibbon(ItemStack book) {
		EnchantColors enchants = EnchantColors.get();
		// A negative style value means classic, and the classic ribbon does not depend on the
		// book.
		if (enchants.styleValue(book) < 0.0F)
			return CLASSIC_RIBBON;
		return ARGB.opaque(enchants.ribbonColor(book));
	}

	/// A clasp by level and material.
	public record LecternClasp(int level, String material) {
		public SpriteId sprite() {
			return ColorsClient.claspSprite(material, level);
		}
	}

	/// The clasp the shut cover wears: from the mark for enchanted books, from the binding's metal otherwise.
	public static @Nullable LecternClasp lecternClasp(ItemStack book) {
		if (EnchantedBooks.is(book)) {
			EnchantColors style = EnchantColors.get();
			// Every style but RIBBON counts as classic, so only the ribbon style gives an unmarked
			// book a redstone clasp.
			return enchantedClasp(style.style() != EnchantColors.Style.RIBBON, style.markLevel(book));
		}
		String material = Clasp.metal(Binding.of(book));
		if (material == null)
			return null;
		// A book with no written content counts as generation 0 when the metalwork is chosen.
		WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		return new LecternClasp(metalworkClasp(CoverDesign.of(book).metalworkShown(written == null ? 0 : written.generation())), material);
	}

	/// The clasp level a metalwork design wears; unknown designs wear the first.
	public static int metalworkClasp(String metalwork) {
		// indexOf gives -1 for an unknown design, and max clamps that to 0. METALWORK_CLASP needs
		// at least as many entries as METALWORKS, or the later designs throw.
		int rank = CoverDesign.METALWORKS.indexOf(metalwork);
		return METALWORK_CLASP[Math.max(0, rank)];
	}

	/// An enchanted book's clasp: an unmarked book gets the curse clasp, redstone unless classic; marks below the first clasp get none.
	public static @Nullable LecternClasp enchantedClasp(boolean classic, int markLevel) {
		// Mark 0 gives 4, mark 1 gives 1 and so no clasp, mark 3 gives 3, and mark 9 is capped at
		// 5. Negative marks also get no clasp.
		int level = markLevel == 0 ? CURSE_CLASP : Math.min(markLevel, LAST_CLASP);
		if (level < FIRST_CLASP)
			return null;
		// Only an unmarked book outside the classic style wears redstone; every other clasp is
		// gold.
		return new LecternClasp(level, markLevel == 0 && !classic ? "redstone" : "gold");
	}

	/// The cover color: undyed enchanted books of a non-classic style wear the ribbon cover, then the style colors it.
	public static int lecternCover(ItemStack book, int color) {
		EnchantColors enchants = EnchantColors.get();
		// Dyed books, and every book in the classic style (a negative value), keep the color as
		// their base.
		int dye = EnchantedBooks.is(book) && !book.has(DataComponents.DYED_COLOR) && enchants.styleValue(book) >= 0.0F
			? RIBBON_COVER : color;
		// bookColor has the last word on whichever base was chosen.
		return enchants.bookColor(book, dye);
	}

	public static SpriteId claspSprite(String metal, int level) {
		// Each metal at each level from FIRST_CLASP to LAST_CLASP needs a texture named this way.
		return new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_clasp_level_" + level + "_" + metal));
	}

	/// Draws the strap and clasp on a shut book that has a strap.
	public static void submitStrap(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, boolean shut, int color, @Nullable LecternClasp clasp, SpriteGetter spriteGetter) {
		// Here an open book shows no strap. Held books draw their open strap through
		// submitHeldLayers instead.
		if (!shut || color == 0)
			return;
		submitStrap(submitNodeCollector, bookModel, state, poseStack, lightCoords, STRAP_SPRITE, color, clasp, spriteGetter);
	}

	/// Draws the strap, then the clasp over it.
	private static void submitStrap(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, SpriteId sprite, int color, @Nullable LecternClasp clasp, SpriteGetter spriteGetter) {
		// The strap is drawn at order 2, above the leather and corners. The clasp goes at 3 so it
		// covers the strap.
		submitNodeCollector.order(2)
			.submitModel(bookModel, state, poseStack, sprite.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, color, spriteGetter.get(sprite), 0);
		if (clasp != null) {
			SpriteId metal = clasp.sprite();
			submitNodeCollector.order(3)
				.submitModel(bookModel, state, poseStack, metal.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, -1, spriteGetter.get(metal), 0);
		}
	}

	/// The title color on the cover, or 0 for none.
	///
	/// Books with the highest clasp show no title. Written books need a non-blank title and use the design's title formatting when it has one; otherwise the title is engraved into the leather.
	public static int lecternTitle(ItemStack book) {
		// Worked out before the enchanted check because both branches hide the title behind the
		// highest clasp.
		LecternClasp clasp = lecternClasp(book);
		if (EnchantedBooks.is(book))
			return clasp != null && clasp.level() == LAST_CLASP ? 0 : engravedTitle(lecternLeather(book));
		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// A title that is empty or only whitespace shows nothing.
		if (content == null || content.title().raw().isBlank() || clasp != null && clasp.level() == LAST_CLASP)
			return 0;
		ChatFormatting formatting = CoverDesign.of(book).titleFormatting();
		// A design's formatting color wins over engraving. opaque gives full alpha to the plain
		// RGB value of that color.
		return formatting != null ? ARGB.opaque(TextColor.fromLegacyFormat(formatting).getValue()) : engravedTitle(lecternLeather(book));
	}

	/// The opaque leather color of a book, falling back to [#LECTERN_LEATHER] when undyed or cleared.
	public static int lecternLeather(ItemStack book) {
		// Enchanted books go through lecternCover, so the style's cover color also sets the
		// engraved title's shade.
		int leather = EnchantedBooks.is(book) ? lecternCover(book, BookColors.of(book)) : BookColors.of(book);
		if (leather == BookColors.DEFAULT || leather == 0)
			return LECTERN_LEATHER;
		return ARGB.opaque(leather);
	}

	/// A darker, slightly less saturated shade of the leather's own hue.
	public static int engravedTitle(int leather) {
		// Example with LECTERN_LEATHER (197, 132, 57): value 197, min 57, brightness 122.14.
		int value = maxChannel(leather);
		int minChannel = Math.min(ARGB.red(leather), Math.min(ARGB.green(leather), ARGB.blue(leather)));
		float brightness = value * ENGRAVED_VALUE;
		// ENGRAVED_SATURATION is above 1, so the product is capped at 1. In the example, 0.711 ×
		// 1.274 gives a fold of 0.905.
		float fold = Math.min(1.0F, saturation(leather) * ENGRAVED_SATURATION);
		int[] engraved = new int[3];
		int[] faceChannels = { ARGB.red(leather), ARGB.green(leather), ARGB.blue(leather) };
		for (int index = 0; index < 3; index++) {
			// baseness is 0 for the highest channel and 1 for the lowest. A gray leather (value ==
			// minChannel) avoids dividing by zero and gives an even gray of brightness.
			float baseness = value == minChannel ? 0.0F : (float) (value - faceChannels[index]) / (value - minChannel);
			// In the example this gives (122, 71, 12): the red keeps the full brightness, and blue
			// is pressed down by the fold.
			engraved[index] = Math.round(brightness * (1.0F - fold * baseness));
		}
		return ARGB.color(0xFF, engraved[0], engraved[1], engraved[2]);
	}

	private static int maxChannel(int argb) {
		return Math.max(ARGB.red(argb), Math.max(ARGB.green(argb), ARGB.blue(argb)));
	}

	/**
	 * Saturation in [0, 1], and 0 for black so there is no division by zero. It also runs during
	 * class initialization for ENGRAVED_SATURATION, so it must read only compile-time constants.
	 */
	private static float saturation(int argb) {
		int value = maxChannel(argb);
		int minChannel = Math.min(ARGB.red(argb), Math.min(ARGB.green(argb), ARGB.blue(argb)));
		return value == 0 ? 0.0F : (float) (value - minChannel) / value;
	}

	/// The metal of the cover's spine, or null for enchanted books and designs without one.
	public static @Nullable String lecternSpine(ItemStack book) {
		// Enchanted books never show a spine.
		return EnchantedBooks.is(book) ? null : CoverDesign.of(book).spineMetal(Binding.of(book));
	}

	public static SpriteId spineSprite(String metal) {
		// Every spine metal a design can return needs a texture named this way.
		return new SpriteId(TextureAtlas.LOCATION_BLOCKS, Scribe.id("entity/enchanting_table_book_spine_" + metal));
	}

	/// Draws the title and the metal spine on a shut cover.
	public static void submitTitleAndSpine(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, boolean raised, int titleColor, @Nullable String lecternSpine, SpriteGetter spriteGetter) {
		// Lecterns pass whether the front is in view; held books always pass true.
		if (!raised)
			return;
		// 0 means no title. Real title colors always have full alpha, so they are never 0.
		if (titleColor != 0)
			submitNodeCollector.order(TITLE_ORDER)
				.submitModel(bookModel, state, poseStack, TITLE_SPRITE.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, titleColor, spriteGetter.get(TITLE_SPRITE), 0);
		if (lecternSpine != null) {
			SpriteId sprite = spineSprite(lecternSpine);
			submitNodeCollector.order(SPINE_ORDER)
				.submitModel(bookModel, state, poseStack, sprite.renderType(RenderTypes::entityCutout), lightCoords, OverlayTexture.NO_OVERLAY, -1, spriteGetter.get(sprite), 0);
		}
	}

	/// Everything a drawn book shows, read once from its item.
	public record LecternLook(int color, boolean foil, @Nullable String trim, int strap, @Nullable LecternClasp clasp, int title, @Nullable String spine) {
		public static LecternLook of(ItemStack preview, int color) {
			// The color passed in is the book's own, which lecternCover may replace. Foil counts
			// only for enchanted books, so other foiled items draw no glint.
			return new LecternLook(lecternCover(preview, color), EnchantedBooks.is(preview) && preview.hasFoil(), lecternMetal(preview),
				lecternStrap(preview), lecternClasp(preview), lecternTitle(preview), lecternSpine(preview));
		}
	}

	/// Draws a lectern book's layers: leather, corners, strap, title and spine, then the glint.
	public static void submitLecternLayers(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, LecternLook look, boolean shut, boolean front, SpriteGetter spriteGetter) {
		// Layering comes from each layer's order value, not from the sequence of these calls.
		submitLeather(submitNodeCollector, bookModel, state, poseStack, lightCoords, look.color(), spriteGetter);
		submitCorners(submitNodeCollector, bookModel, state, poseStack, lightCoords, look.color(), look.trim(), spriteGetter);
		submitStrap(submitNodeCollector, bookModel, state, poseStack, lightCoords, shut, look.strap(), look.clasp(), spriteGetter);
		submitTitleAndSpine(submitNodeCollector, bookModel, state, poseStack, lightCoords, front, look.title(), look.spine(), spriteGetter);
		if (look.foil())
			submitGlint(submitNodeCollector, bookModel, state, poseStack, lightCoords, spriteGetter);
	}

	/// Draws a held book's layers; the strap shows open or shut with the book.
	public static void submitHeldLayers(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, LecternLook look, boolean shut, SpriteGetter spriteGetter) {
		submitLeather(submitNodeCollector, bookModel, state, poseStack, lightCoords, look.color(), spriteGetter);
		submitCorners(submitNodeCollector, bookModel, state, poseStack, lightCoords, look.color(), look.trim(), spriteGetter);
		// Unlike on a lectern, a held book shows its strap open or shut; only a strap color of 0
		// hides it.
		if (look.strap() != 0)
			submitStrap(submitNodeCollector, bookModel, state, poseStack, lightCoords, shut ? STRAP_SPRITE : OPEN_STRAP_SPRITE,
				look.strap(), look.clasp(), spriteGetter);
		// Held books always show the title and spine.
		submitTitleAndSpine(submitNodeCollector, bookModel, state, poseStack, lightCoords, true, look.title(), look.spine(), spriteGetter);
		if (look.foil())
			submitGlint(submitNodeCollector, bookModel, state, poseStack, lightCoords, spriteGetter);
	}

	/// Moves and turns the pose so a closed book lies in place.
	public static void layClosedBook(PoseStack poseStack) {
		// The offsets are in sixteenths of a block. Translating before rotating keeps the offset
		// in the unrotated frame; swapping the two would turn the offset as well.
		poseStack.translate(1.0F / 16.0F, 0.0F, 3.0F / 16.0F);
		poseStack.rotateDegrees(Axis.YP, 90.0F);
	}

	/// Moves the pages of a closed book in by [#CLOSED_PAGES_INSET].
	public static void insetClosedPages(ModelPart... pages) {
		for (ModelPart page : pages)
			page.x += CLOSED_PAGES_INSET;
	}

	/// Draws the enchantment glint over the whole book.
	public static void submitGlint(SubmitNodeCollector submitNodeCollector, BookModel bookModel, BookModel.State state, PoseStack poseStack, int lightCoords, SpriteGetter spriteGetter) {
		// Drawn at GLINT_ORDER, the highest order used here, so the glint lies over every other
		// layer.
		submitNodeCollector.order(GLINT_ORDER)
			.submitModel(bookModel, state, poseStack, RenderTypes.patternedShieldGlint(), lightCoords, OverlayTexture.NO_OVERLAY, -1, spriteGetter.get(EnchantTableRenderer.BOOK_TEXTURE), 0);
	}

	/// A shelf book's cover color; no dye counts as undyed.
	public static int shelfBookColor(int color, ItemStack item) {
		// 0 means no dye and is replaced with UNDYED_SHELF_BOOK before the style is applied.
		return EnchantColors.get().bookColor(item, color == 0 ? UNDYED_SHELF_BOOK : color);
	}

	/// The woods of the lolmcbv chiseled bookshelves.
	private static final String[] MCBV_SHELVES = { "spruce", "birch", "jungle", "acacia", "dark_oak", "pale_oak", "mangrove", "cherry", "bamboo", "crimson", "warped" };

	public static final int UNDYED_SHELF_BOOK = 0xFFA06540;

	/**
	 * Fully transparent but not 0, so shelfBookColor does not read it as undyed.
	 */
	public static final int HIDDEN_SHELF_BOOK = 0x00FFFFFF;
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.rendertype.RenderType;

/** The render types of the game's sprite sheets. */
public final class Sheets {
	/**
	 * Each render type here is made from its name alone, with nothing set up behind it, unlike the
	 * game's render types.
	 */
	private static final RenderType CUTOUT_ITEM_GLINT = new RenderType("cutout_item_glint") { };
	private static final RenderType CUTOUT_ITEM_GLINT_SPECIAL = new RenderType("cutout_item_glint_special") { };
	private static final RenderType TRANSLUCENT_ITEM_GLINT = new RenderType("translucent_item_glint") { };
	private static final RenderType TRANSLUCENT_ITEM_GLINT_SPECIAL = new RenderType("translucent_item_glint_special") { };
	private static final RenderType CUTOUT_BLOCK_ITEM_GLINT = new RenderType("cutout_block_item_glint") { };
	private static final RenderType CUTOUT_BLOCK_ITEM_GLINT_SPECIAL = new RenderType("cutout_block_item_glint_special") { };
	private static final RenderType TRANSLUCENT_BLOCK_ITEM_GLINT = new RenderType("translucent_block_item_glint") { };
	private static final RenderType TRANSLUCENT_BLOCK_ITEM_GLINT_SPECIAL = new RenderType("translucent_block_item_glint_special") { };

	private Sheets() {
	}

	public static RenderType cutoutItemGlintSheet() {
		return CUTOUT_ITEM_GLINT;
	}

	public static RenderType cutoutItemGlintSpecialSheet() {
		return CUTOUT_ITEM_GLINT_SPECIAL;
	}

	public static RenderType translucentItemGlintSheet() {
		return TRANSLUCENT_ITEM_GLINT;
	}

	public static RenderType translucentItemGlintSpecialSheet() {
		return TRANSLUCENT_ITEM_GLINT_SPECIAL;
	}

	public static RenderType cutoutBlockItemGlintSheet() {
		return CUTOUT_BLOCK_ITEM_GLINT;
	}

	public static RenderType cutoutBlockItemGlintSpecialSheet() {
		return CUTOUT_BLOCK_ITEM_GLINT_SPECIAL;
	}

	public static RenderType translucentBlockItemGlintSheet() {
		return TRANSLUCENT_BLOCK_ITEM_GLINT;
	}

	public static RenderType translucentBlockItemGlintSpecialSheet() {
		return TRANSLUCENT_BLOCK_ITEM_GLINT_SPECIAL;
	}
}

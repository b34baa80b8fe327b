// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.resources.model.geometry;

import com.mojang.blaze3d.platform.Transparency;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

import org.jspecify.annotations.Nullable;

/** A baked face of a model; the stand-in keeps only how its material is drawn. */
public class BakedQuad {
	/** How a quad's sprite is drawn in an item: its render type and its two glint types, by atlas and transparency. */
	public record MaterialInfo(TextureAtlasSprite sprite, Transparency layer, RenderType itemRenderType, RenderType itemGlintRenderType,
			RenderType itemGlintSpecialRenderType, int tintIndex, @Nullable Direction shadeDirectionOverride, int lightEmission) {
		public static MaterialInfo of(Material.Baked material, Transparency transparency, int tintIndex, @Nullable Direction shadeDirectionOverride,
				int lightEmission) {
			boolean blocks = material.sprite().atlas().equals(TextureAtlas.LOCATION_BLOCKS);
			boolean translucent = transparency == Transparency.TRANSLUCENT;
			RenderType glint = translucent
				? blocks ? Sheets.translucentBlockItemGlintSheet() : Sheets.translucentItemGlintSheet()
				: blocks ? Sheets.cutoutBlockItemGlintSheet() : Sheets.cutoutItemGlintSheet();
			RenderType special = translucent
				? blocks ? Sheets.translucentBlockItemGlintSpecialSheet() : Sheets.translucentItemGlintSpecialSheet()
				: blocks ? Sheets.cutoutBlockItemGlintSpecialSheet() : Sheets.cutoutItemGlintSpecialSheet();
			return new MaterialInfo(material.sprite(), transparency, glint, glint, special, tintIndex, shadeDirectionOverride, lightEmission);
		}
	}
}

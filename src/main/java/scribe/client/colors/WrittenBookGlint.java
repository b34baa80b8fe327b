package scribe.client.colors;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.oit.OitPipelineSet;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.texture.ReloadableTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.ARGB;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.ScribePack;
import scribe.client.mixin.RenderTypeInvoker;
import scribe.config.ScribeConfig;

/**
 * Gives written books their own enchantment glint texture, which can be turned grey.
 */
public final class WrittenBookGlint {
    /** The glint texture written books draw with. */
    public static final Identifier TEXTURE = Scribe.id("textures/misc/written_book_glint.png");

    private WrittenBookGlint() {}

    /** A glint render type on the given pipeline and atlas that samples {@link #TEXTURE} as its glint. */
    private static RenderType glint(String name, RenderPipeline pipeline, @Nullable OitPipelineSet oit, Identifier atlas) {
        RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(pipeline);
        // Only the translucent types pass an OIT set. The cutout ones pass null.
        if (oit != null)
            setup.setOitPipelines(oit);
        // Sampler0 is the atlas the quad's sprite lives on. GlintSampler is the written book
        // glint.
        setup.withTexture("Sampler0", atlas)
            .withTexture("GlintSampler", TEXTURE)
            .setTextureTransform(TextureTransform.GLINT_TEXTURING)
            .useLightmap()
            .useOverlay()
            .affectsCrumbling();
        if (oit != null)
            setup.sortOnUpload();
        setup.setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE);
        return RenderTypeInvoker.scribe$create("scribe_written_book_" + name, setup.createRenderSetup());
    }

    /** Whether the sprite is the vanilla written book or one of scribe's written book sprites. */
    public static boolean isWrittenBook(Identifier sprite) {
        String path = sprite.getPath();
        // In the minecraft namespace only the exact written book sprite matches. Under scribe any
        // written book path matches, trim sprites included.
        if (sprite.getNamespace().equals("minecraft"))
            return path.equals("item/written_book");
        return sprite.getNamespace().equals("scribe") &&
            (path.startsWith("item/written_book") || path.startsWith("trims/items/written_book"));
    }

    /** Swaps a written book quad's glint render types for scribe's; other quads are returned as they are. */
    public static BakedQuad.MaterialInfo material(BakedQuad.MaterialInfo info) {
        if (!isWrittenBook(info.sprite().contents().name()))
            return info;
        // Types missing from the map map to themselves, so non-glint or unknown types pass through
        // unchanged.
        RenderType glint = Types.GLINTS.getOrDefault(info.itemGlintRenderType(), info.itemGlintRenderType());
        RenderType special = Types.GLINTS.getOrDefault(info.itemGlintSpecialRenderType(), info.itemGlintSpecialRenderType());
        // When neither type changed, the original info is returned rather than a copy.
        if (glint == info.itemGlintRenderType() && special == info.itemGlintSpecialRenderType())
            return info;
        return new BakedQuad.MaterialInfo(info.sprite(), info.layer(), info.itemRenderType(), glint, special, info.tintIndex(), info.shadeDirectionOverride(), info.lightEmission());
    }

    /** Registers and loads the glint texture. */
    public static void load(Minecraft minecraft) {
        minecraft.getTextureManager().registerAndLoad(TEXTURE, new GlintTexture());
    }

    /** The color's perceived brightness as a grey, keeping its alpha. */
    public static int neutral(int argb) {
        int r = ARGB.red(argb), g = ARGB.green(argb), b = ARGB.blue(argb);
        // This is a weighted root of squared channels, and the weights sum to 1, so white stays
        // 255. For example, pure red 255 gives sqrt(0.299 × 65025) ≈ 139.4, which becomes 139. The
        // min guards against rounding past 255.
        int v = (int) Math.min(255, Math.round(Math.sqrt(0.299 * r * r + 0.587 * g * g + 0.114 * b * b)));
        return ARGB.color(ARGB.alpha(argb), v, v, v);
    }

    /** Vanilla's glint sheets, for the item and the block atlas, mapped to scribe's counterparts. */
    private static final class Types {
        /**
         * Keys are matched by identity, so only the exact instances from Sheets are swapped.
         */
        static final Map<RenderType, RenderType> GLINTS = new IdentityHashMap<>();

        static {
            // Each atlas gets its own set of types, keyed by that atlas's vanilla sheets.
            for (Identifier atlas : new Identifier[]{ TextureAtlas.LOCATION_ITEMS, TextureAtlas.LOCATION_BLOCKS }) {
                boolean blocks = atlas.equals(TextureAtlas.LOCATION_BLOCKS);
                GLINTS.put(blocks ? Sheets.cutoutBlockItemGlintSheet() : Sheets.cutoutItemGlintSheet(), glint("item_cutout_glint", RenderPipelines.ITEM_CUTOUT_GLINT, null, atlas));
                GLINTS.put(blocks ? Sheets.cutoutBlockItemGlintSpecialSheet() : Sheets.cutoutItemGlintSpecialSheet(), glint("item_cutout_glint_special", RenderPipelines.ITEM_CUTOUT_GLINT_SPECIAL, null, atlas));
                GLINTS.put(blocks ? Sheets.translucentBlockItemGlintSheet() : Sheets.translucentItemGlintSheet(), glint("item_translucent_glint", RenderPipelines.ITEM_TRANSLUCENT_GLINT, RenderPipelines.OIT_ITEM_GLINT, atlas));
                GLINTS.put(blocks ? Sheets.translucentBlockItemGlintSpecialSheet() : Sheets.translucentItemGlintSpecialSheet(), glint("item_translucent_glint_special", RenderPipelines.ITEM_TRANSLUCENT_GLINT_SPECIAL, RenderPipelines.OIT_ITEM_GLINT_SPECIAL, atlas));
            }
        }
    }

    /** The vanilla glint, turned grey when the neutral glint is on and the scribe pack is among the resources. */
    private static final class GlintTexture extends ReloadableTexture {
        GlintTexture() {
            // The vanilla glint image is the source. The grey or unchanged copy is registered
            // under TEXTURE.
            super(ItemFeatureRenderer.ENCHANTED_GLINT_ITEM);
        }

        public TextureContents loadContents(ResourceManager resources) throws IOException {
            TextureContents contents = TextureContents.load(resources, resourceId());
            // The config is read on every reload, so switching the neutral glint takes effect at
            // the next resource reload. Pixels are rewritten in place with their alpha kept.
            if (ScribeConfig.get().neutralGlintShown() && ScribePack.in(resources)) {
                NativeImage image = contents.image();
                for (int y = 0; y < image.getHeight(); y++)
                    for (int x = 0; x < image.getWidth(); x++)
                        image.setPixel(x, y, WrittenBookGlint.neutral(image.getPixel(x, y)));
            }
            return contents;
        }
    }
}

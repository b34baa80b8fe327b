package scribe.client.colors;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

/**
 * Draws the book model a second time, over itself, tinted with a dyed cover.
 */
public final class GuiBookTint {
    /** The tint value meaning there is no dye to draw. */
    public static final int NO_TINT = -1;

    /** The submit order of the tinted pass, after the book itself. */
    public static final int ORDER = 1;

    /** Packed full-brightness light. */
    public static final int FULL_BRIGHT = 15728880;

    private GuiBookTint() {
    }

    /** The cutout render type of the book texture, used for the tinted pass. */
    public static RenderType renderType() {
        return RenderTypes.entityCutout(ColorsClient.BOOK_TEXTURE);
    }

    /** The model state for a book at time zero. */
    public static BookModel.State bookState(float open, float flip) {
        return bookState(0.0F, open, flip);
    }

    /** Converts a flip progress into the two page angles of the model state. */
    public static BookModel.State bookState(float time, float open, float flip) {
        // The two pages are half a cycle apart. For flip 0, flip1 is 0.25*1.6-0.3 = 0.1 and flip2
        // is 0.75*1.6-0.3 = 0.9, both clamped to 0..1.
        float flip1 = Mth.clamp(Mth.frac(flip + 0.25F) * 1.6F - 0.3F, 0.0F, 1.0F);
        float flip2 = Mth.clamp(Mth.frac(flip + 0.75F) * 1.6F - 0.3F, 0.0F, 1.0F);

        return BookModel.State.forAnimation(time, flip1, flip2, open);
    }

    /** Draws the book again, tinted; does nothing for {@link #NO_TINT}. */
    public static void submit(SubmitNodeCollector nodeCollector, BookModel bookModel, float open, float flip, PoseStack pose, int tint) {
        // -1 is opaque white, which would leave the texture unchanged, so skipping the pass loses
        // nothing.
        if (tint == NO_TINT) {
            return;
        }

        // The higher order makes this pass draw after the untinted book, so the tint sits on top.
        nodeCollector.order(ORDER).submitModel(
                bookModel,
                bookState(open, flip),
                pose,
                renderType(),
                FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                tint,
                null,
                0);
    }
}

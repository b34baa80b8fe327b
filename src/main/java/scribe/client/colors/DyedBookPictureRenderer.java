package scribe.client.colors;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.render.pip.PictureInPictureRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws a {@link DyedBookPicture} into its picture-in-picture texture: the book model, then its
 * dyed leather through {@link GuiBookTint}.
 */
public final class DyedBookPictureRenderer extends PictureInPictureRenderer<DyedBookPicture> {
    /** How far the book leans back, in degrees. */
    private static final float TILT = 25.0F;

    /** Vertical offset of the book's origin, in unscaled GUI pixels. */
    private static final int BOOK_TOP = 17;

    @Override
    public Class<DyedBookPicture> getRenderStateClass() {
        return DyedBookPicture.class;
    }

    @Override
    protected void renderToTexture(DyedBookPicture picture, PoseStack poseStack, SubmitNodeCollector nodeCollector) {
        // Light the book the way entities are lit in the UI.
        Minecraft.getInstance().gameRenderer.lighting().setupFor(Lighting.Entry.ENTITY_IN_UI);

        draw(picture, poseStack, nodeCollector);
    }

    /**
     * Poses the book by how far it is open, submits the model with its own texture, and then
     * the leather tint over it.
     */
    public static void draw(DyedBookPicture picture, PoseStack pose, SubmitNodeCollector nodeCollector) {
        // Openness is the inverse of open(): 1 for a closed book and 0 for a fully open one. The
        // shift and the extra yaw below therefore shrink to nothing as the book opens. For
        // example, open 0.25 gives openness 0.75 and a yaw of -157.5 degrees.
        float openness = 1.0F - picture.open();

        // Pose rotations compose in call order, so the flip and tilt must come before the
        // open-dependent shift and turn.
        pose.rotateDegrees(Axis.YP, 180.0F);
        pose.rotateDegrees(Axis.XP, TILT);

        pose.translate(openness * 0.2F, openness * 0.1F, openness * 0.25F);
        pose.rotateDegrees(Axis.YP, -openness * 90.0F - 90.0F);
        pose.rotateDegrees(Axis.XP, 180.0F);

        nodeCollector.submitModel(
                picture.bookModel(),
                GuiBookTint.bookState(picture.open(), picture.flip()),
                pose,
                picture.texture(),
                GuiBookTint.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                0);
        // The tint pass reuses the same pose, open and flip values, so it lands exactly over the
        // model just submitted.
        GuiBookTint.submit(nodeCollector, picture.bookModel(), picture.open(), picture.flip(), pose, picture.leather());
    }

    @Override
    protected float getTranslateY(int height, int guiScale) {
        // The offset is scaled by the GUI scale, so a scale of 3 moves the origin down 51 pixels.
        return (float) BOOK_TOP * guiScale;
    }

    @Override
    protected String getTextureLabel() {
        return "dyed enchanting book";
    }
}

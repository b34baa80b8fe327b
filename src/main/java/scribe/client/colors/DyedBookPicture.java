/*
 * Carries everything a picture-in-picture renderer needs to draw a book model in a screen. It
 * holds the model, its texture, the open and flip pose, the leather dye, the target rectangle, the
 * scale and the optional clipping.
 */
package scribe.client.colors;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.state.gui.pip.PictureInPictureRenderState;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/// Render state of a book model drawn in a screen with dyed leather.
public record DyedBookPicture(BookModel bookModel, Identifier texture, float open, float flip, int leather, int x0, int y0, int x1, int y1, float scale, @Nullable ScreenRectangle scissorArea, @Nullable ScreenRectangle bounds) implements PictureInPictureRenderState {
	/**
	 * The parameter order differs from the record's: scale comes before open and flip, and leather
	 * comes last.
	 */
	public static DyedBookPicture of(BookModel bookModel, Identifier texture, float scale, float open, float flip, int x0, int y0, int x1, int y1, @Nullable ScreenRectangle scissorArea, int leather) {
		// Bounds are derived here from the corners and scissor area, so records built through this
		// factory keep them consistent.
		return new DyedBookPicture(bookModel, texture, open, flip, leather, x0, y0, x1, y1, scale, scissorArea, PictureInPictureRenderState.getBounds(x0, y0, x1, y1, scissorArea));
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.model.object.book;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderTypes;

/** The book of enchanting tables and lecterns: covers, pages and two flipping pages, opened by a state. */
public class BookModel extends Model<BookModel.State> {
	private final ModelPart leftPages;
	private final ModelPart rightPages;
	private final ModelPart flipPage1;
	private final ModelPart flipPage2;

	public BookModel(ModelPart root) {
		super(root, RenderTypes::entityCutout);
		this.leftPages = part(root, "left_pages");
		this.rightPages = part(root, "right_pages");
		this.flipPage1 = part(root, "flip_page1");
		this.flipPage2 = part(root, "flip_page2");
	}

	private static ModelPart part(ModelPart root, String name) {
		try {
			return root.getChild(name);
		} catch (java.util.NoSuchElementException e) {
			return new ModelPart(List.of(), Map.of());
		}
	}

	@Override
	public void setupAnim(State state) {
		// Each frame poses the parts afresh from where they were made.
		for (ModelPart part : new ModelPart[] {leftPages, rightPages, flipPage1, flipPage2}) {
			part.resetPose();
		}
		float open = (float) Math.sin(state.animationPos() * 0.02F) * 0.1F + 1.25F;
		float turn = state.open() * open;
		leftPages.yRot = turn;
		rightPages.yRot = -turn;
		flipPage1.yRot = turn - turn * 2.0F * state.pageFlip1();
		flipPage2.yRot = turn - turn * 2.0F * state.pageFlip2();
	}

	/** How far the book is open and its pages turned. */
	public record State(float animationPos, float pageFlip1, float pageFlip2, float open) {
		public static State forAnimation(float animationPos, float pageFlip1, float pageFlip2, float open) {
			return new State(animationPos, pageFlip1, pageFlip2, open);
		}
	}
}

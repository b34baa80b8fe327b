package scribe.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import scribe.client.mixin.FirstPersonHandsAndItemsAccessor;
import scribe.config.ScribeConfig;

/**
 * The book the local player holds in first person while reading, in the pose or behind a book screen: the
 * model the player renderer baked, drawn below the view and opened with the reading motion, with both hands
 * lowered out of sight meanwhile.
 */
public final class FirstPersonBook {
	/** How far below the eyes and in front of them the book is held, in blocks. */
	public static final float DOWN = 0.55F;
	public static final float AHEAD = 0.45F;

	private static @Nullable BookModel model;
	private static @Nullable SpriteGetter sprites;

	private FirstPersonBook() {
	}

	/** The model and sprites of the latest player renderer; renderers are rebuilt on each resource reload. */
	static void remember(BookModel bookModel, SpriteGetter spriteGetter) {
		model = bookModel;
		sprites = spriteGetter;
	}

	/** Leaving a world: no book is held any more; the hands rise again on their own. */
	static void forget() {
	}

	/** The book the local player reads this frame, or null when none is drawn (or the reading pose is off). */
	public static ReadingPoseRenderer.@Nullable Held held(LocalPlayer player, float partialTicks) {
		int reading = ScribeConfig.get().readingPoseShown() ? ReadingPose.stateOf(player) : 0;
		if (reading == 0) {
			return null;
		}
		ItemStack book = player.getItemInHand(reading == 2 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
		if (book.isEmpty()) {
			return null;
		}
		BookMotion motion = ReadingPose.motionOf(player);
		float ticks = ReadingPose.partialTick(player, partialTicks);
		return new ReadingPoseRenderer.Held(ReadingPoseRenderer.look(book), ReadingPoseRenderer.state(motion, ticks),
				motion == null ? 1.0F : motion.open(ticks));
	}

	/** Each client tick: while a book is held open, both hands stay lowered; afterwards they rise again on their own. */
	public static void tick(FirstPersonHandsAndItemsAccessor hands, LocalPlayer player) {
		if (held(player, 1.0F) != null) {
			hands.scribe$setMainHandHeight(0.0F);
			hands.scribe$setOldMainHandHeight(0.0F);
			hands.scribe$setOffHandHeight(0.0F);
			hands.scribe$setOldOffHandHeight(0.0F);
		}
	}

	/** Draws the book below the view, after the hands (which are lowered). */
	public static void submit(PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player, int light, float partialTicks) {
		ReadingPoseRenderer.Held held = held(player, partialTicks);
		if (held == null || model == null || sprites == null) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(0.0F, -DOWN, -AHEAD);
		// The pose of the third-person book works in model space, where y points down.
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		ReadingPoseRenderer.placeBook(poseStack, ReadingPoseRenderer.BOOK_SCALE);
		ReadingPoseRenderer.submitBook(collector, model, held, poseStack, light, sprites);
		poseStack.popPose();
	}
}

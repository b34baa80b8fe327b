package scribe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

import scribe.client.colors.ColorsClient;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;

/**
 * The pose written books are read in: both arms raised in front of the body, a book held between them.
 *
 * <p>The state travels in Fabric render-state data slots. The layer and the arm pose read it back
 * with {@link #reading} and {@link #holdBook}.
 */
public final class ReadingPoseRenderer {
	/** 0 when not reading; non-zero while reading. */
	public static final RenderStateDataKey<Integer> READING = RenderStateDataKey.create(() -> "scribe:reading");

	/** The book a player reads: its look, its model state and how far it is open. */
	public static final RenderStateDataKey<Held> BOOK = RenderStateDataKey.create(() -> "scribe:held_book");

	/** Whether the player stands in a reading stance started as a pose. */
	public static final RenderStateDataKey<Boolean> POSED = RenderStateDataKey.create(() -> "scribe:posed");

	public static final float BOOK_SCALE = 1.0F;

	/** Openness passed to the book's model state. */
	public static final float OPENNESS = 0.8F;

	/** Forward swing of both arms about the X axis. */
	public static final float ARM_X_ROT = -1.1F;

	/** Inward arm turn sampled across the book's opening, from shut to fully open. */
	private static final float[] TURNS = {
			0.2745F, 0.267F, 0.2595F, 0.2525F, 0.2455F, 0.2385F, 0.2315F, 0.225F, 0.217F,
			0.202F, 0.1875F, 0.173F, 0.1585F, 0.1445F, 0.1305F, 0.1165F, 0.103F, 0.09F, 0.077F, 0.0645F, 0.052F, 0.04F,
			0.0285F, 0.0175F, 0.007F, -0.0045F, -0.0215F, -0.04F, -0.058F, -0.075F, -0.091F, -0.106F, -0.1205F, -0.134F,
			-0.1465F, -0.158F, -0.169F, -0.1795F, -0.1885F, -0.197F, -0.205F
	};

	/** The arms' turn about the Y axis with the book fully open, from {@link #TURNS}. */
	public static final float ARM_Y_ROT = armTurn(1);

	/** Head pitch, in degrees, taken on while reading. */
	public static final float HEAD_TILT = 20.0F;

	/** Where the book sits relative to the body. */
	public static final float BOOK_Y = 0.38F;
	public static final float BOOK_Z = -0.75F;
	public static final float HAND_GRIP = 0.5F;

	private ReadingPoseRenderer() {
	}

	public static void init() {
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
			if (renderer instanceof AvatarRenderer<?> avatar) {
				BookModel model = new BookModel(context.bakeLayer(ModelLayers.BOOK));

				helper.register(new Layer(avatar, model, context.getSprites()));
				FirstPersonBook.remember(model, context.getSprites());
			}
		});
	}

	/** The arms' turn with the book fully open. */
	public static float armTurn(float openness) {
		// This always gives the last sample, -0.205, whatever openness is passed.
		return armTurn(openness, 1.0F);
	}

	/** The arms' turn with the book shut. */
	public static float closedArmTurn(float openness) {
		// This always gives the first sample, 0.2745.
		return armTurn(openness, 0.0F);
	}

	/** The arms' turn with the book {@code to} of the way open, interpolated from {@link #TURNS};
	 *  {@code from} does not affect it. */
	public static float armTurn(float from, float to) {
		// The clamped value is scaled over the 40 gaps between the 41 samples. For example, to =
		// 0.5 gives 20, which is exactly TURNS[20] = 0.052.
		float turn = Mth.clamp(to, 0.0F, 1.0F) * (TURNS.length - 1);
		// At to = 1, turn is 40. The segment is capped at 39 with a fraction of 1, which gives
		// TURNS[40] = -0.205 without reading past the array.
		int segment = Math.min((int) turn, TURNS.length - 2);

		return Mth.lerp(turn - segment, TURNS[segment], TURNS[segment + 1]);
	}

	/** Whether {@code state} reads, 0 when the pose is hidden or the state carries no data. */
	public static int reading(Object state) {
		// The config switch hides the pose even when data is present. A state without Fabric data,
		// or without an Integer in the slot, reads as 0.
		return ScribeConfig.get().readingPoseShown() && state instanceof FabricRenderState data
				&& data.getData(READING) instanceof Integer value ? value : 0;
	}

	/**
	 * Puts the raised pose on the arms: set angles rather than offsets, so nothing the arms were
	 * doing before shifts where they end up. The inward turn follows how far the book is open.
	 */
	public static void poseArms(ModelPart rightArm, ModelPart leftArm, float openness) {
		float turn = armTurn(1.0F, openness);

		rightArm.xRot = ARM_X_ROT;
		// The right arm takes the negated turn so the two arms turn as mirror images.
		rightArm.yRot = -turn;
		rightArm.zRot = 0.0F;

		leftArm.xRot = ARM_X_ROT;
		leftArm.yRot = turn;
		leftArm.zRot = 0.0F;
	}

	/** {@link #poseArms}, then carried along with the body's own turn, so a turned or leaning body
	 *  takes the arms with it. */
	public static void poseArms(ModelPart body, ModelPart rightArm, ModelPart leftArm, float openness) {
		poseArms(rightArm, leftArm, openness);

		withBody(body, rightArm);
		withBody(body, leftArm);
	}

	/**
	 * Poses the arms for reading when {@code state} reads.
	 *
	 * @return whether the arms were posed
	 */
	public static boolean holdBook(Object state, ModelPart body, ModelPart rightArm, ModelPart leftArm) {
		if (reading(state) == 0) {
			return false;
		}

		poseArms(body, rightArm, leftArm, open(state));

		return true;
	}

	/** Composes the body's rotation into the arm's and moves the shoulder to follow it. */
	private static void withBody(ModelPart body, ModelPart arm) {
		// The rest poses give the shoulder's offset from the body before any lean.
		PartPose made = arm.getInitialPose();
		PartPose bodyMade = body.getInitialPose();

		Vector3f shoulder = new Vector3f(made.x() - bodyMade.x(), made.y() - bodyMade.y(), made.z() - bodyMade.z());

		// An unturned body keeps the arm's own angles. The position below is still set, which puts
		// the shoulder back at rest.
		if (body.xRot != 0 || body.yRot != 0 || body.zRot != 0) {
			// The body's rotation is the outer one and the arm's is applied inside it. Both are in
			// the Z-Y-X order that ModelPart uses for its angles, so the Euler angles read back
			// can be stored directly.
			Quaternionf lean = new Quaternionf().rotationZYX(body.zRot, body.yRot, body.xRot);
			Quaternionf composed = new Quaternionf(lean).mul(new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot));
			Vector3f angles = composed.getEulerAnglesZYX(new Vector3f());

			arm.xRot = angles.x;
			arm.yRot = angles.y;
			arm.zRot = angles.z;

			// The shoulder swings with the lean so the arm stays attached to the turned body.
			lean.transform(shoulder);
		}

		// The position is set from the body rather than added to, so repeated calls in one frame
		// do not drift.
		arm.x = body.x + shoulder.x;
		arm.y = body.y + shoulder.y;
		arm.z = body.z + shoulder.z;
	}

	/** How far the book in this state is open, 1 when there is no book. */
	public static float open(Object state) {
		Held book = state instanceof FabricRenderState data ? data.getData(BOOK) : null;

		// With no book, the arms take the fully open pose.
		return book == null ? 1.0F : book.open();
	}

	/** Moves the pose from the body to where the book is held, shared by every place that draws it. */
	public static void placeBook(PoseStack poseStack, float bookScale) {
		// The offsets are applied before the scale, so they stay in body units whatever bookScale
		// is.
		poseStack.translate(0, BOOK_Y, BOOK_Z);
		poseStack.rotateDegrees(Axis.XP, 25.0F);
		poseStack.rotateDegrees(Axis.YP, -90.0F);
		poseStack.scale(bookScale, bookScale, bookScale);
		poseStack.rotateDegrees(Axis.XP, 180.0F);
	}

	/** The look a held book is shown with. */
	public static ColorsClient.LecternLook look(ItemStack book) {
		return ColorsClient.LecternLook.of(book, BookColors.of(book));
	}

	/** What a player's book is drawn with: its look, its model state and how far it is open. */
	public record Held(ColorsClient.LecternLook look, BookModel.State state, float open) {
		/** Whether the book is fully closed. */
		public boolean shut() {
			// Any value at or below zero counts as shut.
			return open <= 0F;
		}
	}

	/** The book's model state this frame, from a fresh book when there is no motion to follow. */
	public static BookModel.State state(@Nullable BookMotion motion, float partialTicks) {
		// A new motion is made on each call here, so nothing carries over between frames.
		return (motion == null ? new BookMotion(true) : motion).state(partialTicks, OPENNESS);
	}

	/** The head's pitch, moved toward {@link #HEAD_TILT} as far as the book is open. */
	public static float headPitch(float own, float open) {
		// For example, with open = 0.5 and own pitch 0, the result is 10 degrees. At open = 1 it
		// is always HEAD_TILT.
		return Mth.lerp(open, own, HEAD_TILT);
	}

	/** The head's yaw, moved toward straight ahead as far as the book is open. */
	public static float headYaw(float own, float open) {
		return Mth.lerp(open, own, 0.0F);
	}

	/** Submits the book model, then its colored layers when the lectern look is shown. */
	public static void submitBook(SubmitNodeCollector collector, BookModel bookModel, Held held, PoseStack poseStack,
			int light, SpriteGetter sprite) {
		collector.submitModel(bookModel, held.state(), poseStack, light, OverlayTexture.NO_OVERLAY,
				-1, EnchantTableRenderer.BOOK_TEXTURE, sprite, 0);

		// The plain book is always drawn. Only the colored layers depend on this setting.
		if (!ScribeConfig.get().lecternLookShown()) {
			return;
		}

		ColorsClient.submitHeldLayers(collector, bookModel, held.state(), poseStack, light, held.look(), held.shut(), sprite);
	}

	/** Draws the held book in front of a reading player's body. */
	private static final class Layer extends RenderLayer<AvatarRenderState, PlayerModel> {
		private final BookModel model;
		private final SpriteGetter sprites;

		Layer(RenderLayerParent<AvatarRenderState, PlayerModel> parent, BookModel model, SpriteGetter sprites) {
			super(parent);

			this.model = model;
			this.sprites = sprites;
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, AvatarRenderState state,
						   float yRot, float xRot) {
			// Fabric gives every render state its data slots.
			Held held = state.getData(BOOK);

			// Invisible players show no book, and nothing is drawn until a Held has been stored.
			if (reading(state) != 0 && !state.isInvisible && held != null) {
				poseStack.pushPose();

				// The book follows the body's transform, so it moves with a turned or leaning
				// body.
				this.getParentModel().body.translateAndRotate(poseStack);

				placeBook(poseStack, BOOK_SCALE);
				submitBook(collector, model, held, poseStack, light, sprites);

				poseStack.popPose();
			}
		}
	}
}

package scribe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.npc.VillagerModel;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.VillagerRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;

import scribe.client.colors.ColorsClient;
import scribe.config.ScribeConfig;

/**
 * The book a librarian holds up to read — the enchanting table's book, drawn in a
 * villager render layer. Which librarian reads, and how the book moves, belongs to
 * {@link LibrarianBooks}.
 */
public final class LibrarianBookRenderer {
	/** Per villager: the book to hold, extracted once a frame. */
	public static final RenderStateDataKey<Held> BOOK = RenderStateDataKey.create(() -> "scribe:librarian_book");

	/** The book's scale. */
	public static final float BOOK_SCALE = 1;

	/** The book's height, in pixels. */
	public static final float BOOK_Y = 5;

	/** The book's offset along z, in pixels. */
	public static final float BOOK_Z = -12.5F;

	/** The book's tilt about x, in degrees. */
	public static final float BOOK_TILT = 47.5F;

	/** How far the head tilts toward the book, in degrees. */
	public static final float HEAD_TILT = 20;

	/** The book one frame draws: its look, its page pose, and how far it is open. */
	public record Held(ColorsClient.LecternLook look, BookModel.State state, float open) {
		public boolean shut() {
			return open <= 0;
		}
	}

	private LibrarianBookRenderer() { }

	public static void init() {
		LivingEntityRenderLayerRegistrationCallback.EVENT.register((entityType, renderer, helper, context) -> {
			if (renderer instanceof VillagerRenderer villagers) {
				helper.register(new Layer(villagers, new BookModel(context.bakeLayer(ModelLayers.BOOK)), context.getSprites()));
			}
		});
	}

	/** Resolves the held book and the head pose from the reading {@link LibrarianBooks}
	holds. Babies and villagers holding an item show no book. */
	public static void extract(Villager villager, VillagerRenderState reader, float partialTicks) {
		// The book shows only when the config allows it, for adults with empty hands.
		var librarian = ScribeConfig.get().readingLibrariansShown() && !reader.isBaby && reader.heldItem.isEmpty()
				? LibrarianBooks.of(villager.getId())
				: null;
		if (librarian == null) {
			// Null is set every frame in which the book doesn't apply, so the layer draws nothing
			// then.
			reader.setData(BOOK, null);
			return;
		}
		// The book is resolved before the head pose because the pose depends on how far it is
		// open.
		var held = held(librarian.book(), librarian.motion(), partialTicks);
		reader.setData(BOOK, held);
		// Unhappy villagers keep their own head pose.
		if (!reader.isUnhappy) {
			reader.xRot = headPitch(reader.xRot, held.open());
			reader.yRot = headYaw(reader.yRot, held.open());
		}
	}

	/** Resolves the book to draw from a reading {@code motion}: its look, page pose and openness. */
	public static Held held(ItemStack book, BookMotion motion, float partialTicks) {
		var open = motion.open(partialTicks);
		// Librarians pose their pages with openness 0.8, lecterns with 1.2. A shut book takes the
		// closed pose.
		var state = open <= 0 ? ColorsClient.CLOSED_BOOK : motion.state(partialTicks, ReadingPoseRenderer.OPENNESS);
		return new Held(ReadingPoseRenderer.look(book), state, open);
	}

	/** Bows the head toward the held book — {@link ReadingPoseRenderer#headPitch}. */
	public static float headPitch(float own, float open) {
		return ReadingPoseRenderer.headPitch(own, open);
	}

	/** Turns the head toward the held book — {@link ReadingPoseRenderer#headYaw}. */
	public static float headYaw(float own, float open) {
		return ReadingPoseRenderer.headYaw(own, open);
	}

	public static void placeBook(PoseStack poseStack) {
		placeBook(poseStack, BOOK_Y, BOOK_Z, BOOK_TILT, BOOK_SCALE);
	}

	/**
	 * Puts a book in place: moved by {@code y} and {@code z} pixels, tilted by
	 * {@code tilt} degrees and scaled by {@code scale}.
	 */
	public static void placeBook(PoseStack poseStack, float y, float z, float tilt, float scale) {
		// Pixels become blocks by dividing by 16; with the defaults that is 0.3125 up and -0.78125
		// along z. Each step acts in the frame left by the one before, so reordering them moves
		// the book.
		poseStack.translate(0, y / 16, z / 16);
		poseStack.rotateDegrees(Axis.XP, tilt);
		poseStack.rotateDegrees(Axis.YP, -90);
		poseStack.scale(scale, scale, scale);
		poseStack.rotateDegrees(Axis.XP, 180);
	}

	/** Submits the book after {@link #placeBook}, and its look layers through {@link ColorsClient#submitHeldLayers} when shown. */
	public static void submitBook(SubmitNodeCollector submit, BookModel model, Held book, PoseStack poseStack, int light, SpriteGetter sprites) {
		submit.submitModel(model, book.state(), poseStack, light, OverlayTexture.NO_OVERLAY, -1, EnchantTableRenderer.BOOK_TEXTURE, sprites, 0);
		// The plain book is always drawn; its look layers are drawn only when the config allows
		// them.
		if (!ScribeConfig.get().lecternLookShown()) return;
		ColorsClient.submitHeldLayers(submit, model, book.state(), poseStack, light, book.look(), book.shut(), sprites);
	}

	private static final class Layer extends RenderLayer<VillagerRenderState, VillagerModel> {
		private final BookModel model;
		private final SpriteGetter sprites;

		Layer(RenderLayerParent<VillagerRenderState, VillagerModel> parent, BookModel model, SpriteGetter sprites) {
			super(parent);
			this.model = model;
			this.sprites = sprites;
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector submit, int packedLight, VillagerRenderState reader, float yRot, float xRot) {
			var book = reader.getData(BOOK);
			// Invisible villagers draw no book.
			if (book == null || reader.isInvisible) return;
			// The push and pop keep the book's transforms from reaching later layers.
			poseStack.pushPose();
			// Starting from the model root makes the book follow the body.
			getParentModel().root().translateAndRotate(poseStack);
			placeBook(poseStack);
			// lay comes after placeBook, so the open and close shift happens in the book's own
			// frame.
			LecternMotions.lay(poseStack, book.open());
			submitBook(submit, model, book, poseStack, packedLight, sprites);
			poseStack.popPose();
		}
	}
}

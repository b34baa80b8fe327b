/*
 * Client-side handling for ink pots and their placed copies. It picks item models for ink stacks,
 * predicts on the client whether using ink on a block will place or add a pot, and carries a fixed
 * frame matrix from item display entities into their render states, to be applied at draw time. It
 * also finds the interaction box aimed at over a placed pot and draws an outline for it. Data
 * moves in two steps through render state keys: extract and extractOutline store FRAME and
 * OUTLINE, and submit and submitOutline later read them. init must run for the tint source and
 * both listeners to be registered.
 */
package scribe.client.ink;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Transformation;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.event.player.ItemEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.client.BookNet;
import scribe.client.mixin.ItemTintSourcesAccessor;
import scribe.client.placed.PlacedBooksClient;
import scribe.ink.InkLayout;
import scribe.ink.InkPots;
import scribe.ink.PlacedInk;

public final class InkPotsClient {
	/**
	 * Sized by the number of dye colors and indexed by each color's id; filled once in the static
	 * block below, so itemModel(DyeColor) reads a slot already set.
	 */
	private static final Identifier[] ITEM_MODELS = new Identifier[DyeColor.values().length];
	public static final Identifier PLACED_MODEL = Scribe.id("placed_ink_pot");
	public static final Identifier PLACED_OPEN_MODEL = Scribe.id("placed_ink_pot_open");
	public static final Identifier PLACED_QUILL_MODEL = Scribe.id("placed_ink_quill");
	/**
	 * Set per item display render state in extract; read by drawnFixed and submit.
	 */
	public static final RenderStateDataKey<Matrix4f> FRAME = RenderStateDataKey.create(() -> "scribe:placed_ink_frame");
	/**
	 * Stored on the level render state by extractOutline each frame and read by submitOutline.
	 */
	public static final RenderStateDataKey<Outline> OUTLINE = RenderStateDataKey.create(() -> "scribe:placed_ink_outline");

	static {
		for (DyeColor color : DyeColor.values()) ITEM_MODELS[color.getId()] = Scribe.id(color.getSerializedName() + "_ink_bottle");
	}

	private InkPotsClient() {}

	public static void init() {
		// Makes InkTint's codec known under the "ink" id, so item models can name this tint
		// source.
		ItemTintSourcesAccessor.scribe$idMapper().put(Scribe.id("ink"), InkTint.MAP_CODEC);
		ItemEvents.USE_ON.register(InkPotsClient::predict);
		LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.register(InkPotsClient::extractOutline);
	}

	/**
	 * Quill copies are checked before the ink test, so they always get the quill model. An ink
	 * stack with a shown state uses the open or closed placed model; otherwise it gets its dye
	 * color's bottle model, and it falls back to the given model when it is not ink or has no
	 * color.
	 */
	public static @Nullable Identifier itemModel(ItemStack stack, @Nullable Identifier model) {
		if (PlacedInk.isQuillCopy(stack)) return PLACED_QUILL_MODEL;
		if (!InkPots.isInk(stack)) return model;
		PlacedInk.Shown shown = PlacedInk.shownOf(stack);
		if (shown != null) return shown.open() ? PLACED_OPEN_MODEL : PLACED_MODEL;
		DyeColor color = InkPots.color(stack);
		return color == null ? model : itemModel(color);
	}

	public static Identifier itemModel(DyeColor color) {
		return ITEM_MODELS[color.getId()];
	}

	/**
	 * Returns null so the use is left alone unless the client can tell it will succeed. CONSUME is
	 * returned only for a local player who may build and holds ink, when the server supports both
	 * book networking and placement, and the target space can take a new pot or an addition.
	 */
	private static @Nullable InteractionResult predict(UseOnContext context) {
		Level level = context.getLevel();
		if (!level.isClientSide() || !(context.getPlayer() instanceof LocalPlayer player)) return null;
		if (!InkPots.isInk(context.getItemInHand()) || !BookNet.scribeOnServer()
				|| !PlacedBooksClient.placeableOnServer() || !player.mayBuild()) return null;
		// The space next to the clicked face: clicking the top of a block at y 64 targets y 65.
		BlockPos space = context.getClickedPos().relative(context.getClickedFace());
		return PlacedInk.canPlace(level, space) || PlacedInk.canAdd(level, space) ? InteractionResult.CONSUME : null;
	}

	public static void extract(Display.ItemDisplay entity, ItemDisplayEntityRenderState state) {
		Display.ItemDisplay.ItemRenderState item = entity.itemRenderState();
		Matrix4f frame = frameOf(item == null ? ItemStack.EMPTY : item.itemStack());
		// Writes when there is a frame, or when an older frame must be cleared to null because the
		// stack is no longer a copy; states that never had a frame stay untouched.
		if (frame != null || state.getData(FRAME) != null) state.setData(FRAME, frame);
	}

	public static @Nullable Matrix4f frameOf(ItemStack stack) {
		return PlacedInk.isQuillCopy(stack)
				? InkLayout.quillFrame(PlacedInk.quillRotationOf(stack))
				: PlacedInk.isPotCopy(stack) ? InkLayout.potFrame() : null;
	}

	/**
	 * Only item display states carrying a frame are drawn with the fixed frame.
	 */
	public static boolean drawnFixed(DisplayEntityRenderState state) {
		return state instanceof ItemDisplayEntityRenderState && state.getData(FRAME) != null;
	}

	public static void submit(ItemDisplayEntityRenderState state, PoseStack poseStack, float progress) {
		Matrix4f frame = state.getData(FRAME);
		if (frame == null || state.renderState == null) return;
		// Interpolates the display's transformation at the given partial progress and combines it
		// with the stored frame; a null result leaves the pose unchanged.
		Matrix4f pose = PlacedBooksClient.fromTransformation(state.renderState.transformation().get(progress).getMatrix(), frame);
		if (pose != null) poseStack.mulPose(pose);
	}

	public static ItemStack potOf(Level level, Entity box) {
		Vec3 at = box.position();
		// The search box extends 1/64 of a block around the interaction entity's position, so only
		// a display at almost the same spot counts. The first slot holding a pot copy wins.
		for (Display.ItemDisplay display : level.getEntitiesOfClass(Display.ItemDisplay.class, new AABB(at, at).inflate(1.0 / 64.0))) {
			SlotAccess slot = display.getSlot(0);
			if (slot != null && PlacedInk.isPotCopy(slot.get())) return slot.get();
		}
		return ItemStack.EMPTY;
	}

	public record Outline(Vec3 anchor, boolean highContrast) {}

	private static void extractOutline(LevelExtractionContext context, @Nullable HitResult hit) {
		Minecraft minecraft = Minecraft.getInstance();
		Outline outline = null;
		if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof Interaction box
				&& minecraft.getCameraEntity() instanceof Player player) {
			outline = outline(context.level(), box, player.getAbilities().mayBuild, minecraft.options.highContrastBlockOutline().get());
		}
		// Written every frame, including null, so an outline from an earlier frame never lingers
		// once the aim moves off a box.
		context.levelState().setData(OUTLINE, outline);
	}

	/**
	 * Requires build permission, a position inside the world border, and a pot copy found next to
	 * the box.
	 */
	public static @Nullable Outline outline(Level level, Interaction box, boolean mayBuild, boolean highContrast) {
		return mayBuild && level.getWorldBorder().isWithinBounds(box.blockPosition()) && !potOf(level, box).isEmpty()
				? new Outline(box.position(), highContrast) : null;
	}

	public static void submitOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState levelState) {
		Outline outline = levelState.getData(OUTLINE);
		if (outline == null) return;
		Vec3 camera = levelState.cameraRenderState.pos;
		GameRenderer game = Minecraft.getInstance().gameRenderer;
		poseStack.pushPose();
		// Centers the outline on the anchor's x and z and positions it relative to the camera:
		// anchor (10.5, 64, 3.5) with the camera at the origin translates to (10, 64, 3).
		poseStack.translate(outline.anchor().x - 0.5 - camera.x, outline.anchor().y - camera.y, outline.anchor().z - 0.5 - camera.z);
		PlacedBooksClient.submitOutline(poseStack, collector, InkLayout.OUTLINE, outline.highContrast(),
				game.useImprovedTransparency(), game.gameRenderState().windowRenderState.appropriateLineWidth);
		// Pairs with the push above so the translation does not leak into later drawing.
		poseStack.popPose();
	}
}

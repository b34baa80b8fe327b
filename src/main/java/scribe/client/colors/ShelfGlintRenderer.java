/*
 * Lights the book slots of chiseled bookshelves with an enchantment glint, drawn as flat quads on
 * the shelf's front. The slot bit mask comes from slots(); extractRenderState copies it and the
 * shelf's facing into a State each frame, and submit turns the pose to that facing and sends the
 * Faces model with the glint render type. Faces reads the mask again in setupAnim to hide unlit
 * slots. The pipeline and render type sit in nested holder classes, so Java builds them once, on
 * first use.
 */
package scribe.client.colors;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.pipeline.BlendFunction;
import com.mojang.renderpearl.api.pipeline.ColorTargetState;
import com.mojang.renderpearl.api.pipeline.CompareOp;
import com.mojang.renderpearl.api.pipeline.DepthStencilState;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ItemFeatureRenderer;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.TextureTransform;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.access.BookPreviews;
import scribe.client.ScribePack;
import scribe.client.mixin.RenderTypeInvoker;
import scribe.config.ScribeConfig;

/**
 * Draws the enchantment glint over the lit book slots of chiseled bookshelves, one quad per slot on the shelf's front face.
 */
public final class ShelfGlintRenderer implements BlockEntityRenderer<BlockEntity, ShelfGlintRenderer.State> {
    /**
     * Passed as both texture dimensions of every glint cube in Faces.build.
     */
    public static final float GLINT_SCALE = 1024;
    private final Faces faces;

    public ShelfGlintRenderer(BlockEntityRendererProvider.Context context) {
        faces = new Faces();
    }

    /** Registers the renderer for the vanilla chiseled bookshelf and for every block entity type whose entities for the given blocks are chiseled bookshelves. */
    public static void register(Collection<Block> moreShelves) {
        // A linked set keeps registration order and drops repeats, so a type found for several
        // blocks, or the vanilla type itself, is registered once.
        Set<BlockEntityType<?>> types = new LinkedHashSet<>();
        types.add(BlockEntityTypes.CHISELED_BOOKSHELF);
        for (Block block : moreShelves) {
            BlockState state = block.defaultBlockState();
            // Every registered type is checked for every block; isValid runs first, so
            // makesShelves only builds entities for types that accept the block's default state.
            for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE)
                if (type.isValid(state) && makesShelves(type, state))
                    types.add(type);
        }
        for (BlockEntityType<?> type : types)
            registerFor(type);
    }

    private static boolean makesShelves(BlockEntityType<?> type, BlockState state) {
        try {
            // Builds a throwaway entity at the origin just to test its class; a type that throws
            // or fails to link is logged at debug level and counted as not a shelf.
            return type.create(BlockPos.ZERO, state) instanceof ChiseledBookShelfBlockEntity;
        } catch (RuntimeException | LinkageError error) {
            Scribe.LOGGER.debug("Could not make a {} to check it", state, error);
            return false;
        }
    }

    private static <E extends BlockEntity> void registerFor(BlockEntityType<E> type) {
        // Typed on BlockEntity rather than E so one constructor reference fits every shelf type.
        BlockEntityRendererProvider<BlockEntity, State> renderer = ShelfGlintRenderer::new;
        BlockEntityRendererRegistry.register(type, renderer);
    }

    /** Bit mask of the slots to light, or zero when shelf colors are off, the pack isn't selected or the shelf has no previews. */
    private static int slots(BlockEntity shelf) {
        // The && chain stops at the first false, so config and pack are only consulted for
        // entities that carry previews.
        return shelf instanceof BookPreviews books && ScribeConfig.get().shelfColorsShown() && ScribePack.selected()
            ? ShelfGlint.slots(books, shelf.getBlockState()) : 0;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    public boolean shouldRender(BlockEntity shelf, Vec3 camera) {
        int distance = getViewDistance();
        // Compares squared distances to avoid a square root; with a view distance of 64, shelves
        // count while their centre is under 4096 squared blocks away. Unlit shelves are skipped
        // here too.
        return shelf.getBlockPos().distToCenterSqr(camera.x, camera.y, camera.z) < distance * distance && slots(shelf) != 0;
    }

    @Override
    public void extractRenderState(BlockEntity shelf, State state, float partialTicks, Vec3 camera, ModelFeatureRenderer.@Nullable CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(shelf, state, partialTicks, camera, breakProgress);
        state.slots = slots(shelf);
        // Facing is read from the block state only when something is lit; an unlit shelf keeps
        // NORTH, and submit draws nothing for it anyway.
        state.facing = state.slots == 0 ? Direction.NORTH : shelf.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        if (state.slots == 0)
            return; // nothing lit on this shelf
        // The push and pop keep the facing turn local to this shelf's model.
        poseStack.pushPose();
        ShelfGlint.turn(poseStack, state.facing);
        // The state travels with the model, so Faces.setupAnim sees this frame's mask; lightCoords
        // is whatever the base extraction stored.
        collector.submitModel(faces, state, poseStack, renderType(), state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }

    public static RenderPipeline pipeline() {
        return Pipeline.GLINT;
    }

    public static RenderType renderType() {
        return Types.GLINT;
    }

    /** Per-frame copy of the lit slots and the shelf's facing. */
    public static final class State extends BlockEntityRenderState {
        public int slots;
        public Direction facing = Direction.NORTH;
    }

    /** One glint quad per slot, shown only while its slot is lit. */
    public static final class Faces extends Model<State> {
        /**
         * Part i answers to bit i of State.slots.
         */
        private final ModelPart[] slots = new ModelPart[ShelfGlint.SLOTS];

        public Faces() {
            // The texture argument is ignored: every part draws with the shelf glint render type.
            super(build(), texture -> renderType());
            for (int slot = 0; slot < slots.length; slot++)
                slots[slot] = root.getChild(name(slot));
        }

        private static String name(int slot) {
            return "slot_" + slot;
        }

        private static ModelPart build() {
            Map<String, ModelPart> children = new LinkedHashMap<>();
            for (int slot = 0; slot < ShelfGlint.SLOTS; slot++) {
                int[] books = ShelfGlint.books(slot);
                // Each quad starts at 16 minus the high bound on each axis and spans high minus
                // low; the half-turn root pose then mirrors it back. For example books {1, 9, 6,
                // 15} gives x 10, y 1 and a 5 by 6 quad, which the flip puts at x 1 to 6 and y 9
                // to 15.
                int x = 16 - books[2];
                int y = 16 - books[3];
                // Only the NORTH face is kept, so each slot is a single quad rather than a box.
                ModelPart.Cube quad = new ModelPart.Cube(x, y, x, y, 0, books[2] - books[0], books[3] - books[1], 0, 0, 0, 0, false, GLINT_SCALE, GLINT_SCALE, Set.of(Direction.NORTH));
                children.put(name(slot), new ModelPart(List.of(quad), Map.of()));
            }
            ModelPart root = new ModelPart(List.of(), children);
            // flips x and y across the block's 16 pixels
            PartPose halfTurn = new PartPose(16, 16, 0, 0, 0, 0, -1, -1, 1);
            // The initial pose makes any reset return to the flip; loadPose applies it right away.
            root.setInitialPose(halfTurn);
            root.loadPose(halfTurn);
            return root;
        }

        @Override
        public void setupAnim(State state) {
            // Shift binds tighter than &, so this tests bit slot; mask 0b000101 shows slots 0 and
            // 2 and hides the other four.
            for (int slot = 0; slot < slots.length; slot++)
                slots[slot].visible = (state.slots & 1 << slot) != 0;
        }
    }

    private static final class Pipeline {
        /**
         * Culling is off so the quad shows from either side; depth writes are off, so the glint
         * leaves the depth buffer as the shelf left it.
         */
        static final RenderPipeline GLINT = RenderPipeline.builder()
            .withLocation(Scribe.id("pipeline/shelf_glint"))
            .withBindGroupLayout(BindGroupLayouts.GLOBALS)
            .withBindGroupLayout(BindGroupLayouts.PROJECTION)
            .withBindGroupLayout(BindGroupLayouts.DYNAMIC_TRANSFORMS)
            .withBindGroupLayout(BindGroupLayouts.FOG)
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexShader("core/glint")
            .withFragmentShader("core/glint")
            .withCull(false)
            .withColorTargetState(new ColorTargetState(BlendFunction.GLINT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false, 1, 10))
            .build();
    }

    private static final class Types {
        /**
         * Samples the vanilla item glint texture with the glint texture transform, on the shelf
         * glint pipeline.
         */
        static final RenderType GLINT = RenderTypeInvoker.scribe$create("scribe_shelf_glint", RenderSetup.builder(Pipeline.GLINT)
            .withTexture("Sampler0", ItemFeatureRenderer.ENCHANTED_GLINT_ITEM)
            .setTextureTransform(TextureTransform.GLINT_TEXTURING)
            .withForcedSolidModelPhase()
            .createRenderSetup());
    }
}

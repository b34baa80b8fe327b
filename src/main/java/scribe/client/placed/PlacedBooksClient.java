package scribe.client.placed;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.FabricRenderState;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionEvents;
import net.fabricmc.fabric.api.event.player.ItemEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.object.book.BookModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.EnchantTableRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

import scribe.client.BookNet;
import scribe.client.colors.ColorsClient;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;
import scribe.placed.PlacedBooks;
import scribe.placed.PlacedLayout;

// Client rendering, prediction, picking and layering for the placed books the server
// declares: their lectern look and pose, where a click will land before the
// packet comes back and which of the stacked books the crosshair means.
public final class PlacedBooksClient {

    // The look of each placed book, carried in its render state.
    public static final RenderStateDataKey<ColorsClient.LecternLook> LOOK = RenderStateDataKey.create(() -> "scribe:placed_book");

    // The frame each placed book is drawn in, carried in its render state.
    public static final RenderStateDataKey<Matrix4f> FRAME = RenderStateDataKey.create(() -> "scribe:placed_book_frame");

    // The outline of the aimed placed book, set during extraction and drawn from the level state.
    public static final RenderStateDataKey<Outline> OUTLINE = RenderStateDataKey.create(() -> "scribe:placed_book_outline");

    // The outline box of one placed book within its frame.
    public static final VoxelShape BOOK_BOX = Shapes.box(
            0.0, -0.3125, -0.0625,
            0.375, 0.3125, 0.0625);

    // Vanilla's outline finish: 40% opaque black.
    public static final int OUTLINE_COLOR = ARGB.black(102);
    // The look for high-contrast outlines: a light ring over a dark backing.
    public static final int HIGH_CONTRAST_COLOR = 0xFF57FFE1;
    /**
     * The dark backing is drawn first and wider, so it shows as a border around the light ring.
     */
    public static final int HIGH_CONTRAST_UNDER_COLOR = 0xFF000000;
    public static final float HIGH_CONTRAST_UNDER_WIDTH = 7.0F;

    /**
     * Only static members; no instances.
     */
    private PlacedBooksClient() {}

    /**
     * Call once during client start-up; each extra call registers both handlers again.
     */
    public static void init() {
        // Predicts a placing click on the client so it counts as used before the server answers.
        ItemEvents.USE_ON.register(PlacedBooksClient::predict);
        // Picks the outline of the aimed placed book while the level is extracted.
        LevelExtractionEvents.AFTER_BLOCK_OUTLINE_EXTRACTION.register(PlacedBooksClient::extractOutline);
    }

    public static ColorsClient.LecternLook look(ItemStack copy) {
        return ColorsClient.LecternLook.of(copy, BookColors.of(copy));
    }

    public static Matrix4f frameOf(ItemStack copy, Transformation transformation) {
        PlacedLayout.Place place = PlacedBooks.placeOf(copy);
        // Books with no recorded place get a frame fitted from the display's own transformation.
        return place != null ? place.frame() : PlacedLayout.frameOfFittedIcon(transformation.getMatrix());
    }

    public static @Nullable Matrix4f fromTransformation(Matrix4fc transformation, Matrix4fc frame) {
        // A near-zero determinant (for example a zero scale) cannot be inverted. The result is the
        // frame expressed inside the transformation: inverse(T) × frame.
        if (Math.abs(transformation.determinant()) < 1.0E-12F) return null;
        return new Matrix4f(transformation).invertAffine().mul(frame);
    }

    // Whether the config wants Scribe's lectern layers drawn over the stock book.
    public static boolean scribeLayers() {
        return ScribeConfig.get().lecternLookShown();
    }

    public static void submitBook(SubmitNodeCollector collector, BookModel model, ColorsClient.LecternLook look,
                                  PoseStack poseStack, int lightCoords, int outlineColor,
                                  SpriteGetter sprites) {
        // Placed books are always drawn closed.
        BookModel.State state = ColorsClient.CLOSED_BOOK;
        collector.submitModel(model, state, poseStack, lightCoords,
                OverlayTexture.NO_OVERLAY, -1, EnchantTableRenderer.BOOK_TEXTURE, sprites, outlineColor);
        if (scribeLayers())
            ColorsClient.submitLecternLayers(collector, model, state, poseStack, lightCoords, look,
                    true, true, sprites);
    }

    // Claims a placing click when the server would accept it: always onto a spot that already
    // holds books, otherwise only where a new book may be put down.
    private static @Nullable InteractionResult predict(UseOnContext context) {
        Level level = context.getLevel();
        // Only the local player on the client is predicted. Returning null leaves the click to the
        // usual handling.
        if (!level.isClientSide() || !(context.getPlayer() instanceof LocalPlayer player)) return null;
        ItemStack stack = context.getItemInHand();
        Direction face = context.getClickedFace();
        // Faces without a layout kind, stacks that do not place here, or a server without Scribe
        // are all left alone.
        if (PlacedLayout.kindFor(face) == null
                || !PlacedBooks.placesWith(stack, context.getHand(), player.isSecondaryUseActive())
                || !BookNet.scribeOnServer()) return null;

        BlockPos clicked = context.getClickedPos();
        // The books go into the space in front of the clicked face, not into the clicked block.
        BlockPos space = PlacedLayout.spaceFor(clicked, face);
        if (spotAt(level, space) != null) return InteractionResult.CONSUME;

        return placeableOnServer() && player.mayBuild()
                && PlacedBooks.canPutDown(level, clicked, face, space)
                ? InteractionResult.CONSUME : null;
    }

    // Singleplayer reads the local config; otherwise the server has to have announced placeable books.
    public static boolean placeableOnServer() {
        if (Minecraft.getInstance().hasSingleplayerServer())
            return ScribeConfig.get().placeableBooksOn();
        return BookNet.has(Payloads.ServerFeatures.PLACED_BOOKS);
    }

    // The interaction box in this space that holds placed books, if any.
    public static @Nullable Interaction spotAt(Level level, BlockPos space) {
        for (Interaction box : level.getEntitiesOfClass(Interaction.class, new AABB(space)))
            if (box.blockPosition().equals(space) && !displaysOf(level, box).isEmpty()) return box;
        return null;
    }

    public static List<Display.ItemDisplay> displaysOf(Level level, Entity box) {
        Vec3 at = box.position();
        // A zero-size box grown by 0.5/32 picks displays within 1/64 of a block of the interaction
        // box on each axis.
        return level.getEntitiesOfClass(Display.ItemDisplay.class, new AABB(at, at).inflate(0.5 / 32.0),
                PlacedBooksClient::isPlacedBook);
    }

    private static boolean isPlacedBook(Display.ItemDisplay display) {
        SlotAccess slot = display.getSlot(0);
        // An empty slot or an unmarked stack is not a placed book.
        return slot != null && PlacedBooks.isMarked(slot.get());
    }

    public record Book(ItemStack copy, Matrix4f frame) {
    }

    // Every book lying in the spot with its frame: the recorded place if it has one, else the
    // one derived from its display transformation; returned in pick order.
    public static List<Book> books(Level level, Entity box) {
        List<Book> books = new ArrayList<>();
        for (Display.ItemDisplay display : displaysOf(level, box)) {
            SlotAccess slot = display.getSlot(0);
            // Displays without a slot, or without both a place and a render state, are skipped.
            if (slot == null) continue;
            ItemStack copy = slot.get();
            PlacedLayout.Place place = PlacedBooks.placeOf(copy);
            Display.RenderState state = display.renderState();
            if (place != null)
                books.add(new Book(copy, place.frame()));
            else if (state != null)
                books.add(new Book(copy, frameOf(copy, state.transformation().get(1F))));
        }
        return order(books);
    }

    // The books in pick order: a pile by height, a row along its facing.
    public static List<Book> order(List<Book> books) {
        List<Book> out = new ArrayList<>(books);
        // Kind and facing come from the first book and are applied to every book. Lists of zero or
        // one are returned as they are.
        if (out.size() > 1) {
            PlacedLayout.Kind kind = kindOf(out.getFirst().frame());
            Direction facing = facingOf(out.getFirst().frame());
            out.sort(kind == PlacedLayout.Kind.PILE
                            ? Comparator.comparingDouble(b -> PlacedLayout.center(b.frame()).y())
                            : Comparator.<Book>comparingDouble(b -> {
                                Vector3f c = PlacedLayout.center(b.frame());
                                // A row is ordered by each book centre's position along the
                                // facing, measured from the origin.
                                return PlacedLayout.along(facing, Vec3.ZERO, new Vec3(c.x(), c.y(), c.z()));
                            }));
        }
        return out;
    }

    // Which of the books the hit point means.
    public static int aimedIndex(List<Book> books, Vec3 anchor, Vec3 hit) {
        Matrix4f first = books.getFirst().frame();
        return PlacedLayout.aimed(kindOf(first), facingOf(first), books.size(), anchor, hit);
    }

    public static PlacedLayout.Kind kindOf(Matrix4f frame) {
        Vector3f thickness = frame.transformDirection(new Vector3f(0, 0, 1), new Vector3f());
        // The frame's local z is the book's thickness. Pointing mostly up means the book lies
        // flat, so (0,1,0) gives PILE and (0,0,1) gives ROW.
        return Math.abs(thickness.y()) > 0.5F ? PlacedLayout.Kind.PILE : PlacedLayout.Kind.ROW;
    }

    public static Direction facingOf(Matrix4f frame) {
        Vector3f away = frame.transformDirection(kindOf(frame) == PlacedLayout.Kind.PILE
                ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0), new Vector3f());
        // The vertical part is dropped so the nearest horizontal direction is returned.
        return Direction.getApproximateNearest(away.x(), 0, away.z());
    }

    // The aimed book as the client sees it, or empty when the spot holds none.
    public static ItemStack aimedBook(Level level, Interaction box, Vec3 hit) {
        List<Book> books = books(level, box);
        return books.isEmpty() ? ItemStack.EMPTY
                : books.get(aimedIndex(books, box.position(), hit)).copy();
    }

    // What has to be drawn for the aimed book's outline.
    public record Outline(Vec3 anchor, Matrix4f frame, boolean highContrast) {
    }

    private static void extractOutline(LevelExtractionContext context, @Nullable HitResult hit) {
        Minecraft minecraft = Minecraft.getInstance();
        Outline outline = null;
        // Only a hit on an interaction box, seen from a player's camera, can show an outline.
        if (hit instanceof EntityHitResult entityHit && entityHit.getEntity() instanceof Interaction box
                && minecraft.getCameraEntity() instanceof Player player) {
            outline = outline(context.level(), box, entityHit.getLocation(),
                    player.getAbilities().mayBuild, minecraft.options.highContrastBlockOutline().get());
        }
        // Written on every extraction, so a null clears the previous frame's outline.
        context.levelState().setData(OUTLINE, outline);
    }

    // Only for a player who may build, inside the world border, where books lie.
    public static @Nullable Outline outline(Level level, Interaction box, Vec3 hit, boolean mayBuild, boolean highContrast) {
        if (!mayBuild || !level.getWorldBorder().isWithinBounds(box.blockPosition())) return null;
        return outline(books(level, box), box.position(), hit, highContrast);
    }

    public static @Nullable Outline outline(List<Book> books, Vec3 anchor, Vec3 hit, boolean highContrast) {
        return books.isEmpty() ? null : new Outline(anchor, books.get(aimedIndex(books, anchor, hit)).frame(), highContrast);
    }

    // Draws the outline extracted into the level state, if there is one.
    public static void submitOutline(PoseStack poseStack, SubmitNodeCollector collector, LevelRenderState levelState) {
        Outline outline = levelState.getData(OUTLINE);
        if (outline == null) return;
        Vec3 camera = levelState.cameraRenderState.pos;
        GameRenderer game = Minecraft.getInstance().gameRenderer;
        poseStack.pushPose();
        // Positions are taken relative to the camera because the level is drawn camera-relative.
        poseStack.translate(outline.anchor().x - camera.x, outline.anchor().y - camera.y, outline.anchor().z - camera.z);
        poseStack.mulPose(outline.frame());
        submitOutline(poseStack, collector, outline.highContrast(), game.useImprovedTransparency(),
                game.gameRenderState().windowRenderState.appropriateLineWidth);
        poseStack.popPose();
    }

    // The outline of one book box.
    public static void submitOutline(PoseStack poseStack, SubmitNodeCollector collector, boolean highContrast,
                                     boolean improvedTransparency, float width) {
        submitOutline(poseStack, collector, BOOK_BOX, highContrast, improvedTransparency, width);
    }

    // Any shape, drawn with the render types and colors of vanilla's block outline.
    public static void submitOutline(PoseStack poseStack, SubmitNodeCollector collector, VoxelShape shape, boolean highContrast,
                                     boolean improvedTransparency, float width) {
        // In high contrast, the wide dark backing goes down before the light line.
        if (highContrast)
            collector.submitShapeOutline(poseStack, shape, RenderTypes.secondaryBlockOutline(),
                    HIGH_CONTRAST_UNDER_COLOR, HIGH_CONTRAST_UNDER_WIDTH, false);
        // High contrast uses depth-biased lines. Otherwise the translucent type follows the
        // improved-transparency setting.
        RenderType type = highContrast ? RenderTypes.linesDepthBias() : improvedTransparency
                ? RenderTypes.linesTranslucentNoDepthWrite() : RenderTypes.linesTranslucent();
        collector.submitShapeOutline(poseStack, shape, type,
                highContrast ? HIGH_CONTRAST_COLOR : OUTLINE_COLOR, width, false);
    }
}

package scribe.placed;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.ItemEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;
import scribe.ink.PlacedInk;
import scribe.mixin.DisplayAccessor;
import scribe.mixin.InteractionAccessor;
import scribe.server.BookPreview;

/**
 * In-world placed books, put down by right-clicking a block face or a book spot.
 *
 * <p>Each book spot is an interaction entity tagged with {@link #SPOT_TAG} that carries a
 * {@link BookSpot} attachment with its books. Each book in it is shown by an item display
 * tagged with {@link #BOOK_TAG}, whose stack is a {@linkplain #shownCopy marked copy} of the
 * book. Positions and sizes come from {@link PlacedLayout}.
 */
public final class PlacedBooks {
  public static final String SPOT_TAG = "scribe.book_spot";
  public static final String BOOK_TAG = "scribe.placed_book";

  /** Custom data key that marks a book as shown in the world. */
  public static final String MARK = "scribe:placed_book";
  /** Custom data key for a shown book's placement. */
  public static final String PLACE = "scribe:place";

  /** Items that can be placed, by item tag. */
  public static final TagKey<Item> PLACEABLE = TagKey.create(Registries.ITEM, Scribe.id("placeable_books"));

  private PlacedBooks() {
  }

  /** Box size of a book display entity. */
  private static final float DISPLAY_BOX_WIDTH = 1.125F;
  private static final float DISPLAY_BOX_HEIGHT = 0.75F;
  /**
   * How often unclaimed book displays are swept, and how long one stays unclaimed before
   * it is discarded.
   */
  private static final int ORPHAN_TICKS = 100;
  /** Squared distance under which a display counts as sitting on its spot. */
  private static final double SAME_POINT = 1.0E-6;

  /**
   * matchedBy tests for a subset, so a stack whose custom data also holds PLACE or other keys
   * still matches this tag.
   */
  private static final CompoundTag MARK_TAG = markTag();

  /** Live index of spot entities, kept by load/unload events rather than scanned per tick. */
  private static final Map<ServerLevel, Set<Interaction>> SPOTS = new WeakHashMap<>();
  /** Spots loaded since the last tick; the next check lays each out again. */
  private static final Map<ServerLevel, Set<Interaction>> FRESH = new WeakHashMap<>();
  /**
   * Loaded book displays, mapped to the tick they were first seen unclaimed, or -1 while a
   * spot claims them.
   */
  private static final Map<ServerLevel, Map<Display.ItemDisplay, Long>> DISPLAYS = new WeakHashMap<>();
  /** When each player last put a book down by its block face, for swallowing the follow-up use. */
  private static final Map<UUID, Long> PUT_DOWN = new ConcurrentHashMap<>();

  /** Hook block-face placement, interaction with spot entities, and the live index. */
  public static void init() {
    // Touching Saved.SPOT forces the nested holder class to load, so the persistent attachment
    // type is registered here during init rather than on its first use.
    Scribe.LOGGER.debug("Placed books are saved as {}", Saved.SPOT.identifier());
    ItemEvents.USE_ON.register(PlacedBooks::useOn);
    UseEntityCallback.EVENT.register(PlacedBooks::useEntity);
    AttackEntityCallback.EVENT.register(PlacedBooks::attack);
    UseItemCallback.EVENT.register(PlacedBooks::useItem);
    ServerEntityEvents.ENTITY_LOAD.register(PlacedBooks::loaded);
    ServerEntityEvents.ENTITY_UNLOAD.register(PlacedBooks::unloaded);
    ServerTickEvents.END_LEVEL_TICK.register(PlacedBooks::tick);
    // The level maps are weak, but they are cleared as well, together with PUT_DOWN, whose UUID
    // keys are not weak, so nothing carries over into the next server started in the same process.
    ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
      SPOTS.clear();
      FRESH.clear();
      DISPLAYS.clear();
      PUT_DOWN.clear();
    });
    ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> PUT_DOWN.remove(handler.player.getUUID()));
  }

  public static boolean isPlaceable(ItemStack stack) {
    return !stack.isEmpty() && stack.is(PLACEABLE);
  }

  /** Whether a held item places with no crouch: only a plain book in the main hand. */
  public static boolean placesWithoutSneaking(ItemStack stack, InteractionHand hand) {
    return hand == InteractionHand.MAIN_HAND && stack.is(Items.BOOK);
  }

  /**
   * Whether a book held in this hand places: always while crouching, otherwise only when
   * it {@linkplain #placesWithoutSneaking places without sneaking}.
   */
  public static boolean placesWith(ItemStack stack, InteractionHand hand, boolean sneaking) {
    return isPlaceable(stack) && (sneaking || placesWithoutSneaking(stack, hand));
  }

  /** Whether {@code entity} is a book spot. */
  public static boolean isSpot(Entity entity) {
    // A box that has lost its tag still counts as long as it holds the attachment. discardSpot
    // clears both, so a discarded box never counts.
    return entity instanceof Interaction && (entity.entityTags().contains(SPOT_TAG) || spotOf(entity) != null);
  }

  /**
   * A copy of the book a spot entity shows where {@code hit} aims. Empty when
   * {@code entity} is not a spot or holds no books.
   */
  public static ItemStack aimedBook(Entity entity, Vec3 hit) {
    BookSpot spot = isSpot(entity) ? spotOf(entity) : null;
    if (spot == null || spot.books().isEmpty()) {
      return ItemStack.EMPTY;
    }
    // aimed returns an index into the book list. The book is copied so that callers cannot change
    // the stored stack.
    return spot.books().get(PlacedLayout.aimed(spot.kind(), spot.facing(), spot.count(), entity.position(), hit)).copy();
  }

  /** The spot tracked by {@code box}, or {@code null} when it is not a spot entity. */
  public static @Nullable BookSpot spotOf(Entity box) {
    return box.getAttached(Saved.SPOT);
  }

  private static void setSpot(Entity box, @Nullable BookSpot spot) {
    // Setting null clears the attachment, and that is how a box stops being a spot.
    box.setAttached(Saved.SPOT, spot);
  }

  private static final class Saved {
    static final AttachmentType<BookSpot> SPOT = AttachmentRegistry.createPersistent(Scribe.id("book_spot"),
        BookSpot.CODEC);
  }

  /** A light preview copy of {@code book}, marked as a placed-book copy. */
  public static ItemStack lightCopy(ItemStack book) {
    ItemStack copy = BookPreview.of(book);
    CustomData.update(DataComponents.CUSTOM_DATA, copy, tag -> tag.putBoolean(MARK, true));
    return copy;
  }

  /** Whether {@code stack} is a shown placed-book copy. */
  public static boolean isMarked(ItemStack stack) {
    CustomData data = stack.get(DataComponents.CUSTOM_DATA);
    return data != null && data.matchedBy(MARK_TAG);
  }

  /** The display stack for a book at a placement: a light copy that also records the placement. */
  public static ItemStack shownCopy(ItemStack book, PlacedLayout.Place place) {
    ItemStack copy = lightCopy(book);
    CustomData.update(DataComponents.CUSTOM_DATA, copy, tag -> tag.put(PLACE, place.toTag()));
    return copy;
  }

  /** The placement recorded on a shown book copy, or {@code null} for an unmarked stack. */
  public static PlacedLayout.@Nullable Place placeOf(ItemStack copy) {
    CustomData data = copy.get(DataComponents.CUSTOM_DATA);
    if (data == null || !data.matchedBy(MARK_TAG)) {
      return null;
    }
    // A missing or unreadable placement gives null, which makes show write a fresh stack.
    return data.copyTag().getCompound(PLACE).flatMap(PlacedLayout.Place::fromTag).orElse(null);
  }

  /** The spot entity standing in {@code space}, or {@code null}. */
  public static @Nullable Interaction spotAt(Level level, BlockPos space) {
    // Entity boxes from neighbouring spaces can overlap this block, so only the spot whose block
    // position is this space is returned.
    for (Interaction box : level.getEntitiesOfClass(Interaction.class, new AABB(space), PlacedBooks::isSpot)) {
      if (!box.isRemoved() && box.blockPosition().equals(space)) {
        return box;
      }
    }
    return null;
  }

  /** May {@code player} change the books at {@code pos}: it may build and may interact there. */
  public static boolean mayChange(Player player, Level level, BlockPos pos) {
    return player.mayBuild() && level.mayInteract(player, pos);
  }

  /**
   * May a book put down by {@code face} of {@code clicked} start a spot in {@code space}:
   * the space is replaceable, floored, against something unless it is a pile, and clear of
   * fire, lava and ink pots.
   */
  public static boolean canPutDown(Level level, BlockPos clicked, Direction face, BlockPos space) {
    PlacedLayout.Kind kind = PlacedLayout.kindFor(face);
    return kind != null && canStart(level, kind, space, clicked);
  }

  /** The shared bar for a new spot, put down on a face or charged on from a full spot. */
  private static boolean canStart(Level level, PlacedLayout.Kind kind, BlockPos space, BlockPos behind) {
    BlockState state = level.getBlockState(space);
    // The space must be replaceable, free of fire and lava, supported from below and free of an
    // ink pot.
    if (!state.canBeReplaced() || burns(level, space, state) || !supported(level, space)
        || PlacedInk.potIn(level, space)) {
      return false;
    }
    // Every kind except a pile needs a solid, non-replaceable block behind it.
    return kind == PlacedLayout.Kind.PILE || standsAgainst(level.getBlockState(behind));
  }

  /** Is {@code behind} something a book stands against: not air and not replaceable. */
  public static boolean standsAgainst(BlockState behind) {
    return !behind.isAir() && !behind.canBeReplaced();
  }

  /** Would a book occupy fire or lava at {@code space}. */
  public static boolean burns(Level level, BlockPos space, BlockState state) {
    return state.is(BlockTags.FIRE) || level.getFluidState(space).is(FluidTags.LAVA);
  }

  /** Is the block below {@code space} able to support something at its top centre. */
  public static boolean supported(Level level, BlockPos space) {
    return Block.canSupportCenter(level, space.below(), Direction.UP);
  }

  /** Whether the block in {@code space} can be replaced. */
  public static boolean spaceFree(Level level, BlockPos space) {
    return level.getBlockState(space).canBeReplaced();
  }

  /** Right-clicking a block face places a book there, in an existing spot or a new one. */
  private static @Nullable InteractionResult useOn(UseOnContext context) {
    if (!(context.getLevel() instanceof ServerLevel level) || !(context.getPlayer() instanceof ServerPlayer player)) {
      return null;
    }
    ItemStack stack = context.getItemInHand();
    Direction face = context.getClickedFace();
    PlacedLayout.Kind kind = PlacedLayout.kindFor(face);
    if (kind == null || !placesWith(stack, context.getHand(), player.isSecondaryUseActive())) {
      return null;
    }
    BlockPos clicked = context.getClickedPos();
    BlockPos space = PlacedLayout.spaceFor(clicked, face);
    Interaction box = spotAt(level, space);
    // An existing spot takes the book even when the click would not be allowed to start a new one.
    // add applies its own config and permission checks.
    if (box != null) {
      return add(level, player, box, context.getHand(), stack, context.getClickLocation(), true);
    }
    if (!ScribeConfig.get().placeableBooksOn() || !mayChange(player, level, space)
        || !canPutDown(level, clicked, face, space)) {
      return null;
    }
    // The book is split off only after every check has passed, so a refused click leaves the stack
    // untouched.
    ItemStack book = stack.split(1);
    createSpot(level, space, kind, PlacedLayout.facingFor(kind, face, player.getDirection()), book);
    // A block click arms the swallow in useItem, so the same right-click does not also use the
    // rest of the stack.
    putDown(level, player, space, true);
    return InteractionResult.SUCCESS_SERVER;
  }

  /**
   * Add a held book to a spot, or drop the aimed book out of it. Non-spot entities pass
   * through.
   */
  private static InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity,
      @Nullable EntityHitResult hit) {
    if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer serverPlayer)
        || !isSpot(entity) || player.isSpectator()) {
      return InteractionResult.PASS;
    }
    Interaction box = (Interaction) entity;
    if (hand != InteractionHand.MAIN_HAND) {
      // Off-hand calls never act, so a spot is handled at most once per click. An off-hand book is
      // placed from the main-hand call instead.
      return InteractionResult.CONSUME; // only the main-hand call acts on spots
    }
    // Without a hit location, the box's own position is used as the aim.
    Vec3 at = hit != null ? hit.getLocation() : box.position();
    ItemStack main = serverPlayer.getMainHandItem();
    boolean sneaking = serverPlayer.isSecondaryUseActive();
    if (placesWith(main, InteractionHand.MAIN_HAND, sneaking)) {
      return add(server, serverPlayer, box, InteractionHand.MAIN_HAND, main, at, false);
    }
    ItemStack off = serverPlayer.getOffhandItem();
    // The off hand places only while sneaking with an empty main hand. Otherwise the click falls
    // through to taking a book out.
    if (sneaking && main.isEmpty() && isPlaceable(off)) {
      return add(server, serverPlayer, box, InteractionHand.OFF_HAND, off, at, false);
    }
    // Any other hand, including an empty one or an item that does not place, takes out the aimed
    // book.
    return dropBook(server, serverPlayer, box, at);
  }

  /** Punching a spot box breaks the spot, dropping all of its books. */
  private static InteractionResult attack(Player player, Level level, InteractionHand hand, Entity entity,
      @Nullable EntityHitResult hit) {
    if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer) || !isSpot(entity)) {
      return InteractionResult.PASS;
    }
    if (!mayChange(player, server, entity.blockPosition())) {
      return InteractionResult.FAIL;
    }
    breakSpot(server, (Interaction) entity, player);
    return InteractionResult.SUCCESS;
  }

  /**
   * Swallow the item use that follows a block-click put-down within a tick, so the held
   * book is not used as well.
   */
  private static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
    if (level.isClientSide()) {
      return InteractionResult.PASS;
    }
    Long when = PUT_DOWN.get(player.getUUID());
    // The window covers the put-down tick and the one after it, and only a placeable held item is
    // blocked. The stored time is never cleared, so later ticks fall outside the window.
    if (when != null && level.getGameTime() - when <= 1L && isPlaceable(player.getItemInHand(hand))) {
      return InteractionResult.FAIL;
    }
    return InteractionResult.PASS;
  }

  private static InteractionResult add(ServerLevel level, ServerPlayer player, Interaction box, InteractionHand hand,
      ItemStack stack, Vec3 at, boolean blockClick) {
    return add(level, player, box, hand, stack, at, blockClick, false);
  }

  /**
   * Add a book to a spot, or charge through into a neighbouring space when it is full.
   *
   * @param blockClick whether the click was on a block face: the book is split off the
   *     stack, the follow-up use is swallowed, and no swing is sent
   * @param sentOn whether a full spot already passed this click on
   */
  private static InteractionResult add(ServerLevel level, ServerPlayer player, Interaction box, InteractionHand hand,
      ItemStack stack, Vec3 at, boolean blockClick, boolean sentOn) {
    BookSpot spot = spotOf(box);
    if (spot == null || !ScribeConfig.get().placeableBooksOn()) {
      return InteractionResult.CONSUME;
    }
    if (spot.full()) {
      // Only a direct entity click charges on, and only once
      return !blockClick && !sentOn ? addNext(level, player, box, spot, hand, stack, at) : InteractionResult.CONSUME;
    }
    // Permission is checked only after the full check, because a full spot hands the click on and
    // addNext checks the neighbour space itself.
    if (!mayChange(player, level, box.blockPosition())) {
      return InteractionResult.FAIL;
    }
    // The animation is read before oneBook, because shrinking the stack may leave it empty, and
    // the empty stack's animation would be sent instead.
    SwingAnimation swing = stack.getInteractAnimation();
    ItemStack book = oneBook(player, stack, blockClick);
    // addAt picks the slot in the book list for the aimed point, and insert shifts the other books
    // to make room.
    insert(level, box, spot, PlacedLayout.addAt(spot.kind(), spot.facing(), spot.count(), box.position(), at), book);
    putDown(level, player, box.blockPosition(), blockClick);
    if (!blockClick) {
      player.swing(hand, swing, true);
    }
    return InteractionResult.SUCCESS_SERVER;
  }

  /**
   * One book taken from {@code stack}: split off for a block click, otherwise copied and
   * spent unless the player has infinite materials.
   */
  private static ItemStack oneBook(ServerPlayer player, ItemStack stack, boolean blockClick) {
    if (blockClick) {
      // A block click always splits the book off, whatever the player's game mode.
      return stack.split(1);
    }
    ItemStack book = stack.copyWithCount(1);
    if (!player.hasInfiniteMaterials()) {
      stack.shrink(1);
    }
    return book;
  }

  /** Charge through to the neighbouring space a full spot's clicked face points into. */
  private static InteractionResult addNext(ServerLevel level, ServerPlayer player, Interaction box, BookSpot spot,
      InteractionHand hand, ItemStack stack, Vec3 at) {
    // This is the face of the full spot's box that the click hit, and it picks the direction to
    // charge toward.
    Direction face = PlacedLayout.boxFace(box.position(), box.getBbWidth(), box.getBbHeight(), at);
    BlockPos next = PlacedLayout.nextSpace(spot.kind(), spot.facing(), box.blockPosition(), face);
    if (next == null) {
      return InteractionResult.CONSUME; // no neighbour continues this spot
    }
    if (!mayChange(player, level, next)) {
      return InteractionResult.FAIL;
    }
    Interaction there = spotAt(level, next);
    if (there != null) {
      // sentOn is set so that a neighbour that is also full consumes the click instead of passing
      // it one space further.
      return add(level, player, there, hand, stack, at, false, true);
    }
    // A pile faces the player; other kinds keep the full spot's facing
    Direction facing = spot.kind() == PlacedLayout.Kind.PILE ? player.getDirection() : spot.facing();
    // The block the new spot would stand against lies one step along its facing. A pile ignores
    // it, because canStart does not check a backing for piles.
    if (!canStart(level, spot.kind(), next, next.relative(facing))) {
      return InteractionResult.CONSUME;
    }
    // The animation is read before the book is taken from the stack, as in add.
    SwingAnimation swing = stack.getInteractAnimation();
    createSpot(level, next, spot.kind(), facing, oneBook(player, stack, false));
    putDown(level, player, next, false);
    player.swing(hand, swing, true);
    return InteractionResult.SUCCESS_SERVER;
  }

  /** Drop the aimed book out of a spot as an item, at the book rather than at the feet. */
  private static InteractionResult dropBook(ServerLevel level, ServerPlayer player, Interaction box, Vec3 at) {
    BookSpot spot = spotOf(box);
    if (spot == null) {
      return InteractionResult.CONSUME;
    }
    if (!mayChange(player, level, box.blockPosition())) {
      return InteractionResult.FAIL;
    }
    int index = PlacedLayout.aimed(spot.kind(), spot.facing(), spot.count(), box.position(), at);
    // The centre is taken before removal. Removal changes the count and the layout, and may
    // discard the whole spot.
    Vec3 where = bookCenter(box, spot, index);
    ItemStack book = remove(level, box, spot, index);
    ItemEntity item = new ItemEntity(level, where.x, where.y, where.z, book);
    item.setDefaultPickUpDelay();
    level.addFreshEntity(item);
    level.playSound(null, where.x, where.y, where.z, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F,
        1.0F);
    level.gameEvent(player, GameEvent.BLOCK_CHANGE, box.blockPosition());
    player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
    return InteractionResult.SUCCESS_SERVER;
  }

  /**
   * The sound and game event of a book set down at {@code space}; a block click also arms
   * the swallow of the following item use.
   */
  private static void putDown(ServerLevel level, ServerPlayer player, BlockPos space, boolean blockClick) {
    level.playSound(null, space, SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
    level.gameEvent(player, GameEvent.BLOCK_CHANGE, space);
    if (blockClick) {
      PUT_DOWN.put(player.getUUID(), level.getGameTime());
    }
  }

  /** Create a book spot entity at {@code space} with the given facing, showing {@code book}. */
  public static Interaction createSpot(ServerLevel level, BlockPos space, PlacedLayout.Kind kind, Direction facing,
      ItemStack book) {
    Vec3 anchor = PlacedLayout.anchor(space, kind, facing);
    // The display is spawned first so that its UUID can go into the spot. It takes place 0 of a
    // count of 1.
    Display.ItemDisplay display = spawnDisplay(level, anchor, book, PlacedLayout.place(kind, facing, space, 0, 1));

    Interaction box = EntityTypes.INTERACTION.create(level, EntitySpawnReason.TRIGGERED);
    box.addTag(SPOT_TAG);
    // The box sits on the same anchor as its displays, and displayOf relies on that.
    box.snapTo(anchor.x, anchor.y, anchor.z, 0, 0);
    BookSpot spot = new BookSpot(kind, facing, List.of(book), List.of(display.getUUID()));
    setSpot(box, spot);
    // The box is sized before it is added, so it enters the level already sized for its books.
    resize(box, spot);
    level.addFreshEntity(box);
    return box;
  }

  /** The placement of book {@code index} of {@code spot}. */
  public static PlacedLayout.Place placeAt(Interaction box, BookSpot spot, int index) {
    // A placement depends on the count, so adding or removing a book moves every other book.
    return PlacedLayout.place(spot.kind(), spot.facing(), box.blockPosition(), index, spot.count());
  }

  private static Display.ItemDisplay spawnDisplay(ServerLevel level, Vec3 anchor, ItemStack book,
      PlacedLayout.Place place) {
    Display.ItemDisplay display = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.TRIGGERED);
    // The tag marks the display for the load index, displayOf and the orphan sweep.
    display.addTag(BOOK_TAG);
    DisplayAccessor access = (DisplayAccessor) display;
    access.scribe$setWidth(DISPLAY_BOX_WIDTH);
    access.scribe$setHeight(DISPLAY_BOX_HEIGHT);
    display.snapTo(anchor.x, anchor.y, anchor.z, 0, 0);
    show(display, book, place);
    level.addFreshEntity(display);
    return display;
  }

  /**
   * Show {@code book} at {@code place} on a display, replacing the shown stack only when
   * its recorded placement differs.
   */
  private static void show(Display.ItemDisplay display, ItemStack book, PlacedLayout.Place place) {
    // An empty or unmarked slot never equals a placement, so a new display always gets its stack.
    // The stack is rewritten only when the recorded placement differs, while the transformation is
    // set every time.
    if (!place.equals(placeOf(display.getSlot(0).get()))) {
      display.getSlot(0).set(shownCopy(book, place));
    }
    ((DisplayAccessor) display).scribe$setTransformation(new Transformation(PlacedLayout.flatIcon(place)));
  }

  /** Put {@code book} into the spot at {@code index}, laying out all displays again. */
  private static void insert(ServerLevel level, Interaction box, BookSpot spot, int index, ItemStack book) {
    // Grow the spot first so the new display is placed for the grown spot
    BookSpot next = spot.with(index, book, BookSpot.NO_DISPLAY);
    // The display is placed for the grown spot, using the grown count.
    Display.ItemDisplay display = spawnDisplay(level, box.position(), book, placeAt(box, next, index));
    // This replaces the NO_DISPLAY placeholder with the real UUID before the spot is stored.
    next = next.withDisplay(index, display.getUUID());
    setSpot(box, next);
    layout(level, box, next);
  }

  /** Remove the book at {@code index}, closing its gap and laying out the displays again. */
  private static ItemStack remove(ServerLevel level, Interaction box, BookSpot spot, int index) {
    // The stored stack is returned as it is, because the spot no longer lists it after without.
    ItemStack book = spot.books().get(index);
    discardDisplay(level, box, spot.displays().get(index));
    BookSpot next = spot.without(index);
    if (next.books().isEmpty()) {
      // Removing the last book discards the whole spot without dropping anything.
      discardSpot(level, box);
    } else {
      setSpot(box, next);
      layout(level, box, next);
    }
    return book;
  }

  /** Rewrite every display of {@code spot} for its current place, then resize the box. */
  private static void layout(ServerLevel level, Interaction box, BookSpot spot) {
    for (int i = 0; i < spot.count(); i++) {
      Display.ItemDisplay display = displayOf(level, box, spot.displays().get(i));
      // A missing display is skipped here, and the next check respawns it.
      if (display != null) {
        show(display, spot.books().get(i), placeAt(box, spot, i));
      }
    }
    resize(box, spot);
  }

  private static void resize(Interaction box, BookSpot spot) {
    InteractionAccessor access = (InteractionAccessor) box;
    access.scribe$setWidth(PlacedLayout.boxWidth(spot.kind(), spot.count()));
    access.scribe$setHeight(PlacedLayout.boxHeight(spot.kind(), spot.count()));
  }

  /** The centre of the book at {@code index}, where a dropped book appears. */
  public static Vec3 bookCenter(Interaction box, BookSpot spot, int index) {
    Vector3f center = PlacedLayout
        .center(PlacedLayout.bookFrame(spot.kind(), spot.facing(), box.blockPosition(), index, spot.count()));
    // The frame centre is relative to the box, so it is added to the box position.
    return box.position().add(center.x(), center.y(), center.z());
  }

  /** Break the spot, dropping every book as an item and discarding its entities. */
  public static void breakSpot(ServerLevel level, Interaction box, @Nullable Player cause) {
    BookSpot spot = spotOf(box);
    // The attachment is cleared before any display is discarded. The unload hook for a destroyed
    // display then finds no spot, and the box's own unload no longer counts it as one, so the
    // books are dropped only once.
    setSpot(box, null);
    if (spot != null) {
      for (int i = 0; i < spot.count(); i++) {
        Vec3 at = bookCenter(box, spot, i);
        // A copy is dropped, so the spot's own list is never handed out.
        ItemEntity item = new ItemEntity(level, at.x, at.y, at.z, spot.books().get(i).copy());
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
      }
      level.playSound(null, box.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1.0F, 1.0F);
      level.gameEvent(cause, GameEvent.BLOCK_CHANGE, box.blockPosition());
    }
    // The snapshot taken above is passed in, because the attachment is already gone and the
    // displays could no longer be found from the box.
    discardSpot(level, box, spot);
  }

  /** Discard a spot with its displays and entity, dropping nothing. */
  private static void discardSpot(ServerLevel level, Interaction box) {
    discardSpot(level, box, spotOf(box));
  }

  private static void discardSpot(ServerLevel level, Interaction box, @Nullable BookSpot spot) {
    setSpot(box, null);
    if (spot != null) {
      spot.displays().forEach(id -> discardDisplay(level, box, id));
    }
    // Without the tag and attachment, isSpot is false, so the unload hook and spotAt ignore this
    // box from now on.
    box.removeTag(SPOT_TAG);
    Set<Interaction> spots = SPOTS.get(level);
    if (spots != null) {
      spots.remove(box);
    }
    Set<Interaction> fresh = FRESH.get(level);
    if (fresh != null) {
      fresh.remove(box);
    }
    // The box may already be removed when this is reached from the unload hook.
    if (!box.isRemoved()) {
      box.discard();
    }
  }

  private static void discardDisplay(ServerLevel level, Interaction box, UUID id) {
    Display.ItemDisplay display = displayOf(level, box, id);
    if (display != null) {
      // The tag is removed before the discard so that the display's unload is not taken as a
      // destroyed book display, which would break its spot.
      display.removeTag(BOOK_TAG);
      if (!display.isRemoved()) {
        display.discard();
      }
    }
  }

  /** The live, tagged book display with this id sitting on {@code box}, or {@code null}. */
  private static Display.@Nullable ItemDisplay displayOf(ServerLevel level, Interaction box, UUID id) {
    // The UUID alone is not enough. The entity must still carry the book tag and sit within 0.001
    // blocks of the box, because the squared limit is 1.0E-6. A display that has been moved or
    // re-tagged counts as missing and is respawned by check.
    return level.getEntity(id) instanceof Display.ItemDisplay display
        && !display.isRemoved()
        && display.entityTags().contains(BOOK_TAG)
        && display.position().distanceToSqr(box.position()) < SAME_POINT ? display : null;
  }

  private static void loaded(Entity entity, ServerLevel level) {
    if (isSpot(entity)) {
      // A spot is also added to FRESH, so its next check lays it out once.
      SPOTS.computeIfAbsent(level, l -> new HashSet<>()).add((Interaction) entity);
      FRESH.computeIfAbsent(level, l -> new HashSet<>()).add((Interaction) entity);
    } else if (entity instanceof Display.ItemDisplay display && display.entityTags().contains(BOOK_TAG)) {
      // -1 means claimed for now. The sweep starts a grace window only once it finds no loaded
      // spot that lists the display.
      DISPLAYS.computeIfAbsent(level, l -> new HashMap<>()).put(display, -1L);
    }
  }

  private static void unloaded(Entity entity, ServerLevel level) {
    Entity.RemovalReason reason = entity.getRemovalReason();
    // Only a removal that destroys the entity counts. Chunk unloading keeps the spot and its
    // books.
    boolean destroyed = reason != null && reason.shouldDestroy();
    if (isSpot(entity)) {
      Set<Interaction> spots = SPOTS.get(level);
      if (spots != null) {
        spots.remove(entity);
      }
      Set<Interaction> fresh = FRESH.get(level);
      if (fresh != null) {
        fresh.remove(entity);
      }
      // A destroyed spot drops its books; one that is only unloaded keeps them
      if (destroyed && spotOf(entity) != null) {
        breakSpot(level, (Interaction) entity, null);
      }
    } else if (entity instanceof Display.ItemDisplay display && display.entityTags().contains(BOOK_TAG)) {
      Map<Display.ItemDisplay, Long> displays = DISPLAYS.get(level);
      if (displays != null) {
        displays.remove(display);
      }
      if (destroyed) {
        // A destroyed display, for example a killed one, breaks its spot, but only if that spot
        // still lists this display's UUID.
        Interaction box = spotAt(level, display.blockPosition());
        BookSpot spot = box == null ? null : spotOf(box);
        if (spot != null && spot.displays().contains(display.getUUID())) {
          breakSpot(level, box, null);
        }
      }
    }
  }

  /** Check each loaded spot every tick, and sweep unclaimed displays every {@link #ORPHAN_TICKS}. */
  public static void tick(ServerLevel level) {
    Set<Interaction> spots = SPOTS.get(level);
    if (spots != null && !spots.isEmpty()) {
      // The set is iterated over a copy, because check can remove spots through discardSpot.
      for (Interaction box : List.copyOf(spots)) {
        if (box.isRemoved()) {
          spots.remove(box);
          continue;
        }
        check(level, box);
      }
    }
    if (level.getGameTime() % ORPHAN_TICKS == 0) {
      orphans(level);
    }
  }

  /**
   * Restore one spot's invariant: a spot with books in a supported, replaceable space has a
   * live display for each book, else it breaks and drops them. A spot without books is
   * discarded.
   */
  public static void check(ServerLevel level, Interaction box) {
    BookSpot spot = spotOf(box);
    if (spot == null || spot.books().isEmpty()) {
      discardSpot(level, box);
      return;
    }
    BlockPos space = box.blockPosition();
    // A spot whose space lost its support or was filled breaks and drops its books.
    if (!supported(level, space) || !spaceFree(level, space)) {
      breakSpot(level, box, null);
      return;
    }
    BookSpot fixed = spot;
    for (int i = 0; i < spot.count(); i++) {
      if (displayOf(level, box, spot.displays().get(i)) == null) {
        Display.ItemDisplay made = spawnDisplay(level, box.position(), spot.books().get(i), placeAt(box, spot, i));
        fixed = fixed.withDisplay(i, made.getUUID());
      }
    }
    // This compares by identity: withDisplay returns a new spot, so a change here means a display
    // was respawned.
    if (fixed != spot) {
      setSpot(box, fixed);
    }
    Set<Interaction> fresh = FRESH.get(level);
    if (fresh != null && fresh.remove(box)) {
      layout(level, box, fixed); // a freshly loaded spot is laid out once
    }
  }

  /**
   * Discard book displays that no loaded spot has claimed for {@link #ORPHAN_TICKS} ticks.
   */
  public static void orphans(ServerLevel level) {
    Map<Display.ItemDisplay, Long> displays = DISPLAYS.get(level);
    if (displays == null || displays.isEmpty()) {
      return;
    }
    // Only loaded spots claim displays, so a display whose spot is not loaded starts its grace
    // window.
    Set<UUID> claimed = new HashSet<>();
    Set<Interaction> spots = SPOTS.get(level);
    if (spots != null) {
      for (Interaction box : spots) {
        BookSpot spot = spotOf(box);
        if (spot != null) {
          claimed.addAll(spot.displays());
        }
      }
    }
    long now = level.getGameTime();
    // Entries are walked over a copy, because the loop removes and rewrites them.
    for (Map.Entry<Display.ItemDisplay, Long> entry : new ArrayList<>(displays.entrySet())) {
      Display.ItemDisplay display = entry.getKey();
      if (display.isRemoved()) {
        displays.remove(display);
      } else if (claimed.contains(display.getUUID())) {
        // Live again
        displays.put(display, -1L);
      } else if (entry.getValue() < 0) {
        // First seen orphaned: start the grace window
        displays.put(display, now);
      } else if (now - entry.getValue() >= ORPHAN_TICKS) {
        displays.remove(display);
        // The tag is removed before the discard so that the unload hook ignores the display.
        display.removeTag(BOOK_TAG);
        display.discard();
      }
    }
  }

  /** A snapshot of the spots loaded in {@code level}. */
  public static Set<Interaction> loadedSpots(ServerLevel level) {
    // The copy keeps callers from changing the live index.
    return Set.copyOf(SPOTS.getOrDefault(level, Set.of()));
  }

  private static CompoundTag markTag() {
    CompoundTag tag = new CompoundTag();
    tag.putBoolean(MARK, true);
    return tag;
  }
}

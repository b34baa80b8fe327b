package scribe.ink;

import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.ItemEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

import scribe.Scribe;
import scribe.config.ScribeConfig;
import scribe.mixin.DisplayAccessor;
import scribe.mixin.InteractionAccessor;
import scribe.placed.PlacedBooks;

/**
 * Ink bottles placed in the world: up to four share a block space. Each is an
 * interaction box that keeps its state as an attachment and shows the bottle,
 * and a quill once one is put in, through item displays.
 */
public final class PlacedInk {
	/** Entity tag marking a placed pot's interaction box. */
	public static final String POT_TAG = "scribe.ink_pot";

	/** Entity tag on the item displays of placed pots. */
	public static final String SHOWN_TAG = "scribe.placed_ink";

	/** The item copy inside a placed pot keeps its marker here. */
	public static final String PLACED = "scribe:placed_ink";

	/** The feather copy inside a placed pot keeps its marker here. */
	public static final String QUILL = "scribe:placed_quill";

	/** Displays turn about the vertical axis to face the viewer. */
	public static final Display.BillboardConstraints BILLBOARD = Display.BillboardConstraints.VERTICAL;

	/**
	 * Sounds a placed pot makes.
	 */
	public static final SoundType SOUND = SoundType.DECORATED_POT;

	/**
	 * How long, in ticks, a display no loaded pot claims may stay before it is removed;
	 * also how often unclaimed displays are looked for.
	 */
	private static final int ORPHAN_TICKS = 100;

	/** Squared distance under which a display counts as standing on its box. */
	private static final double SAME_POINT = 1.0e-6;

	/**
	 * These are the loaded pot boxes for each level. They are keyed weakly so that a discarded
	 * level doesn't stay reachable through them.
	 */
	private static final Map<ServerLevel, Set<Interaction>> POTS = new WeakHashMap<>();
	/**
	 * These are pots loaded but not yet laid out since loading. check removes each one on its
	 * first pass.
	 */
	private static final Map<ServerLevel, Set<Interaction>> FRESH = new WeakHashMap<>();
	/**
	 * Each tagged display is mapped to -1 while claimed or not yet found unclaimed, otherwise to
	 * the game time it was first found unclaimed.
	 */
	private static final Map<ServerLevel, Map<Display.ItemDisplay, Long>> DISPLAYS = new WeakHashMap<>();

	private PlacedInk() {
	}

	static void init() {
		// Reading Saved.POT here loads the Saved class, which registers the persistent attachment
		// type during init rather than on first use.
		Scribe.LOGGER.debug("Placed ink bottles are saved as {}", Saved.POT.identifier());
		ItemEvents.USE_ON.register(PlacedInk::useOn);
		UseEntityCallback.EVENT.register(PlacedInk::useEntity);
		AttackEntityCallback.EVENT.register(PlacedInk::attack);
		ServerEntityEvents.ENTITY_LOAD.register(PlacedInk::loaded);
		ServerEntityEvents.ENTITY_UNLOAD.register(PlacedInk::unloaded);
		ServerTickEvents.END_LEVEL_TICK.register(PlacedInk::tick);
		// Entities of a stopped server must not carry into the next one started in the same
		// process.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			POTS.clear();
			FRESH.clear();
			DISPLAYS.clear();
		});
	}

	/**
	 * The save data for a placed pot.
	 */
	private static final class Saved {
		static final AttachmentType<InkSpot> POT = AttachmentRegistry.createPersistent(Scribe.id("ink_pot"), InkSpot.CODEC);
	}

	/**
	 * Checks whether an entity is a placed ink pot: an interaction box that
	 * carries the pot tag or the pot's saved state.
	 *
	 * @param entity the entity to test
	 * @return {@code true} when the entity is one of our pots
	 */
	public static boolean isPot(Entity entity) {
		// Either marker is enough. discardPot removes both, so a discarded box stops counting as a
		// pot.
		return entity instanceof Interaction && (entity.entityTags().contains(POT_TAG) || spotOf(entity) != null);
	}

	/**
	 * Looks up the state a pot keeps about itself.
	 *
	 * @param box the pot to query
	 * @return the pot's state, or {@code null} when it holds none
	 */
	public static @Nullable InkSpot spotOf(Entity box) {
		return box.getAttached(Saved.POT);
	}

	private static void setSpot(Entity box, @Nullable InkSpot spot) {
		box.setAttached(Saved.POT, spot);
	}

	/**
	 * Collects the pots standing in a space.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return every pot entity in that space
	 */
	public static List<Interaction> potsAt(Level level, BlockPos space) {
		List<Interaction> pots = new ArrayList<>();
		for (Interaction box : boxesIn(level, space)) {
			if (isPot(box)) {
				pots.add(box);
			}
		}
		return pots;
	}

	/**
	 * Counts the bottles in a space: the boxes that are pots or carry a
	 * display showing a pot copy.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return how many inked bottles the space holds
	 */
	public static int bottlesIn(Level level, BlockPos space) {
		int bottles = 0;
		for (Interaction box : boxesIn(level, space)) {
			// A box that has lost its state still counts as a bottle while a display on its
			// position shows a pot copy.
			if (isPot(box) || stands(level, box, PlacedInk::isPotCopy)) {
				bottles++;
			}
		}
		return bottles;
	}

	/**
	 * Checks whether another bottle may join the bottles already in a space:
	 * at most four fit, and the space must be supported.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return {@code true} when one more inked bottle fits
	 */
	public static boolean canAdd(Level level, BlockPos space) {
		int bottles = bottlesIn(level, space);
		// This only joins an existing group of one to three. An empty space goes through canPlace
		// instead.
		return bottles >= 1 && bottles < InkLayout.MAX_BOTTLES && PlacedBooks.supported(level, space);
	}

	/**
	 * Finds the pot standing first in a space.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return the pot, or {@code null} where none stands
	 */
	public static @Nullable Interaction potAt(Level level, BlockPos space) {
		for (Interaction box : boxesIn(level, space)) {
			if (isPot(box)) {
				return box;
			}
		}
		return null;
	}

	/**
	 * The marker an item keeps once it is a placed ink pot's display.
	 */
	public record Shown(boolean open) {}

	/**
	 * Copies an ink bottle as a placed pot's display keeps it.
	 *
	 * @param spot the pot to mirror
	 * @return a fresh copy of the pot's bottle, marked as placed
	 */
	public static ItemStack potCopy(InkSpot spot) {
		ItemStack copy = spot.pot().copyWithCount(1);
		CustomData.update(DataComponents.CUSTOM_DATA, copy, tag -> {
			CompoundTag placed = new CompoundTag();
			placed.putBoolean("open", spot.open());
			tag.put(PLACED, placed);
		});
		return copy;
	}

	/**
	 * Reads back what a stack marked as a placed pot's display carries.
	 *
	 * @param copy the stack to read
	 * @return the marker, or {@code null} when the stack carries none
	 */
	public static @Nullable Shown shownOf(ItemStack copy) {
		CustomData data = copy.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return null;
		}
		return data.copyTag().getCompound(PLACED)
			.map(placed -> new Shown(placed.getBooleanOr("open", false)))
			.orElse(null);
	}

	/**
	 * Checks whether a stack is a placed pot's display.
	 *
	 * @param stack the stack to test
	 * @return {@code true} when the stack is one of our displays
	 */
	public static boolean isPotCopy(ItemStack stack) {
		return InkPots.isInk(stack) && shownOf(stack) != null;
	}

	/**
	 * Makes the feather a placed pot's quill display shows, dyed like the bottle.
	 *
	 * @param spot the pot to mirror
	 * @return a new feather, marked as placed
	 */
	public static ItemStack quillCopy(InkSpot spot) {
		ItemStack feather = new ItemStack(Items.FEATHER);
		DyeColor color = spot.pot().get(DataComponents.DYE);
		if (color != null) {
			feather.set(DataComponents.DYE, color);
		}
		CustomData.update(DataComponents.CUSTOM_DATA, feather, tag -> {
			CompoundTag quill = new CompoundTag();
			quill.putInt("rotation", spot.quillRotation());
			tag.put(QUILL, quill);
		});
		return feather;
	}

	/**
	 * Checks whether a stack is a placed pot's feather display.
	 *
	 * @param stack the stack to test
	 * @return {@code true} when the stack is a placed pot's feather
	 */
	public static boolean isQuillCopy(ItemStack stack) {
		if (stack.isEmpty() || !stack.is(Items.FEATHER)) {
			return false;
		}
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		return data != null && data.copyTag().contains(QUILL);
	}

	/**
	 * Reads the rotation a placed pot's feather display is set at.
	 *
	 * @param copy the feather to read
	 * @return the rotation, or {@code 0} when the stack carries none
	 */
	public static int quillRotationOf(ItemStack copy) {
		CustomData data = copy.get(DataComponents.CUSTOM_DATA);
		if (data == null) {
			return 0;
		}
		return data.copyTag().getCompound(QUILL)
			.map(quill -> InkLayout.normalize(quill.getIntOr("rotation", 0)))
			.orElse(0);
	}

	/**
	 * Checks whether an ink bottle may stand at a block position of its own: the block is replaceable and
	 * doesn't burn, the space is supported, and no pot or placed book is there yet.
	 *
	 * @param level the bottle's level
	 * @param space the block space
	 * @return {@code true} when a bottle may stand there
	 */
	public static boolean canPlace(Level level, BlockPos space) {
		BlockState state = level.getBlockState(space);
		return state.canBeReplaced()
			&& !PlacedBooks.burns(level, space, state)
			&& PlacedBooks.supported(level, space)
			&& !potIn(level, space)
			&& !booksIn(level, space);
	}

	/**
	 * Checks whether an ink pot stands in a space.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return {@code true} when a pot entity or pot item display occupies the space
	 */
	public static boolean potIn(Level level, BlockPos space) {
		for (Interaction box : boxesIn(level, space)) {
			if (isPot(box) || stands(level, box, PlacedInk::isPotCopy)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a placed book occupies a space.
	 *
	 * @param level the level being queried
	 * @param space the block space
	 * @return {@code true} when a placed book occupies the space
	 */
	public static boolean booksIn(Level level, BlockPos space) {
		for (Interaction box : boxesIn(level, space)) {
			if (PlacedBooks.isSpot(box) || stands(level, box, PlacedBooks::isMarked)) {
				return true;
			}
		}
		return false;
	}

	private static List<Interaction> boxesIn(Level level, BlockPos space) {
		// The AABB also touches boxes of neighbouring spaces, so the position filter keeps only
		// boxes whose block position is this space.
		return level.getEntitiesOfClass(
			Interaction.class,
			new AABB(space),
			box -> !box.isRemoved() && box.blockPosition().equals(space)
		);
	}

	/**
	 * Asks whether an item display whose item matches stands at an entity's position.
	 *
	 * @param level the level being queried
	 * @param box the entity whose position is checked
	 * @param shows tests the display's item
	 * @return {@code true} when such a display stands there
	 */
	public static boolean stands(Level level, Entity box, Predicate<ItemStack> shows) {
		Vec3 at = box.position();
		// The search box reaches 1/64 of a block around the entity's position, so only displays
		// snapped onto that point match.
		return !level.getEntitiesOfClass(
			Display.ItemDisplay.class,
			new AABB(at, at).inflate(0.015625),
			display -> {
				SlotAccess slot = display.getSlot(0);
				// A display without slot 0 never matches.
				return !display.isRemoved() && slot != null && shows.test(slot.get());
			}
		).isEmpty();
	}

	/**
	 * Places an ink bottle a player uses on a block face, either as a new pot or beside the pots already there.
	 *
	 * @param context how the item was used
	 * @return {@link InteractionResult#SUCCESS_SERVER} when the pot was placed, otherwise {@code null}
	 */
	private static @Nullable InteractionResult useOn(UseOnContext context) {
		if (!(context.getLevel() instanceof ServerLevel level)) {
			return null;
		}

		if (!(context.getPlayer() instanceof ServerPlayer player)) {
			return null;
		}

		ItemStack stack = context.getItemInHand();
		if (!InkPots.isInk(stack) || !ScribeConfig.get().placeableBooksOn()) {
			return null;
		}

		// The bottle goes into the space in front of the clicked face, not into the clicked block.
		BlockPos space = context.getClickedPos().relative(context.getClickedFace());
		if (!PlacedBooks.mayChange(player, level, space)) {
			return null;
		}

		// An empty space gets a new pot; otherwise the bottle joins the pots already there. In
		// both cases one bottle is split off the held stack.
		if (canPlace(level, space)) {
			createPot(level, space, stack.split(1));
		} else if (canAdd(level, space)) {
			addBottle(level, space, stack.split(1));
		} else {
			return null;
		}

		placed(level, player, space);

		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Plays a pot's place sound at a space and emits a block-place game event.
	 *
	 * @param level the level holding the pot
	 * @param player who placed it
	 * @param space the pot's block space
	 */
	private static void placed(ServerLevel level, ServerPlayer player, BlockPos space) {
		// Volume is the average of the sound type's volume and 1, so 0.6 becomes 0.8. Pitch is
		// lowered by a fifth.
		level.playSound(
			null,
			space,
			SOUND.getPlaceSound(),
			SoundSource.BLOCKS,
			(SOUND.getVolume() + 1.0F) / 2.0F,
			SOUND.getPitch() * 0.8F
		);
		level.gameEvent(player, GameEvent.BLOCK_PLACE, space);
	}

	/**
	 * Handles a player using a placed ink pot: adds a bottle, takes the quill out or puts one in.
	 *
	 * @param player who reached for the pot
	 * @param level the level holding the pot
	 * @param hand which hand did the action
	 * @param entity the entity reached for
	 * @param hit where the pot was hit
	 * @return the result of the interaction
	 */
	private static InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hit) {
		if (!(level instanceof ServerLevel server)) {
			return InteractionResult.PASS;
		}

		if (!(player instanceof ServerPlayer serverPlayer) || !isPot(entity) || player.isSpectator()) {
			return InteractionResult.PASS;
		}

		Interaction box = (Interaction) entity;
		InkSpot spot = spotOf(box);
		// Any call that isn't for the main hand is consumed without acting. Only the main-hand
		// call changes the pot, and it reaches an off-hand feather itself below.
		if (hand != InteractionHand.MAIN_HAND || spot == null) {
			return InteractionResult.CONSUME;
		}

		ItemStack main = serverPlayer.getMainHandItem();
		// Adding a bottle comes before any quill action, even on an open pot.
		if (InkPots.isInk(main) && ScribeConfig.get().placeableBooksOn() && canAdd(server, box.blockPosition())) {
			return addByHand(server, serverPlayer, box.blockPosition(), main);
		}

		// An open pot gives up its quill whatever the player holds.
		if (spot.open()) {
			return dropQuill(server, serverPlayer, box, spot);
		}

		if (main.is(Items.FEATHER)) {
			return putQuill(server, serverPlayer, box, spot, InteractionHand.MAIN_HAND, main);
		}

		// Any other item in the main hand keeps an off-hand feather from being used.
		if (!main.isEmpty()) {
			return InteractionResult.CONSUME;
		}

		ItemStack off = serverPlayer.getOffhandItem();
		return off.is(Items.FEATHER)
			? putQuill(server, serverPlayer, box, spot, InteractionHand.OFF_HAND, off)
			: InteractionResult.CONSUME;
	}

	/**
	 * Sets the ink bottle held in a player's main hand beside the pots in a space.
	 *
	 * @param stack the bottle in their hand
	 * @return {@link InteractionResult#SUCCESS_SERVER} when the bottle was added
	 */
	private static InteractionResult addByHand(ServerLevel level, ServerPlayer player, BlockPos space, ItemStack stack) {
		if (!PlacedBooks.mayChange(player, level, space)) {
			return InteractionResult.FAIL;
		}

		ItemStack pot = stack.copyWithCount(1);
		// Players with infinite materials keep their bottle.
		if (!player.hasInfiniteMaterials()) {
			stack.shrink(1);
		}

		addBottle(level, space, pot);
		placed(level, player, space);
		player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Puts a feather from the player's hand into a closed pot as its quill, turned after the player's facing.
	 *
	 * @return {@link InteractionResult#SUCCESS_SERVER} when the quill was put in place
	 */
	private static InteractionResult putQuill(
		ServerLevel level,
		ServerPlayer player,
		Interaction box,
		InkSpot spot,
		InteractionHand hand,
		ItemStack stack
	) {
		if (spot.open() || !ScribeConfig.get().placeableBooksOn()) {
			return InteractionResult.CONSUME;
		}

		if (!PlacedBooks.mayChange(player, level, box.blockPosition())) {
			return InteractionResult.FAIL;
		}

		// The animation is read before shrinking, since taking the last feather leaves an empty
		// stack.
		SwingAnimation swing = stack.getInteractAnimation();

		ItemStack quill = stack.copyWithCount(1);
		if (!player.hasInfiniteMaterials()) {
			stack.shrink(1);
		}

		layout(level, box, spot.withQuill(quill, InkLayout.rotationOf(player.getYRot())));

		level.playSound(null, box.blockPosition(), SoundEvents.DECORATED_POT_INSERT, SoundSource.BLOCKS, 1.0F, 1.0F);
		level.gameEvent(player, GameEvent.BLOCK_CHANGE, box.blockPosition());
		player.swing(hand, swing, true);
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Takes a pot's quill out and drops it as an item; the ink bottle stays.
	 *
	 * @return {@link InteractionResult#SUCCESS_SERVER} when the quill was taken out
	 */
	private static InteractionResult dropQuill(ServerLevel level, ServerPlayer player, Interaction box, InkSpot spot) {
		if (!PlacedBooks.mayChange(player, level, box.blockPosition())) {
			return InteractionResult.FAIL;
		}

		// The old spot still holds the feather, so it is dropped after the pot has been laid out
		// without it.
		layout(level, box, spot.withoutQuill());

		Vec3 at = box.position();
		drop(level, at.add(0.0, InkLayout.DROP_HEIGHT, 0.0), spot.quill());
		level.playSound(null, at.x, at.y, at.z, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 1.0F, 1.0F);
		level.gameEvent(player, GameEvent.BLOCK_CHANGE, box.blockPosition());
		player.swing(InteractionHand.MAIN_HAND, SwingAnimation.DEFAULT, true);
		return InteractionResult.SUCCESS_SERVER;
	}

	/**
	 * Breaks a pot a player attacks, together with every other pot in its space.
	 *
	 * @param player who attacked the pot
	 * @param level the level holding the pot
	 * @param hand which hand did the action
	 * @param entity the entity attacked
	 * @param hit where the pot was hit
	 * @return {@link InteractionResult#SUCCESS} when the pots were broken
	 */
	private static InteractionResult attack(Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hit) {
		if (!(level instanceof ServerLevel server)) {
			return InteractionResult.PASS;
		}

		if (!(player instanceof ServerPlayer) || !isPot(entity)) {
			return InteractionResult.PASS;
		}

		if (!PlacedBooks.mayChange(player, server, entity.blockPosition())) {
			return InteractionResult.FAIL;
		}

		// every other pot in the same space breaks too, without its own sound
		breakPot(server, (Interaction) entity, player, true);
		for (Interaction other : potsAt(server, entity.blockPosition())) {
			breakPot(server, other, player, false);
		}

		return InteractionResult.SUCCESS;
	}

	/**
	 * Sets a single ink pot at a block space.
	 *
	 * @param level the level to place in
	 * @param space the block space
	 * @param pot the bottle the pot holds
	 * @return the pot's interaction entity
	 */
	public static Interaction createPot(ServerLevel level, BlockPos space, ItemStack pot) {
		return createPot(level, InkLayout.anchor(space), pot, InkLayout.boxWidth(1));
	}

	private static Interaction createPot(ServerLevel level, Vec3 at, ItemStack pot, float width) {
		Interaction box = EntityTypes.INTERACTION.create(level, EntitySpawnReason.TRIGGERED);
		box.addTag(POT_TAG);
		box.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
		// The state and displays are set up before the box joins the world. The box was snapped
		// first, so new displays spawn on its position.
		layout(level, box, InkSpot.of(pot), width);
		level.addFreshEntity(box);
		return box;
	}

	/**
	 * Adds another bottle to a space's pots, moving the existing pots to their new spots.
	 *
	 * @param level the level to place in
	 * @param space the block space
	 * @param pot the bottle to add
	 * @return the new bottle's interaction entity
	 */
	public static Interaction addBottle(ServerLevel level, BlockPos space, ItemStack pot) {
		List<Interaction> boxes = potsAt(level, space);
		// With four pots already there, count stays 4.
		int count = Math.min(boxes.size() + 1, InkLayout.MAX_BOTTLES);
		// Each existing pot gets a spot index near where it stands. leftOver is the index left for
		// the new bottle.
		int[] spots = InkLayout.assign(space, boxes.stream().map(Entity::position).toList(), count);
		float width = InkLayout.boxWidth(count);
		for (int i = 0; i < boxes.size() && i < spots.length; i++) {
			moveTo(level, boxes.get(i), InkLayout.spot(space, count, spots[i]), width);
		}
		return createPot(level, InkLayout.spot(space, count, InkLayout.leftOver(spots, count)), pot, width);
	}

	private static void moveTo(ServerLevel level, Interaction box, Vec3 to, float width) {
		InkSpot spot = spotOf(box);
		if (spot == null) {
			return;
		}

		// Each display is found only while it stands within SAME_POINT of its box, so the displays
		// must be moved before the box; moving the box first would make displayOf miss them.
		for (UUID id : List.of(spot.potDisplay(), spot.quillDisplay())) {
			Display.ItemDisplay display = displayOf(level, box, id);
			if (display != null) {
				display.snapTo(to.x, to.y, to.z, 0.0F, 0.0F);
			}
		}

		box.snapTo(to.x, to.y, to.z, 0.0F, 0.0F);
		layout(level, box, spot, width);
	}

	private static InkSpot layout(ServerLevel level, Interaction box, InkSpot spot) {
		// The box width follows how many pots share the space.
		return layout(level, box, spot, InkLayout.boxWidth(potsAt(level, box.blockPosition()).size()));
	}

	private static InkSpot layout(ServerLevel level, Interaction box, InkSpot spot, float width) {
		Vec3 at = box.position();
		Display.ItemDisplay pot = displayOf(level, box, spot.potDisplay());
		pot = show(level, pot, at, potCopy(spot), InkLayout.potIcon());
		Display.ItemDisplay quill = displayOf(level, box, spot.quillDisplay());
		UUID quillId = InkSpot.NO_DISPLAY;
		if (spot.open()) {
			quillId = show(level, quill, at, quillCopy(spot), InkLayout.quillIcon()).getUUID();
		} else if (quill != null) {
			// A closed pot that still has a quill display loses it.
			discardDisplay(quill);
		}
		InkSpot next = spot.withDisplays(pot.getUUID(), quillId);
		setSpot(box, next);
		InteractionAccessor access = (InteractionAccessor) box;
		access.scribe$setWidth(width);
		// An open pot's box is twice as tall as a closed one's.
		access.scribe$setHeight(next.open() ? InkLayout.BOX_HEIGHT_OPEN : InkLayout.BOX_HEIGHT);
		return next;
	}

	private static Display.ItemDisplay show(ServerLevel level, Display.@Nullable ItemDisplay display, Vec3 at, ItemStack item, Matrix4f transformation) {
		boolean made = display == null;
		// Tag, size and position are set only on a new display. An existing display keeps the
		// position moveTo gave it.
		if (made) {
			display = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.TRIGGERED);
			display.addTag(SHOWN_TAG);
			DisplayAccessor access = (DisplayAccessor) display;
			access.scribe$setWidth(InkLayout.DISPLAY_WIDTH);
			access.scribe$setHeight(InkLayout.DISPLAY_HEIGHT);
			display.snapTo(at.x, at.y, at.z, 0.0F, 0.0F);
		}
		// The item is replaced only when it differs.
		if (!ItemStack.matches(display.getSlot(0).get(), item)) {
			display.getSlot(0).set(item);
		}
		((DisplayAccessor) display).scribe$setTransformation(new Transformation(transformation));
		((DisplayAccessor) display).scribe$setBillboardConstraints(BILLBOARD);
		if (made) {
			level.addFreshEntity(display);
		}
		return display;
	}

	/**
	 * Breaks a pot, dropping its bottle and quill and removing its displays.
	 *
	 * @param level the level holding the pot
	 * @param box the pot to break
	 * @param cause the player who broke it, if any
	 */
	public static void breakPot(ServerLevel level, Interaction box, @Nullable Player cause) {
		breakPot(level, box, cause, true);
	}

	private static void breakPot(ServerLevel level, Interaction box, @Nullable Player cause, boolean sound) {
		InkSpot spot = spotOf(box);
		// The state is cleared before anything drops, so later lookups, such as the display-unload
		// check, find no state for this box and don't break it or drop its items a second time.
		setSpot(box, null);

		if (spot != null) {
			Vec3 at = box.position().add(0.0, InkLayout.DROP_HEIGHT, 0.0);
			// The bottle isn't dropped when the breaking player prevents block drops; the quill
			// always is.
			if (cause == null || !cause.preventsBlockDrops()) {
				drop(level, at, spot.pot());
			}
			drop(level, at, spot.quill());
			if (sound) {
				level.playSound(
					null,
					box.blockPosition(),
					SOUND.getBreakSound(),
					SoundSource.BLOCKS,
					(SOUND.getVolume() + 1.0F) / 2.0F,
					SOUND.getPitch() * 0.8F
				);
			}
			level.gameEvent(cause, GameEvent.BLOCK_DESTROY, box.blockPosition());
		}

		discardPot(level, box, spot);
	}

	private static void drop(ServerLevel level, Vec3 at, ItemStack stack) {
		if (stack.isEmpty()) {
			return;
		}

		// The dropped entity gets its own copy rather than the stack held in the pot's state.
		ItemEntity item = new ItemEntity(level, at.x, at.y, at.z, stack.copy());
		item.setDefaultPickUpDelay();
		level.addFreshEntity(item);
	}

	private static void discardPot(ServerLevel level, Interaction box, @Nullable InkSpot spot) {
		setSpot(box, null);

		if (spot != null) {
			for (UUID id : List.of(spot.potDisplay(), spot.quillDisplay())) {
				Display.ItemDisplay display = displayOf(level, box, id);
				if (display != null) {
					discardDisplay(display);
				}
			}
		}

		box.removeTag(POT_TAG);
		Set<Interaction> pots = POTS.get(level);
		if (pots != null) {
			pots.remove(box);
		}

		Set<Interaction> fresh = FRESH.get(level);
		if (fresh != null) {
			fresh.remove(box);
		}

		// The box may already be removed when this runs from an unload.
		if (!box.isRemoved()) {
			box.discard();
		}
	}

	private static void discardDisplay(Display.ItemDisplay display) {
		display.removeTag(SHOWN_TAG);
		if (!display.isRemoved()) {
			display.discard();
		}
	}

	private static Display.@Nullable ItemDisplay displayOf(ServerLevel level, Interaction box, UUID id) {
		// A UUID counts only if it resolves to a live, tagged display standing within 0.001 blocks
		// of the box.
		return level.getEntity(id) instanceof Display.ItemDisplay display
			&& !display.isRemoved()
			&& display.entityTags().contains(SHOWN_TAG)
			&& display.position().distanceToSqr(box.position()) < SAME_POINT ? display : null;
	}

	private static void loaded(Entity entity, ServerLevel level) {
		if (isPot(entity)) {
			POTS.computeIfAbsent(level, ignored -> new HashSet<>()).add((Interaction) entity);
			FRESH.computeIfAbsent(level, ignored -> new HashSet<>()).add((Interaction) entity);
		} else if (entity instanceof Display.ItemDisplay display && display.entityTags().contains(SHOWN_TAG)) {
			DISPLAYS.computeIfAbsent(level, ignored -> new HashMap<>()).put(display, -1L);
		}
	}

	private static void unloaded(Entity entity, ServerLevel level) {
		Entity.RemovalReason reason = entity.getRemovalReason();
		// Only removals that destroy the entity break the pot and drop its items; a chunk unload
		// or a dimension change just drops it from the tracking maps.
		boolean destroyed = reason != null && reason.shouldDestroy();

		if (isPot(entity)) {
			Set<Interaction> pots = POTS.get(level);
			if (pots != null) {
				pots.remove(entity);
			}
			Set<Interaction> fresh = FRESH.get(level);
			if (fresh != null) {
				fresh.remove(entity);
			}
			// A pot broken earlier has no state left and isn't broken again.
			if (destroyed && spotOf(entity) != null) {
				breakPot(level, (Interaction) entity, null);
			}
		} else if (entity instanceof Display.ItemDisplay display && display.entityTags().contains(SHOWN_TAG)) {
			Map<Display.ItemDisplay, Long> displays = DISPLAYS.get(level);
			if (displays != null) {
				displays.remove(display);
			}

			if (destroyed) {
				// Destroying either display of a pot breaks that pot.
				for (Interaction box : potsAt(level, display.blockPosition())) {
					InkSpot spot = spotOf(box);
					if (spot != null && (spot.potDisplay().equals(display.getUUID()) || spot.quillDisplay().equals(display.getUUID()))) {
						breakPot(level, box, null);
					}
				}
			}
		}
	}

	/**
	 * Checks every loaded pot and, every {@link #ORPHAN_TICKS} ticks, clears unclaimed displays.
	 *
	 * @param level the level that just ticked
	 */
	public static void tick(ServerLevel level) {
		Set<Interaction> pots = POTS.get(level);
		if (pots != null && !pots.isEmpty()) {
			// This iterates over a copy because check can remove boxes from the set.
			for (Interaction box : List.copyOf(pots)) {
				if (box.isRemoved()) {
					pots.remove(box);
					continue;
				}

				check(level, box);
			}
		}

		if (level.getGameTime() % ORPHAN_TICKS == 0) {
			orphans(level);
		}
	}

	public static void check(ServerLevel level, Interaction box) {
		InkSpot spot = spotOf(box);
		if (spot == null) {
			discardPot(level, box, null);
			return;
		}

		BlockPos space = box.blockPosition();
		// A pot with no bottle, no support or a space that is no longer free is broken, dropping
		// its items.
		if (spot.pot().isEmpty() || !PlacedBooks.supported(level, space) || !PlacedBooks.spaceFree(level, space)) {
			breakPot(level, box, null);
			return;
		}

		// a freshly loaded pot is laid out once; after that only when one of its displays is missing
		Set<Interaction> fresh = FRESH.get(level);
		// remove is true only on the first check after loading.
		boolean loadedNow = fresh != null && fresh.remove(box);
		// The && binds tighter than ||, so a missing quill display triggers a new layout only for
		// an open pot.
		if (loadedNow || displayOf(level, box, spot.potDisplay()) == null || spot.open() && displayOf(level, box, spot.quillDisplay()) == null) {
			layout(level, box, spot);
		}
	}

	/**
	 * Removes displays that no loaded pot has claimed for {@link #ORPHAN_TICKS} ticks.
	 *
	 * @param level the level to clean up
	 */
	public static void orphans(ServerLevel level) {
		Map<Display.ItemDisplay, Long> displays = DISPLAYS.get(level);
		if (displays == null || displays.isEmpty()) {
			return;
		}

		Set<UUID> claimed = new HashSet<>();
		Set<Interaction> pots = POTS.get(level);
		if (pots != null) {
			for (Interaction box : pots) {
				InkSpot spot = spotOf(box);
				if (spot != null) {
					claimed.add(spot.potDisplay());
					claimed.add(spot.quillDisplay());
				}
			}
		}

		long now = level.getGameTime();
		// This iterates over a copy because entries are updated or removed during the loop.
		for (Map.Entry<Display.ItemDisplay, Long> entry : new ArrayList<>(displays.entrySet())) {
			Display.ItemDisplay display = entry.getKey();
			if (display.isRemoved()) {
				displays.remove(display);
			} else if (claimed.contains(display.getUUID())) {
				// A display steps through three states: claimed resets it to -1, the first
				// unclaimed pass stamps the game time, and a later pass at least ORPHAN_TICKS on
				// discards it. Because this runs every 100 ticks, a display stamped at tick 200
				// goes at tick 300.
				displays.put(display, -1L);
			} else if (entry.getValue() < 0) {
				displays.put(display, now);
			} else if (now - entry.getValue() >= ORPHAN_TICKS) {
				displays.remove(display);
				discardDisplay(display);
			}
		}
	}

	public static Set<Interaction> loadedPots(ServerLevel level) {
		return Set.copyOf(POTS.getOrDefault(level, Set.of()));
	}
}

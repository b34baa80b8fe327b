/*
 * Keeps the local player in a reading pose while they hold a book, and sends a page turn at random
 * intervals. The command node's run (or toggleNow) reads both hands, the selected slot, the config
 * and the open screen, then passes them to toggle. Toggle either ends an active pose or validates
 * and starts one, storing the hand, slot, item and player in the static held. After init registers
 * tick, each end-of-client-tick re-checks held against the live state through check. While it is
 * still valid and the game is not paused, it counts turnIn down to the next turnPage; otherwise
 * stop clears held.
 */
package scribe.client.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookEditScreen;
import net.minecraft.client.gui.screens.inventory.BookSignScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

import scribe.EnchantedBooks;
import scribe.client.BookNet;
import scribe.client.screen.BookScreen;
import scribe.client.screen.CoverEditScreen;
import scribe.client.screen.SignBookScreen;
import scribe.config.ScribeConfig;

public final class PoseCommand {

	public static final String WORD = "pose";

	static final String COMMAND = "/books " + WORD;
	/**
	 * isBookScreen uses isAssignableFrom, so any subclass of these screens also counts as a book
	 * screen.
	 */
	static final List<Class<? extends Screen>> BOOK_SCREENS = List.of(
			BookScreen.class,
			SignBookScreen.class,
			CoverEditScreen.class,
			BookViewScreen.class,
			BookEditScreen.class,
			BookSignScreen.class
	);
	/**
	 * Page-turn delays are drawn inclusively between these two bounds, in client ticks.
	 */
	static final int TURN_MIN_TICKS = 40;
	static final int TURN_MAX_TICKS = 70;

	/**
	 * Non-null exactly while a pose is active; toggle, tick, holding and escape all read this
	 * single static.
	 */
	private static @Nullable Held held;
	/**
	 * Ticks left before the next page turn; start and every completed turn reset it.
	 */
	private static int turnIn;

	/**
	 * The reason a pose ended; tells decides whether stop sends tellReading(false, ...), which
	 * TAKEN_OVER and LEFT skip.
	 */
	public enum Stop {
		TYPED(true),
		ESCAPE(true),
		BOOK_GONE(true),
		BOOK_SCREEN(true),
		TAKEN_OVER(false),
		DIED(true),
		NEW_PLAYER(true),
		LEFT(false);

		final boolean tells;

		Stop(final boolean tells) {
			this.tells = tells;
		}
	}

	/**
	 * player is kept as an Object and compared by identity in check, so a different LocalPlayer
	 * instance ends the pose as NEW_PLAYER.
	 */
	record Held(InteractionHand hand, int slot, Item item, Object player) {
	}

	private static final RandomSource RANDOM = RandomSource.create();

	private PoseCommand() {
	}

	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(PoseCommand::tick);
	}

	static LiteralArgumentBuilder<FabricClientCommandSource> node() {
		return ClientCommands.literal(WORD).executes(PoseCommand::run);
	}

	/**
	 * Writable and written books qualify only when they carry their content component; any stack
	 * that EnchantedBooks.is accepts also qualifies.
	 */
	public static boolean opensWithPose(final ItemStack stack) {
		return (stack.is(Items.WRITABLE_BOOK) && stack.has(DataComponents.WRITABLE_BOOK_CONTENT))
				|| (stack.is(Items.WRITTEN_BOOK) && stack.has(DataComponents.WRITTEN_BOOK_CONTENT))
				|| EnchantedBooks.is(stack);
	}

	/**
	 * The main hand wins when both hands hold a qualifying book; null means neither does.
	 */
	static @Nullable InteractionHand hand(final ItemStack main, final ItemStack off) {
		if (opensWithPose(main)) return InteractionHand.MAIN_HAND;
		return opensWithPose(off) ? InteractionHand.OFF_HAND : null;
	}

	public static boolean isBookScreen(final @Nullable Screen screen) {
		return screen != null && isBookScreen(screen.getClass());
	}

	static boolean isBookScreen(final Class<?> type) {
		for (final Class<?> book : BOOK_SCREENS) {
			if (book.isAssignableFrom(type)) return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order, so an open book screen is reported even when the setting is off
	 * and no book is held; null means the pose may start.
	 */
	static @Nullable Component refusal(
			final boolean settingOn, final boolean bookScreen, final @Nullable InteractionHand hand
	) {
		if (bookScreen) return Component.translatable("scribe.command.pose.close_book");
		if (!settingOn) return Component.translatable("scribe.command.pose.setting_off");
		if (hand == null) return Component.translatable("scribe.command.pose.hold_book");
		return null;
	}

	/**
	 * An active pose is stopped whatever the settings or hands, so the command always works as an
	 * off switch. A refusal is thrown as a command syntax exception so the command system reports
	 * it. The off hand records Inventory.SLOT_OFFHAND, which check never compares.
	 */
	static Component toggle(
			final Object player,
			final ItemStack main,
			final ItemStack off,
			final int selectedSlot,
			final boolean settingOn,
			final boolean bookScreen
	) throws CommandSyntaxException {
		if (held != null) {
			stop(Stop.TYPED);
			return stopped();
		}
		final InteractionHand hand = hand(main, off);
		final Component refusal = refusal(settingOn, bookScreen, hand);
		if (refusal != null) throw new SimpleCommandExceptionType(refusal).create();
		final ItemStack book = hand == InteractionHand.MAIN_HAND ? main : off;
		start(new Held(
				hand,
				hand == InteractionHand.MAIN_HAND ? selectedSlot : Inventory.SLOT_OFFHAND,
				book.getItem(),
				player
		));
		return started();
	}

	/**
	 * Same inputs as run, but taken straight from the client; minecraft.player is dereferenced, so
	 * it must be non-null.
	 */
	public static Component toggleNow(final Minecraft minecraft) throws CommandSyntaxException {
		final LocalPlayer player = minecraft.player;
		return toggle(
				player,
				player.getItemInHand(InteractionHand.MAIN_HAND),
				player.getItemInHand(InteractionHand.OFF_HAND),
				player.getInventory().getSelectedSlot(),
				ScribeConfig.get().readingPoseShown(),
				isBookScreen(minecraft.gui.screen())
		);
	}

	private static int run(final CommandContext<FabricClientCommandSource> context) throws CommandSyntaxException {
		final FabricClientCommandSource source = context.getSource();
		final LocalPlayer player = source.getPlayer();
		final Minecraft minecraft = source.getClient();
		source.sendFeedback(toggle(
				player,
				player.getItemInHand(InteractionHand.MAIN_HAND),
				player.getItemInHand(InteractionHand.OFF_HAND),
				player.getInventory().getSelectedSlot(),
				ScribeConfig.get().readingPoseShown(),
				isBookScreen(minecraft.gui.screen())
		));
		// One is the success count returned to the command dispatcher; refusals leave through the
		// exception instead.
		return 1;
	}

	static Component started() {
		// The command text is clickable and suggests COMMAND into the chat box, so the player can
		// stop the pose from the message.
		final Component command = Component.literal(COMMAND).withStyle(style -> style
				.withClickEvent(new ClickEvent.SuggestCommand(COMMAND))
				.withColor(ChatFormatting.AQUA)
				.withUnderlined(true));
		return Component.translatable("scribe.command.pose.started", command).withStyle(ChatFormatting.GREEN);
	}

	static Component stopped() {
		return Component.translatable("scribe.command.pose.stopped");
	}

	public static boolean holding() {
		return held != null;
	}

	/**
	 * Sets held and draws a fresh delay before telling the server the pose started.
	 */
	static void start(final Held book) {
		held = book;
		turnIn = turnDelay(RANDOM);
		BookNet.tellReading(true, book.hand, true);
	}

	/**
	 * nextInt(70 - 40 + 1) yields 0..30, so the delay is 40..70 ticks.
	 */
	static int turnDelay(final RandomSource random) {
		return TURN_MIN_TICKS + random.nextInt(TURN_MAX_TICKS - TURN_MIN_TICKS + 1);
	}

	static boolean turnTick(final RandomSource random) {
		if (held == null) return false;
		// Pre-decrement: with turnIn at 40, the fortieth call is the one that returns true and
		// draws the next delay.
		if (--turnIn > 0) return false;
		turnIn = turnDelay(random);
		return true;
	}

	static void turnPage() {
		BookNet.pageTurned(1);
	}

	/**
	 * held is copied and cleared before the server is told, so a second stop for the same pose
	 * returns early and sends nothing.
	 */
	static void stop(final Stop why) {
		final Held was = held;
		if (was == null) return;
		held = null;
		if (why.tells) BookNet.tellReading(false, was.hand, true);
	}

	/**
	 * Returns whether a pose was active and has now ended; the overlay message is skipped when no
	 * player is given.
	 */
	public static boolean escape(final @Nullable LocalPlayer player) {
		if (held == null) return false;
		stop(Stop.ESCAPE);
		if (player != null) player.sendOverlayMessage(stopped());
		return true;
	}

	public static void screenTookOver() {
		stop(Stop.TAKEN_OVER);
	}

	public static void leftWorld() {
		stop(Stop.LEFT);
	}

	/**
	 * Order decides the reported reason: a changed or missing player first, then death, an open
	 * book screen, a moved hotbar slot (main hand only), and finally a swapped or no longer
	 * qualifying item.
	 */
	static @Nullable Stop check(
			final Held book,
			final @Nullable Object player,
			final boolean dead,
			final boolean bookScreen,
			final int selectedSlot,
			final ItemStack inHand
	) {
		if (player == null || player != book.player) return Stop.NEW_PLAYER;
		if (dead) return Stop.DIED;
		if (bookScreen) return Stop.BOOK_SCREEN;
		if (book.hand == InteractionHand.MAIN_HAND && selectedSlot != book.slot) return Stop.BOOK_GONE;
		if (!inHand.is(book.item) || !opensWithPose(inHand)) return Stop.BOOK_GONE;
		return null;
	}

	/**
	 * With no player, the slot becomes -1 and the stack ItemStack.EMPTY only to fill the
	 * arguments; check returns NEW_PLAYER before reading them.
	 */
	private static void tick(final Minecraft minecraft) {
		final Held book = held;
		if (book == null) return;
		final LocalPlayer player = minecraft.player;
		final boolean dead = player != null
				&& (player.isDeadOrDying() || minecraft.gui.screen() instanceof DeathScreen);
		final Stop why = check(
				book,
				player,
				dead,
				isBookScreen(minecraft.gui.screen()),
				player == null ? -1 : player.getInventory().getSelectedSlot(),
				player == null ? ItemStack.EMPTY : player.getItemInHand(book.hand)
		);
		if (why == null) {
			// A pause freezes the countdown but not the checks above, so a pose can still end
			// while paused.
			if (minecraft.isPaused()) return;
			if (turnTick(RANDOM)) turnPage();
			return;
		}
		stop(why);
		// Only BOOK_GONE shows the stopped overlay here; the other reasons end silently.
		if (why == Stop.BOOK_GONE && player != null) player.sendOverlayMessage(stopped());
	}
}

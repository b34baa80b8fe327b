package scribe;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

import org.jspecify.annotations.Nullable;

import scribe.access.LecternAccess;
import scribe.config.ScribeConfig;
import scribe.mixin.AbstractVillagerAccessor;
import scribe.network.LibrarianReadingPayload;
import scribe.server.BookPreview;

/**
 * Librarians reading at their lectern while they work there: the players who see one are told it
 * reads, and which book (the lectern's, else an enchanted book it sells). A book lying shut on
 * the lectern is held open while the librarian reads, and shuts again when it stops.
 */
public final class LibrarianLecterns {
	/** The librarians reading now, and where. */
	private static final Map<Villager, Reading> READING = new WeakHashMap<>();

	private LibrarianLecterns() {
	}

	/** A librarian holding a lectern's shut book open while it reads; never saved. */
	public record Hold(int villagerId) {
	}

	private record Reading(LecternBlockEntity lectern, BehaviorControl<?> work, ItemStack book, @Nullable Hold hold) {
	}

	/** Ends readings when the work ends, and tells players who come to see a reader. */
	public static void init() {
		ServerTickEvents.END_LEVEL_TICK.register(LibrarianLecterns::tick);
		EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
			if (entity instanceof Villager villager && READING.get(villager) instanceof Reading reading)
				send(player, villager, true, reading.book());
		});
	}

	/** The closed state to save: a book held open by a librarian is saved shut, as it was. */
	public static boolean savedClosed(boolean closed, boolean held) {
		return closed || held;
	}

	/** A librarian starts work at its workstation: if that is a lectern, it reads. */
	public static void startsWork(ServerLevel level, Villager villager, BehaviorControl<?> behavior) {
		if (!ScribeConfig.get().readingLibrariansOn()
				|| !villager.getVillagerData().profession().is(VillagerProfession.LIBRARIAN)) return;
		GlobalPos site = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElse(null);
		if (site == null || !site.dimension().equals(level.dimension())
				|| !(level.getBlockEntity(site.pos()) instanceof LecternBlockEntity lectern)) return;
		ItemStack book = BookPreview.of(lectern.hasBook() ? lectern.getBook() : soldBook(villager));
		Hold hold = null;
		LecternAccess access = (LecternAccess) lectern;
		if (lectern.hasBook() && access.scribe$isClosed()) {
			access.scribe$setClosed(false);
			hold = new Hold(villager.getId());
			access.scribe$setLibrarian(hold);
		}
		READING.put(villager, new Reading(lectern, behavior, book, hold));
		for (ServerPlayer player : PlayerLookup.tracking(villager)) send(player, villager, true, book);
	}

	/** The first enchanted book among the librarian's trades, without making its trades. */
	private static ItemStack soldBook(Villager villager) {
		MerchantOffers offers = ((AbstractVillagerAccessor) villager).scribe$offers();
		if (offers != null) {
			for (MerchantOffer offer : offers) {
				if (EnchantedBooks.is(offer.getResult())) return offer.getResult();
			}
		}
		return ItemStack.EMPTY;
	}

	private static void tick(ServerLevel level) {
		READING.entrySet().removeIf(entry -> {
			Villager villager = entry.getKey();
			Reading reading = entry.getValue();
			if (villager.level() != level) return false;
			if (!villager.isRemoved() && reading.work().getStatus() == Behavior.Status.RUNNING) return false;
			// The work is over: the book shuts again if the librarian still holds it open.
			LecternAccess access = (LecternAccess) reading.lectern();
			if (reading.hold() != null && access.scribe$librarian() == reading.hold()) access.scribe$setClosed(true);
			for (ServerPlayer player : PlayerLookup.tracking(villager)) send(player, villager, false, ItemStack.EMPTY);
			return true;
		});
	}

	private static void send(ServerPlayer player, Villager villager, boolean reading, ItemStack book) {
		if (ServerPlayNetworking.canSend(player, LibrarianReadingPayload.TYPE))
			ServerPlayNetworking.send(player, new LibrarianReadingPayload(villager.getId(), reading, book));
	}
}

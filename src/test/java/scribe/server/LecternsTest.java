/*
 * Exercises lectern, sign and chiseled-shelf behaviour on the shared host with the mixins in
 * effect. The lectern used is the block one east of the player. Most cases start from
 * bookOnLectern, which takes off any book a previous case left, so the cases do not rely on their
 * order. Extra players join beside the first, and what the server sends them is read from the host
 * output. Shared config switches are flipped inside try blocks and set back in finally, and the
 * blocks are removed once all cases have run.
 */
package scribe.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import host.Host;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.behavior.WorkAtPoi;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChiseledBookShelfBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;

import scribe.Bookmarks;
import scribe.RealAuthor;
import scribe.TestHost;
import scribe.access.LecternAccess;
import scribe.binding.CoverDesign;
import scribe.config.ScribeConfig;
import scribe.network.Payloads;

/** Lecterns, signs and shelves, with the mixins applied. */
class LecternsTest {
	private static ServerPlayer player() {
		return TestHost.host().player();
	}

	private static LecternBlockEntity lectern() {
		ServerPlayer player = player();
		// Returns null while no block entity stands there yet, which bookOnLectern checks before
		// calling getBook.
		return (LecternBlockEntity) player.level().getBlockEntity(player.blockPosition().offset(1, 0, 0));
	}

	/** A fresh book and quill of these pages on the lectern beside the player (the old book taken off first). */
	private static LecternBlockEntity bookOnLectern(Host host, String... pages) {
		host.input("lectern close");
		if (lectern() != null && !lectern().getBook().isEmpty()) {
			// Opens the lectern and presses button 3, the lectern menu's take-book button, to
			// clear it.
			host.input("lectern");
			host.input("lectern 3");
			host.input("lectern close");
		}
		host.input("give writable_book");
		for (String page : pages) host.input("write " + page);
		// Using the lectern with a writable book in hand puts the book on it.
		host.input("lectern");
		return lectern();
	}

	/** The lectern and the sign go again, so that they stand in no other test's way. */
	@AfterAll
	static void takeAwayTheBlocks() {
		ServerPlayer player = player();
		player.closeContainer();
		player.level().removeBlock(player.blockPosition().offset(1, 0, 0), false);
		player.level().removeBlock(player.blockPosition().offset(0, 0, 1), false);
	}

	@Test
	void signsAHeldBookWithTheDetailsSentForItsSlot() {
		Host host = TestHost.host();
		ServerPlayer player = player();
		host.input("give writable_book");
		// The first page holds a contents row pointing at page 2, and the second page is headed
		// "The End", so signing can link the row.
		host.input("write §*§lContents§r\\n\\nThe End . 2");
		host.input("write §#The End");
		int slot = player.getInventory().getSelectedSlot();
		// The sign details must arrive, for the selected slot, before the sign command uses them.
		ClientPlayNetworking.send(new Payloads.SignDetailsPayload(slot, new Payloads.SignDetails("Quill", List.of("A tale of two towns"),
			"", "vex", "carved", "", "gold")));
		host.input("sign My Tale");
		ItemStack signed = player.getMainHandItem();
		var content = signed.get(DataComponents.WRITTEN_BOOK_CONTENT);
		assertEquals("Quill", content.author());
		assertEquals("A tale of two towns", signed.get(DataComponents.LORE).lines().getFirst().getString());
		assertEquals(player.getUUID(), RealAuthor.of(signed).id());
		assertTrue(RealAuthor.isPenName(signed));
		assertEquals("vex", CoverDesign.of(signed).decoration());
		// The contents row, sibling 4 of the first page, gets a click event from the signing.
		assertNotNull(content.pages().getFirst().raw().getSiblings().get(4).getStyle().getClickEvent());

		// Details for another slot, and a signing with none, stay plain.
		host.input("give writable_book");
		// Details sent for another slot do not apply, so the next book is signed with the player's
		// own name and no pen name.
		ClientPlayNetworking.send(new Payloads.SignDetailsPayload(slot + 1, new Payloads.SignDetails("Quill", List.of())));
		host.input("sign Plain");
		assertEquals("Player", player.getMainHandItem().get(DataComponents.WRITTEN_BOOK_CONTENT).author());
		assertFalse(RealAuthor.isPenName(player.getMainHandItem()));
	}

	@Test
	void coverShutsAndOpensAndAPageOpensIt() {
		Host host = TestHost.host();
		LecternBlockEntity lectern = bookOnLectern(host, "One", "Two");
		// A freshly placed book lies closed.
		assertTrue(((LecternAccess) lectern).scribe$isClosed());
		// Scribe's lectern screen opens the cover (button 4) as it opens.
		host.input("lectern");
		assertFalse(((LecternAccess) lectern).scribe$isClosed());
		// Button 5 shuts the cover, shown as scribe:closed:1b; button 2 turns to the next page and
		// opens the cover, landing on page index 1.
		assertTrue(host.input("lectern 5").contains("scribe:closed:1b"));
		host.input("lectern 2");
		assertFalse(((LecternAccess) lectern).scribe$isClosed());
		assertEquals(1, lectern.getPage());
	}

	@Test
	void aBookmarkedBookReopensAtItsPage() {
		Host host = TestHost.host();
		bookOnLectern(host, "One", "Two", "Three");
		host.input("lectern");
		// Button 102 jumps to page index 2, and taking the book then stores that page as its
		// bookmark.
		host.input("lectern 102");
		assertTrue(host.input("lectern 3").startsWith("Lectern: no book"));
		host.input("lectern close");
		// The taken book went into the inventory; the player holds it again.
		var inventory = player().getInventory();
		// Finds the taken book by its bookmark, since it went into whatever slot was free.
		int slot = 0;
		while (!inventory.getItem(slot).is(Items.WRITABLE_BOOK) || Bookmarks.get(inventory.getItem(slot)) != 2) slot++;
		ItemStack taken = inventory.getItem(slot);
		inventory.setItem(slot, ItemStack.EMPTY);
		inventory.setItem(inventory.getSelectedSlot(), taken);
		// Putting the book back opens the lectern at the bookmarked page.
		assertTrue(host.input("lectern").contains("minecraft:writable_book at page 2"));
	}

	/** Another player with Scribe, joined beside the first. */
	private static ServerPlayer joined(Host host, String name) {
		host.input("join " + name);
		// The new player is moved to the first player's position so it stands near the lectern.
		ServerPlayer joined = host.players().stream().filter(p -> p.getGameProfile().name().equals(name)).findFirst().orElseThrow();
		joined.setPos(player().position());
		return joined;
	}

	@Test
	void thePenLocksTheBookWhileAnotherWrites() {
		Host host = TestHost.host();
		ServerPlayer reader = joined(host, "Reader");
		LecternBlockEntity lectern = bookOnLectern(host, "Draft");
		host.input("lectern");
		reader.openMenu(lectern);
		int readerMenu = reader.containerMenu.containerId;
		// The player types in the lectern's editor: the pen is theirs, and the reader is told.
		ClientPlayNetworking.send(new Payloads.LecternPen(player().containerMenu.containerId, true));
		assertTrue(Host.output().contains("Reader got scribe:lectern_writer LecternWriter[containerId=" + readerMenu + ", writer=Player]"));
		// While someone else holds the pen, the reader's take-book button does nothing and the
		// book stays.
		reader.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(readerMenu, 3));
		assertFalse(lectern.getBook().isEmpty());
		// The writer leaves the lectern: the pen is free, and the reader is told.
		assertTrue(host.input("lectern close").contains("Reader got scribe:lectern_writer LecternWriter[containerId=" + readerMenu + ", writer=]"));
		// Typing claims the pen again at once in the next menu, though the last claim is not 20 seconds old.
		host.input("lectern");
		host.input("type More");
		host.input("lectern close");
		host.input("lectern");
		assertTrue(host.input("type Again").contains("Reader got scribe:lectern_writer LecternWriter[containerId=" + readerMenu + ", writer=Player]"));
		host.input("lectern close");
		// With the pen free, the reader's take-book button now takes the book.
		reader.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(readerMenu, 3));
		assertTrue(lectern.getBook().isEmpty());
		reader.closeContainer();
	}

	@Test
	void aSecondPlayerReadsWhileAnotherWrites() {
		Host host = TestHost.host();
		ServerPlayer writer = joined(host, "Scrivener");
		LecternBlockEntity lectern = bookOnLectern(host, "Draft");
		writer.openMenu(lectern);
		// The writer's claim is received directly on the server, standing in for that player's
		// client.
		ServerPlayNetworking.receive(writer, new Payloads.LecternPen(writer.containerMenu.containerId, true));
		host.input("lectern");
		String screen = host.input("screen");
		assertTrue(screen.contains("LecternBookScreen") && screen.contains("Scrivener is writing in this book"), screen);
		// Once the pen is free, the reader's screen turns to the editor.
		writer.closeContainer();
		// One tick lets the reader's screen notice the free pen and switch to the editor.
		host.input("tick");
		assertTrue(host.input("screen").contains("BookEditorScreen"));
		host.input("close");
	}

	@Test
	void anEnchantedBookLiesOnALecternWithItsOwnPageCount() {
		Host host = TestHost.host();
		bookOnLectern(host);
		host.input("lectern");
		host.input("lectern 3");
		host.input("lectern close");
		ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
		Map<Holder<Enchantment>, Integer> levels = new LinkedHashMap<>();
		// Three distinct enchantments stored at level 1; the lectern later shows this book as
		// scribe:pages:4.
		for (int i = 0; i < 3; i++) levels.put(Holder.direct(new Enchantment(Component.literal("E" + i))), 1);
		book.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(levels));
		player().getInventory().setItem(player().getInventory().getSelectedSlot(), book);
		ScribeConfig.get().allowEnchantedLecterns = false;
		try {
			// With enchanted lecterns disallowed, the lectern refuses the book and it stays in
			// hand.
			assertTrue(host.input("lectern").startsWith("Lectern: no book"));
			assertTrue(player().getMainHandItem().is(Items.ENCHANTED_BOOK));
		} finally {
			ScribeConfig.get().allowEnchantedLecterns = true;
		}
		String shown = host.input("lectern");
		assertTrue(shown.contains("minecraft:enchanted_book") && shown.contains("scribe:pages:4"), shown);
	}

	@Test
	void aBoundBookKeepsItsBindingOnTheLectern() {
		Host host = TestHost.host();
		bookOnLectern(host);
		host.input("lectern");
		host.input("lectern 3");
		host.input("lectern close");
		host.input("give writable_book");
		host.input("write Hello");
		host.input("sign Red");
		// Binds the signed book at a smithing table with leather and red dye; the rendered lectern
		// must show that binding as its strap value.
		host.input("smith minecraft:leather @" + player().getInventory().getSelectedSlot() + " minecraft:red_dye");
		host.input("lectern");
		BlockPos pos = lectern().getBlockPos();
		assertTrue(host.input("at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()).contains("Book:{id:\"minecraft:written_book\""));
		assertTrue(host.input("render " + pos.getX() + " " + pos.getY() + " " + pos.getZ()).contains("strap=-5231066"));
	}

	@Test
	void aBookEditedAndSignedOnTheLectern() {
		Host host = TestHost.host();
		LecternBlockEntity lectern = bookOnLectern(host, "Old");
		host.input("lectern");
		int id = player().containerMenu.containerId;
		// An edit with no title only rewrites the pages; the same pages with a title sign the book
		// with the given details and stamp the player as real author.
		ClientPlayNetworking.send(new Payloads.LecternEdit(id, List.of("New", "Pages"), Optional.empty(), Payloads.SignDetails.NONE));
		assertEquals("New", lectern.getBook().get(DataComponents.WRITABLE_BOOK_CONTENT).pages().getFirst().raw());
		ClientPlayNetworking.send(new Payloads.LecternEdit(id, List.of("New", "Pages"), Optional.of("Signed Here"),
			new Payloads.SignDetails("Quill", List.of())));
		var written = lectern.getBook().get(DataComponents.WRITTEN_BOOK_CONTENT);
		assertEquals("Signed Here", written.title().raw());
		assertEquals("Quill", written.author());
		assertEquals(player().getUUID(), RealAuthor.of(lectern.getBook()).id());
	}

	@Test
	void signsKeepTheirCodesWhileSignFormattingIsOn() {
		Host host = TestHost.host();
		// With sign formatting on, the § codes stay on the sign line; with it off they are
		// stripped.
		assertEquals("Sign: §aGreen | plain |  | \n", host.input("sign-lines §aGreen|plain"));
		ScribeConfig.get().signFormatting = false;
		try {
			assertEquals("Sign: Green | plain |  | \n", host.input("sign-lines §aGreen|plain"));
		} finally {
			ScribeConfig.get().signFormatting = true;
		}
	}

	@Test
	void shelvesShareTheirDyesAndPreviews() {
		ServerLevel level = player().level();
		BlockPos pos = new BlockPos(5, 0, 5);
		level.setBlockAndUpdate(pos, Blocks.CHISELED_BOOKSHELF.defaultBlockState());
		var shelf = (ChiseledBookShelfBlockEntity) level.getBlockEntity(pos);
		ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
		book.set(DataComponents.DYED_COLOR, new DyedItemColor(0x336699));
		shelf.setItem(2, book);
		// The shelf's update tag carries a ShelfShare entry with the dye and preview book of each
		// slot.
		ShelfShare shared = shelf.getUpdateTag(shelf.registries()).read(ShelfShare.KEY, ShelfShare.CODEC).orElseThrow();
		// Only the low 24 bits are compared, the colour's RGB part; an empty slot reads a dye of
		// 0.
		assertEquals(0x336699, shared.dye(2) & 0xFFFFFF);
		assertEquals(0, shared.dye(1));
		assertTrue(shared.book(2).is(Items.WRITABLE_BOOK) && shared.book(1).isEmpty());
	}

	@Test
	void aLibrarianReadsAtItsLecternWhileItWorks() {
		Host host = TestHost.host();
		host.input("join Onlooker");
		LecternBlockEntity lectern = bookOnLectern(host, "Lore");
		ServerLevel level = player().level();
		Villager librarian = new Villager(level);
		librarian.setVillagerData(new VillagerData(VillagerProfession.LIBRARIAN, 1));
		// The librarian's job site is set to the lectern so that WorkAtPoi works there.
		librarian.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), lectern.getBlockPos()));
		level.addFreshEntity(librarian);
		WorkAtPoi work = new WorkAtPoi();
		work.tryStart(level, librarian, level.getGameTime());
		// Starting work makes the librarian read, which the other player is told and which opens
		// the lectern.
		assertTrue(Host.output().contains("Onlooker got scribe:librarian_reading LibrarianReadingPayload[entityId=" + librarian.getId() + ", reading=true"));
		assertFalse(((LecternAccess) lectern).scribe$isClosed());
		work.doStop(level, librarian, level.getGameTime());
		// After the work stops, a level tick is needed before reading=false is sent and the
		// lectern is shut again.
		level.tick();
		assertTrue(Host.output().contains("reading=false"));
		assertTrue(((LecternAccess) lectern).scribe$isClosed());
		librarian.discard();
	}
}

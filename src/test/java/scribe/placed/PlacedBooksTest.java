/*
 * Places books into the world as piles on a floor and rows against a block's side, and reads them
 * back as BookSpot records. Each case starts from holdingBooks, which clears the hand and then
 * gives books. It drives placement, taking and breaking through host commands, then checks spot
 * counts, the hand's count and the item entities in the space.
 */
package scribe.placed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Interaction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import scribe.TestHost;

class PlacedBooksTest {
	/**
	 * The hand is emptied before the give, so the count checked later starts from exactly these
	 * books.
	 */
	private static Host holdingBooks(int count) {
		Host host = TestHost.host();
		TestHost.emptyHanded();
		host.input("give minecraft:book " + count);
		return host;
	}

	private static BookSpot spot(Host host, BlockPos space) {
		Interaction box = PlacedBooks.spotAt(host.player().level(), space);
		// No Interaction in the space means no spot, and this returns null.
		return box == null ? null : PlacedBooks.spotOf(box);
	}

	@Test
	void aPileGrowsToFourThenChargesOnAndABookIsTakenBackAndTheSpotBroken() {
		Host host = holdingBooks(10);
		BlockPos space = new BlockPos(70, 0, 0);
		// Five uses on the same floor; a pile holds four, so only four books leave the 10 in hand.
		for (int i = 0; i < 5; i++) {
			host.input("use-on 70 -1 0 up");
		}
		assertEquals(PlacedLayout.Kind.PILE, spot(host, space).kind());
		assertEquals(4, spot(host, space).count());
		assertEquals(6, host.player().getMainHandItem().getCount());

		Interaction box = PlacedBooks.spotAt(host.player().level(), space);
		double half = box.getBbWidth() / 2;
		// A use aimed at the box's east edge, just above its bottom, starts a new pile in the
		// space east instead.
		host.input("use-entity " + box.getId() + " " + (box.getX() + half) + " " + (box.getY() + 0.05) + " " + box.getZ());
		assertEquals(1, spot(host, space.east()).count());

		// Using the spot from another slot takes one book back off: three stay, and one drops as
		// an item in the space.
		host.player().getInventory().setSelectedSlot(1);
		host.input("use-entity " + box.getId());
		assertEquals(3, spot(host, space).count());
		assertEquals(1, host.player().level().getEntitiesOfClass(ItemEntity.class, new AABB(space)).size());

		assertTrue(host.input("attack " + box.getId()).endsWith(": SUCCESS\n"));
		assertNull(PlacedBooks.spotAt(host.player().level(), space));
		// Breaking the spot drops its three books, which with the one taken earlier makes four
		// items.
		assertEquals(4, host.player().level().getEntitiesOfClass(ItemEntity.class, new AABB(space)).size());
	}

	@Test
	void aRowStandsAgainstASideAndHoldsEightButNotInTheAir() {
		Host host = holdingBooks(12);
		host.input("place minecraft:stone 80 0 0");
		// Nine uses on the north face; a row holds eight, and it sits in the space north of the
		// stone.
		for (int i = 0; i < 9; i++) {
			host.input("use-on 80 0 0 north");
		}
		BookSpot row = spot(host, new BlockPos(80, 0, -1));
		assertNotNull(row);
		assertEquals(PlacedLayout.Kind.ROW, row.kind());
		assertEquals(8, row.count());
		// The bottom face does nothing, and a book needs a floor: the space under a raised block has none.
		host.input("place minecraft:stone 82 2 0");
		// Twelve books less the eight in the row leaves four in hand.
		assertEquals("Use on minecraft:stone down: PASS; in hand 4 minecraft:book\n", host.input("use-on 82 2 0 down"));
		host.input("use-on 82 2 0 north");
		assertNull(spot(host, new BlockPos(82, 2, -1)));
	}
}

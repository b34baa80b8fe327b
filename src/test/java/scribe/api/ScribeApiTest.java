/*
 * Drives the host through commands while listeners registered on the book events record each call
 * as one line, then compares the lines in order; ink color queries are checked afterwards on a
 * crafted bottle and on a plain dye.
 */
package scribe.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import host.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import scribe.TestHost;

/** The API as another mod meets it: the book events it registers on, and its queries. */
class ScribeApiTest {
	@Test
	void anotherModHearsEachSaveAndSigningOnceWithItsLectern() {
		Host host = TestHost.emptyHanded();
		ServerPlayer player = host.player();
		// The block east of the player is cleared so the lectern stands at this known position,
		// which the expected edit line names.
		BlockPos at = player.blockPosition().offset(1, 0, 0);
		player.level().removeBlock(at, false);
		List<String> heard = new ArrayList<>();
		ScribeEvents.BOOK_EDITED.register((who, book, lectern) -> heard.add(who.getPlainTextName() + " edited "
			+ book.get(DataComponents.WRITABLE_BOOK_CONTENT).pages().stream().map(Filterable::raw).toList() + " at " + lectern));
		ScribeEvents.BOOK_SIGNED.register((who, book, lectern) -> heard.add(who.getPlainTextName() + " signed, by "
			+ ScribeApi.realAuthor(book).map(ScribeApi.Author::name).orElse("nobody") + " at " + lectern));
		try {
			host.input("give writable_book");
			host.input("write Held");
			host.input("sign Tale");
			host.input("give writable_book");
			// The held book's save and signing are heard with a null lectern, while the edit made
			// on the lectern is heard with the lectern's position.
			host.input("lectern");
			host.input("lectern");
			host.input("type Lectern");
			host.input("click Done");
			// Each action must be heard exactly once and in this order; a repeated firing adds a
			// line and fails the equality.
			assertEquals(List.of("Player edited [Held] at null", "Player signed, by Player at null",
				"Player edited [Lectern] at " + at), heard);
		} finally {
			// Closing the screen and removing the block leave the spot clear for later tests, even
			// when the assertion fails.
			host.input("lectern close");
			player.level().removeBlock(at, false);
		}
		host.input("craft minecraft:glass_bottle minecraft:red_dye");
		assertEquals(Optional.of(DyeColor.RED), ScribeApi.inkColor(player.getMainHandItem()));
		// A plain red dye is not ink, so the query is empty, while the crafted bottle reports red.
		assertEquals(Optional.empty(), ScribeApi.inkColor(new ItemStack(Items.DYE.pick(DyeColor.RED))));
	}
}

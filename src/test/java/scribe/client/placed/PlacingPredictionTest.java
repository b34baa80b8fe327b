/*
 * Checks that the client claims a use-on click (CONSUME) only when the server would place a book.
 * The click must not be claimed on a block's underside or while placeable books are off in
 * ScribeConfig. That setting is shared, so the finally block turns it back on for later tests.
 */
package scribe.client.placed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import org.junit.jupiter.api.Test;

import scribe.TestHost;
import scribe.config.ScribeConfig;

class PlacingPredictionTest {
	/**
	 * The host's reply begins with this line when the client claims the click.
	 */
	private static final String CLAIMED = "The client claims the click: CONSUME";

	@Test
	void theClientClaimsAPlacingClickOnlyWhenTheServerPlaces() {
		Host host = TestHost.emptyHanded();
		host.input("give minecraft:book 3");
		host.input("place minecraft:stone 97 0 0");
		try {
			// Not a placing click: the underside of a block, where no book lies.
			assertFalse(host.input("use-on 97 0 0 down").contains(CLAIMED));

			ScribeConfig.get().allowPlaceableBooks = false;
			String refused = host.input("use-on 97 0 0 up");
			assertFalse(refused.contains(CLAIMED) || refused.contains("SUCCESS"), refused);

			ScribeConfig.get().allowPlaceableBooks = true;
			String placed = host.input("use-on 97 0 0 up");
			assertTrue(placed.startsWith(CLAIMED) && placed.contains("SUCCESS"), placed);
		} finally {
			ScribeConfig.get().allowPlaceableBooks = true;
		}
	}
}

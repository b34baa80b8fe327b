/*
 * Starts the shared game host and checks that the mod loaded and registered its network payload
 * types, counting the ids that carry the mod's namespace in each play direction.
 */
package scribe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import scribe.network.LibrarianReadingPayload;
import scribe.network.Payloads;

class StartTest {
	/**
	 * Only ids whose text starts with the mod namespace are counted, so payloads of the game and
	 * other mods do not change the totals.
	 */
	private static long count(Iterable<?> ids) {
		return StreamSupport.stream(ids.spliterator(), false).filter(id -> id.toString().startsWith("scribe:")).count();
	}

	@Test
	void startsThroughFabricModJsonAndRegistersEveryPayloadType() {
		assertTrue(TestHost.host().mods().contains("scribe"));
		// These are exact counts: adding or removing a payload type on either side means updating
		// these numbers.
		assertEquals(11, count(PayloadTypeRegistry.serverboundPlay().ids()));
		assertEquals(7, count(PayloadTypeRegistry.clientboundPlay().ids()));
		assertTrue(PayloadTypeRegistry.clientboundPlay().has(LibrarianReadingPayload.TYPE));
		assertTrue(PayloadTypeRegistry.serverboundPlay().has(Payloads.SetBookmark.TYPE));
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world;

/** What came of using something: whether it acted, and whether the game goes on to the next handler. */
public enum InteractionResult {
	/** Acted, on both sides (the hand swings). */
	SUCCESS(true),
	/** Acted on the server only. */
	SUCCESS_SERVER(true),
	/** Acted, without a swing. */
	CONSUME(true),
	/** Refused: nothing more happens. */
	FAIL(false),
	/** Not handled: the game goes on to the next handler. */
	PASS(false),
	/** Not handled with the item: the game tries again with an empty hand. */
	TRY_WITH_EMPTY_HAND(false);

	private final boolean consumes;

	InteractionResult(boolean consumes) {
		this.consumes = consumes;
	}

	public boolean consumesAction() {
		return consumes;
	}
}

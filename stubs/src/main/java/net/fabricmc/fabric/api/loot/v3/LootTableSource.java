// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.loot.v3;

/** Where a loot table came from. */
public enum LootTableSource {
	/** The game's own data. */
	VANILLA(true),
	/** A mod's own data. */
	MOD(true),
	/** A data pack of the world. */
	DATA_PACK(false),
	/** A data pack of the world that replaces a table of the game or a mod. */
	REPLACED(false);

	private final boolean builtin;

	LootTableSource(boolean builtin) {
		this.builtin = builtin;
	}

	public boolean isBuiltin() {
		return builtin;
	}
}

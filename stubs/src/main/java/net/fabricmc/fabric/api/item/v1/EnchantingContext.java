// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.item.v1;

/** Where an enchantment is put on: an enchanting table (primary items) or anything else (acceptable items). */
public enum EnchantingContext {
	PRIMARY, ACCEPTABLE
}

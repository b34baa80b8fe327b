// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.resource.v1.pack;

/** Whether a mod's built-in pack is on at first, and whether players may turn it off. */
public enum PackActivationType {
	NORMAL, DEFAULT_ENABLED, ALWAYS_ENABLED
}

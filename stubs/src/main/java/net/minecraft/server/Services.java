// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server;

import net.minecraft.server.players.NameToIdCache;

/** The server's outside services: here only the cache of player names. */
public record Services(NameToIdCache nameToIdCache) {
}

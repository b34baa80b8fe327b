// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.players;

import java.util.UUID;

/** A player's account: id and name. */
public record NameAndId(UUID id, String name) {
}

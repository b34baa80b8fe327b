// Stand-in for Mojang's authlib, so that the mod builds and runs here.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: id and name. */
public record GameProfile(UUID id, String name) {
}

// Stand-in for Minecraft (com.mojang.blaze3d), so that the mod builds and runs here.
package com.mojang.blaze3d.platform.cursor;

/** A mouse cursor shape. */
public record CursorType(String name) {
}

// Stand-in for Mojang's Brigadier library, so that the mod builds and runs here.
package com.mojang.brigadier;

/** A text shown to the user, such as an error; Minecraft's Component is one. */
public interface Message {
	String getString();
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

/** What a component shows itself, before its appended parts: a literal text or a translation. */
public interface ComponentContents {
}

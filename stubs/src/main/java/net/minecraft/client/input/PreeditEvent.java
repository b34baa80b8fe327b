// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

/** Text an input method is composing, not yet committed. */
public record PreeditEvent(String fullText, int caretPosition) {
}

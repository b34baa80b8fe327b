// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.input;

import net.minecraft.util.StringUtil;

/** A typed character. */
public record CharacterEvent(int codepoint, int modifiers) {
	public boolean isAllowedChatCharacter() {
		return StringUtil.isAllowedChatCharacter(codepoint);
	}

	public String codepointAsString() {
		return Character.toString(codepoint);
	}
}

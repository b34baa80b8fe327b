// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound by its id. */
public record SoundEvent(Identifier location) {
	public static SoundEvent createVariableRangeEvent(Identifier location) {
		return new SoundEvent(location);
	}
}

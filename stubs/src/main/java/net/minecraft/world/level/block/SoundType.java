// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.resources.Identifier;

/** The sounds of a kind of block, with their volume and pitch. */
public record SoundType(float getVolume, float getPitch, SoundEvent getBreakSound, SoundEvent getPlaceSound) {
	public static final SoundType DECORATED_POT = new SoundType(1.0F, 1.0F, sound("block.decorated_pot.break"), sound("block.decorated_pot.place"));

	private static SoundEvent sound(String name) {
		return new SoundEvent(Identifier.withDefaultNamespace(name));
	}
}

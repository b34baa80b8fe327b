// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** A sound played once in the interface. */
public record SimpleSoundInstance(SoundEvent sound, float pitch, float volume) {
	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		return new SimpleSoundInstance(sound, pitch, 0.25F);
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
		return new SimpleSoundInstance(sound, pitch, volume);
	}

	public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
		return forUI(sound.value(), pitch);
	}

	public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch, float volume) {
		return forUI(sound.value(), pitch, volume);
	}
}

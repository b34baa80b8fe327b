// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays nothing; remembers the sounds played, for the host. */
public class SoundManager {
	private final List<SimpleSoundInstance> played = new ArrayList<>();

	public void play(SimpleSoundInstance sound) {
		played.add(sound);
	}

	public List<SimpleSoundInstance> played() {
		return played;
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** The game's status effects the mod names. */
public final class MobEffects {
	public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect());

	private MobEffects() {
	}
}

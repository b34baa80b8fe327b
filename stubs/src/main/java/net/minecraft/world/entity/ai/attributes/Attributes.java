// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** The game's attributes the mod names. */
public final class Attributes {
	public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute(20.0));

	private Attributes() {
	}
}

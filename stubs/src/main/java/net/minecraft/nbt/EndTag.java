// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.nbt;

/** No value. */
public final class EndTag implements Tag {
	public static final EndTag INSTANCE = new EndTag();

	private EndTag() {
	}

	@Override
	public EndTag copy() {
		return this;
	}

	@Override
	public String toString() {
		return "END";
	}
}

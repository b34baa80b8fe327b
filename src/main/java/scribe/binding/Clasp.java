package scribe.binding;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.trim.TrimMaterial;

import org.jspecify.annotations.Nullable;

/**
 * Reads which clasp a bound book shows.
 */
public final class Clasp {

	public static final String LEATHER = "leather";

	private Clasp() {
	}

	/** The clasp a strapped book shows: its own material or leather; {@code null} without a strap. */
	public static @Nullable String shown(Binding binding) {
		// Without a strap, no clasp is shown, even if one is stored.
		if (!binding.hasStrap()) {
			return null;
		}

		String own = own(binding);

		// A strap with no readable clasp shows leather.
		return own == null ? LEATHER : own;
	}

	public static @Nullable String shown(ItemStack book) {
		return shown(Binding.of(book));
	}

	/** The stored clasp if it is leather or a supported vanilla material, else {@code null}. */
	public static @Nullable String own(Binding binding) {
		String clasp = binding.clasp();

		if (clasp == null) {
			return null;
		}

		if (LEATHER.equals(clasp)) {
			return LEATHER;
		}

		Identifier id = Identifier.tryParse(clasp);

		// A stored "minecraft:iron" reads as "iron". Another namespace or a name outside MATERIALS
		// reads as null, and so shows as leather.
		return id != null && "minecraft".equals(id.getNamespace()) && Bookbinding.MATERIALS.contains(id.getPath()) ? id.getPath() : null;
	}

	public static boolean isLeather(@Nullable String clasp) {
		// A null clasp gives false.
		return LEATHER.equals(clasp);
	}

	/** The metal of the shown clasp, or {@code null} for leather or no strap. */
	public static @Nullable String metal(Binding binding) {
		String shown = shown(binding);

		// Leather isn't a metal, so it gives null here.
		return shown == null || isLeather(shown) ? null : shown;
	}

	public static @Nullable String metal(ItemStack book) {
		return metal(Binding.of(book));
	}

	/** The stored clasp value for a trim material: its full identifier. */
	public static String stored(ResourceKey<TrimMaterial> material) {
		// Stored with its namespace, for example "minecraft:gold"; own() turns it back into
		// "gold".
		return material.identifier().toString();
	}

}

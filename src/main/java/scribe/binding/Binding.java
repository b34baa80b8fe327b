package scribe.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.equipment.trim.TrimMaterial;

import org.jspecify.annotations.Nullable;

/**
 * A book's binding (strap, trim and clasp), stored in its {@link DataComponents#CUSTOM_MODEL_DATA}:
 * flag 0 marks a strap, string 0 holds the trim material, string 1 the strap dye and
 * string 7 the clasp.
 */
public record Binding(@Nullable String strap, @Nullable ResourceKey<TrimMaterial> trim, @Nullable String clasp) {

	/**
	 * The empty binding. Binding.of returns it for stacks without custom model data.
	 */
	public static final Binding NONE = new Binding(null, null, null);

	/** The strap value for an undyed leather strap. */
	public static final String LEATHER = "leather";

	/** The color of an undyed leather strap. */
	public static final int LEATHER_COLOR = 0xFFA06540;

	/**
	 * Flags and strings are separate lists, so the strap flag and the trim string can both use
	 * index 0.
	 */
	private static final int STRAP_FLAG = 0, TRIM = 0, STRAP_DYE = 1;
	static final int CLASP = 7;

	/** An empty clasp string is stored as {@code null}. */
	public Binding {
		// Turning "" into null lets a padded or blank slot read as no clasp. It also keeps equals
		// from treating "" and null as different.
		clasp = clasp == null || clasp.isEmpty() ? null : clasp;
	}

	public Binding(@Nullable String strap, @Nullable ResourceKey<TrimMaterial> trim) {
		this(strap, trim, null);
	}

	public boolean isEmpty() {
		return strap == null && trim == null && clasp == null;
	}

	public boolean hasStrap() {
		return strap != null;
	}

	public Binding withStrap(@Nullable DyeColor dye) {
		return new Binding(dye == null ? LEATHER : dye.getSerializedName(), trim, clasp);
	}

	public Binding withTrim(ResourceKey<TrimMaterial> material) {
		return new Binding(strap, material, clasp);
	}

	public Binding withClasp(@Nullable String material) {
		return new Binding(strap, trim, material);
	}

	/** The strap's dye, or {@code null} for leather ({@link #LEATHER}) or no strap. */
	public @Nullable DyeColor strapDye() {
		// An unknown dye name also gives null, so it is colored as leather.
		return strap == null || LEATHER.equals(strap) ? null : DyeColor.byName(strap, null);
	}

	/** The strap's color (RGB): leather's for {@link #LEATHER}, else the dye's texture color. */
	public int strapColor() {
		DyeColor dye = strapDye();
		// Alpha is dropped: LEATHER_COLOR 0xFFA06540 becomes 0xA06540.
		return (dye == null ? LEATHER_COLOR : dye.getTextureDiffuseColor()) & 0xFFFFFF;
	}

	/** Reads the binding off a stack; a stack without custom model data reads as {@link #NONE}. */
	public static Binding of(ItemStack stack) {
		CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);

		if (data == null) {
			return NONE;
		}

		// The strap flag decides whether there is a strap; a missing dye string means leather.
		String strap = null;

		// A missing or false flag means no strap, whatever string 1 holds.
		if (data.getBoolean(STRAP_FLAG) == Boolean.TRUE) {
			String dye = data.getString(STRAP_DYE);

			// An empty dye string reads as a leather strap.
			strap = dye == null || dye.isEmpty() ? LEATHER : dye;
		}

		ResourceKey<TrimMaterial> trim = null;
		String material = data.getString(TRIM);

		if (material != null && !material.isEmpty()) {
			// An unparseable id leaves the trim unset instead of failing.
			Identifier id = Identifier.tryParse(material);

			if (id != null) {
				trim = ResourceKey.create(Registries.TRIM_MATERIAL, id);
			}
		}

		return new Binding(strap, trim, data.getString(CLASP));
	}

	public void applyTo(ItemStack stack) {
		CoverDesign.write(stack, this, CoverDesign.of(stack));
	}

	CustomModelData toModelData() {
		List<String> strings = new ArrayList<>(2);

		// Trim always takes string 0, as "" when absent, so the strap lands at index 1.
		strings.add(trim == null ? "" : trim.identifier().toString());

		if (strap != null) {
			strings.add(strap);
		}

		if (clasp != null) {
			// Pads with "" up to index 7. With a trim and a strap, indexes 0 and 1 are filled and
			// five blanks fill 2 to 6. The clasp then goes at 7. Without a strap, index 1 is blank
			// too.
			while (strings.size() < CLASP) {
				strings.add("");
			}

			strings.add(clasp);
		}

		// The flag list and the color list are only written with a strap: [true] and
		// [strapColor()].
		return new CustomModelData(
				List.of(),
				strap == null ? List.of() : List.of(true),
				List.copyOf(strings),
				strap == null ? List.of() : List.of(strapColor()));
	}

	/** Clears the binding from {@code stack} if it has one, and returns the same stack. */
	public static ItemStack removeFrom(ItemStack stack) {
		// Writes only when there is something to clear.
		if (!of(stack).isEmpty()) {
			CoverDesign.write(stack, NONE, CoverDesign.of(stack));
		}

		return stack;
	}

	public Optional<String> trimName() {
		return Optional.ofNullable(trim).map(key -> key.identifier().getPath());
	}

}

/*
 * A smithing recipe that edits one part of a bound book, the strap, trim or clasp, and leaves the
 * rest of its binding as it was. Both matches and assemble go through next, which checks the three
 * slots and then works out the new Binding for the chosen part. assemble writes that binding onto
 * a single-item copy of the base. The codecs carry the part, an optional template, the base and an
 * optional addition, and the placement info is built on first use and then reused.
 */
package scribe.binding;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.equipment.trim.TrimMaterial;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

import scribe.config.ScribeConfig;

/**
 * A smithing recipe that changes one part of a book's {@link Binding}: its strap, trim or clasp.
 */
public final class BookbindingRecipe implements SmithingRecipe {

	/** Which part of the binding the recipe changes. */
	public enum Part implements StringRepresentable {

		STRAP("strap"),
		TRIM("trim"),
		CLASP("clasp");

		public static final Codec<Part> CODEC = StringRepresentable.fromEnum(Part::values);
		/**
		 * Parts are sent over the network by ordinal, so reordering the constants changes which
		 * part each id means; client and server must use the same order.
		 */
		public static final StreamCodec<ByteBuf, Part> STREAM_CODEC = ByteBufCodecs.idMapper(i -> values()[i], Enum::ordinal);

		private final String name;

		Part(String name) {
			this.name = name;
		}

		@Override
		public String getSerializedName() {
			return name;
		}

	}

	/**
	 * A trim recipe's template is dropped by the constructor, even when the data gives one.
	 */
	public static final MapCodec<BookbindingRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Part.CODEC.fieldOf("part").forGetter(r -> r.part),
			Ingredient.CODEC.optionalFieldOf("template").forGetter(r -> r.template),
			Ingredient.CODEC.fieldOf("base").forGetter(r -> r.base),
			Ingredient.CODEC.optionalFieldOf("addition").forGetter(r -> r.addition))
			.apply(i, (part, template, base, addition) -> new BookbindingRecipe(part, template, base, addition)));

	public static final StreamCodec<RegistryFriendlyByteBuf, BookbindingRecipe> STREAM_CODEC = StreamCodec.composite(
			Part.STREAM_CODEC, r -> r.part,
			Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC, r -> r.template,
			Ingredient.CONTENTS_STREAM_CODEC, r -> r.base,
			Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC, r -> r.addition,
			(part, template, base, addition) -> new BookbindingRecipe(part, template, base, addition));

	public static final RecipeSerializer<BookbindingRecipe> SERIALIZER = new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	public static final boolean STRAP_AND_CLASP = true;

	private final Part part;
	// Always empty for the TRIM part.
	private final Optional<Ingredient> template;
	private final Ingredient base;
	private final Optional<Ingredient> addition;

	/**
	 * Filled lazily by placementInfo() and kept for later calls.
	 */
	private @Nullable PlacementInfo placementInfo;

	public BookbindingRecipe(Part part, Optional<Ingredient> template, Ingredient base, Ingredient addition) {
		this(part, template, base, Optional.of(addition));
	}

	public BookbindingRecipe(Part part, Optional<Ingredient> template, Ingredient base, Optional<Ingredient> addition) {
		this.part = part;
		// Dropping the template makes every trim recipe require an empty template slot, which is
		// the rule next checks below.
		this.template = part == Part.TRIM ? Optional.empty() : template;
		this.base = base;
		this.addition = addition;
	}

	public Part part() {
		return part;
	}

	@Override
	public boolean matches(SmithingRecipeInput input, Level level) {
		// The config switch only gates matches; fits and assemble ignore it.
		return ScribeConfig.get().bookbindingOn() && fits(input);
	}

	public boolean fits(SmithingRecipeInput input) {
		return next(input) != null;
	}

	@Override
	public ItemStack assemble(SmithingRecipeInput input) {
		Binding next = next(input);

		if (next == null) {
			return ItemStack.EMPTY;
		}

		// A copy of count 1, so a stacked base still yields one book and the input stack is left
		// unchanged.
		ItemStack book = input.base().copyWithCount(1);

		next.applyTo(book);

		return book;
	}

	/**
	 * The binding this input would produce, or {@code null} if the input doesn't fit or
	 * would leave the binding unchanged.
	 */
	private @Nullable Binding next(SmithingRecipeInput input) {
		ItemStack book = input.base();

		// All three must hold: the base ingredient matches, the addition matches its optional
		// ingredient, and the book carries written or writable content.
		if (!base.test(book) || !Ingredient.testOptionalIngredient(addition, input.addition()) || !Bookbinding.isBindable(book)) {
			return null;
		}

		// Only the clasp part works without an addition.
		if (part != Part.CLASP && addition.isEmpty()) {
			return null;
		}

		// The trim part needs an empty template slot; the other parts need a matching template.
		ItemStack template = input.template();
		// True only when the template slot holds an item and this recipe has a template that
		// accepts it.
		boolean leather = !template.isEmpty() && this.template.isPresent() && this.template.get().test(template);

		// For TRIM an occupied template slot fails. For STRAP and CLASP a missing or non-matching
		// template fails.
		if (part == Part.TRIM ? !template.isEmpty() : !leather) {
			return null;
		}

		Binding current = Binding.of(book);
		Binding next = switch (part) {
			case STRAP -> {
				DyeColor dye = input.addition().get(DataComponents.DYE);

				// Only an addition with a DYE component sets a strap; anything else leaves no
				// binding and so no match.
				yield dye == null ? null : current.withStrap(dye);
			}
			case TRIM -> {
				// canTrim rejects written books of generation 2 or later, so copies of copies
				// can't take a trim.
				ResourceKey<TrimMaterial> material = Bookbinding.canTrim(book) ? materialOf(input.addition()) : null;

				yield material == null ? null : current.withTrim(material);
			}
			case CLASP -> clasp(book, current, input.addition());
		};

		// An unchanged binding counts as no match. For example, dyeing a red strap red again
		// returns null, and the smithing table shows no output.
		return next == null || next.equals(current) ? null : next;
	}

	/**
	 * The clasp rule. Without a metal: a strapless book gets a leather strap, otherwise a
	 * non-leather clasp is removed. With a supported metal the clasp is set, adding a
	 * leather strap if the book has none.
	 */
	private static @Nullable Binding clasp(ItemStack book, Binding current, ItemStack metal) {
		if (metal.isEmpty()) {
			// Empty metal slot, traced: a strapless book gets a leather strap. A strapped book
			// showing an iron clasp loses the clasp. A strapped book already showing leather
			// yields null, so nothing happens.
			return !current.hasStrap() ? current.withStrap(null) : Clasp.isLeather(Clasp.shown(current)) ? null : current.withClasp(null);
		}

		ResourceKey<TrimMaterial> material = Bookbinding.canTrim(book) ? materialOf(metal) : null;

		if (material == null) {
			return null;
		}

		// The clasp is stored as the full material identifier, and a strap is added first when the
		// book has none, because Clasp.shown reports no clasp without a strap.
		return !current.hasStrap()
				? current.withStrap(null).withClasp(Clasp.stored(material))
				: current.withClasp(Clasp.stored(material));
	}

	/** The supported trim material {@code item} provides, or {@code null}. */
	static @Nullable ResourceKey<TrimMaterial> materialOf(ItemStack item) {
		Holder<TrimMaterial> material = item.get(DataComponents.PROVIDES_TRIM_MATERIAL);
		// A holder without a registry key gives null here, and so does a material outside the
		// supported vanilla list.
		ResourceKey<TrimMaterial> key = material == null ? null : material.unwrapKey().orElse(null);

		return key == null || !Bookbinding.isSupported(key) ? null : key;
	}

	/** The template; always empty for the trim part. */
	public Optional<Ingredient> templateIngredient() {
		return template;
	}

	public Ingredient baseIngredient() {
		return base;
	}

	public Optional<Ingredient> additionIngredient() {
		return addition;
	}

	@Override
	public RecipeSerializer<BookbindingRecipe> getSerializer() {
		return SERIALIZER;
	}

	@Override
	public boolean showNotification() {
		return false;
	}

	@Override
	public String group() {
		return "";
	}

	@Override
	public PlacementInfo placementInfo() {
		if (placementInfo == null) {
			// Built from the template, base and addition, in slot order; an empty template adds no
			// ingredient for that slot.
			placementInfo = PlacementInfo.createFromOptionals(List.of(template, Optional.of(base), addition));
		}

		return placementInfo;
	}

	@Override
	public List<RecipeDisplay> display() {
		// The base is shown as the result because the real output depends on the input book's
		// current binding.
		return List.of(new SmithingRecipeDisplay(
				Ingredient.optionalIngredientToDisplay(template),
				base.display(),
				Ingredient.optionalIngredientToDisplay(addition),
				base.display(),
				new SlotDisplay.ItemSlotDisplay(Items.SMITHING_TABLE)));
	}

}

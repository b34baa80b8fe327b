package scribe.ink;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.NormalCraftingRecipe;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Swapping the color of a single ink pot: a shapeless recipe whose ingredients are the ink pot
 * and one <em>plain</em> dye of another color, producing a pot in the plain dye's color.
 */
public class InkDyeing extends NormalCraftingRecipe {

	/**
	 * Persists only the result color; the ingredients are fixed by the code, so one recipe exists
	 * per target color.
	 */
	public static final MapCodec<InkDyeing> MAP_CODEC = RecordCodecBuilder.mapCodec(i ->
		i.group(
			Recipe.CommonInfo.MAP_CODEC.forGetter(r -> r.commonInfo),
			CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(r -> r.bookInfo),
			DyeColor.CODEC.fieldOf("color").forGetter(r -> r.color)
		).apply(i, InkDyeing::new)
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, InkDyeing> STREAM_CODEC =
		StreamCodec.composite(
			Recipe.CommonInfo.STREAM_CODEC, r -> r.commonInfo,
			CraftingRecipe.CraftingBookInfo.STREAM_CODEC, r -> r.bookInfo,
			DyeColor.STREAM_CODEC, r -> r.color,
			InkDyeing::new
		);

	public static final RecipeSerializer<InkDyeing> SERIALIZER =
		new RecipeSerializer<>(MAP_CODEC, STREAM_CODEC);

	/** The ink pot <em>result</em> of the recipe — the color this one makes. */
	private final DyeColor color;

	public InkDyeing(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, DyeColor color) {
		super(commonInfo, bookInfo);
		this.color = color;
	}

	public DyeColor color() {
		return color;
	}

	@Override
	public boolean matches(CraftingInput input, Level level) {
		// Only a grid of one pot and one plain dye of this recipe's color matches, since colorOf
		// gives null for every other grid.
		return colorOf(input) == color;
	}

	/**
	 * The dye's color when the grid holds exactly one ink pot and one plain dye.
	 *
	 * <p>Null for any other grid, and also when the dye has the pot's own color: recoloring a
	 * pot to itself is no recipe at all.</p>
	 */
	public static @Nullable DyeColor colorOf(CraftingInput input) {
		// Any grid without exactly two non-empty stacks is rejected before scanning.
		if (input.ingredientCount() != 2) {
			return null;
		}

		ItemStack pot = ItemStack.EMPTY;
		ItemStack dye = ItemStack.EMPTY;
		for (ItemStack stack : input.items()) {
			if (stack.isEmpty()) {
				continue;
			}
			// With two pots the second overwrites the first and the dye stays empty, so the
			// plain-dye check below rejects the grid.
			if (InkPots.isInk(stack)) {
				pot = stack;
			} else {
				dye = stack;
			}
		}

		// Two non-pot stacks leave the pot empty, so the grid is rejected here too.
		if (pot.isEmpty() || !InkPots.isPlainDye(dye)) {
			return null;
		}

		DyeColor to = dye.get(DataComponents.DYE);
		// The dye check above guarantees a non-null color, and isInk guarantees the pot has one.
		return to != InkPots.color(pot) ? to : null;
	}

	/**
	 * Whether a plain shapeless recipe with {@code result} may take the grid: always when no ink
	 * pot is in it, otherwise only when this recipe does not claim the grid and the result is
	 * neither an ink pot nor a plain dye.
	 *
	 * <p>In order, so the common case — no pot in the grid at all — never builds the result.</p>
	 */
	public static boolean shapelessMayTake(ItemStackTemplate result, CraftingInput input) {
		// Finds whether any pot is in the grid at all; one is enough.
		boolean ink = false;
		for (ItemStack stack : input.items()) {
			if (InkPots.isInk(stack)) {
				ink = true;
				break;
			}
		}
		if (!ink) {
			return true;
		}

		// Built only when a pot is present. A pot-recolor grid belongs to InkDyeing, and no plain
		// recipe may turn a pot into a pot or a plain dye.
		ItemStack made = result.create();
		return colorOf(input) == null && !InkPots.isInk(made) && !InkPots.isPlainDye(made);
	}

	@Override
	public ItemStack assemble(CraftingInput input) {
		// Always a fresh pot of this color. Nothing from the input stacks is carried over.
		return InkPots.make(color);
	}

	/** Leaves nothing behind in the grid. */
	public NonNullList<ItemStack> getRemainingItems(CraftingInput input) {
		// One entry per grid slot, so the list length matches input.size().
		return NonNullList.withSize(input.size(), ItemStack.EMPTY);
	}

	public RecipeSerializer<InkDyeing> getSerializer() {
		return SERIALIZER;
	}

	protected PlacementInfo createPlacementInfo() {
		// Item-level only: pots are dye items, so pots of other colors pass here, and matches does
		// the real check.
		return PlacementInfo.create(List.of(
			Ingredient.of(Items.DYE.pick(color)),
			Ingredient.of(otherDyes(color).stream())
		));
	}

	/** The dye of this color beside pots of every other color, making a pot of this color. */
	public List<RecipeDisplay> display() {
		// The dye's own color is left out because a pot recolored to its own color never matches.
		List<SlotDisplay> pots = new ArrayList<>();
		for (DyeColor other : DyeColor.values()) {
			if (other != color) {
				pots.add(new SlotDisplay.ItemStackSlotDisplay(InkPots.template(other)));
			}
		}

		return List.of(new ShapelessCraftingRecipeDisplay(
			List.of(
				new SlotDisplay.ItemSlotDisplay(Items.DYE.pick(color)),
				new SlotDisplay.Composite(pots)
			),
			new SlotDisplay.ItemStackSlotDisplay(InkPots.template(color)),
			new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)
		));
	}

	/**
	 * Every color but the given one.
	 */
	private static List<Item> otherDyes(DyeColor color) {
		List<Item> dyes = new ArrayList<>();
		for (DyeColor other : DyeColor.values()) {
			if (other != color) {
				dyes.add(Items.DYE.pick(other));
			}
		}
		return dyes;
	}
}

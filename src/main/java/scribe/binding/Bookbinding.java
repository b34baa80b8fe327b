package scribe.binding;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.equipment.trim.TrimMaterial;

import org.jspecify.annotations.Nullable;

import scribe.Scribe;

/**
 * Binding books at the smithing table: straps, trims and clasps.
 */
public final class Bookbinding {

	/** The vanilla trim materials a binding accepts. */
	public static final List<String> MATERIALS = List.of(
			"quartz", "iron", "netherite", "redstone", "copper",
			"gold", "emerald", "diamond", "lapis", "amethyst", "resin");

	/** Written books of this generation or later can't be trimmed. */
	public static final int COPY_OF_COPY = 2;

	private Bookbinding() {
	}

	/** Registers the bookbinding recipe serializer. */
	public static void init() {
		Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, Scribe.id("bookbinding"), BookbindingRecipe.SERIALIZER);
	}

	public static boolean isSupported(ResourceKey<TrimMaterial> material) {
		Identifier id = material.identifier();

		// Only the vanilla namespace counts: "minecraft:iron" passes, "othermod:iron" doesn't.
		return "minecraft".equals(id.getNamespace()) && MATERIALS.contains(id.getPath());
	}

	/** The binding's trim material name if the material is supported, else {@code null}. */
	public static @Nullable String materialName(Binding binding) {
		// A missing trim and an unsupported material both give null.
		return binding.trim() == null || !isSupported(binding.trim()) ? null : binding.trimName().orElse(null);
	}

	/** Written and writable books take a binding. */
	public static boolean isBindable(ItemStack stack) {
		return stack.has(DataComponents.WRITTEN_BOOK_CONTENT) || stack.has(DataComponents.WRITABLE_BOOK_CONTENT);
	}

	/** Writable books, and written books before {@link #COPY_OF_COPY}, can be trimmed. */
	public static boolean canTrim(ItemStack book) {
		if (book.has(DataComponents.WRITABLE_BOOK_CONTENT)) {
			return true;
		}

		WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);

		// Generation 0 (original) and 1 (copy of original) pass. Generation 2 (copy of a copy) and
		// 3 (tattered) are refused. A stack with neither content component can't be trimmed.
		return content != null && content.generation() < COPY_OF_COPY;
	}

	/** A bindable book that carries a binding. */
	public static boolean canUnbind(ItemStack stack) {
		return isBindable(stack) && !Binding.of(stack).isEmpty();
	}

	/**
	 * An unbound copy of the single book in exactly one of the two slots, or {@code null}
	 * when there isn't exactly one bound book of count 1.
	 */
	public static @Nullable ItemStack unbound(ItemStack input, ItemStack additional) {
		// Exactly one slot must be filled. If both are filled or both are empty, this leaves EMPTY
		// and the method returns null.
		ItemStack book = input.isEmpty() ? additional : additional.isEmpty() ? input : ItemStack.EMPTY;

		if (!book.isEmpty() && book.getCount() == 1 && canUnbind(book)) {
			// Works on a copy, so the slot stacks are left as they are.
			return Binding.removeFrom(book.copy());
		}

		return null;
	}

}

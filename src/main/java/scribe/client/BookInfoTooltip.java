package scribe.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.equipment.trim.TrimMaterial;

import org.jspecify.annotations.Nullable;

import scribe.BookSize;
import scribe.binding.Binding;
import scribe.binding.Bookbinding;
import scribe.binding.Clasp;
import scribe.binding.CoverDesign;

/**
 * Adds more info to the tooltip of various book item types, like additional
 * lines representing book's registered binding, and the number of pages for
 * the written ones.
 *
 * Also strips the vanilla "Dyed" marker from any book.
 */
public final class BookInfoTooltip {
	/**
	 * Marks a book with no written content. bindingLines adds the metalwork line only for a
	 * generation of 0 or more.
	 */
	public static final int NO_GENERATION = -1;

	private BookInfoTooltip() {
	}

	public static void init() {
		ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> addInfo(stack, lines, ctx.registries()));
	}

	public static void addInfo(ItemStack stack, List<Component> lines, HolderLookup.@Nullable Provider registries) {
		if (!isBook(stack)) {
			return;
		}

		// Stripped before insertAt runs, so the insert index is counted against the final list.
		lines.removeIf(BookInfoTooltip::isDyedLine);
		// With no lines left there is no first line to insert under.
		if (lines.isEmpty()) {
			return;
		}

		int at = insertAt(lines);
		Component count = count(stack);
		if (count != null) {
			// Bumping at makes the binding lines land below the count line.
			lines.add(at++, count);
		}

		WrittenBookContent written = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
		// Only written books read a cover design; any other book gets NONE.
		CoverDesign design = written != null ? CoverDesign.of(stack) : CoverDesign.NONE;
		lines.addAll(at, bindingLines(Binding.of(stack), design, written != null ? written.generation() : NO_GENERATION, registries));
	}

	static boolean isBook(ItemStack stack) {
		return stack.is(Items.BOOK)
			|| stack.is(Items.WRITABLE_BOOK)
			|| stack.is(Items.WRITTEN_BOOK)
			|| stack.is(Items.ENCHANTED_BOOK);
	}

	/** Whether a tooltip line is vanilla's "Dyed" marker. */
	public static boolean isDyedLine(Component line) {
		return line.getContents() instanceof TranslatableContents t && "item.dyed".equals(t.getKey());
	}

	/** Where to insert the extra lines: just below the last generation or "not signed" marker, else under the first line. */
	public static int insertAt(List<Component> lines) {
		// Scans from the end and stops before index 0, so the title never counts and the lowest
		// marker wins.
		for (int i = lines.size() - 1; i >= 1; i--) {
			if (lines.get(i).getContents() instanceof TranslatableContents t
				&& (t.getKey().startsWith("book.generation.") || t.getKey().equals("scribe.tooltip.not_signed"))) {
				return i + 1;
			}
		}
		return 1;
	}

	public static Component countLine(int pages, int chapters) {
		// Only exactly 1 is singular. 0 pages uses the plural key, giving "0 pages".
		MutableComponent count = pages == 1
			? Component.translatable("scribe.tooltip.pages.one")
			: Component.translatable("scribe.tooltip.pages.many", pages);
		// A chapter count of 0 or less leaves the chapters part off.
		if (chapters > 0) {
			count.append(", ").append(chapters == 1
				? Component.translatable("scribe.tooltip.chapters.one")
				: Component.translatable("scribe.tooltip.chapters.many", chapters));
		}
		return count.withStyle(ChatFormatting.GRAY);
	}

	public static List<Component> bindingLines(Binding binding, HolderLookup.@Nullable Provider registries) {
		return bindingLines(binding, CoverDesign.NONE, registries);
	}

	public static List<Component> bindingLines(Binding binding, CoverDesign design, HolderLookup.@Nullable Provider registries) {
		return bindingLines(binding, design, NO_GENERATION, registries);
	}

	public static List<Component> bindingLines(Binding binding, CoverDesign design, int generation, HolderLookup.@Nullable Provider registries) {
		// An empty binding adds nothing, not even the "binding" header.
		if (binding.isEmpty()) {
			return List.of();
		}

		// The capacity is only a hint. A strap, clasp, metalwork, trim and corner line make six
		// entries.
		List<Component> out = new ArrayList<>(4);
		out.add(Component.translatable("scribe.tooltip.binding").withStyle(ChatFormatting.GRAY));
		if (binding.hasStrap()) {
			DyeColor dye = binding.strapDye();
			Component strap = dye == null
				? Component.translatable("scribe.tooltip.strap")
				: Component.translatable("scribe.tooltip.strap.dyed", Component.translatable("color.minecraft." + dye.getSerializedName()));
			out.add(CommonComponents.space().append(strap).withStyle(ChatFormatting.GRAY));

			// A clasp, and so metalwork, is only listed when there is a strap.
			Component clasp = claspLine(binding, registries);
			if (clasp != null) {
				out.add(CommonComponents.space().append(clasp));

				// The metalwork line follows the clasp, for written books only.
				if (generation >= 0) {
					out.add(CommonComponents.space().append(metalworkLine(design, generation)));
				}
			}
		}

		// The trim material the book is bound in, when it has one.
		ResourceKey<TrimMaterial> trim = binding.trim();
		if (trim != null) {
			// Registries can be null. Then, or when the material is not registered, the
			// translation key below is used.
			Component material = registries == null ? null
				: registries.lookup(Registries.TRIM_MATERIAL).flatMap(lookup -> lookup.get(trim)).map(holder -> holder.value().description()).orElse(null);
			if (material == null) {
				// Without a registered material, fall back to its translation key.
				Identifier id = trim.identifier();
				material = Component.translatable("trim_material." + id.getNamespace() + "." + id.getPath()).withStyle(ChatFormatting.GRAY);
			}
			out.add(CommonComponents.space().append(material));
		}

		Component corners = cornerLine(binding, design);
		if (corners != null) {
			out.add(CommonComponents.space().append(corners).withStyle(ChatFormatting.GRAY));
		}

		return out;
	}

	/** The clasp line, or null when no clasp or the buckle is leather. */
	public static @Nullable Component claspLine(Binding binding, HolderLookup.@Nullable Provider registries) {
		String clasp = Clasp.shown(binding);
		if (clasp == null || Clasp.isLeather(clasp)) {
			return null;
		}

		MutableComponent name = Component.translatable("scribe.metal." + clasp);
		if (registries != null) {
			// The clasp name doubles as a vanilla-namespace trim material id, used only to borrow
			// that material's style. Unknown ids keep the default style.
			ResourceKey<TrimMaterial> key = ResourceKey.create(Registries.TRIM_MATERIAL, Identifier.withDefaultNamespace(clasp));
			registries.lookup(Registries.TRIM_MATERIAL)
				.flatMap(lookup -> lookup.get(key))
				.map(holder -> holder.value().description().getStyle())
				.ifPresent(name::setStyle);
		}

		return Component.translatable("scribe.tooltip.clasp", name).withStyle(ChatFormatting.GRAY);
	}

	/** The metalwork line, for the level the design shows at this generation. */
	public static Component metalworkLine(CoverDesign design, int generation) {
		return Component
			.translatable("scribe.tooltip.metalwork", Component.translatable("scribe.metalwork." + design.metalworkShown(generation)))
			.withStyle(ChatFormatting.GRAY);
	}

	/** The corner line, when the binding has a material and the design a valid corner choice; "none" is shown on its own. */
	public static @Nullable Component cornerLine(Binding binding, CoverDesign design) {
		String corner = design.corner();
		if (Bookbinding.materialName(binding) == null || !CoverDesign.isCornerChoice(corner)) {
			return null;
		}

		// "none" is shown bare, without the "corners" wrapper.
		return "none".equals(corner)
			? Component.translatable("scribe.corner." + corner)
			: Component.translatable("scribe.tooltip.corners", Component.translatable("scribe.corner." + corner));
	}

	private static @Nullable Component count(ItemStack stack) {
		// A size from BookSize.of wins, and BookSize.shared is the fallback. With neither, no
		// count line is added.
		BookSize size = BookSize.of(stack);
		if (size == null) {
			size = BookSize.shared(stack);
		}

		return size == null ? null : countLine(size.pages(), size.chapters());
	}
}

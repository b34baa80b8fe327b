/*
 * Sets up the colors features once at startup: it creates the table color attachment, registers
 * the random dye loot function type, takes the glint off written and enchanted books when
 * DyeOptions says they should not shine, rereads DyeOptions after each data pack reload, hooks
 * table dyeing into block use and loot, and adds the built in resource packs.
 */
package scribe.colors;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.api.resource.v1.pack.PackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import scribe.Scribe;

public final class ColorSetup {

	/** mod id of the shelf variants mod, whose compatibility pack is added when it is loaded */
	public static final String SHELF_VARIANTS_MOD = "lolmcbv";

	/** built in resource pack of the books */
	public static final Identifier BOOKS_PACK = Scribe.id("books");

	private ColorSetup() {
	}

	public static void init() {
		// Must run before anything reads TableDye.TYPE, since the type is only created when that
		// class loads.
		TableDye.register();
		Registry.register(BuiltInRegistries.LOOT_FUNCTION_TYPE, Scribe.id("random_dye"), RandomDyeFunction.MAP_CODEC);

		DefaultItemComponentEvents.MODIFY.register(context -> {
			DyeOptions options = DyeOptions.get();
			dull(context, Items.WRITTEN_BOOK, options.writtenBooksShine);
			dull(context, Items.ENCHANTED_BOOK, options.enchantedBooksShine);
		});

		// Rereading here lets an edited dyes.json take effect for later DyeOptions.get calls
		// without a restart.
		ServerLifecycleEvents.END_DATA_PACK_RELOAD.register((server, resources, success) -> DyeOptions.reload());

		TableDyeing.init();

		FabricLoader loader = FabricLoader.getInstance();

		loader.getModContainer("scribe").ifPresent(mod -> {
			ResourceLoader.registerBuiltinPack(BOOKS_PACK, mod, Component.literal("Scribe"), PackActivationType.DEFAULT_ENABLED);
		});

		// The compatibility pack is always enabled, unlike the books pack, but it is only added
		// when that mod is loaded.
		if (loader.isModLoaded(SHELF_VARIANTS_MOD)) {
			loader.getModContainer("scribe").ifPresent(mod -> {
				ResourceLoader.registerBuiltinPack(Scribe.id("compat/" + SHELF_VARIANTS_MOD), mod, PackActivationType.ALWAYS_ENABLED);
			});
		}
	}

	/**
	 * Take the glint off a book that should not shine, by clearing the glint override from its
	 * default components.
	 */
	private static void dull(DefaultItemComponentEvents.ModifyContext context, Item book, boolean shines) {
		// A shining book is left alone; setting the override to null removes it from the book's
		// default components.
		if (!shines) {
			context.modify(book, components -> components.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, null));
		}
	}
}

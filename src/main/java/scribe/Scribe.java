package scribe;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scribe.binding.Bookbinding;
import scribe.colors.ColorSetup;
import scribe.command.AuthorCommand;
import scribe.command.BookCommand;
import scribe.command.ReloadCommand;
import scribe.config.ScribeConfig;
import scribe.data.ScribeBooks;
import scribe.ink.InkPots;
import scribe.network.Payloads;
import scribe.placed.PlacedBooks;
import scribe.server.ServerBooks;

/**
 * The mod's server-side entry point. Payload types are registered first: a receiver for a type
 * that isn't registered is refused.
 */
public final class Scribe implements ModInitializer {
	public static final Logger LOGGER = LoggerFactory.getLogger("scribe");

	/** An id in Scribe's namespace. */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("scribe", path);
	}

	@Override
	public void onInitialize() {
		Payloads.register();
		ColorSetup.init();
		Bookbinding.init();
		InkPots.init();
		PlacedBooks.init();
		ScribeBooks.init();
		ServerBooks.init();
		LibrarianLecterns.init();
		ReloadCommand.init();
		AuthorCommand.init();
		BookCommand.init();
		// Reads the settings, writing config/scribe/config.json with the defaults on the first start.
		ScribeConfig.get();
	}
}

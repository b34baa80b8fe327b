package scribe.colors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import scribe.Scribe;
import scribe.config.ScribeConfig;

/**
 * Whether books keep their dye and their shine.
 *
 * <p>The settings are read from {@code dyes.json} in the config folder, which is written with the
 * defaults the first time anything asks and it is missing. A file that is empty falls back to the
 * defaults, and one that will not read at all falls back to them too and says so in the log.
 */
public final class DyeOptions {

	/** The file holding every setting, in the config folder. */
	public static final String FILE_NAME = "dyes.json";

	/** pretty printed with an indent, or the file is one unreadable line. */
	private static final Gson JSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

	/**
	 * volatile makes a value set on one thread visible to the others. Two threads that both find
	 * null both read the file, and the later write wins.
	 */
	private static volatile DyeOptions current;

	/** Crafting a tagged item from a dyed book paints the result. */
	@SerializedName("crafted_books_keep_dye")
	public boolean craftedBooksKeepDye = true;

	/** A villager's enchanted book takes the dye of the book paid for it. */
	@SerializedName("traded_books_keep_dye")
	public boolean tradedBooksKeepDye = true;

	/** A written book keeps its glint. */
	@SerializedName("written_books_shine")
	public boolean writtenBooksShine = true;

	/** An enchanted book keeps its glint. */
	@SerializedName("enchanted_books_shine")
	public boolean enchantedBooksShine = true;

	/** The loaded settings, read from disk the first time anything asks. */
	public static DyeOptions get() {
		DyeOptions options = current;
		if (options == null) {
			options = read(file());
			current = options;
		}
		return options;
	}

	/** Forget what is loaded and read the file again. */
	public static void reload() {
		// The file is read again even if it has not changed.
		current = read(file());
	}

	/** &lt;config&gt;/dyes.json */
	public static Path file() {
		return ScribeConfig.directory().resolve(FILE_NAME);
	}

	/** Parse one file, writing the defaults first when there is nothing to read, and falling back to them, loudly, when the file is broken. */
	static DyeOptions read(Path path) {
		// A directory at this path also lands here. The write then fails and is logged, and the
		// defaults are used.
		if (!Files.isRegularFile(path)) {
			DyeOptions fresh = new DyeOptions();
			fresh.write(path);
			return fresh;
		}

		try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
			DyeOptions options = JSON.fromJson(reader, DyeOptions.class);
			// Gson returns null for an empty file. Keys missing from the file keep the field
			// defaults above, because the no-argument constructor runs.
			return options == null ? new DyeOptions() : options;
		} catch (IOException | JsonParseException e) {
			// A broken file is not overwritten, so the user's edits stay on disk.
			Scribe.LOGGER.error("Could not read {}, books keep their dye and shine as usual until it is fixed", path, e);
			return new DyeOptions();
		}
	}

	/** Write these settings, overwriting what is there. */
	void write(Path path) {
		try {
			// This creates the config folder on the first run.
			Files.createDirectories(path.getParent());

			try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
				JSON.toJson(this, writer);
			}
		} catch (IOException e) {
			Scribe.LOGGER.error("Could not write {}", path, e);
		}
	}
}

package scribe;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import host.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** The host example, started once per test run in a fresh game folder, as the README's run command starts it. */
public final class TestHost {
	public static final Path GAME_DIR = Path.of("test-run");
	/** A settings file that is not JSON, laid down before the first start. */
	public static final String BROKEN_CONFIG = "{ this is not json";
	private static Host host;

	private TestHost() {
	}

	/** The host with no screen open, standing, the player's inventory emptied and the first hotbar slot selected. */
	public static Host emptyHanded() {
		Host host = host();
		// What an earlier test left: an open screen, a crouch, a use that waits a tick.
		host.input("close");
		host.input("crouch off");
		host.input("tick 2");
		for (int slot = 0; slot <= 40; slot++) {
			host.player().getInventory().setItem(slot, ItemStack.EMPTY);
		}
		host.player().getInventory().setSelectedSlot(0);
		return host;
	}

	/**
	 * Fails a test that drew a texture or sprite the resources lack, as the game would draw the missing texture
	 * there. JUnit runs it after every test (src/test/resources/META-INF/services, with extension autodetection on).
	 */
	public static final class TexturesFound implements AfterEachCallback {
		@Override
		public void afterEach(ExtensionContext context) {
			if (host == null) {
				return;
			}
			var missing = Minecraft.getInstance().getTextureManager().missing();
			String names = String.join(", ", missing);
			missing.clear();
			if (!names.isEmpty()) {
				throw new AssertionError("Drawn but not in the resources: " + names);
			}
		}
	}

	public static synchronized Host host() {
		if (host == null) {
			try {
				if (Files.exists(GAME_DIR)) {
					try (Stream<Path> files = Files.walk(GAME_DIR)) {
						files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
					}
				}
				Files.createDirectories(GAME_DIR.resolve("config/scribe"));
				Files.writeString(GAME_DIR.resolve("config/scribe/config.json"), BROKEN_CONFIG);
				host = Host.start(GAME_DIR);
				Host.output();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return host;
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.locale;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.ServerPacksSource;

/** The English strings: every namespace's assets/<namespace>/lang/en_us.json on the class path, the game's first. */
public class Language {
	private static final Language INSTANCE = new Language();
	private final Map<String, String> strings = new HashMap<>();

	private Language() {
		for (PackResources pack : ServerPacksSource.packs(PackType.CLIENT_RESOURCES, Path.of("resourcepacks"))) {
			try (Stream<Path> namespaces = Files.list(pack.root().resolve("assets"))) {
				for (Path lang : namespaces.map(namespace -> namespace.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
					JsonObject json = JsonParser.parseString(Files.readString(lang, StandardCharsets.UTF_8)).getAsJsonObject();
					json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static Language getInstance() {
		return INSTANCE;
	}

	public boolean has(String key) {
		return strings.containsKey(key);
	}

	public String getOrDefault(String key, String fallback) {
		return strings.getOrDefault(key, fallback);
	}

	/** The translation with %s and %1$s filled in; the key itself when there is none. */
	public String format(String key, Object[] args) {
		return format(key, null, args);
	}

	/** The same, with the fallback's pattern when there is no translation. */
	public String format(String key, @org.jspecify.annotations.Nullable String fallback, Object[] args) {
		StringBuilder out = new StringBuilder();
		for (Object part : formatParts(key, fallback, args)) {
			out.append(text(part));
		}
		return out.toString();
	}

	/** The translation cut into its own text and the arguments it takes (strings, or components with their styles), in order. */
	public java.util.List<Object> formatParts(String key, @org.jspecify.annotations.Nullable String fallback, Object[] args) {
		String pattern = strings.getOrDefault(key, fallback != null ? fallback : key);
		java.util.List<Object> parts = new java.util.ArrayList<>();
		StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '%' && i + 1 < pattern.length()) {
				int end = i + 1;
				while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
					end++;
				}
				int index = next;
				if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$') {
					index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
					end++;
				}
				if (end < pattern.length() && pattern.charAt(end) == 's') {
					if (index < args.length) {
						if (args[index] instanceof Component component) {
							parts.add(out.toString());
							out.setLength(0);
							parts.add(component);
						} else {
							out.append(text(args[index]));
						}
					}
					next = index + 1;
					i = end;
					continue;
				}
				if (pattern.charAt(i + 1) == '%') {
					out.append('%');
					i++;
					continue;
				}
			}
			out.append(c);
		}
		parts.add(out.toString());
		return parts;
	}

	private static String text(Object arg) {
		return arg instanceof Component component ? component.getString() : String.valueOf(arg);
	}
}

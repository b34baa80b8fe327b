// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.ChatFormatting;

/**
 * Text components as data: a plain literal is a string; otherwise a map with "text", or "translate" (with
 * "fallback" and "with"), "extra" (the appended parts) and the style: "color", "italic", "underlined",
 * "insertion", "click_event" ({"action": "change_page", "page": n} or {"action": "suggest_command", "command": c}).
 */
public final class ComponentSerialization {
	public static final Codec<Component> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
			return read(ops, input).map(component -> Pair.of(component, ops.empty()));
		}

		@Override
		public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
			return DataResult.success(write(input, ops));
		}
	};

	private ComponentSerialization() {
	}

	/**
	 * Only a string or a map is read here; the game's codec also takes a list, whose first element
	 * becomes the component and the rest its appended parts.
	 */
	private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
		DataResult<String> string = ops.getStringValue(input);
		if (string.result().isPresent()) {
			return DataResult.success(Component.literal(string.result().get()));
		}
		DataResult<Map<String, T>> read = ops.getMap(input);
		if (read.result().isEmpty()) {
			return DataResult.error(() -> "Not a text component: " + input);
		}
		Map<String, T> map = read.result().get();
		MutableComponent component;
		if (map.containsKey("text")) {
			component = Component.literal(string(ops, map.get("text")));
		} else if (map.containsKey("translate")) {
			List<Object> args = new ArrayList<>();
			if (map.containsKey("with")) {
				ops.getList(map.get("with")).result().ifPresent(list -> list.accept(arg -> args.add(read(ops, arg).result().orElse(Component.empty()))));
			}
			String key = string(ops, map.get("translate"));
			component = map.containsKey("fallback")
				? Component.translatableWithFallback(key, string(ops, map.get("fallback")), args.toArray())
				: Component.translatable(key, args.toArray());
		} else {
			return DataResult.error(() -> "A text component has \"text\" or \"translate\": " + input);
		}
		Style style = Style.EMPTY;
		if (map.containsKey("color")) {
			String color = string(ops, map.get("color"));
			// A malformed hex value or an unknown color name throws here, where the game's codec
			// gives an error result.
			style = style.withColor(color.startsWith("#") ? TextColor.fromRgb(Integer.parseInt(color.substring(1), 16))
				: TextColor.fromLegacyFormat(ChatFormatting.valueOf(color.toUpperCase(Locale.ROOT))));
		}
		if (map.containsKey("italic")) {
			style = style.withItalic(ops.getBooleanValue(map.get("italic")).result().orElse(null));
		}
		if (map.containsKey("underlined")) {
			style = style.withUnderlined(ops.getBooleanValue(map.get("underlined")).result().orElse(null));
		}
		if (map.containsKey("insertion")) {
			style = style.withInsertion(string(ops, map.get("insertion")));
		}
		if (map.containsKey("click_event")) {
			Map<String, T> click = ops.getMap(map.get("click_event")).result().orElse(Map.of());
			String action = click.containsKey("action") ? string(ops, click.get("action")) : "";
			// Any action other than change_page or suggest_command, including run_command and
			// copy_to_clipboard, gives no click event here, and write drops those too; the game
			// reads and writes them.
			style = style.withClickEvent(switch (action) {
				case "change_page" -> new ClickEvent.ChangePage(ops.getNumberValue(click.get("page")).result().orElse(1).intValue());
				case "suggest_command" -> new ClickEvent.SuggestCommand(string(ops, click.get("command")));
				default -> null;
			});
		}
		component.withStyle(style);
		if (map.containsKey("extra")) {
			List<String> errors = new ArrayList<>();
			ops.getList(map.get("extra")).result().ifPresent(list -> list.accept(part -> read(ops, part)
				.resultOrPartial(errors::add).ifPresent(component::append)));
			if (!errors.isEmpty()) {
				return DataResult.error(errors::getFirst);
			}
		}
		return DataResult.success(component);
	}

	private static String colorName(TextColor color) {
		for (ChatFormatting format : ChatFormatting.values()) {
			if (format.isColor() && TextColor.fromLegacyFormat(format).equals(color)) {
				return format.name().toLowerCase(Locale.ROOT);
			}
		}
		return String.format(Locale.ROOT, "#%06X", color.getValue());
	}

	private static <T> String string(DynamicOps<T> ops, T value) {
		return ops.getStringValue(value).result().orElseGet(() -> String.valueOf(value));
	}

	private static <T> T write(Component component, DynamicOps<T> ops) {
		if (!(component instanceof MutableComponent mutable)) {
			return ops.createString(component.getString());
		}
		Style style = mutable.getStyle();
		if (mutable.key() == null && style.equals(Style.EMPTY) && mutable.getSiblings().isEmpty()) {
			return ops.createString(mutable.text());
		}
		Map<String, T> map = new LinkedHashMap<>();
		if (mutable.key() == null) {
			map.put("text", ops.createString(mutable.text()));
		} else {
			map.put("translate", ops.createString(mutable.key()));
			if (mutable.text() != null) {
				map.put("fallback", ops.createString(mutable.text()));
			}
			if (mutable.args().length > 0) {
				List<T> args = new ArrayList<>();
				for (Object arg : mutable.args()) {
					args.add(arg instanceof Component part ? write(part, ops) : ops.createString(String.valueOf(arg)));
				}
				map.put("with", ops.createList(args));
			}
		}
		if (style.color() != null) {
			map.put("color", ops.createString(colorName(style.color())));
		}
		if (style.italic() != null) {
			map.put("italic", ops.createBoolean(style.italic()));
		}
		if (style.underlined() != null) {
			map.put("underlined", ops.createBoolean(style.underlined()));
		}
		if (style.insertion() != null) {
			map.put("insertion", ops.createString(style.insertion()));
		}
		if (style.clickEvent() instanceof ClickEvent.ChangePage(int page)) {
			map.put("click_event", ops.createMap(new LinkedHashMap<>(Map.of("action", ops.createString("change_page"))) {{ put("page", ops.createNumeric(page)); }}));
		} else if (style.clickEvent() instanceof ClickEvent.SuggestCommand(String command)) {
			map.put("click_event", ops.createMap(Map.of("action", ops.createString("suggest_command"), "command", ops.createString(command))));
		}
		if (!mutable.getSiblings().isEmpty()) {
			map.put("extra", ops.createList(mutable.getSiblings().stream().map(part -> write(part, ops)).toList()));
		}
		return ops.createMap(map);
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

/** The one kind of component the stand-in has. */
public class MutableComponent implements Component {
	private final @Nullable String text;
	private final @Nullable String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private Style style = Style.EMPTY;

	MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	/** A component of these contents, with no style and no parts. */
	public static MutableComponent create(ComponentContents contents) {
		if (contents instanceof net.minecraft.network.chat.contents.TranslatableContents t) {
			return new MutableComponent(t.getFallback(), t.getKey(), t.getArgs());
		}
		// Any contents that are not a translation are cast to PlainTextContents here, so other
		// kinds of contents throw a ClassCastException, unlike Minecraft, whose create accepts any
		// ComponentContents.
		return new MutableComponent(((net.minecraft.network.chat.contents.PlainTextContents) contents).text(), null, new Object[0]);
	}

	@Override
	public ComponentContents getContents() {
		return key != null ? new net.minecraft.network.chat.contents.TranslatableContents(key, text, args)
			: net.minecraft.network.chat.contents.PlainTextContents.create(text);
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String text) {
		return append(Component.literal(text));
	}

	public MutableComponent withStyle(Style style) {
		// This replaces the whole style, unlike Minecraft, whose withStyle(Style) lays the given
		// style over the current one so that parts it leaves unset are kept.
		this.style = style;
		return this;
	}

	public MutableComponent withColor(int rgb) {
		return withStyle(style -> style.withColor(TextColor.fromRgb(rgb)));
	}

	public MutableComponent withStyle(java.util.function.UnaryOperator<Style> change) {
		return withStyle(change.apply(style));
	}

	public MutableComponent withStyle(net.minecraft.ChatFormatting... formats) {
		for (net.minecraft.ChatFormatting format : formats) {
			style = style.applyFormat(format);
		}
		return this;
	}

	/** The literal text, or the fallback of a translation the lang file lacks; for ComponentSerialization. */
	@Nullable String text() {
		return text;
	}

	@Nullable String key() {
		return key;
	}

	Object[] args() {
		return args;
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public List<Component> getSiblings() {
		return siblings;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof MutableComponent component && java.util.Objects.equals(text, component.text)
			&& java.util.Objects.equals(key, component.key) && java.util.Arrays.equals(args, component.args)
			&& style.equals(component.style) && siblings.equals(component.siblings);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(text, key, style, siblings);
	}

	public MutableComponent setStyle(Style style) {
		this.style = style;
		return this;
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text, key, args);
		copy.siblings.addAll(siblings);
		return copy.setStyle(style);
	}

	/** Its own text (a translation resolved), without the appended parts. */
	private String contents() {
		return key == null ? text : Language.getInstance().format(key, text, args);
	}

	@Override
	public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
		// A translation reaches the consumer here as one formatted string, whereas in Minecraft
		// each part of the translation is visited apart.
		Optional<T> result = consumer.accept(contents());
		for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
			result = siblings.get(i).visit(consumer);
		}
		return result;
	}

	@Override
	public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
		Style own = style.applyTo(parent);
		Optional<T> result = Optional.empty();
		if (key == null) {
			result = consumer.accept(own, contents());
		} else {
			// A translation's component arguments keep their own styles.
			for (Object part : Language.getInstance().formatParts(key, text, args)) {
				if (result.isEmpty()) {
					result = part instanceof Component component ? component.visit(consumer, own) : consumer.accept(own, (String) part);
				}
			}
		}
		for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
			result = siblings.get(i).visit(consumer, own);
		}
		return result;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(key == null ? text : Language.getInstance().format(key, text, args));
		for (Component sibling : siblings) {
			out.append(sibling.getString());
		}
		return out.toString();
	}

	@Override
	public String toString() {
		// This gives only the plain text, whereas Minecraft's toString is a debug form that also
		// shows the contents, siblings and style.
		return getString();
	}
}

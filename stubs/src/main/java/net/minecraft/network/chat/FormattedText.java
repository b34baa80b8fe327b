// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

/** Text made of styled pieces, visited in reading order; a visitor ends the walk by returning a value. */
public interface FormattedText {
	FormattedText EMPTY = new FormattedText() {
		@Override
		public <T> Optional<T> visit(ContentConsumer<T> consumer) {
			return Optional.empty();
		}

		@Override
		public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
			return Optional.empty();
		}
	};

	<T> Optional<T> visit(ContentConsumer<T> consumer);

	<T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

	default String getString() {
		StringBuilder out = new StringBuilder();
		visit(text -> {
			out.append(text);
			return Optional.empty();
		});
		return out.toString();
	}

	static FormattedText of(String text) {
		return of(text, Style.EMPTY);
	}

	static FormattedText of(String text, Style style) {
		return new FormattedText() {
			@Override
			public <T> Optional<T> visit(ContentConsumer<T> consumer) {
				return consumer.accept(text);
			}

			@Override
			public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
				return consumer.accept(style.applyTo(parent), text);
			}
		};
	}

	static FormattedText composite(FormattedText... parts) {
		return composite(List.of(parts));
	}

	static FormattedText composite(List<? extends FormattedText> parts) {
		return new FormattedText() {
			@Override
			public <T> Optional<T> visit(ContentConsumer<T> consumer) {
				for (FormattedText part : parts) {
					Optional<T> result = part.visit(consumer);
					if (result.isPresent()) return result;
				}
				return Optional.empty();
			}

			@Override
			public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
				for (FormattedText part : parts) {
					Optional<T> result = part.visit(consumer, style);
					if (result.isPresent()) return result;
				}
				return Optional.empty();
			}
		};
	}

	interface ContentConsumer<T> {
		Optional<T> accept(String text);
	}

	interface StyledContentConsumer<T> {
		Optional<T> accept(Style style, String text);
	}
}

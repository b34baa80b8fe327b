// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.item.v1;

import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/** Changes to the items' default components, made once when the game has built its items. */
public final class DefaultItemComponentEvents {
	public static final Event<ModifyCallback> MODIFY = EventFactory.createArrayBacked(ModifyCallback.class, listeners -> context -> {
		for (ModifyCallback listener : listeners) {
			listener.modify(context);
		}
	});

	private DefaultItemComponentEvents() {
	}

	/** Fires the event over every item (the host does this after the mods are initialized). */
	public static void fire() {
		MODIFY.invoker().modify((item, change) -> change.accept(new Builder(item)));
	}

	@FunctionalInterface
	public interface ModifyCallback {
		void modify(ModifyContext context);
	}

	@FunctionalInterface
	public interface ModifyContext {
		void modify(Item item, Consumer<Builder> change);
	}

	/** Sets the default components of one item. */
	public static final class Builder {
		private final Item item;

		Builder(Item item) {
			this.item = item;
		}

		/** Sets a default; null removes it. */
		public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
			item.withDefault(type, value);
			return this;
		}
	}
}

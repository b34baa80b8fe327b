// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.server.packs.resources;

import java.util.HashMap;
import java.util.Map;

/** Something that reads the packs again on each reload. The stand-in reloads in one go, on the caller's thread. */
public interface PreparableReloadListener {
	void reload(SharedState state);

	/** What one reload shares with its listeners: the resource manager and values set under keys. */
	final class SharedState {
		private final ResourceManager resourceManager;
		private final Map<StateKey<?>, Object> values = new HashMap<>();

		public SharedState(ResourceManager resourceManager) {
			this.resourceManager = resourceManager;
		}

		public ResourceManager resourceManager() {
			return resourceManager;
		}

		public <T> void set(StateKey<T> key, T value) {
			values.put(key, value);
		}

		@SuppressWarnings("unchecked")
		public <T> T get(StateKey<T> key) {
			T value = (T) values.get(key);
			if (value == null) {
				throw new IllegalStateException("No value for " + key + " in this reload");
			}
			return value;
		}
	}

	/** A key of a value that a reload shares. */
	final class StateKey<T> {
	}
}

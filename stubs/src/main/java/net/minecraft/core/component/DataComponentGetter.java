// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

/** Something that gives data components by type. */
@FunctionalInterface
public interface DataComponentGetter {
	<T> @Nullable T get(DataComponentType<? extends T> type);
}

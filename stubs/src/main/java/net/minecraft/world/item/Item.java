// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.item.v1.FabricItem;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/** An item kind; its id is its key in the item registry. It has default data components that every new stack starts with. */
public class Item implements FabricItem {
	private final int maxStackSize;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
	private @Nullable ItemStackTemplate craftingRemainder;

	public Item(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getDefaultMaxStackSize() {
		return maxStackSize;
	}

	/** What a tooltip is built with: the registries of the level it is shown in, if any. */
	public interface TooltipContext {
		TooltipContext EMPTY = () -> null;

		net.minecraft.core.HolderLookup.@org.jspecify.annotations.Nullable Provider registries();

		static TooltipContext of(net.minecraft.world.level.@org.jspecify.annotations.Nullable Level level) {
			return level == null ? EMPTY : level::registryAccess;
		}

		static TooltipContext of(net.minecraft.core.HolderLookup.Provider registries) {
			return () -> registries;
		}
	}

	/** The item used on a block face, after Fabric's ItemEvents.USE_ON passed; most items do nothing there. */
	public net.minecraft.world.InteractionResult useOn(net.minecraft.world.item.context.UseOnContext context) {
		return net.minecraft.world.InteractionResult.PASS;
	}

	/** The default components. */
	public DataComponentMap components() {
		DataComponentMap.Builder builder = DataComponentMap.builder();
		components.forEach((type, value) -> set(builder, type, value));
		return builder.build();
	}

	@SuppressWarnings("unchecked")
	private static <T> void set(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
		builder.set(type, (T) value);
	}

	/** Sets a default component; null removes it (the game's items are built with them, Fabric's event changes them). */
	public <T> Item withDefault(DataComponentType<T> type, @Nullable T value) {
		if (value == null) {
			components.remove(type);
		} else {
			components.put(type, value);
		}
		return this;
	}

	/** What stays in the crafting grid when this item is used up, or null. */
	public @Nullable ItemStackTemplate getCraftingRemainder() {
		return craftingRemainder;
	}

	Item craftRemainder(Item remainder) {
		craftingRemainder = new ItemStackTemplate(remainder);
		return this;
	}

	public Holder<Item> builtInRegistryHolder() {
		return new Holder<>(this, ResourceKey.create(Registries.ITEM, BuiltInRegistries.ITEM.getKey(this)));
	}

	@Override
	public String toString() {
		return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
	}
}

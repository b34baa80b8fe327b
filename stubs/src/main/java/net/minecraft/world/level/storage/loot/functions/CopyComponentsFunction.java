// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/** Copies data components from the roll's block entity onto the stack (only the included ones). */
public final class CopyComponentsFunction extends LootItemConditionalFunction {
	private final LootContextParams.Key<BlockEntity> source;
	private final List<DataComponentType<?>> include;

	private CopyComponentsFunction(LootContextParams.Key<BlockEntity> source, List<DataComponentType<?>> include) {
		super(Optional.empty());
		this.source = source;
		this.include = include;
	}

	public static Builder copyComponentsFromBlockEntity(LootContextParams.Key<BlockEntity> source) {
		return new Builder(source);
	}

	/**
	 * Always throws, so this function can be neither read from nor written to loot data here,
	 * unlike Minecraft, whose component-copying function has a codec and is named in data.
	 */
	@Override
	public MapCodec<CopyComponentsFunction> codec() {
		throw new UnsupportedOperationException("the stand-in adds this function from code only");
	}

	@Override
	protected ItemStack run(ItemStack stack, LootContext context) {
		BlockEntity entity = context.getOptionalParameter(source);
		if (entity != null) {
			DataComponentMap components = entity.collectComponents();
			// Only the listed types are copied, so a builder that never calls include copies
			// nothing, unlike Minecraft, which copies every component when no include list is
			// given.
			for (DataComponentType<?> type : include) {
				copy(type, components, stack);
			}
		}
		return stack;
	}

	private static <T> void copy(DataComponentType<T> type, DataComponentMap components, ItemStack stack) {
		T value = components.get(type);
		if (value != null) {
			stack.set(type, value);
		}
	}

	public static final class Builder implements LootItemFunction.Builder {
		private final LootContextParams.Key<BlockEntity> source;
		private final List<DataComponentType<?>> include = new ArrayList<>();

		private Builder(LootContextParams.Key<BlockEntity> source) {
			this.source = source;
		}

		public Builder include(DataComponentType<?> type) {
			include.add(type);
			return this;
		}

		@Override
		public LootItemFunction build() {
			return new CopyComponentsFunction(source, List.copyOf(include));
		}
	}
}

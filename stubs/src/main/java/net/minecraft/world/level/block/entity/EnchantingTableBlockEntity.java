// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The enchanting table's block entity; the game keeps only its custom name here, which the mod doesn't use. */
public class EnchantingTableBlockEntity extends BlockEntity {
	/** The book's animation clock, in ticks. */
	public int time;
	private net.minecraft.network.chat.@org.jspecify.annotations.Nullable Component name;

	/** The name given to the table (renamed in an anvil), or null. */
	public net.minecraft.network.chat.@org.jspecify.annotations.Nullable Component getCustomName() {
		return name;
	}

	public void setCustomName(net.minecraft.network.chat.@org.jspecify.annotations.Nullable Component name) {
		this.name = name;
	}

	public EnchantingTableBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityTypes.ENCHANTING_TABLE, pos, state);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
	}
}

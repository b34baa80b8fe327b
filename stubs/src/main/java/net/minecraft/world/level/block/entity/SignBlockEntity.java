// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

/** A sign: four lines on each side, as written and as the chat filter left them. */
public class SignBlockEntity extends BlockEntity {
	private final List<FilteredText> front = new ArrayList<>(Collections.nCopies(4, FilteredText.passThrough("")));
	private final List<FilteredText> back = new ArrayList<>(Collections.nCopies(4, FilteredText.passThrough("")));

	public SignBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityTypes.SIGN, pos, state);
	}

	/** How wide a line may be, in pixels of the font. */
	public int getMaxTextLineWidth() {
		return 90;
	}

	public int getTextLineHeight() {
		return 10;
	}

	/** Takes the lines a player wrote on one side. */
	public void updateSignText(Player player, boolean frontText, List<FilteredText> lines) {
		List<FilteredText> side = frontText ? front : back;
		for (int i = 0; i < side.size() && i < lines.size(); i++) {
			side.set(i, lines.get(i));
		}
		setChanged();
	}

	/** The lines of one side. */
	public List<FilteredText> getText(boolean frontText) {
		return frontText ? front : back;
	}
}

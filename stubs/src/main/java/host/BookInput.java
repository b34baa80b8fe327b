// The host example's book and sign inputs: what the game's own book screen and sign screen send when the player
// saves or signs the held book, or writes a sign.
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundEditBookPacket;
import net.minecraft.network.protocol.game.ServerboundSignUpdatePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

final class BookInput {
	private BookInput() {
	}

	/**
	 * `write <text>`: one more page on the held book and quill (`\n` for a new line); `sign <title>`: the held book
	 * signed with that title; `sign-lines <line>|<line>|...`: the lines written on a sign beside the player.
	 */
	static void input(ServerPlayer player, String kind, String rest) {
		switch (kind) {
			case "write", "sign" -> {
				int slot = player.getInventory().getSelectedSlot();
				ItemStack book = player.getInventory().getItem(slot);
				WritableBookContent content = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
				if (content == null) {
					Host.println("Hold a book and quill");
					return;
				}
				List<String> pages = new ArrayList<>(content.pages().stream().map(Filterable::raw).toList());
				if (kind.equals("write")) {
					pages.add(rest.replace("\\n", "\n"));
				}
				player.connection.handleEditBook(new ServerboundEditBookPacket(slot, pages,
					kind.equals("sign") ? Optional.of(rest) : Optional.empty()));
				Host.println((kind.equals("sign") ? "Signed: " : "Wrote: ") + player.getInventory().getItem(slot));
			}
			case "sign-lines" -> {
				Level level = player.level();
				BlockPos pos = player.blockPosition().offset(0, 0, 1);
				if (!(level.getBlockEntity(pos) instanceof SignBlockEntity)) {
					level.setBlockAndUpdate(pos, Blocks.OAK_SIGN.defaultBlockState());
				}
				String[] lines = Arrays.copyOf(rest.split("\\|", -1), 4);
				Arrays.setAll(lines, i -> lines[i] == null ? "" : lines[i]);
				player.connection.handleSignUpdate(new ServerboundSignUpdatePacket(pos, true, lines));
				if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
					Host.println("Sign: " + String.join(" | ", sign.getText(true).stream().map(FilteredText::raw).toList()));
				}
			}
			case "lectern" -> lectern(player, rest);
			default -> {
			}
		}
	}

	/**
	 * `lectern`: right-click the lectern beside the player (one is placed there first if there is none) with the held
	 * item: an empty lectern takes a book, one with a book opens its screen. `lectern <n>`: press button n on the open
	 * lectern screen (1 back, 2 on, 3 take the book, 100 + n page n; Scribe's 4 open and 5 shut the cover).
	 * `lectern close`: close the screen. Each prints what the lectern shows its viewers.
	 */
	private static void lectern(ServerPlayer player, String rest) {
		Level level = player.level();
		BlockPos pos = lecternBeside(player);
		if (rest.isEmpty()) {
			BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
			BlockState state = level.getBlockState(pos);
			if (state.useItemOn(player.getMainHandItem(), level, player, InteractionHand.MAIN_HAND, hit) == InteractionResult.TRY_WITH_EMPTY_HAND) {
				state.useWithoutItem(level, player, hit);
			}
		} else if (rest.equals("close")) {
			player.closeContainer();
		} else if (player.containerMenu == null) {
			Host.println("No lectern screen is open");
			return;
		} else {
			player.connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(player.containerMenu.containerId, Integer.parseInt(rest)));
		}
		LecternBlockEntity lectern = (LecternBlockEntity) level.getBlockEntity(pos);
		Host.println("Lectern: " + (lectern.getBook().isEmpty() ? "no book" : lectern.getBook() + " at page " + lectern.getPage())
			+ (player.containerMenu != null ? ", screen " + player.containerMenu.containerId + " open" : "")
			+ "; shows " + lectern.getUpdateTag(lectern.registries()));
	}

	/** The lectern beside the player, placed first if there is none. */
	static BlockPos lecternBeside(ServerPlayer player) {
		BlockPos pos = player.blockPosition().offset(1, 0, 0);
		if (!player.level().getBlockState(pos).is(Blocks.LECTERN)) {
			player.level().setBlockAndUpdate(pos, Blocks.LECTERN.defaultBlockState());
		}
		return pos;
	}
}

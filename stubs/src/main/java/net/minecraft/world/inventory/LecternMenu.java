// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * The lectern's screen: buttons 1 and 2 turn back and on, 3 takes the book, 100 + n opens page n.
 * (The game reaches the lectern through a container and a data slot; the stand-in holds it.)
 */
public class LecternMenu extends AbstractContainerMenu {
	private final LecternBlockEntity lectern;

	public LecternMenu(int containerId, LecternBlockEntity lectern) {
		super(containerId);
		this.lectern = lectern;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		if (id >= 100) {
			lectern.setPage(id - 100);
			return true;
		}
		switch (id) {
			case 1 -> lectern.setPage(lectern.getPage() - 1);
			case 2 -> lectern.setPage(lectern.getPage() + 1);
			case 3 -> {
				if (!player.mayBuild()) {
					return false;
				}
				ItemStack book = lectern.takeBook();
				if (!player.getInventory().add(book)) {
					player.getInventory().setItem(player.getInventory().getSelectedSlot(), book);
				}
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean stillValid(Player player) {
		return !lectern.isRemoved() && lectern.getLevel() != null && lectern.getLevel().getBlockEntity(lectern.getBlockPos()) == lectern
			&& player.distanceToSqr(Vec3.atCenterOf(lectern.getBlockPos())) <= 64.0 && lectern.hasBook();
	}

	private ItemStack sentBook = ItemStack.EMPTY;
	private int sentPage = -1;

	/** Tells the screens that listen when the lectern's book or page changed since last told. */
	@Override
	public void broadcastChanges() {
		ItemStack book = lectern.getBook();
		if (!ItemStack.matches(book, sentBook)) {
			sentBook = book.copy();
			slotListeners().forEach(listener -> listener.slotChanged(this, 0, book));
		}
		if (lectern.getPage() != sentPage) {
			sentPage = lectern.getPage();
			slotListeners().forEach(listener -> listener.dataChanged(this, 0, sentPage));
		}
	}

	public ItemStack getBook() {
		return lectern.getBook();
	}

	public int getPage() {
		return lectern.getPage();
	}
}

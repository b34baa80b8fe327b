// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;

/** The game's lectern screen: the lectern's book, its page shared with everyone reading it. */
public class LecternScreen extends BookViewScreen implements MenuAccess<LecternMenu> {
	private final LecternMenu menu;
	private final ContainerListener listener = new ContainerListener() {
		@Override
		public void slotChanged(AbstractContainerMenu changed, int slot, ItemStack stack) {
			bookChanged();
		}

		@Override
		public void dataChanged(AbstractContainerMenu changed, int index, int value) {
			pageChanged();
		}
	};

	public LecternScreen(LecternMenu menu, Inventory inventory, Component title) {
		this.menu = menu;
	}

	@Override
	public LecternMenu getMenu() {
		return menu;
	}

	@Override
	protected void init() {
		super.init();
		menu.addSlotListener(listener);
	}

	@Override
	public void onClose() {
		minecraft.player.closeContainer();
		super.onClose();
	}

	@Override
	public void removed() {
		super.removed();
		menu.removeSlotListener(listener);
	}

	@Override
	protected void createMenuControls() {
		if (minecraft.player.mayBuild()) {
			addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose()).bounds(width / 2 - 100, 196, 98, 20).build());
			addRenderableWidget(Button.builder(Component.translatable("lectern.take_book"), button -> sendButtonClick(3))
				.bounds(width / 2 + 2, 196, 98, 20).build());
		} else {
			super.createMenuControls();
		}
	}

	@Override
	protected void pageBack() {
		sendButtonClick(1);
	}

	@Override
	protected void pageForward() {
		sendButtonClick(2);
	}

	@Override
	protected boolean forcePage(int page) {
		if (page != menu.getPage()) {
			sendButtonClick(100 + page);
			return true;
		}
		return false;
	}

	private void sendButtonClick(int button) {
		minecraft.gameMode.handleInventoryButtonClick(menu.containerId, button);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	void bookChanged() {
		BookAccess access = BookAccess.fromItem(menu.getBook());
		setBookAccess(access != null ? access : EMPTY_ACCESS);
	}

	void pageChanged() {
		setPage(menu.getPage());
	}
}

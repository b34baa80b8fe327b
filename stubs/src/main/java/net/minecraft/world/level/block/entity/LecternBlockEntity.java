// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.LecternMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/** The book on a lectern, the page it lies open at, and its page count. */
public class LecternBlockEntity extends BlockEntity implements MenuProvider {
	private ItemStack book = ItemStack.EMPTY;
	private int page;
	private int pageCount;

	public LecternBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityTypes.LECTERN, pos, state);
	}

	public ItemStack getBook() {
		return book;
	}

	public boolean hasBook() {
		return book.has(DataComponents.WRITABLE_BOOK_CONTENT) || book.has(DataComponents.WRITTEN_BOOK_CONTENT);
	}

	public void setBook(ItemStack book) {
		setBook(book, null);
	}

	/** The book went off the lectern: the page and count go back to 0 and the block shows no book. */
	void onBookItemRemove() {
		page = 0;
		pageCount = 0;
		if (level != null) {
			LecternBlock.resetBookState(level, getBlockPos(), getBlockState(), false);
		}
	}

	/**
	 * The player is ignored here; the game uses it to resolve the text components of a written
	 * book before keeping it.
	 */
	public void setBook(ItemStack book, @Nullable Player player) {
		this.book = book;
		this.page = 0;
		this.pageCount = getPageCount(book);
		setChanged();
	}

	/** Turns to the page, kept within the book. */
	public void setPage(int page) {
		int clamped = Math.clamp(page, 0, Math.max(0, pageCount - 1));
		if (clamped != this.page) {
			this.page = clamped;
			setChanged();
			if (level != null) {
				LecternBlock.signalPageChange(level, getBlockPos(), getBlockState());
			}
		}
	}

	public int getPage() {
		return page;
	}

	/** Takes the book off (the lectern menu's button 3). */
	public ItemStack takeBook() {
		ItemStack taken = book;
		book = ItemStack.EMPTY;
		onBookItemRemove();
		setChanged();
		return taken;
	}

	private static int getPageCount(ItemStack book) {
		WrittenBookContent written = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
		if (written != null) {
			return written.pages().size();
		}
		WritableBookContent writable = book.get(DataComponents.WRITABLE_BOOK_CONTENT);
		return writable != null ? writable.pages().size() : 0;
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		// The game passes the lectern's book container and page data slot here, not the block
		// entity itself.
		return new LecternMenu(containerId, this);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		if (!book.isEmpty()) {
			output.store("Book", ItemStack.CODEC, book);
			output.putInt("Page", page);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Unlike the game, the loaded book is kept as read, with no resolving of its written text.
		book = input.read("Book", ItemStack.CODEC).orElse(ItemStack.EMPTY);
		pageCount = getPageCount(book);
		page = Math.clamp(input.getIntOr("Page", 0), 0, Math.max(0, pageCount - 1));
	}
}

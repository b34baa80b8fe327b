package scribe.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import scribe.Bookmarks;
import scribe.ClosedLecterns;
import scribe.EnchantedBooks;
import scribe.LecternLocks;
import scribe.LibrarianLecterns;
import scribe.access.BookPreviews;
import scribe.access.LecternAccess;
import scribe.access.LecternMenuAccess;
import scribe.access.LecternWatch;
import scribe.colors.BookColors;
import scribe.config.ScribeConfig;
import scribe.server.BookPreview;

@Mixin(LecternBlockEntity.class)
public abstract class LecternBlockEntityMixin extends BlockEntity implements BookPreviews, LecternAccess {
	/**
	 * Keys in the update tag. The book, page and pages keys are only written when book info is on
	 * and a book is present.
	 */
	@Unique
	private static final String COVER_DYE_KEY = "scribe:cover_dye";
	@Unique
	private static final String BOOK_KEY = "scribe:book";
	@Unique
	private static final String PAGE_KEY = "scribe:page";
	@Unique
	private static final String PAGES_KEY = "scribe:pages";

	@Shadow
	private ItemStack book;

	@Shadow
	private int page;

	@Shadow
	private int pageCount;

	/**
	 * BookColors.DEFAULT is the dye shown until the server sends one, and load falls back to the same value
	 * when the key is missing.
	 */
	@Unique
	private int scribe$heardDye = BookColors.DEFAULT;
	@Unique
	private ItemStack scribe$preview = ItemStack.EMPTY;
	/**
	 * -1 means no page has been shared yet, and load reads the same default when the key is
	 * absent.
	 */
	@Unique
	private int scribe$sharedPage = -1;
	@Unique
	private int scribe$sharedPages;

	/// Whether the book's cover is shut.
	@Unique
	private boolean scribe$closed;

	/**
	 * Only scribe$setLibrarian sets this. Every book change, cover change and load clears it.
	 */
	@Unique
	private LibrarianLecterns.@Nullable Hold scribe$librarian;

	protected LecternBlockEntityMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/// Falls back to the block entity's own data packet, so clients receive the update tag below.
	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		var packet = super.getUpdatePacket();

		// Without a packet, clients would never receive the cover, dye and preview written by
		// getUpdateTag.
		return packet != null ? packet : ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		var updateTag = super.getUpdateTag(registries);
		ClosedLecterns.share(updateTag, this.scribe$closed, !this.book.isEmpty());
		updateTag.putInt(COVER_DYE_KEY, BookColors.of(this.book));

		// When these keys are left out, the client falls back to an empty preview, page -1 and
		// zero pages.
		if (ScribeConfig.get().bookInfoOn() && !this.book.isEmpty()) {
			// Only the BookPreview of the book is sent, not the stored stack.
			updateTag.store(BOOK_KEY, ItemStack.OPTIONAL_CODEC, registries.createSerializationContext(NbtOps.INSTANCE), BookPreview.of(this.book));
			updateTag.putInt(PAGE_KEY, this.page);
			updateTag.putInt(PAGES_KEY, this.pageCount);
		}

		return updateTag;
	}

	/// Saves whether the cover is shut, so the book lies as it was left when the chunk comes back.
	@Inject(method = "saveAdditional", at = @At("RETURN"))
	private void scribe$save(ValueOutput output, CallbackInfo callbackInfo) {
		// A librarian hold changes what is saved as closed. The hold itself is never written and
		// is dropped on load.
		ClosedLecterns.save(output, LibrarianLecterns.savedClosed(this.scribe$closed, this.scribe$librarian != null), !this.book.isEmpty());
	}

	/// Reads the cover state back; on the client also takes in the shared dye, preview and pages.
	@Inject(method = "loadAdditional", at = @At("RETURN"))
	private void scribe$load(ValueInput input, CallbackInfo callbackInfo) {
		// The old values are kept so LecternWatch can compare them with the new ones below.
		var wasClosed = this.scribe$closed;
		var oldPage = this.scribe$sharedPage;
		this.scribe$closed = ClosedLecterns.load(input);
		this.scribe$librarian = null;

		// Only the client reads the shared keys; the server keeps using its real book, page and
		// count.
		if (this.level != null && this.level.isClientSide()) {
			this.scribe$heardDye = input.getIntOr(COVER_DYE_KEY, BookColors.DEFAULT);
			this.scribe$preview = input.read(BOOK_KEY, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
			this.scribe$sharedPage = input.getIntOr(PAGE_KEY, -1);
			this.scribe$sharedPages = input.getIntOr(PAGES_KEY, 0);
			LecternWatch.arrived((LecternBlockEntity) (Object) this, wasClosed, this.scribe$closed, oldPage, this.scribe$sharedPage);
		}
	}

	/// Taking the book off opens the cover; a book placed on an empty lectern starts shut or open as configured.
	@Inject(method = "setBook(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"))
	private void scribe$newBookLiesClosed(ItemStack newBook, Player player, CallbackInfo callbackInfo) {
		this.scribe$librarian = null;

		// This runs at the head, so this.book still holds the previous book. Swapping one book for
		// another leaves the cover unchanged.
		if (newBook.isEmpty()) {
			this.scribe$closed = false;
		} else if (this.book.isEmpty()) {
			this.scribe$closed = ClosedLecterns.startsClosed();
		}
	}

	/// When a placed book has a bookmark, open it at that page.
	@Inject(method = "setBook(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/player/Player;)V", at = @At("TAIL"))
	private void scribe$setBook(ItemStack newBook, Player player, CallbackInfo callbackInfo) {
		// The pageCount > 0 check keeps the clamp's upper bound from falling below zero, which
		// would make Math.clamp throw.
		if (ScribeConfig.get().lecternPagesOn() && Bookmarks.isBook(this.book) && this.pageCount > 0) {
			var saved = Bookmarks.get(this.book);

			// A saved 0 or less is ignored. Larger values are clamped to the last page, so a
			// bookmark of 12 in a 5-page book opens page 4.
			if (saved > 0) this.page = Math.clamp(saved, 0, this.pageCount - 1);
		}
	}

	@Inject(method = "onBookItemRemove", at = @At("HEAD"))
	private void scribe$bookRemoved(CallbackInfo callbackInfo) {
		// Removing the book through this path also opens the cover and drops any hold.
		this.scribe$closed = false;
		this.scribe$librarian = null;
	}

	/// And on the other side: write the place the book was left so that the next time we open it, we can get
	/// right back there.
	@Inject(method = "setPage", at = @At("TAIL"))
	private void scribe$pageTurned(int page, CallbackInfo callbackInfo) {
		if (ScribeConfig.get().lecternPagesOn() && Bookmarks.isBook(this.book)) {
			// Reads this.page after setPage has run, so the bookmark stores the page the lectern
			// holds rather than the one requested.
			Bookmarks.set(this.book, this.page);
		}

		// And tell anyone watching which page we're on.
		this.scribe$tellPlayers();
	}

	@ModifyReturnValue(method = "hasBook", at = @At("RETURN"))
	private boolean scribe$enchantedBookCounts(boolean hasBook) {
		// Lets an enchanted book count as a book on the lectern.
		return hasBook || EnchantedBooks.is(this.book);
	}

	@ModifyReturnValue(method = "getPageCount", at = @At("RETURN"))
	private static int scribe$enchantedBookPages(int pageCount, @Local(argsOnly = true) ItemStack book) {
		// Enchanted books take their page count from EnchantedBooks instead of the usual count.
		return EnchantedBooks.is(book) ? EnchantedBooks.pageCount(book) : pageCount;
	}

	/// Gives the menu the lectern it opened from, and on the server tells closed covers and locks it was opened.
	@Inject(
		method = "createMenu",
		at = @At("RETURN")
	)
	private void scribe$rememberLectern(int containerId, Inventory inventory, Player player, CallbackInfoReturnable<AbstractContainerMenu> callbackInfo) {
		// Only menus that accept a lectern are told which one they came from.
		if (callbackInfo.getReturnValue() instanceof LecternMenuAccess menu) {
			var self = (LecternBlockEntity) (Object) this;
			menu.scribe$setLectern(self);

			// Cover and lock tracking run on the server only; a client menu just remembers its
			// lectern.
			if (player instanceof ServerPlayer server && level != null && !level.isClientSide()) {
				ClosedLecterns.menuOpened(self, server, containerId, ClosedLecterns.hasScribe(server));
				LecternLocks.menuOpened(self, server, containerId);
			}
		}
	}

	@Override
	public void scribe$bookEdited() {
		this.pageCount = BookPreview.pageCount(this.book);
		// The page is clamped into the new count: page 7 of a 3-page book becomes 2, and a book
		// with no pages gives 0.
		this.page = this.pageCount <= 0 ? 0 : Math.clamp(this.page, 0, this.pageCount - 1);
		this.setChanged();
		this.scribe$tellPlayers();
	}

	@Override
	public int scribe$coverDye() {
		// The client only knows the dye the server sent, while the server reads it straight from
		// the book.
		return this.level != null && this.level.isClientSide() ? this.scribe$heardDye : BookColors.of(this.book);
	}

	@Override
	public boolean scribe$isClosed() {
		return this.scribe$closed;
	}

	@Override
	public void scribe$setClosed(boolean closed) {
		this.scribe$closed = closed;
		// Any direct cover change ends a librarian hold.
		this.scribe$librarian = null;
		// Marks the block entity for saving, then pushes the new tag to watching clients.
		this.setChanged();
		this.scribe$tellPlayers();
	}

	@Override
	public LibrarianLecterns.@Nullable Hold scribe$librarian() {
		return this.scribe$librarian;
	}

	@Override
	public void scribe$setLibrarian(LibrarianLecterns.@Nullable Hold hold) {
		this.scribe$librarian = hold;
	}

	/// Sends a block update from the server so tracking clients receive the new update tag.
	@Unique
	private void scribe$tellPlayers() {
		if (this.level != null && !this.level.isClientSide()) {
			var state = this.getBlockState();
			// Flag 2 sends the change to clients without updating neighbouring blocks.
			this.level.sendBlockUpdated(this.worldPosition, state, state, 2);
		}
	}

	@Override
	public ItemStack scribe$preview(int slot) {
		// The slot is ignored. The client returns the last preview it received.
		if (this.level != null && this.level.isClientSide()) return this.scribe$preview;

		return BookPreview.of(this.book);
	}

	@Override
	public int scribe$page() {
		// On the client this is -1 until a page has been shared.
		return this.level != null && this.level.isClientSide() ? this.scribe$sharedPage : this.page;
	}

	@Override
	public int scribe$pageCount() {
		return this.level != null && this.level.isClientSide() ? this.scribe$sharedPages : this.pageCount;
	}
}

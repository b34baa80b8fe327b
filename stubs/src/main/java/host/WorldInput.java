// The host example's world inputs: blocks placed and broken, the held item used on a block face or an entity, an
// entity attacked, the player's look, the game's grids (crafting table, crafter, smithing table, anvil, grindstone,
// enchanting table, a librarian's trade), the creative Ingredients tab, a librarian at work at its lectern, and a look
// at the blocks and entities of a spot. Positions are block coordinates; the player stands at 0 0 0 on a stone floor
// (y below 0).
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.WorkAtPoi;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.inventory.MerchantContainer;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

final class WorldInput {
	private static int nextContainer = 100;
	/** The grid entries of this input that were taken from the player's slots (the others were made for it). */
	private static final java.util.Set<ItemStack> TAKEN = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
	/** The librarian of `librarian`, and its work at the lectern. */
	private static Villager librarian;
	private static final WorkAtPoi WORK = new WorkAtPoi();

	private WorldInput() {
	}

	/** Handles one world input; false when the word is not one of them. */
	static boolean input(MinecraftServer server, ServerPlayer player, String[] words) {
		ServerLevel level = player.level();
		TAKEN.clear();
		switch (words[0]) {
			case "place" -> place(level, words);
			case "break" -> breakBlock(level, player, pos(words, 1));
			case "use-on" -> useOn(level, player, words);
			case "use-entity" -> useEntity(level, player, words);
			case "attack" -> attack(level, player, words);
			case "look" -> look(player, words);
			case "crouch" -> {
				player.setShiftKeyDown(words.length < 2 || !words[1].equals("off"));
				Host.println(player.isShiftKeyDown() ? "Crouching" : "Standing");
			}
			case "at" -> at(level, pos(words, 1));
			case "pickup" -> pickup(level, player, words.length > 3 ? new AABB(pos(words, 1)) : player.getBoundingBox().inflate(4.0));
			case "craft" -> craft(player, words);
			case "crafter" -> crafter(level, player, words);
			case "smith" -> smith(player, words);
			case "anvil" -> anvil(player, words);
			case "grindstone" -> grindstone(player, words);
			case "enchant" -> enchant(player, words);
			case "trade" -> trade(player, words);
			case "librarian" -> librarian(level, player, words);
			case "tab" -> {
				for (ItemStack stack : CreativeModeTabs.INGREDIENTS.getDisplayItems()) {
					Host.println(" " + stack + " " + stack.getHoverName().getString());
				}
			}
			default -> {
				return false;
			}
		}
		return true;
	}

	/** The server's game ticks: each level ticks. */
	static void tick(MinecraftServer server, int times) {
		for (int i = 0; i < times; i++) {
			server.overworld().tick();
		}
	}

	private static BlockPos pos(String[] words, int from) {
		return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
	}

	private static String name(Block block) {
		return String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
	}

	/** `place <block> <x> <y> <z> [facing]`: sets the block there. */
	private static void place(ServerLevel level, String[] words) {
		Identifier id = Identifier.tryParse(words[1]);
		Block block = id == null ? null : BuiltInRegistries.BLOCK.getValue(id);
		if (block == null) {
			Host.println("Unknown block: " + words[1]);
			return;
		}
		BlockPos pos = pos(words, 2);
		BlockState state = block.defaultBlockState();
		if (words.length > 5 && state.hasProperty(HorizontalDirectionalBlock.FACING)) {
			state = state.setValue(HorizontalDirectionalBlock.FACING, Direction.byName(words[5]));
		}
		level.setBlockAndUpdate(pos, state);
		Host.println("Placed " + name(block) + " at " + pos.toShortString());
	}

	/** `break <x> <y> <z>`: the player breaks the block; it drops its loot (none in creative). */
	private static void breakBlock(ServerLevel level, ServerPlayer player, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (state.isAir()) {
			Host.println("Nothing to break at " + pos.toShortString());
			return;
		}
		BlockEntity entity = level.getBlockEntity(pos);
		List<ItemStack> drops = new ArrayList<>();
		if (!player.preventsBlockDrops()) {
			state.getBlock().getLootTable().ifPresent(key -> {
				LootTable table = level.getServer().reloadableRegistries().getLootTable(key);
				LootContext context = new LootContext(RandomSource.create());
				if (entity != null) {
					context.withParameter(LootContextParams.BLOCK_ENTITY, entity);
				}
				drops.addAll(table.getRandomItems(context));
			});
		}
		level.removeBlock(pos, false);
		Host.println("Broke " + name(state.getBlock()) + " at " + pos.toShortString());
		for (ItemStack drop : drops) {
			Vec3 at = Vec3.atCenterOf(pos);
			level.addFreshEntity(new ItemEntity(level, at.x, at.y, at.z, drop));
			Host.println(" dropped " + drop + components(drop));
		}
	}

	private static Direction face(String word) {
		Direction face = Direction.byName(word);
		if (face == null) {
			throw new IllegalArgumentException("Unknown face " + word);
		}
		return face;
	}

	/**
	 * `use-on <x> <y> <z> <face> [<hx> <hy> <hz>]`: right-click the face of the block with the held item, as the game
	 * does: UseBlockCallback, then the block (unless crouching with an item), then the item (ItemEvents.USE_ON first).
	 * The hit point is the face's centre unless given.
	 */
	private static void useOn(ServerLevel level, ServerPlayer player, String[] words) {
		BlockPos pos = pos(words, 1);
		Direction face = face(words[4]);
		Vec3 hit = words.length > 7 ? new Vec3(Double.parseDouble(words[5]), Double.parseDouble(words[6]), Double.parseDouble(words[7]))
			: Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
		BlockHitResult blockHit = new BlockHitResult(hit, face, pos, false);
		// The client uses the item first, as the game does: a mod may claim the click there (predicting what the server will do).
		net.minecraft.client.Minecraft minecraft = net.minecraft.client.Minecraft.getInstance();
		if (minecraft.level != null && minecraft.player != null) {
			InteractionResult predicted = net.fabricmc.fabric.api.event.player.ItemEvents.USE_ON.invoker().useOn(
				new UseOnContext(minecraft.level, minecraft.player, InteractionHand.MAIN_HAND, minecraft.player.getMainHandItem(), blockHit));
			if (predicted != null) {
				Host.println("The client claims the click: " + predicted);
			}
		}
		String clicked = name(level.getBlockState(pos).getBlock());
		InteractionResult result = InteractionResult.PASS;
		for (InteractionHand hand : InteractionHand.values()) {
			result = useOn(level, player, hand, blockHit);
			if (result != InteractionResult.PASS && result != InteractionResult.TRY_WITH_EMPTY_HAND) {
				break;
			}
		}
		Host.println("Use on " + clicked + " " + face.getSerializedName() + ": " + result
			+ "; in hand " + player.getMainHandItem() + components(player.getMainHandItem()));
	}

	private static InteractionResult useOn(ServerLevel level, ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
		InteractionResult result = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
		if (result != InteractionResult.PASS) {
			return result;
		}
		ItemStack stack = player.getItemInHand(hand);
		BlockState state = level.getBlockState(hit.getBlockPos());
		boolean skipBlock = player.isSecondaryUseActive() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
		if (!skipBlock) {
			result = state.useItemOn(stack, level, player, hand, hit);
			if (result.consumesAction() || result == InteractionResult.FAIL) {
				return result;
			}
			if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
				result = state.useWithoutItem(level, player, hit);
				if (result.consumesAction() || result == InteractionResult.FAIL) {
					return result;
				}
			}
		}
		if (stack.isEmpty()) {
			return InteractionResult.PASS;
		}
		return stack.useOn(new UseOnContext(player, hand, hit));
	}

	private static Entity entity(ServerLevel level, String word) {
		Entity entity = level.getEntity(Integer.parseInt(word));
		if (entity == null) {
			throw new IllegalArgumentException("No entity " + word);
		}
		return entity;
	}

	/**
	 * `use-entity <id> [<hx> <hy> <hz>]`: right-click the entity with the held item, main hand and then, when that
	 * did nothing, the off hand. The hit point is the entity's position unless given.
	 */
	private static void useEntity(ServerLevel level, ServerPlayer player, String[] words) {
		Entity entity = entity(level, words[1]);
		Vec3 hit = words.length > 4 ? new Vec3(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])) : entity.position();
		InteractionResult result = InteractionResult.PASS;
		for (InteractionHand hand : InteractionHand.values()) {
			result = UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, new EntityHitResult(entity, hit));
			if (result.consumesAction() || result == InteractionResult.FAIL) {
				break;
			}
		}
		Host.println("Use on entity " + entity.getId() + ": " + result + "; in hand " + player.getMainHandItem());
	}

	/** `attack <id>`: the player punches the entity. */
	private static void attack(ServerLevel level, ServerPlayer player, String[] words) {
		Entity entity = entity(level, words[1]);
		InteractionResult result = AttackEntityCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, entity,
			new EntityHitResult(entity));
		Host.println("Attack entity " + entity.getId() + ": " + result);
	}

	/** `look <x> <y> <z>`: the player turns to look at the point. */
	private static void look(ServerPlayer player, String[] words) {
		Vec3 target = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
		Vec3 eye = player.getEyePosition();
		double dx = target.x - eye.x;
		double dy = target.y - eye.y;
		double dz = target.z - eye.z;
		player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
		player.setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
		Host.println("Looking at " + target);
	}

	/** `at <x> <y> <z>`: the block there, its block entity's data, and the entities in that space. */
	private static void at(ServerLevel level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		Host.println("Block " + state);
		BlockEntity entity = level.getBlockEntity(pos);
		if (entity != null) {
			Host.println(" data " + entity.saveCustomOnly(entity.registries()));
		}
		for (Entity found : level.getEntitiesOfClass(Entity.class, new AABB(pos), e -> e.blockPosition().equals(pos))) {
			StringBuilder line = new StringBuilder(" entity " + found.getId() + " " + found.getClass().getSimpleName() + " " + found.entityTags()
				+ String.format(" box %.3fx%.3f at %.3f %.3f %.3f", found.getBbWidth(), found.getBbHeight(), found.getX(), found.getY(), found.getZ()));
			if (found instanceof Display.ItemDisplay display) {
				line.append(" shows ").append(display.getSlot(0).get()).append(components(display.getSlot(0).get()));
			}
			if (found instanceof ItemEntity item) {
				line.append(" item ").append(item.getItem()).append(components(item.getItem()));
			}
			for (Map.Entry<AttachmentType<?>, Object> attached : found.fabric_attachments().entrySet()) {
				line.append(" ").append(attached.getKey().identifier()).append('=').append(attached.getValue());
			}
			Host.println(line.toString());
		}
	}

	/** `pickup [<x> <y> <z>]`: the player picks up the items lying within four blocks, or in that space. */
	private static void pickup(ServerLevel level, ServerPlayer player, AABB box) {
		for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, box)) {
			ItemStack stack = item.getItem();
			item.discard();
			give(player, stack);
			Host.println("Picked up " + stack);
		}
	}

	private static String components(ItemStack stack) {
		return stack.isEmpty() || stack.getComponents().isEmpty() ? "" : " " + stack.getComponents();
	}

	/**
	 * A grid entry: an item id (a fresh stack of one), {@code @N} (one item taken from hotbar slot N), or {@code -}
	 * (nothing).
	 */
	private static ItemStack entry(ServerPlayer player, String word) {
		if (word.equals("-")) {
			return ItemStack.EMPTY;
		}
		if (word.startsWith("@")) {
			ItemStack taken = player.getInventory().getItem(Integer.parseInt(word.substring(1))).split(1);
			TAKEN.add(taken);
			return taken;
		}
		Identifier id = Identifier.tryParse(word);
		Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
		if (item == null || item == Items.AIR) {
			throw new IllegalArgumentException("Unknown item: " + word);
		}
		return new ItemStack(item);
	}

	/** Gives back what a grid left of the player's own stacks. */
	private static void giveBack(ServerPlayer player, ItemStack stack) {
		if (TAKEN.remove(stack)) {
			give(player, stack);
		}
	}

	/** Gives the player a stack: into the selected slot when it is empty, else the first empty slot. */
	private static void give(ServerPlayer player, ItemStack stack) {
		if (stack.isEmpty()) {
			return;
		}
		int selected = player.getInventory().getSelectedSlot();
		if (player.getInventory().getItem(selected).isEmpty()) {
			player.getInventory().setItem(selected, stack);
		} else {
			player.getInventory().add(stack);
		}
	}

	private static void made(String grid, ServerPlayer player, ItemStack result) {
		if (result.isEmpty()) {
			Host.println(grid + ": nothing");
			return;
		}
		Host.println(grid + ": " + result + components(result));
		give(player, result);
	}

	/** `craft <entry> ...`: the crafting table's grid (up to nine entries, row by row); the result is taken. */
	private static void craft(ServerPlayer player, String[] words) {
		CraftingMenu menu = new CraftingMenu(nextContainer++, player.getInventory());
		java.util.Set<ItemStack> fresh = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
		for (int i = 1; i < words.length && i <= 9; i++) {
			ItemStack entry = entry(player, words[i]);
			if (!TAKEN.contains(entry)) {
				fresh.add(entry);
			}
			menu.setInput(i - 1, entry);
		}
		made("Crafted", player, menu.takeResult());
		for (int slot = 0; slot < 9; slot++) {
			ItemStack left = menu.getInput(slot);
			if (!left.isEmpty() && !fresh.contains(left)) {
				Host.println(" left in the grid: " + left + components(left));
				TAKEN.remove(left);
				give(player, left);
			}
		}
	}

	/** `crafter <entry> ...`: a crafter with that grid is powered; it drops what it crafts. */
	private static void crafter(ServerLevel level, ServerPlayer player, String[] words) {
		CraftingContainer grid = new CraftingContainer(3, 3);
		for (int i = 1; i < words.length && i <= 9; i++) {
			grid.setItem(i - 1, entry(player, words[i]));
		}
		ItemStack result = CrafterBlock.craft(level, grid.asCraftInput());
		for (int slot = 0; slot < 9; slot++) {
			giveBack(player, grid.getItem(slot));
		}
		Host.println(result.isEmpty() ? "The crafter crafts nothing" : "The crafter drops " + result + components(result));
	}

	/** `smith <template> <base> <addition>`: the smithing table; the result is taken. */
	private static void smith(ServerPlayer player, String[] words) {
		SmithingMenu menu = new SmithingMenu(nextContainer++, player.getInventory());
		for (int i = 1; i < words.length && i <= 3; i++) {
			menu.setInput(i - 1, entry(player, words[i]));
		}
		ItemStack result = menu.takeResult();
		if (result.isEmpty()) {
			for (int slot : new int[] {1, 0, 2}) {
				giveBack(player, menu.getInput(slot));
			}
		}
		made("Smithed", player, result);
	}

	/** `anvil <left> <right> [new name]`: the anvil; the result is taken. */
	private static void anvil(ServerPlayer player, String[] words) {
		AnvilMenu menu = new AnvilMenu(nextContainer++, player.getInventory());
		menu.setInput(0, entry(player, words[1]));
		menu.setInput(1, words.length > 2 ? entry(player, words[2]) : ItemStack.EMPTY);
		if (words.length > 3) {
			menu.setItemName(String.join(" ", java.util.Arrays.copyOfRange(words, 3, words.length)));
		}
		ItemStack result = menu.takeResult();
		if (result.isEmpty()) {
			giveBack(player, menu.getInput(0));
			giveBack(player, menu.getInput(1));
		}
		made("Anvil", player, result);
	}

	/** `grindstone <entry> [entry]`: the grindstone; the result is taken. */
	private static void grindstone(ServerPlayer player, String[] words) {
		GrindstoneMenu menu = new GrindstoneMenu(nextContainer++, player.getInventory());
		menu.setInput(0, entry(player, words[1]));
		menu.setInput(1, words.length > 2 ? entry(player, words[2]) : ItemStack.EMPTY);
		ItemStack result = menu.takeResult();
		if (result.isEmpty()) {
			giveBack(player, menu.getInput(0));
			giveBack(player, menu.getInput(1));
		}
		made("Ground", player, result);
	}

	/** `enchant <item> <lapis count> <button 0-2>`: the enchanting table; the enchanted item is taken. */
	private static void enchant(ServerPlayer player, String[] words) {
		EnchantmentMenu menu = new EnchantmentMenu(nextContainer++, player.getInventory());
		menu.setInput(0, entry(player, words[1]));
		menu.setInput(1, new ItemStack(Items.LAPIS_LAZULI, Integer.parseInt(words[2])));
		boolean done = menu.clickMenuButton(player, Integer.parseInt(words[3]));
		ItemStack item = menu.getInput(0);
		if (!done) {
			giveBack(player, item);
			item = ItemStack.EMPTY;
		}
		made("Enchanted", player, item);
	}

	/**
	 * `librarian`: a librarian beside the lectern next to the player (placed first if there is none), with that
	 * lectern as its job site, starts work there as its brain starts it. `librarian stop`: its work ends, as when work
	 * time is over.
	 */
	private static void librarian(ServerLevel level, ServerPlayer player, String[] words) {
		if (words.length > 1 && words[1].equals("stop")) {
			if (librarian == null || WORK.getStatus() != Behavior.Status.RUNNING) {
				Host.println("No librarian is working");
				return;
			}
			WORK.doStop(level, librarian, level.getGameTime());
			Host.println("Librarian " + librarian.getId() + " stopped work");
			return;
		}
		BlockPos lectern = BookInput.lecternBeside(player);
		if (librarian == null || librarian.isRemoved()) {
			librarian = new Villager(level);
			librarian.setVillagerData(new VillagerData(VillagerProfession.LIBRARIAN, 1));
			librarian.setPos(Vec3.atBottomCenterOf(lectern.offset(1, 0, 0)));
			level.addFreshEntity(librarian);
		}
		librarian.getBrain().setMemory(MemoryModuleType.JOB_SITE, GlobalPos.of(level.dimension(), lectern));
		WORK.tryStart(level, librarian, level.getGameTime());
		Host.println("Librarian " + librarian.getId() + " works at the lectern at " + lectern.toShortString());
	}

	/**
	 * `trade <payment> [payment]`: a librarian's trade screen with one offer, a book and an emerald for an
	 * enchanted book (Mending); what the sell slot shows is taken.
	 */
	private static void trade(ServerPlayer player, String[] words) {
		MerchantOffers offers = new MerchantOffers();
		ItemStack sold = new ItemStack(Items.ENCHANTED_BOOK);
		sold.set(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS, new net.minecraft.world.item.enchantment.ItemEnchantments(
			Map.of(net.minecraft.world.item.enchantment.Enchantments.MENDING, 1)));
		offers.add(new MerchantOffer(new ItemStack(Items.BOOK), new ItemStack(Items.EMERALD), sold));
		MerchantContainer container = new MerchantContainer(offers);
		container.setItem(0, entry(player, words[1]));
		container.setItem(1, words.length > 2 ? entry(player, words[2]) : ItemStack.EMPTY);
		ItemStack result = container.getItem(2);
		if (result.isEmpty()) {
			giveBack(player, container.getItem(0));
			giveBack(player, container.getItem(1));
		}
		made("Traded", player, result);
	}
}

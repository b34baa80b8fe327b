// The host example of the stand-in: it does the part of Minecraft and Fabric Loader that starts the mod, so that
// the mod runs here. It starts the stand-in game in a folder, loads fabric.mod.json from the class path, calls the
// entry points, starts the in-process server with one operator player, and then takes one input a line.
package host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import com.mojang.blaze3d.Blaze3D;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

public final class Host {
	/** What the host printed since the last input. */
	private static final StringBuilder OUT = new StringBuilder();

	private final List<String> mods = new ArrayList<>();
	private final List<JsonObject> metadata;
	private final MinecraftServer server;
	private final ServerPlayer player;

	private Host(Path gameDir) throws IOException {
		Files.createDirectories(gameDir.resolve("config"));
		// The game fills its registries before it loads the mods.
		Objects.requireNonNull(Items.AIR);
		Objects.requireNonNull(net.minecraft.world.level.material.Fluids.EMPTY);
		Objects.requireNonNull(net.minecraft.world.item.enchantment.Enchantments.MENDING);
		// Fabric Loader applies the mods' mixins as the game's classes load (host.MixinAgent).
		for (String mixin : MixinAgent.applyAll()) {
			println("The mixin " + mixin + " is not in the build");
		}
		FabricLoader.getInstance().setGameDir(gameDir);
		metadata = readMods();
		for (JsonObject mod : metadata) {
			mods.add(mod.get("id").getAsString());
		}
		for (JsonObject mod : metadata) {
			for (Object entry : entryPoints(mod, "main")) {
				((ModInitializer) entry).onInitialize();
			}
		}
		// With the mods initialized, Fabric lets them change the items' default components.
		net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents.fire();
		for (JsonObject mod : metadata) {
			for (Object entry : entryPoints(mod, "client")) {
				((ClientModInitializer) entry).onInitializeClient();
			}
		}
		// The client loads its resource packs (and makes its renderers), then has started.
		Minecraft.getInstance().reloadResourcePacks();
		net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(Minecraft.getInstance());
		server = new IntegratedServer();
		Blaze3D.setOpener(path -> println("Opened " + path.toAbsolutePath().normalize()));
		CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext() {
		}, Commands.CommandSelection.INTEGRATED);
		server.start();
		player = new ServerPlayer(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"),
			message -> println(message.getString()));
		join(player, null);
		println("Started " + String.join(", ", mods) + " in " + gameDir.toAbsolutePath().normalize() + " with "
			+ count(PayloadTypeRegistry.serverboundPlay().ids()) + " serverbound and "
			+ count(PayloadTypeRegistry.clientboundPlay().ids()) + " clientbound payload types");
	}

	private static int count(Iterable<?> ids) {
		int n = 0;
		for (Object ignored : ids) {
			n++;
		}
		return n;
	}

	/** Starts the game in the folder (its config/ inside). */
	public static Host start(Path gameDir) throws IOException {
		return new Host(gameDir);
	}

	/** Prints a line to the player's screen, as the host shows it. */
	public static void println(String line) {
		OUT.append(line).append('\n');
	}

	/** What was printed since the last call. */
	public static String output() {
		String text = OUT.toString();
		OUT.setLength(0);
		return text;
	}

	public List<String> mods() {
		return Collections.unmodifiableList(mods);
	}

	public ServerPlayer player() {
		return player;
	}

	private static List<JsonObject> readMods() throws IOException {
		List<JsonObject> mods = new ArrayList<>();
		for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(reader).getAsJsonObject());
			}
		}
		return mods;
	}

	/** Creates the entry points of one kind; one whose class is not in the build is named and skipped. */
	private static List<Object> entryPoints(JsonObject mod, String kind) {
		List<Object> entries = new ArrayList<>();
		JsonObject all = mod.getAsJsonObject("entrypoints");
		if (all == null || !all.has(kind)) {
			return entries;
		}
		for (JsonElement element : all.getAsJsonArray(kind)) {
			String name = element.isJsonObject() ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
			try {
				entries.add(Class.forName(name).getConstructor().newInstance());
			} catch (ClassNotFoundException e) {
				println("The " + kind + " entry point " + name + " is not in the build");
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Could not create the entry point " + name, e);
			}
		}
		return entries;
	}

	/** Takes one input line and gives back what it printed. */
	public String input(String line) {
		String typed = line.stripLeading();
		line = line.strip();
		String[] words = line.split("\\s+");
		try {
			input(line, typed, words);
		} catch (IllegalArgumentException e) {
			// A wrong or missing argument (a word for a number, no such entity, face or item) is said, and the next input is taken.
			println("Wrong argument for " + words[0] + ": " + e.getMessage());
		} catch (ArrayIndexOutOfBoundsException e) {
			println("Missing argument for " + words[0]);
		}
		// The game draws a frame between any two inputs: what a screen lays out while drawing is there for the next one.
		var screen = Minecraft.getInstance().gui.screen();
		if (screen != null) {
			ScreenInput.frame(screen);
		}
		return output();
	}

	private void input(String line, String typed, String[] words) {
		switch (words[0]) {
			case "" -> {
			}
			case "give" -> give(words);
			case "use" -> use();
			case "hand" -> hand();
			case "hud" -> ClientWorldInput.hud(words);
			case "render" -> ClientWorldInput.render(words);
			case "slot" -> slot(words);
			case "join" -> join(words);
			case "write", "sign", "sign-lines", "lectern" -> BookInput.input(player, words[0], line.substring(words[0].length()).strip());
			case "as" -> as(words);
			case "reload" -> reload();
			case "loot" -> loot(words);
			case "key" -> {
				if (Minecraft.getInstance().gui.screen() == null) {
					ClientInput.pressKey(line.substring(3).strip());
				} else {
					ScreenInput.input("key", line.substring(3).strip());
				}
			}
			case "suggest" -> ClientInput.suggest(typed.substring(7).stripLeading());
			case "bind" -> ClientInput.bind(words);
			case "clipboard" -> ClientInput.clipboard(line.substring(9).strip());
			case "tick" -> {
				WorldInput.tick(server, words.length > 1 ? Integer.parseInt(words[1]) : 1);
				ClientInput.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
			}
			case "place", "break", "use-on", "use-entity", "attack", "look", "crouch", "at", "pickup", "craft", "crafter", "smith", "anvil",
				"grindstone", "enchant", "trade", "tab", "librarian" -> WorldInput.input(server, player, words);
			case "edit-sign" -> ClientInput.sign(player.level(), player.blockPosition().offset(0, 0, 1));
			case "modmenu" -> {
				List<Object> entries = new ArrayList<>();
				for (JsonObject mod : metadata) {
					entries.addAll(entryPoints(mod, "modmenu"));
				}
				ClientInput.modMenu(entries);
			}
			case "screen", "type", "click", "scroll", "close" -> ScreenInput.input(words[0], line.substring(words[0].length()).strip());
			default -> {
				if (!line.startsWith("/")) {
					println("Unknown input: " + line);
				} else if (!ClientInput.command(line.substring(1))) {
					server.getCommands().performCommand(player.createCommandSourceStack(), line.substring(1));
				}
			}
		}
	}

	private void give(String[] words) {
		Item item = words.length > 1 ? item(words[1]) : null;
		if (item == null || item == Items.AIR) {
			println("Unknown item: " + (words.length > 1 ? words[1] : ""));
			return;
		}
		int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
		ItemStack stack = new ItemStack(item, count);
		player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
		println("Gave " + stack);
	}

	private static Item item(String name) {
		Identifier id = Identifier.tryParse(name);
		return id == null ? null : BuiltInRegistries.ITEM.getValue(id);
	}

	/** Right-click with the held item: no item of the stand-in does anything of its own yet. */
	/**
	 * Right-click with the held item, as the game does: UseItemCallback on the client, then on the server, then the
	 * item's own use (a writable book opens the game's book editor on the client; the server has the client open a
	 * written book).
	 */
	private void use() {
		ItemStack stack = player.getInventory().getSelectedItem();
		if (stack.isEmpty()) {
			println("Nothing in hand");
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		net.minecraft.world.InteractionHand hand = net.minecraft.world.InteractionHand.MAIN_HAND;
		net.minecraft.world.InteractionResult result = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker()
			.interact(minecraft.player, minecraft.level, hand);
		if (result == net.minecraft.world.InteractionResult.PASS) {
			result = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
		}
		if (result == net.minecraft.world.InteractionResult.PASS) {
			if (stack.has(net.minecraft.core.component.DataComponents.WRITABLE_BOOK_CONTENT)) {
				minecraft.player.openItemGui(stack, hand);
			} else if (stack.has(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT)) {
				minecraft.getConnection().handleOpenBook(new net.minecraft.network.protocol.game.ClientboundOpenBookPacket(hand));
			}
		}
		minecraft.runScheduledTasks();
		var screen = minecraft.gui.screen();
		if (screen != null) {
			println("Opened " + screen.getClass().getName());
		} else if (result == net.minecraft.world.InteractionResult.PASS) {
			println("Nothing happens with " + stack);
		}
	}

	/**
	 * A player joins as the game joins one: the connection, its client (the in-process one, or for another player
	 * one that has Scribe too and prints what it gets), the players seeing each other, and the join event.
	 */
	private void join(ServerPlayer joining, String watcher) {
		ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, joining);
		if (watcher == null) {
			Minecraft.getInstance().joinWorld((IntegratedServer) server, new LocalPlayer(joining), new ClientLevel(joining.level()), new ClientPacketListener(connection));
			ClientCommands.rebuild();
			ClientPlayNetworking.join(joining);
		} else {
			ServerPlayNetworking.connect(joining, new ServerPlayNetworking.Client() {
				@Override
				public boolean listens(Identifier id) {
					// It has Scribe: it listens on every channel Scribe registered.
					return PayloadTypeRegistry.clientboundPlay().has(new CustomPacketPayload.Type<>(id));
				}

				@Override
				public void deliver(CustomPacketPayload payload) {
					println(watcher + " got " + payload.type().id() + " " + payload);
				}
			});
		}
		server.getPlayers().add(joining);
		server.services().nameToIdCache().add(new net.minecraft.server.players.NameAndId(joining.getUUID(), joining.getGameProfile().name()));
		for (ServerPlayer other : server.getPlayers()) {
			if (other != joining) {
				EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(other, joining);
				EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(joining, other);
			}
		}
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(joining, payload), server);
	}

	/** `join <name>`: another player with Scribe joins beside the first; what its client gets is printed. */
	private void join(String[] words) {
		if (words.length < 2) {
			println("Name the player: join <name>");
			return;
		}
		ServerPlayer other = new ServerPlayer(server.overworld(), new GameProfile(UUID.nameUUIDFromBytes(words[1].getBytes()), words[1]),
			message -> println("[" + words[1] + "] " + message.getString()));
		join(other, words[1]);
		println(words[1] + " joined");
	}

	/** `as <name> lectern [n|close]`: the joined player of that name uses the lectern beside it, as `lectern` does. */
	private void as(String[] words) {
		ServerPlayer other = server.getPlayers().stream().filter(joined -> joined.getGameProfile().name().equals(words[1])).findFirst().orElse(null);
		if (other == null) {
			println("No player named " + words[1] + " has joined");
		} else if (!words[2].equals("lectern")) {
			println("A joined player only uses a lectern: as <name> lectern [n|close]");
		} else {
			BookInput.input(other, "lectern", String.join(" ", Arrays.copyOfRange(words, 3, words.length)));
		}
	}

	/** The players on the server, the first being the one the inputs act as. */
	public List<ServerPlayer> players() {
		return Collections.unmodifiableList(server.getPlayers());
	}

	/** Selects a hotbar slot (0-8), as the number keys do. */
	private void slot(String[] words) {
		int slot = words.length > 1 && words[1].matches("[0-8]") ? Integer.parseInt(words[1]) : -1;
		if (slot < 0) {
			println("Slot 0 to 8");
			return;
		}
		player.getInventory().setSelectedSlot(slot);
		hand();
	}

	private void hand() {
		ItemStack stack = player.getInventory().getSelectedItem();
		println(stack.isEmpty() ? "Empty hand" : stack.toString());
		if (!stack.isEmpty()) {
			printComponents(stack);
			// The tooltip as the client shows it, the mod's ItemTooltipCallback listeners applied.
			println("  tooltip:");
			for (net.minecraft.network.chat.Component line : stack.getTooltipLines(
					net.minecraft.world.item.Item.TooltipContext.of(player.level()), player, net.minecraft.world.item.TooltipFlag.NORMAL)) {
				println("    " + styled(line));
			}
		}
	}

	/** A line's text with its styles as the game's § codes (a colour, then l bold, o italic, n underlined, m struck), where they change. */
	static String styled(net.minecraft.network.chat.Component line) {
		StringBuilder out = new StringBuilder();
		net.minecraft.network.chat.Style[] last = {net.minecraft.network.chat.Style.EMPTY};
		line.visit((style, text) -> {
			if (!text.isEmpty()) {
				if (!style.equals(last[0])) {
					out.append(codes(style));
					last[0] = style;
				}
				out.append(text);
			}
			return java.util.Optional.empty();
		}, net.minecraft.network.chat.Style.EMPTY);
		return out.toString();
	}

	private static String codes(net.minecraft.network.chat.Style style) {
		StringBuilder codes = new StringBuilder("§r");
		if (style.getColor() != null) {
			int rgb = style.getColor().getValue();
			net.minecraft.ChatFormatting named = java.util.Arrays.stream(net.minecraft.ChatFormatting.values())
				.filter(format -> format.getColor() != null && format.getColor() == rgb).findFirst().orElse(null);
			codes.append(named != null ? "§" + named.getChar() : String.format("§#%06X", rgb));
		}
		codes.append(style.isBold() ? "§l" : "").append(style.isItalic() ? "§o" : "").append(style.isUnderlined() ? "§n" : "")
			.append(style.isStrikethrough() ? "§m" : "");
		return codes.length() == 2 && style.isEmpty() ? "" : codes.toString();
	}

	private static void printComponents(ItemStack stack) {
		for (Map.Entry<?, Object> component : stack.getComponents().entrySet()) {
			println("  " + component.getKey() + " = " + component.getValue());
		}
	}

	/** Reloads the data packs, as /reload does. */
	private void reload() {
		println(server.reloadResources() ? "Reloaded the data packs" : "Reload failed; keeping old data");
	}

	/** Rolls a loot table (some times, default once) and prints the drops. */
	private void loot(String[] words) {
		Identifier id = words.length > 1 ? Identifier.tryParse(words[1]) : null;
		LootTable table = id == null ? LootTable.EMPTY : server.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, id));
		if (table == LootTable.EMPTY) {
			println("No loot table " + (words.length > 1 ? words[1] : ""));
			return;
		}
		int times = words.length > 2 ? Integer.parseInt(words[2]) : 1;
		LootContext context = new LootContext(RandomSource.create());
		for (int i = 0; i < times; i++) {
			List<ItemStack> drops = table.getRandomItems(context);
			println("Roll " + (i + 1) + ": " + (drops.isEmpty() ? "nothing" : drops.size() + " stacks"));
			for (ItemStack stack : drops) {
				println(" " + stack);
				printComponents(stack);
			}
		}
	}

	/** Stops the server. */
	public void stop() {
		// The players leave first, as the game disconnects them when it stops.
		for (ServerPlayer leaving : List.copyOf(server.getPlayers())) {
			ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(leaving.connection, server);
			ServerPlayNetworking.disconnect(leaving);
			server.getPlayers().remove(leaving);
		}
		server.stop();
	}
}

/*
 * Client entry point: it registers the client books command, makes item use reach the book screens
 * before other listeners, saves page memory when the client stops and loads the written book glint
 * once it has started, then runs the init of each client feature in turn.
 */
package scribe.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

import scribe.client.colors.ColorsClient;
import scribe.client.colors.WrittenBookGlint;
import scribe.client.command.BooksCommand;
import scribe.client.command.PoseCommand;
import scribe.client.ink.InkPotsClient;
import scribe.client.memory.PageMemory;
import scribe.client.placed.PlacedBooksClient;

public final class ScribeClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) -> BooksCommand.register(dispatcher));

		// Book screens handle item use in a phase that runs before the default one.
		UseItemCallback.EVENT.addPhaseOrdering(BookScreens.FIRST, Event.DEFAULT_PHASE);
		// Registered in that earlier phase rather than the default one, so the book screens see
		// each item use before any default-phase listener does.
		UseItemCallback.EVENT.register(BookScreens.FIRST, BookScreens::useItem);

		// Saving on client stop writes the remembered pages once, at shutdown.
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> PageMemory.get().save());
		ClientLifecycleEvents.CLIENT_STARTED.register(WrittenBookGlint::load);

		ColorsClient.init();
		BookNet.init();
		SubtitleTooltip.init();
		BookInfoTooltip.init();
		AuthorNames.init();
		LookAtTooltip.init();
		ReadingPoseRenderer.init();
		ReadingPose.init();
		LecternMotions.init();
		PoseCommand.init();
		SignTools.init();
		PlacedBooksClient.init();
		InkPotsClient.init();
		LibrarianBooks.init();
		LibrarianBookRenderer.init();
		ScribeKeys.init();
		ScribePack.init();
	}
}

// Stand-in for the Fabric API (net.fabricmc.fabric.api), so that the mod builds and runs here.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

/** A screen laid out, and drawn: the first for every screen, the others for one screen (made anew at each layout). */
public final class ScreenEvents {
	public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, width, height) -> {
		for (AfterInit listener : listeners) {
			listener.afterInit(client, screen, width, height);
		}
	});

	private ScreenEvents() {
	}

	/**
	 * A null screen gets one shared set of events in this stub, as the weak map behind it takes a
	 * null key, unlike the Fabric API, which rejects a null screen.
	 */
	public static Event<BeforeExtract> beforeExtract(Screen screen) {
		return Screens.events(screen).beforeExtract;
	}

	public static Event<AfterExtract> afterExtract(Screen screen) {
		return Screens.events(screen).afterExtract;
	}

	static Event<BeforeExtract> newBeforeExtract() {
		return EventFactory.createArrayBacked(BeforeExtract.class, listeners -> (screen, graphics, mouseX, mouseY, delta) -> {
			for (BeforeExtract listener : listeners) {
				listener.beforeExtract(screen, graphics, mouseX, mouseY, delta);
			}
		});
	}

	static Event<AfterExtract> newAfterExtract() {
		return EventFactory.createArrayBacked(AfterExtract.class, listeners -> (screen, graphics, mouseX, mouseY, delta) -> {
			for (AfterExtract listener : listeners) {
				listener.afterExtract(screen, graphics, mouseX, mouseY, delta);
			}
		});
	}

	@FunctionalInterface
	public interface AfterInit {
		void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
	}

	@FunctionalInterface
	public interface BeforeExtract {
		void beforeExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
	}

	@FunctionalInterface
	public interface AfterExtract {
		void afterExtract(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float tickDelta);
	}
}

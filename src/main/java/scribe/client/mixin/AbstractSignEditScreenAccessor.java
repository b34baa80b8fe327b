package scribe.client.mixin;

import net.minecraft.client.gui.font.TextFieldHelper;
import net.minecraft.client.gui.screens.inventory.AbstractSignEditScreen;
import net.minecraft.world.level.block.entity.SignBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes what the edit screen keeps of its sign: the message buffer, the line being
 * edited, the text field, the sign itself and the message setter.
 */
@Mixin(AbstractSignEditScreen.class)
public interface AbstractSignEditScreenAccessor {
	/**
	 * The accessor hands back the screen's own array rather than a copy, so changes made through
	 * it reach the screen.
	 */
	@Accessor("messages")
	String[] scribe$messages();

	@Accessor("line")
	int scribe$line();

	@Accessor("line")
	void scribe$setLine(int line);

	@Accessor("signField")
	TextFieldHelper scribe$signField();

	@Accessor("sign")
	SignBlockEntity scribe$sign();

	/**
	 * Calls the screen's own setter, so whatever it does besides storing the text still runs.
	 */
	@Invoker("setMessage")
	void scribe$setMessage(String message);
}

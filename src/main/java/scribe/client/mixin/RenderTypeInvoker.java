/*
 * Lets other code call RenderType's create statically, building a render type from a name and a
 * setup.
 */
package scribe.client.mixin;

import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Reaches {@link RenderType#create}. */
@Mixin(RenderType.class)
public interface RenderTypeInvoker {

    @Invoker("create")
    static RenderType scribe$create(String name, RenderSetup setup) {
        // Mixin swaps this body for the real call, so it runs only if the invoker was not applied.
        throw new AssertionError();
    }
}

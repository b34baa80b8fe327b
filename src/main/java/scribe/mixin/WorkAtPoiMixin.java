/*
 * Hooks the villager's workstation use so the librarian lectern logic runs each time a villager
 * works at its point of interest.
 */
package scribe.mixin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.behavior.WorkAtPoi;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import scribe.LibrarianLecterns;

/**
 * Lets a librarian open the lectern book when it uses its workstation.
 */
@Mixin(WorkAtPoi.class)
public abstract class WorkAtPoiMixin {
    /**
     * Injected at HEAD, so it runs before vanilla's own workstation use.
     */
    @Inject(method = "useWorkstation", at = @At("HEAD"))
    private void scribe$librarianOpensBook(final ServerLevel level, final Villager villager, final CallbackInfo ci) {
        // The mixin class is not a BehaviorControl at compile time, so this is cast through Object
        // to pass the running behaviour on.
        LibrarianLecterns.startsWork(level, villager, (BehaviorControl<?>) (Object) this);
    }
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A player: account and inventory. */
public class Player extends LivingEntity {
	private final GameProfile profile;
	private final Inventory inventory = new Inventory();

	public Player(Level level, GameProfile profile) {
		super(level);
		this.profile = profile;
		this.uuid = profile.id();
	}

	public GameProfile getGameProfile() {
		return profile;
	}

	public Inventory getInventory() {
		return inventory;
	}

	/** Whether the player may run commands of this permission level (2: game masters). */
	public boolean hasPermissions(int level) {
		return false;
	}
}

// Stand-in for Minecraft (net.minecraft), so that the mod builds and runs here.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A villager's trades. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}

// Part of the stand-in for the Minecraft server (see README): a piglin brute (may be kept from zombifying).
package org.bukkit.entity;

import org.bukkit.Location;

public class PiglinBrute extends Monster {
    private boolean immuneToZombification;

    public PiglinBrute(EntityType type, Location location) {
        super(type, location);
    }

    public void setImmuneToZombification(boolean immune) {
        this.immuneToZombification = immune;
    }
}

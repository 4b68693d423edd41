// Part of the stand-in for the Minecraft server (see README): an enderman.
package org.bukkit.entity;

import org.bukkit.Location;

public class Enderman extends Monster {
    public Enderman(EntityType type, Location location) {
        super(type, location);
    }
}

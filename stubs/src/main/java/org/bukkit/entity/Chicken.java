// Part of the stand-in for the Minecraft server (see README): a chicken.
package org.bukkit.entity;

import org.bukkit.Location;

public class Chicken extends Animals {
    public Chicken(EntityType type, Location location) {
        super(type, location);
    }
}

// Part of the stand-in for the Minecraft server (see README): a cow.
package org.bukkit.entity;

import org.bukkit.Location;

public class Cow extends Animals {
    public Cow(EntityType type, Location location) {
        super(type, location);
    }
}

// Part of the stand-in for the Minecraft server (see README): a hostile mob (zombies, skeletons, raiders...).
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
    public Monster(EntityType type, Location location) {
        super(type, location);
    }
}

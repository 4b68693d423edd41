// Part of the stand-in for the Minecraft server (see README): something shot (an arrow), with who shot it.
package org.bukkit.entity;

import org.bukkit.Location;

public class Projectile extends Entity {
    public Projectile(EntityType type, Location location) {
        super(type, location);
    }

    /** Nothing in the stand-in shoots: an arrow is only ever spawned, so it has no shooter. */
    public LivingEntity getShooter() {
        return null;
    }
}

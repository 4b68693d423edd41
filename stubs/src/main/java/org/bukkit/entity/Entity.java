// Part of the stand-in for the Minecraft server (see README): anything placed in a world (mobs, items, displays, players).
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * A class here, whereas Bukkit's Entity is an interface; setters such as setGlowing or setGravity
 * only store their value, with no effect.
 */
public class Entity {
    private final EntityType type;
    private final UUID uniqueId;
    private final int entityId;
    private Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean gravity = true;
    private boolean persistent = true;
    private boolean removed;
    private int fireTicks;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(EntityType type, Location location) {
        this(Bukkit.getServer(), type, UUID.randomUUID(), location);
    }

    protected Entity(Server server, EntityType type, UUID uniqueId, Location location) {
        this.type = type;
        this.uniqueId = uniqueId;
        this.entityId = server.nextEntityId();
        this.location = location == null ? null : location.clone();
    }

    /** Internal: a new entity of the type at the location, not yet in the world (World.spawnEntity adds it). */
    public static Entity create(EntityType type, Location location) {
        if (type.factory == null) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        return type.factory.apply(type, location);
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    /** The number the console uses to name this entity. */
    public int getEntityId() {
        return entityId;
    }

    public Location getLocation() {
        return location == null ? null : location.clone();
    }

    public World getWorld() {
        return location == null ? null : location.getWorld();
    }

    /** Moves the entity, also between worlds. */
    public boolean teleport(Location to) {
        // Always returns true in this stub, while Bukkit's teleport can fail and return false.
        World from = getWorld();
        location = to.clone();
        if (from != null && from != to.getWorld() && from.getEntities().contains(this)) {
            from.removeEntity(this);
            to.getWorld().addEntity(this);
        }
        return true;
    }

    /** The other entities within the box of half-sizes x, y, z around this one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> found = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        found.remove(this);
        return found;
    }

    public String getName() {
        // Without a custom name this lower-cases the type name, so CAVE_SPIDER gives "cave
        // spider", which need not match the name Bukkit reports.
        return customName != null ? customName : type.name().toLowerCase().replace('_', ' ');
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setFireTicks(int ticks) {
        this.fireTicks = ticks;
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    /** Takes the entity out of its world for good. */
    public void remove() {
        removed = true;
        if (getWorld() != null) {
            getWorld().removeEntity(this);
        }
    }

    public boolean isDead() {
        return removed;
    }

    public boolean isValid() {
        // Only the inverse of isDead here; in Bukkit isValid also requires the entity to be in its
        // world and in a loaded chunk.
        return !isDead();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity e && e.uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return type + "#" + entityId + (customName != null ? " '" + customName + "'" : "");
    }
}

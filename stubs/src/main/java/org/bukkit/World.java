// Part of the stand-in for the Minecraft server (see README): a world of sparse blocks (stone below y 64, grass at 64, air above) and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only the blocks that are read or set, keyed by position, over a fixed layout, unlike a
 * Bukkit world, whose terrain is generated and whose chunks load and unload.
 */
public class World {
    private record Pos(int x, int y, int z) {
    }

    private final String name;
    private final Map<Pos, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        // Always -64 in this stub; Bukkit returns the minimum height of the particular world.
        return -64;
    }

    private int getMaxHeight() {
        return 320;
    }

    /** The type a block has until something sets it. */
    private Material naturalType(int y) {
        if (y < getMinHeight() || y >= getMaxHeight() || y > 64) {
            return Material.AIR;
        }
        return y == 64 ? Material.GRASS_BLOCK : Material.STONE;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(new Pos(x, y, z), p -> new Block(this, x, y, z, naturalType(y)));
    }

    private Material typeAt(int x, int y, int z) {
        Block b = blocks.get(new Pos(x, y, z));
        return b != null ? b.getType() : naturalType(y);
    }

    /** The y of the highest non-air block of the column. */
    public int getHighestBlockYAt(int x, int z) {
        int y = 64;
        for (Pos p : blocks.keySet()) {
            if (p.x == x && p.z == z && p.y > y) {
                y = p.y;
            }
        }
        while (y > getMinHeight() && typeAt(x, y, z).isAir()) {
            y--;
        }
        return y;
    }

    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public boolean isChunkLoaded(int x, int z) {
        // Always true here, so no chunk is ever unloaded; Bukkit reports the chunk's actual state.
        return true;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 65, 0.5);
    }

    // --- entities ---

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (cls.isInstance(e)) {
                found.add(cls.cast(e));
            }
        }
        return found;
    }

    /** Entities whose position lies within the box of half-sizes dx, dy, dz around the location. */
    public Collection<Entity> getNearbyEntities(Location location, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            Location l = e.getLocation();
            if (Math.abs(l.getX() - location.getX()) <= dx && Math.abs(l.getY() - location.getY()) <= dy
                    && Math.abs(l.getZ() - location.getZ()) <= dz) {
                found.add(e);
            }
        }
        return found;
    }

    /** Internal: puts an entity into this world's list (once). */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    /** Internal: takes an entity out of this world's list. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = Entity.create(type, location);
        addEntity(entity);
        return entity;
    }

    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        for (EntityType type : EntityType.values()) {
            if (type.getEntityClass() == cls) {
                return cls.cast(spawnEntity(location, type));
            }
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + cls.getName());
    }

    /** Spawns an item entity holding a copy of the stack. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        Item entity = spawn(location, Item.class);
        entity.setItemStack(item.clone());
        return entity;
    }

    // --- effects: nothing to render in the stand-in ---

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /**
     * These particle overloads, like playSound, do nothing in this stub, whereas Bukkit shows the
     * effects to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ) {
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, double extra, T data) {
    }
}

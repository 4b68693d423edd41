// Part of the stand-in for the Minecraft server (see README): a 16x16 column of a world, identified by world and x/z.
package org.bukkit;

public final class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Chunk c && c.world == world && c.x == x && c.z == z;
    }

    @Override
    public int hashCode() {
        return (world.hashCode() * 31 + x) * 31 + z;
    }
}

// Part of the stand-in for the Minecraft server (see README): biomes (the stand-in world is all plains).
package org.bukkit.block;

public enum Biome {
    PLAINS
}

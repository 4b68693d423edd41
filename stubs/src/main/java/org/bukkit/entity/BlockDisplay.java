// Part of the stand-in for the Minecraft server (see README): a display entity showing a block.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class BlockDisplay extends Display {
    private BlockData block = Material.AIR.createBlockData();

    public BlockDisplay(EntityType type, Location location) {
        super(type, location);
    }

    public BlockData getBlock() {
        return block.clone();
    }

    public void setBlock(BlockData block) {
        this.block = block.clone();
    }
}

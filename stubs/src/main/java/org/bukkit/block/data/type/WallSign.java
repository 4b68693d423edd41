// Part of the stand-in for the Minecraft server (see README): wall sign block data (the face it points to).
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class WallSign extends BlockData {
    private BlockFace facing = BlockFace.NORTH;

    public WallSign(Material material) {
        super(material);
    }

    public void setFacing(BlockFace facing) {
        if (facing == BlockFace.UP || facing == BlockFace.DOWN) {
            throw new IllegalArgumentException("a wall sign cannot face " + facing);
        }
        this.facing = facing;
    }
}

// Part of the stand-in for the Minecraft server (see README): farmland block data (moisture 0-7).
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public class Farmland extends BlockData {
    private int moisture;

    public Farmland(Material material) {
        super(material);
    }

    public void setMoisture(int moisture) {
        if (moisture < 0 || moisture > getMaximumMoisture()) {
            throw new IllegalArgumentException("moisture " + moisture + " outside 0.." + getMaximumMoisture());
        }
        this.moisture = moisture;
    }

    public int getMaximumMoisture() {
        return 7;
    }
}

/*
 * Describes a buildable structure: display metadata plus a map of block offsets relative to an
 * origin, each holding the required Material. Offsets are keyed by an "x,y,z" string built in
 * addBlock, the same format ActiveBlueprint builds from a placed block to look up the expected
 * material.
 */
package com.zenvetix.schematic;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class TownSchematic {

    private final String id;
    private final String name;
    private final SchematicCategory category;
    private final String description;
    private final Material iconMaterial;
    
    /**
     * Immutable once built; coordinates are relative to the blueprint origin and may be negative.
     */
    public static class BlockOffset {
        public final int relX;
        public final int relY;
        public final int relZ;
        public final Material material;

        public BlockOffset(int relX, int relY, int relZ, Material material) {
            this.relX = relX;
            this.relY = relY;
            this.relZ = relZ;
            this.material = material;
        }
    }

    private final Map<String, BlockOffset> blockOffsets = new HashMap<>();

    public TownSchematic(String id, String name, SchematicCategory category, String description, Material iconMaterial) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.description = description;
        this.iconMaterial = iconMaterial;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public SchematicCategory getCategory() { return category; }
    public String getDescription() { return description; }
    public Material getIconMaterial() { return iconMaterial; }
    /**
     * Returns the backing map itself, so its size is the total that ActiveBlueprint measures
     * progress against.
     */
    public Map<String, BlockOffset> getBlockOffsets() { return blockOffsets; }

    public void addBlock(int relX, int relY, int relZ, Material material) {
        String key = relX + "," + relY + "," + relZ;
        // Adding the same coordinates again replaces the earlier material instead of adding a
        // second entry.
        blockOffsets.put(key, new BlockOffset(relX, relY, relZ, material));
    }
}

// Part of the stand-in for the Minecraft server (see README): one block of a world (type, data, sign lines, container inventory).
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data;
    private String[] signLines;
    private Inventory inventory;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.data = type.createBlockData();
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    public Material getType() {
        return data.getMaterial();
    }

    public void setType(Material type) {
        setType(type, true);
    }

    public void setType(Material type, boolean applyPhysics) {
        setBlockData(type.createBlockData());
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    public void setBlockData(BlockData newData) {
        if (newData.getMaterial() != getType()) {
            signLines = null;
            inventory = null;
        }
        data = newData.clone();
    }

    /** A fresh view of the block: Sign, Chest or Container for those blocks, else a plain BlockState. */
    public BlockState getState() {
        if (isSign(getType())) {
            return new Sign(this);
        }
        if (getType().name().equals("CHEST") || getType().name().equals("TRAPPED_CHEST")) {
            return new Chest(this);
        }
        return containerSize(getType()) > 0 ? new Container(this) : new BlockState(this);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face.getModX(), face.getModY(), face.getModZ());
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Biome getBiome() {
        return Biome.PLAINS;
    }

    /** 15 where nothing but air is above the block, else 0. */
    public byte getLightFromSky() {
        return (byte) (y > world.getHighestBlockYAt(x, z) ? 15 : 0);
    }

    /** What breaking the block with the tool yields: crops and ores give their produce, other items themselves. */
    public Collection<ItemStack> getDrops(ItemStack tool) {
        List<ItemStack> drops = new ArrayList<>();
        String name = getType().name();
        boolean mature = data instanceof Ageable a && a.getAge() == a.getMaximumAge();
        switch (name) {
            case "WHEAT" -> {
                if (mature) {
                    add(drops, "WHEAT", 1);
                }
                add(drops, "WHEAT_SEEDS", 1);
            }
            case "BEETROOTS" -> {
                if (mature) {
                    add(drops, "BEETROOT", 1);
                }
                add(drops, "BEETROOT_SEEDS", 1);
            }
            case "CARROTS" -> add(drops, "CARROT", mature ? 3 : 1);
            case "POTATOES" -> add(drops, "POTATO", mature ? 3 : 1);
            case "COCOA" -> add(drops, "COCOA_BEANS", mature ? 2 : 1);
            case "STONE" -> add(drops, "COBBLESTONE", 1);
            case "DEEPSLATE" -> add(drops, "COBBLED_DEEPSLATE", 1);
            case "GRASS_BLOCK" -> add(drops, "DIRT", 1);
            default -> {
                String ore = name.startsWith("DEEPSLATE_") ? name.substring(10) : name;
                switch (ore) {
                    case "COAL_ORE" -> add(drops, "COAL", 1);
                    case "IRON_ORE" -> add(drops, "RAW_IRON", 1);
                    case "GOLD_ORE" -> add(drops, "RAW_GOLD", 1);
                    case "COPPER_ORE" -> add(drops, "RAW_COPPER", 2);
                    case "DIAMOND_ORE" -> add(drops, "DIAMOND", 1);
                    case "EMERALD_ORE" -> add(drops, "EMERALD", 1);
                    case "LAPIS_ORE" -> add(drops, "LAPIS_LAZULI", 4);
                    case "REDSTONE_ORE" -> add(drops, "REDSTONE", 4);
                    case "NETHER_QUARTZ_ORE" -> add(drops, "QUARTZ", 1);
                    case "NETHER_GOLD_ORE" -> add(drops, "GOLD_NUGGET", 2);
                    default -> {
                        if (name.endsWith("_WALL_SIGN")) {
                            add(drops, name.replace("_WALL_SIGN", "_SIGN"), 1);
                        } else if (name.endsWith("_LEAVES")) {
                            if (tool != null && tool.getType().name().equals("SHEARS")) {
                                drops.add(new ItemStack(getType(), 1));
                            }
                        } else if (getType().isItem() && !getType().isAir()) {
                            drops.add(new ItemStack(getType(), 1));
                        }
                    }
                }
            }
        }
        return drops;
    }

    private static void add(List<ItemStack> drops, String material, int amount) {
        Material m = Material.matchMaterial(material);
        if (m != null) {
            drops.add(new ItemStack(m, amount));
        }
    }

    public boolean breakNaturally() {
        return breakNaturally(null);
    }

    /** Drops what the block yields (and a container's contents) as item entities, then makes it air. */
    public boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) {
            return false;
        }
        List<ItemStack> drops = new ArrayList<>(getDrops(tool));
        if (inventory != null) {
            Arrays.stream(inventory.getContents()).filter(i -> i != null && !i.getType().isAir()).forEach(drops::add);
        }
        setType(Material.AIR);
        Location at = getLocation().add(0.5, 0.5, 0.5);
        for (ItemStack drop : drops) {
            world.dropItemNaturally(at, drop);
        }
        return true;
    }

    /** Crops age by 2-5 stages; a sapling grows into a small tree of its wood. */
    public boolean applyBoneMeal(BlockFace face) {
        String name = getType().name();
        if (data instanceof Ageable a && !name.equals("SUGAR_CANE") && !name.equals("CACTUS")) {
            if (a.getAge() >= a.getMaximumAge()) {
                return false;
            }
            a.setAge(Math.min(a.getMaximumAge(), a.getAge() + ThreadLocalRandom.current().nextInt(2, 6)));
            return true;
        }
        if (name.endsWith("_SAPLING")) {
            String wood = name.substring(0, name.length() - 8);
            Material log = Material.matchMaterial(wood + "_LOG");
            Material leaves = Material.matchMaterial(wood + "_LEAVES");
            if (log == null) {
                return false;
            }
            for (int dy = 3; dy <= 6 && leaves != null; dy++) {
                int r = dy <= 4 ? 2 : 1;
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        Block b = getRelative(dx, dy, dz);
                        boolean corner = Math.abs(dx) == r && Math.abs(dz) == r;
                        if ((!corner || dy == 5) && b.getType().isAir()) {
                            b.setType(leaves);
                        }
                    }
                }
            }
            for (int dy = 0; dy < 5; dy++) {
                getRelative(0, dy, 0).setType(log);
            }
            return true;
        }
        return false;
    }

    // --- internal: what the block states keep on the block ---

    public String[] getSignLines() {
        return signLines == null ? new String[] {"", "", "", ""} : signLines.clone();
    }

    public void setSignLines(String[] lines) {
        signLines = lines.clone();
    }

    /** The container's inventory, created once with the first state that asks as its holder. */
    public Inventory getContainerInventory(Container holder) {
        if (inventory == null) {
            String n = getType().name();
            InventoryType type = switch (n) {
                case "FURNACE", "SMOKER" -> InventoryType.valueOf(n);
                case "BREWING_STAND" -> InventoryType.BREWING;
                default -> InventoryType.CHEST;
            };
            String title = switch (n) {
                case "TRAPPED_CHEST" -> "Chest";
                case "HOPPER" -> "Item Hopper";
                default -> {
                    StringBuilder t = new StringBuilder();
                    for (String word : n.split("_")) {
                        t.append(t.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
                    }
                    yield t.toString();
                }
            };
            inventory = type == InventoryType.BREWING ? new BrewerInventory(holder, containerSize(getType()), title)
                    : new Inventory(holder, containerSize(getType()), title, type);
        }
        return inventory;
    }

    private static boolean isSign(Material m) {
        return m.name().endsWith("_SIGN");
    }

    /** The slot count of a container block, 0 for other blocks. */
    private static int containerSize(Material m) {
        String n = m.name();
        if (n.endsWith("SHULKER_BOX")) {
            return 27;
        }
        return switch (n) {
            case "CHEST", "TRAPPED_CHEST", "BARREL" -> 27;
            case "DISPENSER", "DROPPER" -> 9;
            case "HOPPER", "BREWING_STAND" -> 5;
            case "FURNACE", "SMOKER", "BLAST_FURNACE" -> 3;
            default -> 0;
        };
    }
}

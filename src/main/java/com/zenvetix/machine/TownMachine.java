/*
 * Holds the state of one town-owned machine: its identity, type, level, production counters, fuel
 * timer, filters, linked chests, stored items and XP, and the trusted-player list. The constructor
 * trusts the owner and seeds default filters from the machine type. Most other values are plain
 * fields with setters, a few of which clamp their input. Storage, chunk range, transfer rate,
 * production rate and the filter and chest-link limits are worked out from level on each call
 * rather than stored, so one setLevel call changes them all. List and map getters return the live
 * collections, so callers edit the machine directly.
 */
package com.zenvetix.machine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;

public class TownMachine {
    /**
     * Represents rules linking custom chest shelves to specific items.
     */
    public static class ChestLinkRule {
        private final Location chestLocation;
        private final List<Material> assignedItems;

        public ChestLinkRule(Location chestLocation, List<Material> assignedItems) {
            this.chestLocation = chestLocation;
            // A null list becomes an empty one, so getAssignedItems never returns null. A non-null
            // list is kept as given, not copied, so later edits to the caller's list show up here.
            this.assignedItems = assignedItems != null ? assignedItems : new ArrayList<>();
        }

        public Location getChestLocation() {
            return chestLocation;
        }

        public List<Material> getAssignedItems() {
            return assignedItems;
        }
    }

    private final String id;
    private final Location location;
    private final UUID ownerUuid;
    private final String townName;

    private String machineType = "FURNACE"; // FURNACE, BUTCHER, BREEDER, LUMBERJACK, RANCHER, COLLECTOR
    private String facingDirection = "NORTH";

    private int level = 1;

    // Stats & Timers
    private Material selectedSapling = Material.OAK_SAPLING;
    private int axeDurability = 0; // 0-1000
    private int minBreedingStock = 2; // Minimum baseline population: 2 to 50
    private int wheatInput = 0;
    private int breadOutput = 0;
    private Location linkedChestLocation = null; // Global/Default linked chest
    private final List<ChestLinkRule> chestRules = new ArrayList<>(); // Multi-chest shelf rules for filtered items
    private final List<Material> filterItems = new ArrayList<>();
    /**
     * Item counts per material; getTotalCollectorStorageCount sums these values.
     */
    private final Map<Material, Integer> collectorStorage = new HashMap<>();

    private int storedXp = 0; // Accumulated XP points

    private long fuelTimeRemainingMs = 60L * 60L * 1000L; // Default starts with 1 hour (3,600,000 ms)
    private final List<UUID> trustedMembers = new ArrayList<>();

    public TownMachine(String id, Location location, UUID ownerUuid, String townName, String machineType) {
        this.id = id;
        this.location = location;
        this.ownerUuid = ownerUuid;
        this.townName = townName;
        // A null type falls back to FURNACE so the equalsIgnoreCase checks below never run on
        // null. Types match ignoring case, so "collector" also gets the COLLECTOR defaults.
        this.machineType = (machineType != null) ? machineType : "FURNACE";

        // Because the owner is in this list from the start, the access list in the bakery GUI
        // shows the owner too; isAccessAllowed also checks the owner separately.
        this.trustedMembers.add(ownerUuid); // Owner is trusted

        // Initialize default filters based on machine type
        if (this.machineType.equalsIgnoreCase("COLLECTOR")) {
            this.filterItems.add(Material.WHEAT); // Default filter
        } else if (this.machineType.equalsIgnoreCase("BUTCHER")) {
            this.filterItems.add(Material.BEEF);
            this.filterItems.add(Material.PORKCHOP);
            this.filterItems.add(Material.MUTTON);
            this.filterItems.add(Material.CHICKEN);
            this.filterItems.add(Material.RABBIT);
        } else if (this.machineType.equalsIgnoreCase("LUMBERJACK")) {
            this.filterItems.add(Material.OAK_LOG);
            this.filterItems.add(Material.OAK_SAPLING);
            this.filterItems.add(Material.APPLE);
            this.filterItems.add(Material.STICK);
        } else if (this.machineType.equalsIgnoreCase("RANCHER")) {
            this.filterItems.add(Material.WHITE_WOOL);
            this.filterItems.add(Material.MILK_BUCKET);
            this.filterItems.add(Material.MUSHROOM_STEW);
            this.filterItems.add(Material.EGG);
            this.filterItems.add(Material.FEATHER);
        }
    }

    /**
     * The filter and chest-link limits both equal level with no clamp, so they grow with every
     * level set.
     */
    public int getMaxFilterLimit() {
        return level; // e.g. Level 1 = 1 filter, Level 2 = 2 filters, Level 3 = 3 filters
    }

    public int getMaxChestLinksLimit() {
        return level; // e.g. Level 1 = 1 shelf, Level 2 = 2 shelves, Level 3 = 3 shelves
    }

    public java.util.List<ChestLinkRule> getChestRules() {
        return chestRules;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    public String getTownName() {
        return townName;
    }

    public String getMachineType() {
        return machineType;
    }

    public void setMachineType(String machineType) {
        this.machineType = machineType;
    }

    public String getFacingDirection() {
        return facingDirection;
    }

    public void setFacingDirection(String facingDirection) {
        this.facingDirection = facingDirection;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStoredXp() {
        return storedXp;
    }

    public void setStoredXp(int xp) {
        // Negative input is stored as 0, e.g. -20 becomes 0.
        this.storedXp = Math.max(0, xp);
    }

    public void addStoredXp(int xp) {
        // Zero and negative amounts are ignored, so this can only raise the total; lowering it
        // goes through setStoredXp.
        if (xp > 0) {
            this.storedXp += xp;
        }
    }

    public Material getSelectedSapling() {
        // setSelectedSapling accepts null, and a null value reads back as oak sapling.
        return selectedSapling != null ? selectedSapling : Material.OAK_SAPLING;
    }

    public void setSelectedSapling(Material selectedSapling) {
        this.selectedSapling = selectedSapling;
    }

    public int getAxeDurability() {
        return axeDurability;
    }

    public void setAxeDurability(int axeDurability) {
        // Clamps to 0..1000, e.g. 1200 becomes 1000 and -5 becomes 0.
        this.axeDurability = Math.max(0, Math.min(1000, axeDurability));
    }

    public int getMinBreedingStock() {
        return minBreedingStock;
    }

    public void setMinBreedingStock(int minBreedingStock) {
        // Clamps to 2..50, e.g. 1 becomes 2 and 80 becomes 50.
        this.minBreedingStock = Math.max(2, Math.min(50, minBreedingStock));
    }

    public int getWheatInput() {
        return wheatInput;
    }

    public void setWheatInput(int wheatInput) {
        this.wheatInput = wheatInput;
    }

    public int getBreadOutput() {
        return breadOutput;
    }

    public void setBreadOutput(int breadOutput) {
        this.breadOutput = breadOutput;
    }

    public Location getLinkedChestLocation() {
        return linkedChestLocation;
    }

    public void setLinkedChestLocation(Location linkedChestLocation) {
        this.linkedChestLocation = linkedChestLocation;
    }

    public java.util.List<Material> getFilterItems() {
        return filterItems;
    }

    public Map<Material, Integer> getCollectorStorage() {
        return collectorStorage;
    }

    /**
     * Sums every material's count; an empty map gives 0.
     */
    public int getTotalCollectorStorageCount() {
        int total = 0;
        for (int count : collectorStorage.values()) {
            total += count;
        }
        return total;
    }

    public long getFuelTimeRemainingMs() {
        return fuelTimeRemainingMs;
    }

    public void setFuelTimeRemainingMs(long fuelTimeRemainingMs) {
        this.fuelTimeRemainingMs = fuelTimeRemainingMs;
    }

    public java.util.List<UUID> getTrustedMembers() {
        return trustedMembers;
    }

    // Capacity mechanics
    public int getMaxStorage() {
        return level * 5000; // e.g. Lvl 1 = 5000, Lvl 5 = 25000
    }

    public int getChunkRange() {
        // Level 0 gives 1 chunk and level 8 gives 5.
        return Math.min(5, Math.max(1, level)); // clamped to 1..5 chunks
    }

    public int getCollectorRadius() {
        // Converts chunks to blocks at 16 per chunk, e.g. level 3 gives 3 chunks or 48 blocks, and
        // the 5-chunk cap gives at most 80.
        return getChunkRange() * 16;
    }

    public int getCollectorTransferRate() {
        // e.g. Level 1 = 32 items, Level 5 = 160 items
        return level * 32;
    }

    public int getHourlyProductionRate() {
        // Bread baked per hour
        return level * 720;
    }

    public boolean isFuelActive() {
        // Zero or negative remaining time counts as out of fuel; the bakery GUI uses the same test
        // for its fuel slot.
        return fuelTimeRemainingMs > 0;
    }

    public boolean isAccessAllowed(UUID playerUuid) {
        // The owner passes even after being removed from the trusted list.
        return ownerUuid.equals(playerUuid) || trustedMembers.contains(playerUuid);
    }
}

/*
 * Keeps the placed town machines in memory, saves them to machines.yml in the plugin data folder,
 * and runs their work from a repeating task that fires about once per second. All machines sit in
 * one map keyed by the block-position string from locToString. load fills the map when the manager
 * is built. createMachine and removeMachine change the map and save at once. The task changes the
 * same TownMachine objects in place. On each run, a machine with fuel burns one second of it, runs
 * the branch for its type (FURNACE, COLLECTOR, BUTCHER, BREEDER, LUMBERJACK or RANCHER) over a
 * strip of chunks in front of it, sends stored items to its chest rules, saves on every tenth
 * second and rebuilds any open GUI for it.
 */
package com.zenvetix.machine;

import com.zenvetix.ZenveTix;
import com.zenvetix.TownVisualizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Owns the machine map and the repeating task that updates it; each construction starts another
 * task over its own map.
 */
public class TownMachineManager {
    private final ZenveTix plugin;
    /**
     * Maps the locToString key of a machine's block, such as "world,10,64,-3", to that machine; a
     * block holds at most one machine, and a later put at the same block replaces the earlier one.
     */
    private final Map<String, TownMachine> machines = new HashMap<>();
    private final File dataFile;
    /**
     * Holds the last YAML tree read by load or built by save; save replaces it with a new tree on
     * every call, so it carries no state from one call to the next.
     */
    private FileConfiguration config;

    /**
     * Loading runs before the task starts, so the first run, 20 ticks later, already sees the
     * saved machines.
     */
    public TownMachineManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "machines.yml");
        load();
        startProductionScheduler();
    }

    /**
     * Uses block coordinates, which round down, so x -2.5 becomes -3; a location in world "world"
     * at 10.7, 64, -2.5 gives "world,10,64,-3". The location's world must be non-null because its
     * name is read directly.
     */
    public static String locToString(Location loc) {
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    // Başlangıçta makineleri diskten yükle
    public void load() {
        // Clearing first makes load a full reload; when the file is missing, the map ends up empty
        // and keeps no earlier entries.
        machines.clear();
        if (!dataFile.exists()) return;

        config = YamlConfiguration.loadConfiguration(dataFile);
        if (config.contains("machines")) {
            // Each child key under machines is one machine id. Its fields are read with defaults,
            // so an entry missing a field gets type FURNACE, facing NORTH, level 1, a minimum
            // breeding stock of 2 and zero counters.
            for (String key : config.getConfigurationSection("machines").getKeys(false)) {
                String worldName = config.getString("machines." + key + ".world");
                int x = config.getInt("machines." + key + ".x");
                int y = config.getInt("machines." + key + ".y");
                int z = config.getInt("machines." + key + ".z");

                Location loc = new Location(Bukkit.getWorld(worldName), x, y, z);
                // UUID.fromString throws on a missing or malformed owner string, and nothing here
                // catches it, so load stops with only the machines read before that entry in the
                // map.
                UUID owner = UUID.fromString(config.getString("machines." + key + ".owner"));
                String town = config.getString("machines." + key + ".town");
                String type = config.getString("machines." + key + ".type", "FURNACE");

                TownMachine machine = new TownMachine(key, loc, owner, town, type);
                machine.setFacingDirection(config.getString("machines." + key + ".facing", "NORTH"));
                machine.setLevel(config.getInt("machines." + key + ".level", 1));
                machine.setWheatInput(config.getInt("machines." + key + ".wheat-input", 0));
                machine.setBreadOutput(config.getInt("machines." + key + ".bread-output", 0));
                machine.setFuelTimeRemainingMs(config.getLong("machines." + key + ".fuel-ms", 0L));
                machine.setMinBreedingStock(config.getInt("machines." + key + ".min-breeding-stock", 2));
                machine.setStoredXp(config.getInt("machines." + key + ".stored-xp", 0));
                machine.setAxeDurability(config.getInt("machines." + key + ".axe-durability", 0));

                // An unknown sapling name is swallowed, and the machine keeps whatever sapling
                // TownMachine gives it without this setter.
                if (config.contains("machines." + key + ".selected-sapling")) {
                    try {
                        machine.setSelectedSapling(Material.valueOf(config.getString("machines." + key + ".selected-sapling")));
                    } catch (Exception ignored) {}
                }

                // The single linked chest is restored only when its world entry exists. The
                // bakery, breeder, lumberjack and rancher branches of the task use it as their
                // input chest.
                if (config.contains("machines." + key + ".linked-chest.world")) {
                    String cWorldName = config.getString("machines." + key + ".linked-chest.world");
                    int cx = config.getInt("machines." + key + ".linked-chest.x");
                    int cy = config.getInt("machines." + key + ".linked-chest.y");
                    int cz = config.getInt("machines." + key + ".linked-chest.z");
                    machine.setLinkedChestLocation(new Location(Bukkit.getWorld(cWorldName), cx, cy, cz));
                }

                // Okuma Çoklu Sandık Kuralları
                if (config.contains("machines." + key + ".chest-rules")) {
                    // Clearing before filling leaves only the saved rules. Entries are read in
                    // section order, and save writes them as rule_0, rule_1 and so on; that order
                    // is the routing priority.
                    machine.getChestRules().clear();
                    for (String ruleKey : config.getConfigurationSection("machines." + key + ".chest-rules").getKeys(false)) {
                        String wName = config.getString("machines." + key + ".chest-rules." + ruleKey + ".world");
                        int rx = config.getInt("machines." + key + ".chest-rules." + ruleKey + ".x");
                        int ry = config.getInt("machines." + key + ".chest-rules." + ruleKey + ".y");
                        int rz = config.getInt("machines." + key + ".chest-rules." + ruleKey + ".z");
                        Location rLoc = new Location(Bukkit.getWorld(wName), rx, ry, rz);

                        List<String> itemNames = config.getStringList("machines." + key + ".chest-rules." + ruleKey + ".items");
                        List<Material> assignedItems = new ArrayList<>();
                        // Item names that match no Material are dropped; a rule whose names all
                        // fail gets an empty list, which routing treats as accepting every item.
                        for (String name : itemNames) {
                            try {
                                assignedItems.add(Material.valueOf(name));
                            } catch (Exception ignored) {}
                        }
                        machine.getChestRules().add(new TownMachine.ChestLinkRule(rLoc, assignedItems));
                    }
                }

                // Filters are the only materials the COLLECTOR branch picks up from the ground, so
                // an empty list means it collects nothing.
                if (config.contains("machines." + key + ".filters")) {
                    machine.getFilterItems().clear();
                    for (String fn : config.getStringList("machines." + key + ".filters")) {
                        try { machine.getFilterItems().add(Material.valueOf(fn)); } catch (Exception ignored) {}
                    }
                }

                // Storage is saved as material name to count; an unknown material name skips that
                // entry, and a missing count reads as 0.
                if (config.contains("machines." + key + ".storage")) {
                    machine.getCollectorStorage().clear();
                    for (String matName : config.getConfigurationSection("machines." + key + ".storage").getKeys(false)) {
                        try {
                            Material mat = Material.valueOf(matName);
                            int amount = config.getInt("machines." + key + ".storage." + matName);
                            machine.getCollectorStorage().put(mat, amount);
                        } catch (Exception ignored) {}
                    }
                }

                // getStringList returns an empty list when the key is absent, so the trusted set
                // of each loaded machine is cleared and refilled; a malformed UUID here throws
                // just as the owner does.
                List<String> trustedStr = config.getStringList("machines." + key + ".trusted");
                machine.getTrustedMembers().clear();
                for (String s : trustedStr) machine.getTrustedMembers().add(UUID.fromString(s));

                // The map key is rebuilt from the saved coordinates and not from the YAML id, so
                // lookups by block position work after a restart.
                machines.put(locToString(loc), machine);
            }
        }
    }

    /**
     * Returns the live map and not a copy; changes made through it are seen by the task and
     * written by the next save.
     */
    public Map<String, TownMachine> getMachineMap() {
        return machines;
    }

    // Makineleri diske kaydet
    public void save() {
        // Builds a new tree from the map on each call, so machines removed from the map disappear
        // from the file and no old keys remain.
        config = new YamlConfiguration();
        for (Map.Entry<String, TownMachine> entry : machines.entrySet()) {
            TownMachine machine = entry.getValue();
            // The section key is the machine id, not the map key, so machine ids must be unique or
            // their sections overwrite each other.
            String key = machine.getId();
            config.set("machines." + key + ".world", machine.getLocation().getWorld().getName());
            config.set("machines." + key + ".x", machine.getLocation().getBlockX());
            config.set("machines." + key + ".y", machine.getLocation().getBlockY());
            config.set("machines." + key + ".z", machine.getLocation().getBlockZ());
            config.set("machines." + key + ".owner", machine.getOwnerUuid().toString());
            config.set("machines." + key + ".town", machine.getTownName());
            config.set("machines." + key + ".type", machine.getMachineType());
            config.set("machines." + key + ".facing", machine.getFacingDirection());
            config.set("machines." + key + ".level", machine.getLevel());
            config.set("machines." + key + ".wheat-input", machine.getWheatInput());
            config.set("machines." + key + ".bread-output", machine.getBreadOutput());
            config.set("machines." + key + ".fuel-ms", machine.getFuelTimeRemainingMs());
            config.set("machines." + key + ".min-breeding-stock", machine.getMinBreedingStock());
            config.set("machines." + key + ".stored-xp", machine.getStoredXp());
            config.set("machines." + key + ".axe-durability", machine.getAxeDurability());
            config.set("machines." + key + ".selected-sapling", machine.getSelectedSapling().name());

            if (machine.getLinkedChestLocation() != null) {
                config.set("machines." + key + ".linked-chest.world", machine.getLinkedChestLocation().getWorld().getName());
                config.set("machines." + key + ".linked-chest.x", machine.getLinkedChestLocation().getBlockX());
                config.set("machines." + key + ".linked-chest.y", machine.getLinkedChestLocation().getBlockY());
                config.set("machines." + key + ".linked-chest.z", machine.getLinkedChestLocation().getBlockZ());
            }

            // Kaydetme Çoklu Sandık Kuralları
            int ruleIdx = 0;
            // Rules get the positional keys rule_0, rule_1, and so on, renumbered on every save,
            // so only their list order survives; load restores that order as the routing priority.
            for (TownMachine.ChestLinkRule rule : machine.getChestRules()) {
                String rKey = "rule_" + (ruleIdx++);
                config.set("machines." + key + ".chest-rules." + rKey + ".world", rule.getChestLocation().getWorld().getName());
                config.set("machines." + key + ".chest-rules." + rKey + ".x", rule.getChestLocation().getBlockX());
                config.set("machines." + key + ".chest-rules." + rKey + ".y", rule.getChestLocation().getBlockY());
                config.set("machines." + key + ".chest-rules." + rKey + ".z", rule.getChestLocation().getBlockZ());
                
                List<String> itemNames = new ArrayList<>();
                for (Material m : rule.getAssignedItems()) itemNames.add(m.name());
                config.set("machines." + key + ".chest-rules." + rKey + ".items", itemNames);
            }

            // Filters and trusted members are written even when empty, while storage entries are
            // written only for materials that are present.
            List<String> filterNames = new ArrayList<>();
            for (Material m : machine.getFilterItems()) filterNames.add(m.name());
            config.set("machines." + key + ".filters", filterNames);

            for (Map.Entry<Material, Integer> st : machine.getCollectorStorage().entrySet()) {
                config.set("machines." + key + ".storage." + st.getKey().name(), st.getValue());
            }

            List<String> trustedStr = new ArrayList<>();
            for (UUID u : machine.getTrustedMembers()) trustedStr.add(u.toString());
            config.set("machines." + key + ".trusted", trustedStr);
        }
        // A failed write is logged and swallowed; the in-memory map is unchanged, and the next
        // save writes the whole state again.
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("machines.yml kaydedilemedi: " + e.getMessage());
        }
    }

    /**
     * Lookup is by exact block position, so any point inside one block, such as x 10.2 or 10.9,
     * finds the same machine.
     */
    public TownMachine getMachine(Location loc) {
        return machines.get(locToString(loc));
    }

    /**
     * The id is "m_" followed by the current time in milliseconds, and facing falls back to NORTH
     * when null; the file is saved straight away so the new machine is on disk before the next
     * periodic save.
     */
    public void createMachine(Location loc, UUID owner, String town, String type, String facing) {
        String id = "m_" + System.currentTimeMillis();
        TownMachine machine = new TownMachine(id, loc, owner, town, type);
        machine.setFacingDirection(facing != null ? facing : "NORTH");
        machines.put(locToString(loc), machine);
        save();
    }

    /**
     * Removing a position that has no machine leaves the map unchanged but still rewrites the
     * file.
     */
    public void removeMachine(Location loc) {
        machines.remove(locToString(loc));
        save();
    }

    /**
     * Each factory call builds a new stack whose material, display name and lore mark the machine
     * type; the meta null check guards against an item type that has no ItemMeta.
     */
    public ItemStack getSpecialFurnaceItem() {
        ItemStack stack = new ItemStack(Material.FURNACE);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "🏭 Auto Bread Bakery");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Automated wheat processing bakery furnace");
            lore.add(ChatColor.YELLOW + "custom designed for your town.");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Place on ground and right-click to manage!");
            lore.add(ChatColor.GRAY + "• " + "Add fuel to automatically bake bread.");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public ItemStack getSpecialCollectorItem() {
        ItemStack stack = new ItemStack(Material.HOPPER);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + "🧹 Auto Item Collector");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Automatically collects ground items and harvests crops.");
            lore.add(ChatColor.YELLOW + "Supports multi-chest routing and item filters.");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Place on ground and right-click to manage!");
            lore.add(ChatColor.GRAY + "• " + "Link chests & configure item filters.");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public ItemStack getSpecialButcherItem() {
        ItemStack stack = new ItemStack(Material.SMOKER);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "🥩 Auto Butcher Machine");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Automatically harvests adult livestock in operating area");
            lore.add(ChatColor.YELLOW + "while preserving breeding stock.");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Place on ground and right-click to manage!");
            lore.add(ChatColor.GRAY + "• " + "Produces raw meats, leather, and materials.");
            lore.add(ChatColor.GRAY + "• " + "Automatically protects breeding stock.");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public ItemStack getSpecialBreederItem() {
        ItemStack stack = new ItemStack(Material.HAY_BLOCK);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🌾 Auto Animal Breeder");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Automatically feeds and breeds nearby livestock");
            lore.add(ChatColor.YELLOW + "using food supplies from the input chest.");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Place on ground and right-click to manage!");
            lore.add(ChatColor.GRAY + "• " + "Place food (Wheat, Seeds, Carrots) in input chest.");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public ItemStack getSpecialLumberjackItem() {
        ItemStack stack = new ItemStack(Material.STONECUTTER);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "🪓 Auto Lumberjack & Forestry");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Automatically plants, accelerates, and chops trees");
            lore.add(ChatColor.YELLOW + "across the operating chunk area (1-5 Chunks).");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Place on ground and right-click to manage!");
            lore.add(ChatColor.GRAY + "• " + "Select sapling type from the machine menu.");
            lore.add(ChatColor.GRAY + "• " + "Put Bone Meal in input chest to accelerate growth.");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    public ItemStack getSpecialRancherItem() {
        ItemStack stack = new ItemStack(Material.BARREL);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "🚜 Auto Rancher & Dairy");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Shears sheep, milks cows, and collects eggs");
            lore.add(ChatColor.YELLOW + "and feathers across the operating area.");
            lore.add(ChatColor.GRAY + "• " + "Operating Range: " + ChatColor.GREEN + "Level 1 = 1 Chunk ➔ Level 5 = 5 Chunks");
            lore.add(ChatColor.GRAY + "• " + "Place empty Buckets in Input Chest for milking!");
            lore.add("");
            lore.add(ChatColor.GREEN + "Place on ground and right-click to manage!");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * The lumberjack branch compares chest items with a new stack from this method using
     * isSimilar, which matches material and meta but ignores amount. Changing this name or lore
     * therefore changes which axes are accepted. The 1000 in the lore matches the durability set
     * when an axe is taken.
     */
    public ItemStack getMachineAxeItem() {
        ItemStack stack = new ItemStack(Material.IRON_AXE);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "🪓 Machine Axe");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Heavy-duty industrial axe for Auto Lumberjack machine.");
            lore.add(ChatColor.GRAY + "• " + "Durability: " + ChatColor.GREEN + "1000 Wood Chops");
            lore.add("");
            lore.add(ChatColor.AQUA + "• " + "Insert into Lumberjack or place in linked input chest!");
            meta.setLore(lore);
            stack.setItemMeta(meta);
        }
        return stack;
    }

    /**
     * Runs one butcher pass and returns how many animals were removed. It returns 0 for any type
     * other than BUTCHER or a machine with no world. The task calls it every 300 seconds while the
     * machine has fuel.
     */
    public int processButcherMachine(TownMachine machine) {
        if (!machine.getMachineType().equalsIgnoreCase("BUTCHER")) return 0;
        Location loc = machine.getLocation();
        if (loc == null || loc.getWorld() == null) return 0;

        // A null facing counts as NORTH; any value other than the four compass names leaves the
        // bounds on the machine's own chunk.
        String facing = machine.getFacingDirection() != null ? machine.getFacingDirection().toUpperCase() : "NORTH";
        // Shifting right by 4 divides by 16 and rounds toward negative infinity, so block x 37 is
        // chunk 2 and block x -1 is chunk -1.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
        minChunkX = cx;
        maxChunkX = cx;
        minChunkZ = cz;
        maxChunkZ = cz;

        int range = machine.getChunkRange();

        // The strip starts in the chunk next to the machine and leaves out the machine's own
        // chunk. For example, NORTH with cz 5 and range 2 covers chunk z 3 to 4, while x stays on
        // chunk cx.
        if (facing.equals("NORTH")) {
            minChunkZ = cz - range;
            maxChunkZ = cz - 1;
        } else if (facing.equals("SOUTH")) {
            minChunkZ = cz + 1;
            maxChunkZ = cz + range;
        } else if (facing.equals("EAST")) {
            minChunkX = cx + 1;
            maxChunkX = cx + range;
        } else if (facing.equals("WEST")) {
            minChunkX = cx - range;
            maxChunkX = cx - 1;
        }

        // Chunk bounds become block bounds here: chunk z 3 to 4 gives blocks 48 to 79, and chunk x
        // 2 gives blocks 32 to 47, so the center is 39.5, 63.5.
        int minX = minChunkX * 16;
        int maxX = maxChunkX * 16 + 15;
        int minZ = minChunkZ * 16;
        int maxZ = maxChunkZ * 16 + 15;
        Location center = new Location(loc.getWorld(), (minX + maxX) / 2.0, loc.getY(), (minZ + maxZ) / 2.0);

        int killed = 0;
        Map<EntityType, List<Animals>> herds = new HashMap<>();

        // Sınır kutusundaki büyükbaş hayvanları toplayalım
        for (Entity ent : loc.getWorld().getNearbyEntities(center, range * 16, 15, range * 16)) {
            // The entity query uses half-widths of range × 16 on x and z and 15 vertically, which
            // is wider than the strip on one axis, so each animal is checked again against the
            // exact block bounds; only adults are grouped.
            if (ent instanceof Animals) {
                Animals animal = (Animals) ent;
                Location entLoc = animal.getLocation();
                if (entLoc.getBlockX() >= minX && entLoc.getBlockX() <= maxX &&
                    entLoc.getBlockZ() >= minZ && entLoc.getBlockZ() <= maxZ) {
                    if (animal.isAdult()) {
                        herds.computeIfAbsent(animal.getType(), k -> new ArrayList<>()).add(animal);
                    }
                }
            }
        }

        // Herd'leri iteleyerek üreme kapasitesini (minBreedingStock) koruyarak art kalanları kes
        for (Map.Entry<EntityType, List<Animals>> entry : herds.entrySet()) {
            List<Animals> populace = entry.getValue();
            int conserve = machine.getMinBreedingStock();
            // Only the surplus above the minimum is removed, taken from the front of each list in
            // the order the world returned the animals. With 5 adult cows and a minimum of 2, the
            // first 3 go; with 2 or fewer, none go. Each animal type is counted on its own.
            if (populace.size() > conserve) {
                int removeCount = populace.size() - conserve;
                for (int i = 0; i < removeCount; i++) {
                    Animals target = populace.get(i);
                    EntityType type = entry.getKey();

                    // Çıkartılacak yiyecekleri hesapla (1-3 adet)
                    Map<Material, Integer> drops = new HashMap<>();
                    // Drop counts use 1 + (int)(random × n), which gives 1 to n. Animal types
                    // other than these five yield no items but are still removed and still earn
                    // XP.
                    if (type == EntityType.COW) {
                        drops.put(Material.BEEF, 1 + (int)(Math.random() * 3));
                        drops.put(Material.LEATHER, 1 + (int)(Math.random() * 2));
                    } else if (type == EntityType.PIG) {
                        drops.put(Material.PORKCHOP, 1 + (int)(Math.random() * 3));
                    } else if (type == EntityType.SHEEP) {
                        drops.put(Material.MUTTON, 1 + (int)(Math.random() * 2));
                        drops.put(Material.WHITE_WOOL, 1); // Yün çekme yerine tam yün ver
                    } else if (type == EntityType.CHICKEN) {
                        drops.put(Material.CHICKEN, 1);
                        drops.put(Material.FEATHER, 1 + (int)(Math.random() * 2));
                    } else if (type == EntityType.RABBIT) {
                        drops.put(Material.RABBIT, 1);
                        drops.put(Material.RABBIT_HIDE, 1);
                    }

                    for (Map.Entry<Material, Integer> reward : drops.entrySet()) {
                        Material mat = reward.getKey();
                        int amt = reward.getValue();
                        // Each drop is capped by the free space: with 98 of 100 stored and 3 beef,
                        // only 2 are added. Once storage is full, further drops are discarded, but
                        // the animal is still removed.
                        if (machine.getTotalCollectorStorageCount() < machine.getMaxStorage()) {
                            int free = machine.getMaxStorage() - machine.getTotalCollectorStorageCount();
                            int adding = Math.min(amt, free);
                            int cur = machine.getCollectorStorage().getOrDefault(mat, 0);
                            machine.getCollectorStorage().put(mat, cur + adding);
                        }
                    }

                    // Efektler ve kan partikülleri
                    Location pLoc = target.getLocation().add(0, 0.5, 0);
                    if (pLoc.getWorld() != null) {
                        pLoc.getWorld().spawnParticle(Particle.SWEEP_ATTACK, pLoc, 2);
                        pLoc.getWorld().spawnParticle(Particle.SMOKE_LARGE, pLoc, 8, 0.2, 0.2, 0.2, 0.05);
                        Particle.DustOptions dustOpt = new Particle.DustOptions(Color.fromRGB(200, 0, 0), 1.5f);
                        pLoc.getWorld().spawnParticle(Particle.REDSTONE, pLoc, 12, 0.3, 0.3, 0.3, 0, dustOpt);
                    }

                    // Makineye deneyim puanı (XP) ver!
                    machine.addStoredXp(1 + (int)(Math.random() * 3));

                    // remove() deletes the entity without a death event or vanilla drops, so the
                    // storage entries above are the only yield.
                    target.remove();
                    killed++;
                }
            }
        }
        return killed;
    }

    /**
     * Passes the machine's facing, location and current chunk range to TownVisualizer, so the
     * strip it draws uses the same inputs as the work branches.
     */
    public void showOperatingArea(TownMachine machine, Player player) {
        TownVisualizer.showCollectorBorders(player, machine.getFacingDirection(), machine.getLocation(), machine.getChunkRange(), 10);
    }

    /**
     * Uses one anonymous repeating task; each periodic action below is picked by its counter
     * modulo an interval, so all machines of one type act on the same seconds.
     */
    private void startProductionScheduler() {
        new BukkitRunnable() {
            // Counts runs since the task started, not wall-clock time; with a 20-tick delay and
            // period, it goes up about once per second when the server runs at full speed.
            private int elapsedSeconds = 0;
            @Override
            public void run() {
                elapsedSeconds++;
                // Iterates the shared map directly, so no machine may be added to or removed from
                // the map inside this loop.
                for (TownMachine machine : machines.values()) {
                    // A machine with no fuel is skipped entirely: it does no work or chest
                    // routing, cannot trigger a save and gets no GUI refresh this second. Fuel
                    // drops by 1000 ms per run, with a floor of 0, so 2500 ms lasts three runs.
                    if (machine.getFuelTimeRemainingMs() <= 0) continue;
                    machine.setFuelTimeRemainingMs(Math.max(0, machine.getFuelTimeRemainingMs() - 1000L));
                    if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
                        // Linkli sandıktan buğday çek
                        if (machine.getLinkedChestLocation() != null) {
                            Location cLoc = machine.getLinkedChestLocation();
                            // Wheat is pulled only when the linked block is a Container and wheat
                            // plus bread together are below getMaxStorage, since both share that
                            // one limit.
                            if (cLoc.getWorld() != null && cLoc.getBlock().getState() instanceof Container) {
                                Inventory cInv = ((Container) cLoc.getBlock().getState()).getInventory();
                                int totalItems = machine.getWheatInput() + machine.getBreadOutput();
                                int capacityLeft = machine.getMaxStorage() - totalItems;
                                if (capacityLeft > 0) {
                                    // Up to level × 16 wheat is pulled each second, limited by the
                                    // room left. At level 2 with 40 wheat and 50 bread against a
                                    // maximum of 100, room is 10, so at most 10 are taken although
                                    // 32 are allowed.
                                    int maxFetch = machine.getLevel() * 16;
                                    int fetchedCount = 0;
                                    for (int i = 0; i < cInv.getSize(); i++) {
                                        if (fetchedCount >= maxFetch || fetchedCount >= capacityLeft) break;
                                        ItemStack stack = cInv.getItem(i);
                                        if (stack != null && stack.getType() == Material.WHEAT) {
                                            // toTake is the smallest of the stack size, the
                                            // allowance left and the room left; a stack taken in
                                            // full empties its slot, otherwise the stack is
                                            // shrunk.
                                            int toTake = Math.min(stack.getAmount(), Math.min(maxFetch - fetchedCount, capacityLeft - fetchedCount));
                                            fetchedCount += toTake;
                                            if (toTake >= stack.getAmount()) cInv.setItem(i, null);
                                            else stack.setAmount(stack.getAmount() - toTake);
                                        }
                                    }
                                    if (fetchedCount > 0) machine.setWheatInput(machine.getWheatInput() + fetchedCount);
                                }
                            }
                        }

                        // Sadece çift saniyelerde üret (seviye başına 1 ekmek)
                        if (elapsedSeconds % 2 == 0) {
                            int level = machine.getLevel();
                            // Each baking step turns up to level wheat into the same number of
                            // bread, limited by the wheat held and the bread room. At level 3 with
                            // 2 wheat and 95 of 100 bread, 2 are baked and 2 XP are stored.
                            if (machine.getWheatInput() >= 1 && machine.getBreadOutput() < machine.getMaxStorage()) {
                                int canProduce = Math.min(Math.min(level, machine.getWheatInput()), machine.getMaxStorage() - machine.getBreadOutput());
                                machine.setWheatInput(machine.getWheatInput() - canProduce);
                                machine.setBreadOutput(machine.getBreadOutput() + canProduce);
                                machine.addStoredXp(canProduce); // Deneyim puanı kazandır!
                            }
                        }
                    } else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) {
                        // Toplayacağı alan
                        Location loc = machine.getLocation();
                        // Uses the same chunk-strip geometry as the butcher pass, recomputed on
                        // each run.
                        String facing = machine.getFacingDirection() != null ? machine.getFacingDirection().toUpperCase() : "NORTH";
                        int cx = loc.getBlockX() >> 4;
                        int cz = loc.getBlockZ() >> 4;
                        int range = machine.getChunkRange();

                        int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
                        minChunkX = cx;
                        maxChunkX = cx;
                        minChunkZ = cz;
                        maxChunkZ = cz;

                        if (facing.equals("NORTH")) {
                            minChunkZ = cz - range;
                            maxChunkZ = cz - 1;
                        } else if (facing.equals("SOUTH")) {
                            minChunkZ = cz + 1;
                            maxChunkZ = cz + range;
                        } else if (facing.equals("EAST")) {
                            minChunkX = cx + 1;
                            maxChunkX = cx + range;
                        } else if (facing.equals("WEST")) {
                            minChunkX = cx - range;
                            maxChunkX = cx - 1;
                        }

                        int minX = minChunkX * 16;
                        int maxX = maxChunkX * 16 + 15;
                        int minZ = minChunkZ * 16;
                        int maxZ = maxChunkZ * 16 + 15;
                        
                        if (loc.getWorld() != null) {
                            Location center = new Location(loc.getWorld(), (minX + maxX) / 2.0, loc.getY(), (minZ + maxZ) / 2.0);
                            // Dikey arama menzili 15 blok
                            for (Entity ent : loc.getWorld().getNearbyEntities(center, machine.getChunkRange() * 16, 15, machine.getChunkRange() * 16)) {
                                if (ent instanceof Item) {
                                    Item item = (Item) ent;
                                    Location iLoc = item.getLocation();
                                    if (iLoc.getBlockX() >= minX && iLoc.getBlockX() <= maxX &&
                                        iLoc.getBlockZ() >= minZ && iLoc.getBlockZ() <= maxZ) {
                                        
                                        ItemStack stack = item.getItemStack();
                                        Material itemMat = stack.getType();
                                        
                                        // Filtreleme kontrolü
                                        if (machine.getFilterItems().contains(itemMat)) {
                                            // Filtered materials are taken only while total
                                            // storage is below the maximum. A stack larger than
                                            // the free space is split, so 64 cobblestone with 10
                                            // free stores 10 and leaves 54 on the ground.
                                            if (machine.getTotalCollectorStorageCount() < machine.getMaxStorage()) {
                                                int free = machine.getMaxStorage() - machine.getTotalCollectorStorageCount();
                                                int fetchAmt = Math.min(stack.getAmount(), free);
                                                
                                                int currentStored = machine.getCollectorStorage().getOrDefault(itemMat, 0);
                                                machine.getCollectorStorage().put(itemMat, currentStored + fetchAmt);
                                                
                                                // When the whole stack fits, the entity is removed;
                                                // otherwise the smaller stack is written back with
                                                // setItemStack so the ground item shows what
                                                // remains.
                                                if (fetchAmt >= stack.getAmount()) {
                                                    item.remove();
                                                } else {
                                                    stack.setAmount(stack.getAmount() - fetchAmt);
                                                    item.setItemStack(stack);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
                        // Repeats the fuel test already passed above; the butcher then acts only
                        // on seconds divisible by 300, about every five minutes.
                        if (machine.getFuelTimeRemainingMs() <= 0) continue;
                        // Her 300 saniyede bir çalış
                        if (elapsedSeconds % 300 == 0) {
                            processButcherMachine(machine);
                        }
                    } else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
                        // The breeder acts on seconds divisible by 3 and groups only adults for
                        // which canBreed is true, so animals still on breeding cooldown are not
                        // counted.
                        if (machine.getFuelTimeRemainingMs() <= 0) continue;
                        Location loc = machine.getLocation();
                        String facing = machine.getFacingDirection() != null ? machine.getFacingDirection().toUpperCase() : "NORTH";
                        int cx = loc.getBlockX() >> 4;
                        int cz = loc.getBlockZ() >> 4;
                        int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
                        minChunkX = cx;
                        maxChunkX = cx;
                        minChunkZ = cz;
                        maxChunkZ = cz;

                        int range = machine.getChunkRange();
                        if (facing.equals("NORTH")) {
                            minChunkZ = cz - range;
                            maxChunkZ = cz - 1;
                        } else if (facing.equals("SOUTH")) {
                            minChunkZ = cz + 1;
                            maxChunkZ = cz + range;
                        } else if (facing.equals("EAST")) {
                            minChunkX = cx + 1;
                            maxChunkX = cx + range;
                        } else if (facing.equals("WEST")) {
                            minChunkX = cx - range;
                            maxChunkX = cx - 1;
                        }

                        int minX = minChunkX * 16;
                        int maxX = maxChunkX * 16 + 15;
                        int minZ = minChunkZ * 16;
                        int maxZ = maxChunkZ * 16 + 15;

                        if (loc.getWorld() != null && elapsedSeconds % 3 == 0) { // 3 saniyede bir üretim şansı
                            Location center = new Location(loc.getWorld(), (minX + maxX) / 2.0, loc.getY(), (minZ + maxZ) / 2.0);
                            Map<EntityType, List<Animals>> herds = new HashMap<>();
                            for (Entity ent : loc.getWorld().getNearbyEntities(center, range * 16, 15, range * 16)) {
                                if (ent instanceof Animals) {
                                    Animals animal = (Animals) ent;
                                    Location entLoc = animal.getLocation();
                                    if (entLoc.getBlockX() >= minX && entLoc.getBlockX() <= maxX &&
                                        entLoc.getBlockZ() >= minZ && entLoc.getBlockZ() <= maxZ) {
                                        if (animal.isAdult() && animal.canBreed()) {
                                            herds.computeIfAbsent(animal.getType(), k -> new ArrayList<>()).add(animal);
                                        }
                                    }
                                }
                            }

                            // The input chest is looked up once per pass and shared by all herds,
                            // so herds earlier in map order can use up food that later herds
                            // needed.
                            Inventory inputChest = null;
                            if (machine.getLinkedChestLocation() != null) {
                                if (machine.getLinkedChestLocation().getWorld() != null && machine.getLinkedChestLocation().getBlock().getState() instanceof Container) {
                                    inputChest = ((Container) machine.getLinkedChestLocation().getBlock().getState()).getInventory();
                                }
                            }

                            for (Map.Entry<EntityType, List<Animals>> entry : herds.entrySet()) {
                                List<Animals> populace = entry.getValue();
                                // A herd needs at least two ready adults. Pigs and rabbits eat
                                // carrots, chickens eat wheat seeds, and every other type,
                                // including cows and sheep, eats wheat. Two food items are spent
                                // per pair, from the input chest first and otherwise from
                                // collector storage.
                                if (populace.size() >= 2) {
                                    EntityType type = entry.getKey();
                                    Material foodMat = Material.WHEAT;
                                    if (type == EntityType.PIG) foodMat = Material.CARROT;
                                    else if (type == EntityType.CHICKEN) foodMat = Material.WHEAT_SEEDS;
                                    else if (type == EntityType.RABBIT) foodMat = Material.CARROT;
                                    
                                    boolean canFeed = false;
                                    
                                    // Linked chestten veya makine içinden yiyecek al
                                    if (inputChest != null && inputChest.contains(foodMat, 2)) {
                                        inputChest.removeItem(new ItemStack(foodMat, 2));
                                        canFeed = true;
                                    } else if (machine.getCollectorStorage().getOrDefault(foodMat, 0) >= 2) {
                                        int current = machine.getCollectorStorage().get(foodMat);
                                        // An entry that reaches zero is removed from storage
                                        // instead of being left at 0, matching routing, which also
                                        // removes emptied materials.
                                        if (current - 2 <= 0) machine.getCollectorStorage().remove(foodMat);
                                        else machine.getCollectorStorage().put(foodMat, current - 2);
                                        canFeed = true;
                                    }
                                    
                                    if (canFeed) {
                                        // Only the first two animals in each herd enter love mode
                                        // per pass, for 600 ticks (30 seconds at 20 ticks per
                                        // second), so a large herd breeds at most one pair every
                                        // three seconds; each fed pair stores 2 to 5 XP.
                                        Animals a1 = populace.get(0);
                                        Animals a2 = populace.get(1);
                                        a1.setLoveModeTicks(600);
                                        a2.setLoveModeTicks(600);
                                        
                                        Location p1 = a1.getLocation().add(0, 0.8, 0);
                                        Location p2 = a2.getLocation().add(0, 0.8, 0);
                                        if (p1.getWorld() != null) {
                                            p1.getWorld().spawnParticle(Particle.HEART, p1, 5, 0.3, 0.3, 0.3, 0);
                                            p2.getWorld().spawnParticle(Particle.HEART, p2, 5, 0.3, 0.3, 0.3, 0);
                                        }
                                        
                                        // XP puanı ver
                                        machine.addStoredXp(2 + (int)(Math.random() * 4));
                                    }
                                }
                            }
                        }
                    } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
                        // Level hız avantajı: Level 1 = 60 sn, Level 5 = 20 sn
                        int intervalSeconds = Math.max(20, 70 - (machine.getLevel() * 10));
                        // The interval is 70 − 10 × level with a floor of 20: level 1 gives 60 s,
                        // level 3 gives 40 s, and level 5 or above gives 20 s. The pass is skipped
                        // while storage is full, but the chopping below does not check the limit
                        // again.
                        if (elapsedSeconds % intervalSeconds == 0 && machine.getTotalCollectorStorageCount() < machine.getMaxStorage()) {
                            Location loc = machine.getLocation();
                            String facing = machine.getFacingDirection() != null ? machine.getFacingDirection().toUpperCase() : "NORTH";
                            int cx = loc.getBlockX() >> 4;
                            int cz = loc.getBlockZ() >> 4;
                            int range = machine.getChunkRange();
                            int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
                            minChunkX = cx;
                            maxChunkX = cx;
                            minChunkZ = cz;
                            maxChunkZ = cz;

                            if (facing.equals("NORTH")) {
                                minChunkZ = cz - range;
                                maxChunkZ = cz - 1;
                            } else if (facing.equals("SOUTH")) {
                                minChunkZ = cz + 1;
                                maxChunkZ = cz + range;
                            } else if (facing.equals("EAST")) {
                                minChunkX = cx + 1;
                                maxChunkX = cx + range;
                            } else if (facing.equals("WEST")) {
                                minChunkX = cx - range;
                                maxChunkX = cx - 1;
                            }

                            int minX = minChunkX * 16;
                            int maxX = maxChunkX * 16 + 15;
                            int minZ = minChunkZ * 16;
                            int maxZ = maxChunkZ * 16 + 15;
                            if (loc.getWorld() != null) {
                                org.bukkit.World w = loc.getWorld();
                                Material sapling = machine.getSelectedSapling();
                                
                                // Girdi sandığındaki eşya envanterini bulalım (Balta ve kemik unu için)
                                Inventory inputChest = null;
                                // The linked chest is the input for both the machine axe and the
                                // bone meal.
                                if (machine.getLinkedChestLocation() != null && machine.getLinkedChestLocation().getWorld() != null && machine.getLinkedChestLocation().getBlock().getState() instanceof Container) {
                                    inputChest = ((Container) machine.getLinkedChestLocation().getBlock().getState()).getInventory();
                                }

                                // Eğer makine baltası yoksa ve giriş sandığında varsa alalım
                                if (machine.getAxeDurability() <= 0 && inputChest != null) {
                                    for (ItemStack invStack : inputChest.getContents()) {
                                        if (invStack != null && invStack.isSimilar(getMachineAxeItem())) {
                                            inputChest.removeItem(invStack);
                                            machine.setAxeDurability(1000); // 1000 blok durability
                                            break;
                                        }
                                    }
                                }

                                // Hız avantajına göre kemik unu tüketimi: Lv1 = 12 MealBone, Lv5 = 8 MealBone
                                int boneMealNeeded = Math.max(8, 13 - machine.getLevel());

                                // Bone meal per use is 13 − level with a floor of 8, so level 1
                                // needs 12 and level 5 or above needs 8. saplingCount limits
                                // planting to 4 per pass; chopCount counts felled trees over the
                                // whole pass and is not reset within it.
                                int saplingCount = 0;
                                int chopCount = 0;

                                // Scans a grid with a stride of 3 at the machine's own y level
                                // only, so each 16-block chunk span gives columns at offsets 0, 3,
                                // 6, 9, 12 and 15, which is 36 points per chunk; trees whose base
                                // is at another height or off the grid are not seen.
                                for (int x = minX; x <= maxX; x += 3) {
                                    for (int z = minZ; z <= maxZ; z += 3) {
                                        org.bukkit.block.Block b = w.getBlockAt(x, loc.getBlockY(), z);
                                        org.bukkit.block.Block below = b.getRelative(BlockFace.DOWN);

                                        // 1. EKİM (PLANTING)
                                        if (b.getType() == Material.AIR && (below.getType() == Material.GRASS_BLOCK || below.getType() == Material.DIRT || below.getType() == Material.PODZOL)) {
                                            // Planting needs air above grass, dirt or podzol; once
                                            // 4 saplings are placed in a pass, other empty spots
                                            // wait for a later pass.
                                            if (saplingCount < 4) { // Döngü başına en fazla 4 ağaç dik
                                                b.setType(sapling);
                                                w.spawnParticle(org.bukkit.Particle.VILLAGER_HAPPY, b.getLocation().add(0.5, 0.5, 0.5), 5);
                                                saplingCount++;
                                            }
                                        }

                                        // 2. GÜBRELEME (BONE MEALING)
                                        if (b.getType().name().contains("SAPLING")) {
                                            // Fertilizing needs the input chest; a sapling planted
                                            // earlier in this same pass can be fertilized at once,
                                            // because the type check runs after planting.
                                            if (inputChest != null) {
                                                for (int g = 0; g < 3; g++) { // Tek turda 3 kez gübrele
                                                    // Each sapling gets up to three uses, stopping when
                                                    // the block is no longer a sapling (the tree grew)
                                                    // or when the chest's total bone meal across all
                                                    // stacks is below the amount needed.
                                                    if (b.getType().name().contains("SAPLING")) {
                                                        int boneMealCount = 0;
                                                        for (ItemStack stack : inputChest.getContents()) {
                                                            if (stack != null && stack.getType() == Material.BONE_MEAL) {
                                                                boneMealCount += stack.getAmount();
                                                            }
                                                        }
                                                        if (boneMealCount >= boneMealNeeded) {
                                                            // The amount needed is taken from stacks in slot
                                                            // order: with 12 needed and stacks of 5 and 20, the
                                                            // first drops to 0 and the second to 13.
                                                            int remaining = boneMealNeeded;
                                                            for (ItemStack stack : inputChest.getContents()) {
                                                                if (stack != null && stack.getType() == Material.BONE_MEAL) {
                                                                    int taken = Math.min(remaining, stack.getAmount());
                                                                    stack.setAmount(stack.getAmount() - taken);
                                                                    remaining -= taken;
                                                                    if (remaining <= 0) break;
                                                                }
                                                            }
                                                            w.spawnParticle(org.bukkit.Particle.VILLAGER_HAPPY, b.getLocation().add(0.5, 0.5, 0.5), 10);
                                                            // The boolean result of applyBoneMeal is ignored;
                                                            // whether the tree grew shows only in the type check
                                                            // on the next use.
                                                            b.applyBoneMeal(BlockFace.UP);
                                                        } else {
                                                            break; // Yeterli kemik yoksa gübrelemeyi kes
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // 3. KESİM (CHOPPING & LEAF DECAY)
                                        if ((b.getType().name().contains("_LOG") || b.getType().name().contains("_WOOD")) && machine.getAxeDurability() > 0) {
                                            // Ağacı dikey olarak en fazla 25 blok kesiyoruz
                                            int blocksCut = 0;
                                            // Chopping climbs from the scanned block while it is
                                            // still a log or wood block, for up to 25 blocks and
                                            // while durability lasts; each block costs 1
                                            // durability and stores one item of its own material
                                            // plus 1 XP.
                                            org.bukkit.block.Block currentLog = b;
                                            while ((currentLog.getType().name().contains("_LOG") || currentLog.getType().name().contains("_WOOD")) && blocksCut < 25 && machine.getAxeDurability() > 0) {
                                                Material mat = currentLog.getType();
                                                // Passing false skips the physics update, so
                                                // neighbouring blocks get no update from this
                                                // removal.
                                                currentLog.setType(Material.AIR, false); // Fizik güncellemesiz kırma
                                                w.spawnParticle(org.bukkit.Particle.BLOCK_CRACK, currentLog.getLocation().add(0.5, 0.5, 0.5), 10, mat.createBlockData());

                                                // Kütüğün çevresindeki (5x5x5) yaprak ve karları temizle
                                                for (int dx = -2; dx <= 2; dx++) {
                                                    // Clears leaves and snow in a box 5 wide on x and z,
                                                    // and 5 tall from one block below to three above
                                                    // each log. Each leaf block has independent chances
                                                    // of 15% for a sapling, 5% for an apple and 10% for
                                                    // a stick; each snow block gives a snowball. These
                                                    // additions are not capped by getMaxStorage.
                                                    for (int dy = -1; dy <= 3; dy++) {
                                                        for (int dz = -2; dz <= 2; dz++) {
                                                            org.bukkit.block.Block target = currentLog.getRelative(dx, dy, dz);
                                                            String tName = target.getType().name();
                                                            if (tName.contains("LEAVES") || tName.contains("SNOW")) {
                                                                if (tName.contains("LEAVES")) {
                                                                    if (Math.random() < 0.15) machine.getCollectorStorage().put(sapling, machine.getCollectorStorage().getOrDefault(sapling, 0) + 1);
                                                                    if (Math.random() < 0.05) machine.getCollectorStorage().put(Material.APPLE, machine.getCollectorStorage().getOrDefault(Material.APPLE, 0) + 1);
                                                                    if (Math.random() < 0.1) machine.getCollectorStorage().put(Material.STICK, machine.getCollectorStorage().getOrDefault(Material.STICK, 0) + 1);
                                                                } else if (tName.contains("SNOW")) {
                                                                    machine.getCollectorStorage().put(Material.SNOWBALL, machine.getCollectorStorage().getOrDefault(Material.SNOWBALL, 0) + 1);
                                                                }
                                                                target.setType(Material.AIR, false);
                                                            }
                                                        }
                                                    }
                                                }

                                                machine.getCollectorStorage().put(mat, machine.getCollectorStorage().getOrDefault(mat, 0) + 1);
                                                machine.setAxeDurability(machine.getAxeDurability() - 1);
                                                machine.addStoredXp(1); // XP puanı ekle
                                                
                                                // Moving to the block above follows the trunk
                                                // straight up; a trunk that bends sideways ends the
                                                // cut there, and blocks beyond the 25th stay in
                                                // place.
                                                currentLog = currentLog.getRelative(BlockFace.UP);
                                                blocksCut++;
                                            }
                                            // The base block is replanted with the selected
                                            // sapling after felling, even when the cut stopped at
                                            // the 25-block limit or ran out of durability.
                                            b.setType(sapling);
                                            chopCount++;
                                            // The break leaves only the z loop. Because chopCount
                                            // is never reset, each later tree felled in the pass
                                            // also ends its z column at once, while the x loop
                                            // goes on.
                                            if (chopCount >= 2) break; // 2 ağaç kesildiyse bu sütunun kalanını atla
                                        }
                                    }
                                }
                            }
                        }
                    } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) { // RANCHER LOGIC
                        // Yakıt varsa her 5 saniyede işlet
                        if (machine.getFuelTimeRemainingMs() > 0 && elapsedSeconds % 5 == 0 && machine.getTotalCollectorStorageCount() < machine.getMaxStorage()) {
                            // The rancher runs every 5 seconds, and only while storage is below
                            // the maximum at the start of the pass; the single additions inside
                            // are not capped.
                            Location loc = machine.getLocation();
                            String facing = machine.getFacingDirection() != null ? machine.getFacingDirection().toUpperCase() : "NORTH";
                            int cx = loc.getBlockX() >> 4;
                            int cz = loc.getBlockZ() >> 4;
                            int minChunkX, maxChunkX, minChunkZ, maxChunkZ;
                            minChunkX = cx;
                            maxChunkX = cx;
                            minChunkZ = cz;
                            maxChunkZ = cz;

                            int range = machine.getChunkRange();
                            if (facing.equals("NORTH")) {
                                minChunkZ = cz - range;
                                maxChunkZ = cz - 1;
                            } else if (facing.equals("SOUTH")) {
                                minChunkZ = cz + 1;
                                maxChunkZ = cz + range;
                            } else if (facing.equals("EAST")) {
                                minChunkX = cx + 1;
                                maxChunkX = cx + range;
                            } else if (facing.equals("WEST")) {
                                minChunkX = cx - range;
                                maxChunkX = cx - 1;
                            }

                            int minX = minChunkX * 16;
                            int maxX = maxChunkX * 16 + 15;
                            int minZ = minChunkZ * 16;
                            int maxZ = maxChunkZ * 16 + 15;
                            if (loc.getWorld() != null) {
                                org.bukkit.World w = loc.getWorld();
                                Location center = new Location(w, (minX + maxX) / 2.0, loc.getY(), (minZ + maxZ) / 2.0);

                                // Sağım için kovaların alınacağı girdi sandığı
                                Inventory inputChest = null;
                                if (machine.getLinkedChestLocation() != null && machine.getLinkedChestLocation().getWorld() != null && machine.getLinkedChestLocation().getBlock().getState() instanceof Container) {
                                    inputChest = ((Container) machine.getLinkedChestLocation().getBlock().getState()).getInventory();
                                }

                                // One pass over the entities in the strip handles sheep, cows,
                                // chickens and loose items. Each adult unsheared sheep is sheared,
                                // each cow uses one empty bucket from the input chest, and each
                                // adult chicken has a chance to lay.
                                for (org.bukkit.entity.Entity ent : w.getNearbyEntities(center, range * 16, 15, range * 16)) {
                                    Location entLoc = ent.getLocation();
                                    if (entLoc.getBlockX() >= minX && entLoc.getBlockX() <= maxX &&
                                        entLoc.getBlockZ() >= minZ && entLoc.getBlockZ() <= maxZ) {
                                        
                                        if (ent instanceof org.bukkit.entity.Sheep) {
                                            org.bukkit.entity.Sheep sheep = (org.bukkit.entity.Sheep) ent;
                                            if (sheep.isAdult() && !sheep.isSheared()) {
                                                sheep.setSheared(true);
                                                w.spawnParticle(org.bukkit.Particle.VILLAGER_HAPPY, sheep.getLocation().add(0, 0.5, 0), 5);
                                                // The wool material is the dye color name plus
                                                // _WOOL, so RED gives RED_WOOL; with no match it
                                                // falls back to white wool, and 1 to 3 are stored.
                                                Material woolMat = Material.matchMaterial((sheep.getColor() != null ? sheep.getColor().name() : "WHITE") + "_WOOL");
                                                if (woolMat == null) woolMat = Material.WHITE_WOOL;
                                                int amt = 1 + (int)(Math.random() * 3);
                                                machine.getCollectorStorage().put(woolMat, machine.getCollectorStorage().getOrDefault(woolMat, 0) + amt);
                                                machine.addStoredXp(1);
                                            }
                                        } else if (ent instanceof org.bukkit.entity.Cow) {
                                            // Cows are milked without an age check. Mooshrooms are
                                            // a kind of Cow in the Bukkit API, so the entity type
                                            // name decides between milk and mushroom stew. One
                                            // bucket is used per cow per pass while the chest has
                                            // buckets.
                                            if (inputChest != null && inputChest.contains(Material.BUCKET, 1)) {
                                                inputChest.removeItem(new ItemStack(Material.BUCKET, 1));
                                                w.spawnParticle(org.bukkit.Particle.VILLAGER_HAPPY, ent.getLocation().add(0, 0.5, 0), 5);
                                                if (!ent.getType().name().contains("MUSHROOM") && !ent.getType().name().contains("MOOSHROOM")) {
                                                    machine.getCollectorStorage().put(Material.MILK_BUCKET, machine.getCollectorStorage().getOrDefault(Material.MILK_BUCKET, 0) + 1);
                                                } else {
                                                    machine.getCollectorStorage().put(Material.MUSHROOM_STEW, machine.getCollectorStorage().getOrDefault(Material.MUSHROOM_STEW, 0) + 1);
                                                }
                                                machine.addStoredXp(1);
                                            }
                                        } else if (ent instanceof org.bukkit.entity.Chicken) {
                                            org.bukkit.entity.Chicken chicken = (org.bukkit.entity.Chicken) ent;
                                            if (chicken.isAdult()) {
                                                // Yumurta döndürme (şans bazlı)
                                                if (Math.random() < 0.2) {
                                                    // A chicken lays an egg with a 20% chance per adult
                                                    // chicken per pass; a feather needs a further 25%,
                                                    // so 5% overall.
                                                    w.spawnParticle(org.bukkit.Particle.VILLAGER_HAPPY, chicken.getLocation().add(0, 0.4, 0), 5);
                                                    machine.getCollectorStorage().put(Material.EGG, machine.getCollectorStorage().getOrDefault(Material.EGG, 0) + 1);
                                                    if (Math.random() < 0.25) machine.getCollectorStorage().put(Material.FEATHER, machine.getCollectorStorage().getOrDefault(Material.FEATHER, 0) + 1);
                                                    machine.addStoredXp(1);
                                                }
                                            }
                                        } else if (ent instanceof org.bukkit.entity.Item) {
                                            org.bukkit.entity.Item drop = (org.bukkit.entity.Item) ent;
                                            Material matDrop = drop.getItemStack().getType();
                                            // Ground items of egg, feather or any wool color are
                                            // taken whole with no capacity check, and each stack
                                            // earns 1 XP whatever its size.
                                            if (matDrop == Material.EGG || matDrop == Material.FEATHER || matDrop.name().contains("WOOL")) {
                                                int amt = drop.getItemStack().getAmount();
                                                machine.getCollectorStorage().put(matDrop, machine.getCollectorStorage().getOrDefault(matDrop, 0) + amt);
                                                drop.remove();
                                                machine.addStoredXp(1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // --- Çoklu Hattı Rota Aktarım (Routing) Mantığı ---
                    if (!machine.getChestRules().isEmpty() && !machine.getCollectorStorage().isEmpty()) {
                        // Routing moves at most getCollectorTransferRate items per machine per
                        // second in total, across the rules in list order. It runs after every
                        // type's branch, but the bakery's bread is held outside collector storage
                        // and is not routed here.
                        int transferCounter = 0;
                        int maxTransfer = machine.getCollectorTransferRate();
                        
                        for (TownMachine.ChestLinkRule rule : machine.getChestRules()) {
                            if (transferCounter >= maxTransfer) break;
                            Location cLoc = rule.getChestLocation();
                            if (cLoc != null && cLoc.getWorld() != null && cLoc.getBlock().getState() instanceof Container) {
                                Container container = (Container) cLoc.getBlock().getState();
                                Inventory cInv = container.getInventory();
                                
                                // The keys are copied so that entries can be removed from the
                                // storage map during the loop.
                                List<Material> collectorItems = new ArrayList<>(machine.getCollectorStorage().keySet());
                                for (Material mat : collectorItems) {
                                    if (transferCounter >= maxTransfer) break;
                                    
                                    // Eğer kural spesifik eşyalar içeriyorsa sadece onları al
                                    if (!rule.getAssignedItems().isEmpty() && !rule.getAssignedItems().contains(mat)) {
                                        // A rule with no assigned items accepts everything, so a
                                        // catch-all rule placed first takes all items before more
                                        // specific rules are tried.
                                        continue;
                                    }
                                    
                                    int storedAmount = machine.getCollectorStorage().getOrDefault(mat, 0);
                                    if (storedAmount <= 0) continue;
                                    
                                    int transferLeft = maxTransfer - transferCounter;
                                    int amountToTransfer = Math.min(transferLeft, storedAmount);
                                    
                                    // addItem returns what did not fit, keyed by argument index,
                                    // so a single stack has at most one leftover entry. Example:
                                    // with rate 16, 10 oak logs and 20 sticks, a first rule for
                                    // logs only and a second empty rule, 10 logs go to the first
                                    // chest and 6 sticks to the second.
                                    HashMap<Integer, ItemStack> leftover = cInv.addItem(new ItemStack(mat, amountToTransfer));
                                    
                                    int transferred = amountToTransfer;
                                    if (!leftover.isEmpty()) {
                                        int leftoverAmt = leftover.values().iterator().next().getAmount();
                                        transferred = amountToTransfer - leftoverAmt;
                                    }
                                    
                                    if (transferred > 0) {
                                        transferCounter += transferred;
                                        int newStored = storedAmount - transferred;
                                        if (newStored <= 0) {
                                            machine.getCollectorStorage().remove(mat);
                                        } else {
                                            machine.getCollectorStorage().put(mat, newStored);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Makineyi periyodik olarak kaydet (Performans dengesi için her 10 saniyede)
                    if (elapsedSeconds % 10 == 0) {
                        // This check is inside the per-machine loop, so on those seconds save runs
                        // once for each fueled machine and writes the whole map each time; when no
                        // machine has fuel, this task saves nothing.
                        save();
                    }

                    // Arayüz güncellemelerini tetikle
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Rebuilds any open TownMachineGui or CollectorGui whose machine id
                        // matches, so players see this second's values; machines without fuel are
                        // not refreshed here.
                        if (p.getOpenInventory() != null && p.getOpenInventory().getTopInventory() != null) {
                            org.bukkit.inventory.InventoryHolder holder = p.getOpenInventory().getTopInventory().getHolder();
                            if (holder instanceof TownMachineGui) {
                                TownMachineGui gui = (TownMachineGui) holder;
                                if (gui.getMachine().getId().equals(machine.getId())) {
                                    gui.buildGui();
                                }
                            } else if (holder instanceof CollectorGui) {
                                CollectorGui gui = (CollectorGui) holder;
                                if (gui.getMachine().getId().equals(machine.getId())) {
                                    gui.buildGui();
                                }
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 20L, 20L); // Saniyede 1 kez döner
    }
}

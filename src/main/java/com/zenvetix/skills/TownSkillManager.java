/*
 * Builds a fixed research tree at construction, five categories of thirty chained levels, and
 * loads each town's points, last distribution time and unlocked node ids from town_skills.yml.
 * Every getTownSkills lookup first grants any daily points owed, so the unlock check and the
 * craft, machine-quota and double-drop queries all see current totals. unlockNode spends points
 * only when canUnlock passes, and both unlocks and point grants rewrite the whole file from the
 * in-memory map at once.
 */
package com.zenvetix.skills;

import com.zenvetix.Town;
import com.zenvetix.ZenveTix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TownSkillManager {

    /**
     * One round: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private final ZenveTix plugin;
    private final File dataFile;
    /**
     * Keyed by lower-cased town name from getTownSkills; save writes these keys as the section
     * names that load reads back.
     */
    private final Map<String, TownSkillData> townSkills = new HashMap<>();
    private final Map<String, Map<String, SkillNode>> treeCategories = new LinkedHashMap<>();
    /**
     * Ids are the lower-cased category plus level, such as mining_7, so categories never share an
     * id.
     */
    private final Map<String, SkillNode> allNodes = new LinkedHashMap<>();

    public TownSkillManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "town_skills.yml");
        // Recipe nodes take their names from plugin.getShopManager(), so the shop manager must be
        // available before this runs.
        buildCatalogue();
        load();
    }

    // ── Node catalogue: 30 chained levels per category ──────
    private void buildCatalogue() {
        addCategory("AGRICULTURE", "Bountiful Harvest", Material.WHEAT, 0.03,
                new String[]{"FURNACE"},
                new Material[]{Material.MUSHROOM_STEW, Material.BEEHIVE, Material.GOLDEN_APPLE});
        // A null yield name and icon are harmless here, because the yield branch needs a chance
        // above zero.
        addCategory("HUSBANDRY", null, null, 0.0,
                new String[]{"BUTCHER", "RANCHER", "BREEDER"},
                new Material[]{Material.LEAD, Material.LEATHER, Material.ITEM_FRAME});
        addCategory("FORESTRY", null, null, 0.0,
                new String[]{"LUMBERJACK"},
                new Material[]{Material.BOOKSHELF, Material.LECTERN, Material.JUKEBOX});
        addCategory("MINING", "Rich Veins", Material.DIAMOND_ORE, 0.015,
                new String[]{},
                new Material[]{Material.BLAST_FURNACE, Material.ANVIL, Material.LANTERN});
        addCategory("TRADE", null, null, 0.0,
                new String[]{"COLLECTOR"},
                new Material[]{Material.CHEST_MINECART, Material.HOPPER_MINECART, Material.ENDER_CHEST});
    }

    private void addCategory(String category, String yieldName, Material yieldIcon, double yieldChance,
                             String[] machineTypes, Material[] crafts) {
        Map<String, SkillNode> nodes = new LinkedHashMap<>();
        String prefix = category.toLowerCase() + "_";
        int machineIndex = 0;

        for (int level = 1; level <= 30; level++) {
            // Levels 1–5 cost 1, 6–10 cost 2, and so on up to 26–30 at 6.
            int cost = 1 + (level - 1) / 5;
            SkillNode.Builder builder;

            // level / 5 − 1 indexes crafts, so three crafts make levels 5, 10 and 15 recipes,
            // while 20, 25 and 30 fall through to the other branches.
            if (level % 5 == 0 && level / 5 - 1 < crafts.length) {
                Material craft = crafts[level / 5 - 1];
                String craftName = plugin.getShopManager().getFriendlyName(new ItemStack(craft));
                builder = new SkillNode.Builder(prefix + level, category, level, "Recipe: " + craftName, craft)
                        .description("Allows town members to craft " + craftName + ".")
                        .unlockCraft(craft);
            } else if (yieldChance > 0 && (machineTypes.length == 0 || level % 2 == 0)) {
                // With no machine types all remaining levels yield, otherwise only even ones; 0.03
                // is shown as +3.0% and 0.015 as +1.5%.
                builder = new SkillNode.Builder(prefix + level, category, level, yieldName, yieldIcon)
                        .description("+" + Math.round(yieldChance * 1000) / 10.0 + "% chance of double drops in town land.")
                        .doubleYield(yieldChance);
            } else {
                // machineIndex counts machine nodes only, so HUSBANDRY levels 1–4 get BUTCHER,
                // RANCHER, BREEDER, BUTCHER; a category with no yield chance needs at least one
                // type, or this modulo divides by zero.
                String type = machineTypes[machineIndex % machineTypes.length];
                machineIndex++;
                builder = new SkillNode.Builder(prefix + level, category, level, machineName(type) + " Expansion", machineIcon(type))
                        .description("+1 " + machineName(type) + " machine placement quota.")
                        .machineQuota(type, 1);
            }

            if (level > 1) builder.parent(prefix + (level - 1));
            SkillNode node = builder.cost(cost).build();
            nodes.put(node.getId(), node);
            allNodes.put(node.getId(), node);
        }
        treeCategories.put(category, nodes);
    }

    private String machineName(String type) {
        switch (type) {
            case "FURNACE": return "Bread Bakery";
            case "BUTCHER": return "Butcher";
            case "RANCHER": return "Rancher & Dairy";
            case "BREEDER": return "Animal Breeder";
            case "LUMBERJACK": return "Lumberjack";
            default: return "Item Collector";
        }
    }

    private Material machineIcon(String type) {
        switch (type) {
            case "FURNACE": return Material.FURNACE;
            case "BUTCHER": return Material.SMOKER;
            case "RANCHER": return Material.BARREL;
            case "BREEDER": return Material.HAY_BLOCK;
            case "LUMBERJACK": return Material.STONECUTTER;
            default: return Material.HOPPER;
        }
    }

    // ── Data ────────────────────────────────────────────────
    private void load() {
        if (!dataFile.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = config.getConfigurationSection("towns");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection townSec = section.getConfigurationSection(key);
            if (townSec == null) continue;

            TownSkillData data = new TownSkillData(key);
            // Missing values read as 0; a last-distribution of 0 means the town has never had a
            // round.
            data.setSkillPoints(townSec.getInt("points", 0));
            data.setLastDailyDistributionEpochMs(townSec.getLong("last-distribution", 0L));
            for (String nodeId : townSec.getStringList("unlocked")) {
                data.unlock(nodeId);
            }
            townSkills.put(key, data);
        }
    }

    public void save() {
        FileConfiguration config = new YamlConfiguration();
        ConfigurationSection section = config.createSection("towns");

        for (Map.Entry<String, TownSkillData> entry : townSkills.entrySet()) {
            TownSkillData data = entry.getValue();
            ConfigurationSection townSec = section.createSection(entry.getKey());
            townSec.set("points", data.getSkillPoints());
            townSec.set("last-distribution", data.getLastDailyDistributionEpochMs());
            townSec.set("unlocked", new ArrayList<>(data.getUnlockedNodeIds()));
        }

        // A failed write is only logged; memory keeps the data and the next save writes all of it
        // again.
        try { config.save(dataFile); }
        catch (IOException e) { plugin.getLogger().severe("Failed to save town skill data: " + e.getMessage()); }
    }

    public TownSkillData getTownSkills(String townName) {
        // The data keeps the name as passed, so spellings differing only in case share the entry
        // named by whichever came first.
        TownSkillData data = townSkills.computeIfAbsent(townName.toLowerCase(), k -> new TownSkillData(townName));
        distributeDailyPoints(data);
        return data;
    }

    // +1 TSP per member for each full 24 hours (the first round on the town's first access)
    private void distributeDailyPoints(TownSkillData data) {
        long now = System.currentTimeMillis();
        long last = data.getLastDailyDistributionEpochMs();
        // With less than a full day since the last round, nothing is owed.
        if (last > 0 && now - last < DAY_MS) return;

        Town town = plugin.getTownManager().getTown(data.getTownName());
        // An unknown town gets nothing and keeps its timestamp, so owed rounds are still counted
        // once it is found.
        if (town == null) return;

        // Example: 3 members and 50 hours since the last round give 2 rounds, 6 points, and a
        // timestamp 48 hours later, keeping 2 spare hours; a first access grants one round and
        // starts the clock now.
        long rounds = last == 0 ? 1 : (now - last) / DAY_MS;
        data.addSkillPoints((int) (rounds * town.getMembers().size()));
        data.setLastDailyDistributionEpochMs(last == 0 ? now : last + rounds * DAY_MS);
        save();
    }

    public Map<String, Map<String, SkillNode>> getTreeCategories() {
        return treeCategories;
    }

    public Map<String, SkillNode> getAllNodes() {
        return allNodes;
    }

    /**
     * With the chained catalogue, only the lowest locked level of a category can pass all three
     * checks.
     */
    public boolean canUnlock(TownSkillData data, SkillNode node) {
        if (data.isUnlocked(node.getId())) return false;
        if (data.getSkillPoints() < node.getCostSkillPoints()) return false;
        for (String parentId : node.getParentNodeIds()) {
            if (!data.isUnlocked(parentId)) return false;
        }
        return true;
    }

    public boolean unlockNode(Player player, String townName, String nodeId) {
        // nodeId must be a catalogue id, since canUnlock reads the node's fields directly.
        SkillNode node = allNodes.get(nodeId);
        TownSkillData data = getTownSkills(townName);
        if (!canUnlock(data, node)) return false;

        data.takeSkillPoints(node.getCostSkillPoints());
        data.unlock(node.getId());
        save();

        player.sendMessage(ChatColor.GREEN + "✔ Your town researched " + ChatColor.GOLD + node.getName() + ChatColor.GREEN + " (Lv. " + node.getLevel() + ") for " + ChatColor.YELLOW + node.getCostSkillPoints() + " TSP" + ChatColor.GREEN + "!");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.2f);
        return true;
    }

    public boolean isCraftAllowed(String townName, Material material) {
        TownSkillData data = getTownSkills(townName);
        // Unlisted materials are always allowed, listed ones once any listing node is unlocked,
        // e.g. GOLDEN_APPLE after agriculture_15.
        boolean gated = false;
        for (SkillNode node : allNodes.values()) {
            if (!node.getUnlockedCrafts().contains(material)) continue;
            if (data.isUnlocked(node.getId())) return true;
            gated = true;
        }
        return !gated;
    }

    public int getMachineQuota(String townName, String machineType) {
        TownSkillData data = getTownSkills(townName);
        int quota = 0;
        for (SkillNode node : allNodes.values()) {
            // Unlocking HUSBANDRY levels 1 and 4 gives BUTCHER a quota of 2; no match gives 0.
            if (machineType.equalsIgnoreCase(node.getUnlockedMachineType()) && data.isUnlocked(node.getId())) {
                quota += node.getAddedMachineQuota();
            }
        }
        return quota;
    }

    public double getDoubleYieldChance(String townName, String category) {
        TownSkillData data = getTownSkills(townName);
        double chance = 0.0;
        // category must be an exact key such as MINING; other names give null from the map.
        for (SkillNode node : treeCategories.get(category).values()) {
            if (data.isUnlocked(node.getId())) chance += node.getDoubleYieldChance();
        }
        // Four unlocked MINING yield nodes give 4 × 0.015 = 0.06; the sum is capped at 1.0.
        return Math.min(1.0, chance);
    }
}

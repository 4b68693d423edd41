/*
 * Tracks a per-player title progression: a fixed catalogue of 147 missions (7 tiers of 21 types)
 * built in memory, plus each player's chosen title, claimed mission ids and two counters kept
 * outside the server's statistics, all mirrored in title_data.yml. The constructor runs load() and
 * then initializeMissions(); the catalogue never reads the stored data. getPlayerStat measures
 * progress from Bukkit statistics, the stored counters and the economy, job and town managers, and
 * canClaim checks that progress against a mission's requirement and the claimed set. Each setter
 * and incrementer rewrites the whole file through save().
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class TitleManager {
    private final ZenveTix plugin;
    private final File file;
    /**
     * Replaced on every load(); save() writes into this same object, so it must already be loaded.
     */
    private FileConfiguration config;
    
    /**
     * Player to title string; a missing key means no active title.
     */
    private final Map<UUID, String> activeTitles = new HashMap<>();
    /**
     * Player to claimed mission ids in the "T<tier>_M<n>" form produced by initializeMissions.
     */
    private final Map<UUID, Set<String>> claimedMissions = new HashMap<>();
    /**
     * Per-player counters; the only keys written here are "placed_blocks" and "potions_brewed".
     */
    private final Map<UUID, Map<String, Integer>> customStats = new HashMap<>();
    
    /**
     * Filled in tier order, M1 to M21 within each tier, and callers can read or change it
     * directly.
     */
    public final List<Mission> missions = new ArrayList<>();
    /**
     * Index over the same Mission objects as the list; ids are unique by construction, so no entry
     * is overwritten.
     */
    private final Map<String, Mission> missionsById = new HashMap<>();

    /**
     * The order of these constants matches the M1 to M21 numbering used in initializeMissions.
     */
    public enum MissionType {
        MINE_COBBLESTONE, MINE_COAL, MINE_IRON, MINE_GOLD, MINE_DIAMOND, MINE_NETHERITE,
        KILL_ZOMBIE, KILL_SKELETON, KILL_SPIDER, KILL_CREEPER, KILL_ENDERMAN, KILL_WITHER_SKELETON,
        FISH_CAUGHT, ANIMALS_BRED, POTION_BREWED, ENCHANT_ITEM, WALK_ONE_CM,
        BALANCE_REACHED, JOB_LEVEL_REACHED, TOWN_MEMBERS_REACHED, BLOCKS_PLACED
    }

    public static class Mission {
        public final String id;
        public final int tier;
        public final String name;
        public final String title;
        public final double reward;
        /**
         * Built by addMission as the prefix plus the requirement, for example "Mined cobblestone:
         * 7500" for tier 1.
         */
        public final String desc;
        public final MissionType type;
        public final int requirement;

        public Mission(String id, int tier, String name, String title, double reward, String desc, MissionType type, int requirement) {
            this.id = id;
            this.tier = tier;
            this.name = name;
            this.title = title;
            this.reward = reward;
            this.desc = desc;
            this.type = type;
            this.requirement = requirement;
        }
    }

    public TitleManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "title_data.yml");
        // Loading first means persisted titles and claims are in place before any mission lookup;
        // the two steps share no data.
        load();
        initializeMissions();
    }

    /**
     * Clears all three maps before reading, so calling this again replaces in-memory state instead
     * of merging. A failed file creation is only printed; an empty or missing file leaves every
     * section absent and the maps empty. A key that is not a valid UUID makes UUID.fromString
     * throw and stops the load partway.
     */
    public void load() {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        config = YamlConfiguration.loadConfiguration(file);

        activeTitles.clear();
        claimedMissions.clear();
        customStats.clear();
        
        if (config.contains("active_titles")) {
            for (String uuidStr : config.getConfigurationSection("active_titles").getKeys(false)) {
                activeTitles.put(UUID.fromString(uuidStr), config.getString("active_titles." + uuidStr));
            }
        }
        if (config.contains("claimed_missions")) {
            for (String uuidStr : config.getConfigurationSection("claimed_missions").getKeys(false)) {
                // Each player's claims are stored as a YAML list and turned into a set, so
                // duplicate entries collapse.
                List<String> list = config.getStringList("claimed_missions." + uuidStr);
                claimedMissions.put(UUID.fromString(uuidStr), new HashSet<>(list));
            }
        }
        if (config.contains("custom_stats")) {
            for (String uuidStr : config.getConfigurationSection("custom_stats").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                Map<String, Integer> stats = new HashMap<>();
                for (String statKey : config.getConfigurationSection("custom_stats." + uuidStr).getKeys(false)) {
                    // Stat values are read as ints; a value that is not numeric comes back as 0.
                    stats.put(statKey, config.getInt("custom_stats." + uuidStr + "." + statKey));
                }
                customStats.put(uuid, stats);
            }
        }
    }

    public void save() {
        // Wiping the three sections first keeps keys that were removed in memory, such as a
        // cleared title, from surviving in the file.
        config.set("active_titles", null);
        config.set("claimed_missions", null);
        config.set("custom_stats", null);

        for (Map.Entry<UUID, String> entry : activeTitles.entrySet()) {
            config.set("active_titles." + entry.getKey().toString(), entry.getValue());
        }
        for (Map.Entry<UUID, Set<String>> entry : claimedMissions.entrySet()) {
            // The set is written as a list, so the order in the file is not guaranteed to stay the
            // same.
            config.set("claimed_missions." + entry.getKey().toString(), new ArrayList<>(entry.getValue()));
        }
        // A player whose counter map is empty writes no keys, so that player does not appear under
        // custom_stats until a counter is set.
        for (Map.Entry<UUID, Map<String, Integer>> entry : customStats.entrySet()) {
            String uuidStr = entry.getKey().toString();
            for (Map.Entry<String, Integer> stat : entry.getValue().entrySet()) {
                config.set("custom_stats." + uuidStr + "." + stat.getKey(), stat.getValue());
            }
        }
        // On an IO failure the stack trace is printed and memory stays ahead of the file until the
        // next successful save.
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initializeMissions() {
        // Indexed by tier from 1 to 7; slot 0 only pads the array so the tier can be used as the
        // index.
        double[] rewards = {0, 100, 250, 500, 1000, 1500, 2500, 5000};
        String[] colors = {"", "&7&l", "&a&l", "&b&l", "&d&l", "&e&l", "&6&l", "&c&l"};
        String[] baseNames = {
            "Stone Breaker", "Coal Miner", "Iron Miner", "Gold Miner", "Jeweler", "Scrapper",
            "Zombie Hunter", "Skeleton Hunter", "Spider Hunter", "Creeper Hunter", "Enderman Hunter", "Wither Hunter",
            "Fisherman", "Breeder", "Alchemist", "Rune Master", "Traveler", "Treasurer", "Job Caravan", "Town Leader", "Architect"
        };
        // Indexed as [tier - 1][mission index], giving 7 rows of 21 suffixes that line up with
        // baseNames and the M1 to M21 order.
        String[][] tierSuffixes = {
            {"BREAKER", "COAL_MINER", "SMITH", "GOLDSMITH", "JEWELER", "SCRAPPER", "ZOMBIE", "HUNTER", "KILLER", "BOMBER", "DIMENSION", "HEADHUNTER", "FISHER", "JOCKEY", "ALCHEMIST", "RUNER", "TRAVELER", "RICH", "EXPERT", "LEADER", "BUILDER"},
            {"STONE_MASTER", "MINER", "CRUCIBLE", "RESERVE", "ORE", "RELIC", "FEARLESS", "BENDER", "TRAPPER", "DEMOLITION", "ENDER", "WITHER", "LAKE", "SHEPHERD", "MIXTURE", "ENCHANT", "PILGRIM", "MERCHANT", "PRO", "TOWNSMAN", "MASTER"},
            {"SEISMIC", "CARBON", "STEEL", "INGOT", "GLINT", "ANCIENT", "GHOUL", "ARCHER", "TOXIC", "GUNPOWDER", "VOID", "BLACK_HEAD", "SEA", "WISE", "CATALYST", "COSMIC", "EXPLORER", "BOSS", "MASTERY", "MAYOR", "PROJECT"},
            {"TECTONIC", "DIAMOND", "ALLOY", "ROYAL", "RESONANCE", "CHRONOS", "PURIFIED", "MARKSMAN", "YELLOW", "DYNAMITE", "MANA", "SKELETON", "OCEAN", "GENETIC", "FORMULA", "LEGEND", "NOMAD", "BARON", "VETERAN", "ENVOY", "STRUCTURE"},
            {"CRATER", "EMBER", "TEMPEST", "GOLD_KING", "PEAK", "SCRAP_KING", "DOOMSDAY", "WILD", "BLACK_WIDOW", "NUCLEAR", "VOID", "HADES", "ABYSS", "SELECTOR", "ELIXIR", "RUNE_KING", "RANGER", "MILLIONAIRE", "MAESTRO", "OVERLORD", "CONSTRUCT"},
            {"GEOLOGIST", "VOLCANIC", "NUCLEUS", "MIDAS", "ANCIENT", "NETHERITE", "HATE", "HUNT_MASTER", "DEATH", "REACTION", "COSMOS", "HELL", "KRAKEN", "HYBRID", "ALCHEMY_KING", "ARCANIST", "PULSAR", "BILLIONAIRE", "SCHOLAR", "MONARCH", "MONUMENT"},
            {"EARTHBENDER", "COSMIC_EMBER", "IRON_GOD", "YELLOW_GOD", "DIAMOND_GOD", "ELDER_GOD", "REAPER", "LINEAGELESS", "POISON_GOD", "DYNAMITE_KING", "VOID_LORD", "WITHER_LORD", "POSEIDON", "NATURE_FATHER", "IMMORTAL", "MANA_GOD", "VOIDWALKER", "ECONOMY_EMP", "FLAWLESS", "EMPEROR", "ARCHITECT_GOD"}
        };

        for (int tier = 1; tier <= 7; tier++) {
            double reward = rewards[tier];
            String color = colors[tier];
            int ti = tier - 1;

            // Most requirements grow with the square of the tier, so tier 3 cobblestone needs 7500
            // * 9 = 67500. Debris, wither skeletons and job level grow linearly, and the largest
            // value, 175000 * 49 = 8,575,000 for balance at tier 7, fits in an int.
            int cobbleReq = 7500 * tier * tier;
            int coalReq = 1250 * tier * tier;
            int ironReq = 1000 * tier * tier;
            int goldReq = 750 * tier * tier;
            int diamondReq = 150 * tier * tier;
            int debrisReq = 50 * tier;
            int zombieReq = 750 * tier * tier;
            int skeletonReq = 750 * tier * tier;
            int spiderReq = 600 * tier * tier;
            int creeperReq = 400 * tier * tier;
            int endermanReq = 100 * tier * tier;
            int witherReq = 100 * tier;
            int fishReq = 500 * tier * tier;
            int breedReq = 150 * tier * tier;
            int potionReq = 200 * tier * tier;
            int enchantReq = 150 * tier * tier;
            int walkReq = 100000 * tier * tier;
            int balanceReq = 175000 * tier * tier;
            int jobLevelReq = 8 * tier;
            // Town size comes from a lookup indexed by tier, so tier 1 needs 2 members and tier 7
            // needs 50.
            int townMemReq = new int[]{0, 2, 5, 10, 15, 20, 30, 50}[tier];
            int blocksReqPlaced = 10000 * tier * tier;

            // Ids take the form "T<tier>_M<n>", and the title is the tier's color prefix plus the
            // bracketed suffix, stored raw; tier 3 coal, for example, gives "&a&l[CARBON]".
            addMission("T" + tier + "_M1", tier, baseNames[0], color + "[" + tierSuffixes[ti][0] + "]", reward, "Mined cobblestone: ", MissionType.MINE_COBBLESTONE, cobbleReq);
            addMission("T" + tier + "_M2", tier, baseNames[1], color + "[" + tierSuffixes[ti][1] + "]", reward, "Mined coal ore: ", MissionType.MINE_COAL, coalReq);
            addMission("T" + tier + "_M3", tier, baseNames[2], color + "[" + tierSuffixes[ti][2] + "]", reward, "Mined iron ore: ", MissionType.MINE_IRON, ironReq);
            addMission("T" + tier + "_M4", tier, baseNames[3], color + "[" + tierSuffixes[ti][3] + "]", reward, "Mined gold ore: ", MissionType.MINE_GOLD, goldReq);
            addMission("T" + tier + "_M5", tier, baseNames[4], color + "[" + tierSuffixes[ti][4] + "]", reward, "Mined diamond ore: ", MissionType.MINE_DIAMOND, diamondReq);
            addMission("T" + tier + "_M6", tier, baseNames[5], color + "[" + tierSuffixes[ti][5] + "]", reward, "Mined ancient debris: ", MissionType.MINE_NETHERITE, debrisReq);
            addMission("T" + tier + "_M7", tier, baseNames[6], color + "[" + tierSuffixes[ti][6] + "]", reward, "Zombies killed: ", MissionType.KILL_ZOMBIE, zombieReq);
            addMission("T" + tier + "_M8", tier, baseNames[7], color + "[" + tierSuffixes[ti][7] + "]", reward, "Skeletons killed: ", MissionType.KILL_SKELETON, skeletonReq);
            addMission("T" + tier + "_M9", tier, baseNames[8], color + "[" + tierSuffixes[ti][8] + "]", reward, "Spiders killed: ", MissionType.KILL_SPIDER, spiderReq);
            addMission("T" + tier + "_M10", tier, baseNames[9], color + "[" + tierSuffixes[ti][9] + "]", reward, "Creepers killed: ", MissionType.KILL_CREEPER, creeperReq);
            addMission("T" + tier + "_M11", tier, baseNames[10], color + "[" + tierSuffixes[ti][10] + "]", reward, "Endermen killed: ", MissionType.KILL_ENDERMAN, endermanReq);
            addMission("T" + tier + "_M12", tier, baseNames[11], color + "[" + tierSuffixes[ti][11] + "]", reward, "Wither Skeletons killed: ", MissionType.KILL_WITHER_SKELETON, witherReq);
            addMission("T" + tier + "_M13", tier, baseNames[12], color + "[" + tierSuffixes[ti][12] + "]", reward, "Fish caught: ", MissionType.FISH_CAUGHT, fishReq);
            addMission("T" + tier + "_M14", tier, baseNames[13], color + "[" + tierSuffixes[ti][13] + "]", reward, "Animals bred: ", MissionType.ANIMALS_BRED, breedReq);
            addMission("T" + tier + "_M15", tier, baseNames[14], color + "[" + tierSuffixes[ti][14] + "]", reward, "Potions brewed: ", MissionType.POTION_BREWED, potionReq);
            addMission("T" + tier + "_M16", tier, baseNames[15], color + "[" + tierSuffixes[ti][15] + "]", reward, "Items enchanted: ", MissionType.ENCHANT_ITEM, enchantReq);
            addMission("T" + tier + "_M17", tier, baseNames[16], color + "[" + tierSuffixes[ti][16] + "]", reward, "Distance walked (Blocks): ", MissionType.WALK_ONE_CM, walkReq);
            addMission("T" + tier + "_M18", tier, baseNames[17], color + "[" + tierSuffixes[ti][17] + "]", reward, "Total economy balance: ", MissionType.BALANCE_REACHED, balanceReq);
            addMission("T" + tier + "_M19", tier, baseNames[18], color + "[" + tierSuffixes[ti][18] + "]", reward, "Highest job level reached: ", MissionType.JOB_LEVEL_REACHED, jobLevelReq);
            addMission("T" + tier + "_M20", tier, baseNames[19], color + "[" + tierSuffixes[ti][19] + "]", reward, "Number of town members: ", MissionType.TOWN_MEMBERS_REACHED, townMemReq);
            addMission("T" + tier + "_M21", tier, baseNames[20], color + "[" + tierSuffixes[ti][20] + "]", reward, "Blocks placed: ", MissionType.BLOCKS_PLACED, blocksReqPlaced);
        }
    }
    
    /**
     * Adds the mission to both the list and the id map. A repeated id would leave two list entries
     * but only the later one in the map.
     */
    private void addMission(String id, int tier, String name, String title, double reward, String descPrefix, MissionType type, int req) {
        Mission m = new Mission(id, tier, name, title, reward, descPrefix + req, type, req);
        missions.add(m);
        missionsById.put(id, m);
    }

    /**
     * Scans all missions and returns a new list in catalogue order; a tier outside 1 to 7 gives an
     * empty list.
     */
    public List<Mission> getMissionsByTier(int tier) {
        List<Mission> list = new ArrayList<>();
        for (Mission m : missions) {
            if (m.tier == tier) list.add(m);
        }
        return list;
    }

    /**
     * Returns null for an unknown id.
     */
    public Mission getMission(String id) {
        return missionsById.get(id);
    }

    public String getPlayerActiveTitle(UUID uuid) {
        return activeTitles.get(uuid);
    }

    /**
     * Passing null removes the player's title rather than storing null, and the file is rewritten
     * right away.
     */
    public void setPlayerActiveTitle(UUID uuid, String title) {
        if (title == null) activeTitles.remove(uuid);
        else activeTitles.put(uuid, title);
        save();
    }

    public boolean isMissionClaimed(UUID uuid, String missionId) {
        Set<String> claimed = claimedMissions.get(uuid);
        return claimed != null && claimed.contains(missionId);
    }

    /**
     * Records the claim without checking canClaim, so callers must check first. Claiming the same
     * id again changes nothing in the set but still saves.
     */
    public void claimMission(UUID uuid, String missionId) {
        claimedMissions.computeIfAbsent(uuid, k -> new HashSet<>()).add(missionId);
        save();
    }

    /**
     * Returns the progress value compared against Mission.requirement, in the same units as the
     * mission description.
     */
    public int getPlayerStat(Player p, MissionType type) {
        UUID uuid = p.getUniqueId();
        switch (type) {
            case MINE_COBBLESTONE: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.COBBLESTONE);
            // The ore counts add the stone and deepslate forms of each ore, so both count toward
            // the same mission.
            case MINE_COAL: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.COAL_ORE) + p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.DEEPSLATE_COAL_ORE);
            case MINE_IRON: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.IRON_ORE) + p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.DEEPSLATE_IRON_ORE);
            case MINE_GOLD: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.GOLD_ORE) + p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.DEEPSLATE_GOLD_ORE);
            case MINE_DIAMOND: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.DIAMOND_ORE) + p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.DEEPSLATE_DIAMOND_ORE);
            case MINE_NETHERITE: return p.getStatistic(org.bukkit.Statistic.MINE_BLOCK, org.bukkit.Material.ANCIENT_DEBRIS);
            case KILL_ZOMBIE: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.ZOMBIE);
            case KILL_SKELETON: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.SKELETON);
            case KILL_SPIDER: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.SPIDER);
            case KILL_CREEPER: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.CREEPER);
            case KILL_ENDERMAN: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.ENDERMAN);
            case KILL_WITHER_SKELETON: return p.getStatistic(org.bukkit.Statistic.KILL_ENTITY, org.bukkit.entity.EntityType.WITHER_SKELETON);
            case FISH_CAUGHT: return p.getStatistic(org.bukkit.Statistic.FISH_CAUGHT);
            case ANIMALS_BRED: return p.getStatistic(org.bukkit.Statistic.ANIMALS_BRED);
            // computeIfAbsent leaves an empty counter map for the player as a side effect; it is
            // not written until the next save.
            case POTION_BREWED: return customStats.computeIfAbsent(uuid, k -> new HashMap<>()).getOrDefault("potions_brewed", 0);
            case ENCHANT_ITEM: return p.getStatistic(org.bukkit.Statistic.ITEM_ENCHANTED);
            // Walking and sprinting distances are in centimetres, and their sum is integer-divided
            // into blocks, so 25,050 cm gives 250 blocks.
            case WALK_ONE_CM: return (p.getStatistic(org.bukkit.Statistic.WALK_ONE_CM) + p.getStatistic(org.bukkit.Statistic.SPRINT_ONE_CM)) / 100;
            // The cast drops the fractional part of the balance, so 1999.99 counts as 1999.
            case BALANCE_REACHED: return (int) plugin.getEconomyManager().getBalance(uuid);
            case JOB_LEVEL_REACHED: 
                // Uses the highest level across all of the player's jobs, and 0 when the job
                // manager has no data for the player.
                com.zenvetix.JobManager.PlayerJobData pd = plugin.getJobManager().getPlayerData(uuid);
                int maxLvl = 0;
                if (pd != null) {
                    for (int lvl : pd.levels.values()) {
                        if (lvl > maxLvl) maxLvl = lvl;
                    }
                }
                return maxLvl;
            case TOWN_MEMBERS_REACHED:
                Town t = plugin.getTownManager().getPlayerTown(uuid);
                // A player without a town counts as 0 members.
                return t == null ? 0 : t.getMembers().size();
            case BLOCKS_PLACED:
                return customStats.computeIfAbsent(uuid, k -> new HashMap<>()).getOrDefault("placed_blocks", 0);
            default: return 0;
        }
    }
    
    /**
     * Each increment rewrites the whole file.
     */
    public void incrementBlocksPlaced(UUID uuid) {
        Map<String, Integer> stats = customStats.computeIfAbsent(uuid, k -> new HashMap<>());
        stats.put("placed_blocks", stats.getOrDefault("placed_blocks", 0) + 1);
        save();
    }
    
    /**
     * Adds amt to the stored count, so a negative amt lowers it; the file is saved after each
     * call.
     */
    public void incrementPotionsBrewed(UUID uuid, int amt) {
        Map<String, Integer> stats = customStats.computeIfAbsent(uuid, k -> new HashMap<>());
        stats.put("potions_brewed", stats.getOrDefault("potions_brewed", 0) + amt);
        save();
    }

    /**
     * The claimed check runs first, so an already claimed mission returns false without reading
     * any statistic.
     */
    public boolean canClaim(Player p, Mission m) {
        if (isMissionClaimed(p.getUniqueId(), m.id)) return false;
        return getPlayerStat(p, m.type) >= m.requirement;
    }
}

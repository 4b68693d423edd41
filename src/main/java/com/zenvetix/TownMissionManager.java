/*
 * Tracks per-town activity counters and mission claims, keeps them in town_missions.yml, and
 * builds a fixed catalogue of 147 missions (7 tiers of 21) in memory. Callers feed activity
 * through incrementStat, then use canClaimMission and claimMission to award a mission. Once every
 * mission in a tier is claimed, isTierComplete, isTierRewardClaimed and claimTierReward handle the
 * tier bonus. canAccessTier opens each tier only after the one before it is complete. All three
 * maps are keyed by town name, and incrementStat, claimMission and claimTierReward each save the
 * whole file immediately.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class TownMissionManager {
    private final ZenveTix plugin;
    private final File file;
    private FileConfiguration config;

    /**
     * Maps town name to counter name to running total. getTownStat looks counters up by
     * MissionType.name(), so a key passed to incrementStat in any other form is stored but never
     * matched by a mission.
     */
    private final Map<String, Map<String, Long>> townStats = new HashMap<>();
    /**
     * Maps town name to the ids of missions that town has claimed, such as TM_T1_M3.
     */
    private final Map<String, Set<String>> claimedMissions = new HashMap<>();
    /**
     * Maps town name to markers of the form TIER_n for tier bonuses already claimed.
     */
    private final Map<String, Set<String>> claimedTierRewards = new HashMap<>();

    public enum MissionType {
        MINE_STONE, MINE_COAL, MINE_IRON, MINE_GOLD, MINE_DIAMOND, MINE_NETHERITE,
        KILL_ZOMBIE, KILL_SKELETON, KILL_SPIDER, KILL_CREEPER, KILL_ENDERMAN, KILL_WITHER_SKELETON,
        FISH_CAUGHT, ANIMALS_BRED, CHOP_LOG, HARVEST_CROP, BLOCKS_PLACED, WALK_DISTANCE,
        ENCHANT_ITEM, BREW_POTION, VILLAGER_TRADE
    }

    /**
     * Immutable mission definition. requirement is compared against the town's counter for type,
     * and reward is the per-mission payout for its tier.
     */
    public static class Mission {
        public final String id;
        public final int tier;
        public final String name;
        public final double reward;
        public final String desc;
        public final MissionType type;
        public final long requirement;

        public Mission(String id, int tier, String name, double reward, String desc, MissionType type, long requirement) {
            this.id = id;
            this.tier = tier;
            this.name = name;
            this.reward = reward;
            this.desc = desc;
            this.type = type;
            this.requirement = requirement;
        }
    }
    
    public final List<Mission> missions = new ArrayList<>();
    private final Map<String, Mission> missionsById = new HashMap<>();

    /**
     * Saved progress is loaded first, then the catalogue is rebuilt from the arrays in code. The
     * catalogue itself is never read from or written to the file.
     */
    public TownMissionManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "town_missions.yml");
        load();
        initializeMissions();
    }

    /**
     * Replaces all in-memory state with the file contents and creates an empty file on first run.
     * The maps are cleared first, so a reload drops towns missing from the file instead of merging
     * with them.
     */
    public void load() {
        if (!file.exists()) {
            try { file.createNewFile(); } catch (IOException e) { e.printStackTrace(); }
        }
        config = YamlConfiguration.loadConfiguration(file);

        townStats.clear();
        claimedMissions.clear();
        claimedTierRewards.clear();

        if (config.contains("stats")) {
            for (String townName : config.getConfigurationSection("stats").getKeys(false)) {
                Map<String, Long> stats = new HashMap<>();
                for (String type : config.getConfigurationSection("stats." + townName).getKeys(false)) {
                    stats.put(type, config.getLong("stats." + townName + "." + type));
                }
                townStats.put(townName, stats);
            }
        }

        if (config.contains("claimed")) {
            for (String townName : config.getConfigurationSection("claimed").getKeys(false)) {
                claimedMissions.put(townName, new HashSet<>(config.getStringList("claimed." + townName)));
            }
        }
        
        if (config.contains("tier_rewards")) {
            for (String townName : config.getConfigurationSection("tier_rewards").getKeys(false)) {
                claimedTierRewards.put(townName, new HashSet<>(config.getStringList("tier_rewards." + townName)));
            }
        }
    }

    public void save() {
        // The three sections are wiped and rewritten from memory, so the file mirrors the maps
        // exactly, including towns removed from them. Sets are stored as YAML lists.
        config.set("stats", null);
        config.set("claimed", null);
        config.set("tier_rewards", null);
        for (Map.Entry<String, Map<String, Long>> entry : townStats.entrySet()) {
            for (Map.Entry<String, Long> statEntry : entry.getValue().entrySet()) {
                config.set("stats." + entry.getKey() + "." + statEntry.getKey(), statEntry.getValue());
            }
        }
        for (Map.Entry<String, Set<String>> entry : claimedMissions.entrySet()) {
            config.set("claimed." + entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        for (Map.Entry<String, Set<String>> entry : claimedTierRewards.entrySet()) {
            config.set("tier_rewards." + entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        try { config.save(file); } catch (IOException e) { e.printStackTrace(); }
    }

    private void initializeMissions() {
        // Indexed by tier. Slot 0 is a placeholder so that tierRewards[tier] works directly for
        // tiers 1 to 7.
        double[] tierRewards = { 0, 1000.0, 2500.0, 5000.0, 7500.0, 12500.0, 20000.0, 30000.0 };
        // Names, types, descriptions and requirements are parallel arrays and must stay in the same order
        String[] names = { "Stone Mine", "Coal Mine", "Iron Mine", "Gold Mine", "Diamond Mine", "Netherite Mine",
                "Zombie Hunt", "Skeleton Hunt", "Spider Hunt", "Creeper Hunt", "Enderman Hunt", "Wither Hunt",
                "Fishing", "Animal Breeding", "Lumberjack", "Harvest", "Building", "Exploration", "Enchanting", "Brewing", "Trading" };
        
        MissionType[] types = {
                MissionType.MINE_STONE, MissionType.MINE_COAL, MissionType.MINE_IRON, MissionType.MINE_GOLD, MissionType.MINE_DIAMOND, MissionType.MINE_NETHERITE,
                MissionType.KILL_ZOMBIE, MissionType.KILL_SKELETON, MissionType.KILL_SPIDER, MissionType.KILL_CREEPER, MissionType.KILL_ENDERMAN, MissionType.KILL_WITHER_SKELETON,
                MissionType.FISH_CAUGHT, MissionType.ANIMALS_BRED, MissionType.CHOP_LOG, MissionType.HARVEST_CROP, MissionType.BLOCKS_PLACED, MissionType.WALK_DISTANCE, MissionType.ENCHANT_ITEM, MissionType.BREW_POTION, MissionType.VILLAGER_TRADE
        };

        String[] descTemplates = {
                "Mined stone/cobble: ", "Mined coal ore: ", "Mined iron ore: ", "Mined gold ore: ", "Mined diamond ore: ", "Mined ancient debris: ",
                "Killed zombies: ", "Killed skeletons: ", "Killed spiders: ", "Killed creepers: ", "Killed endermen: ", "Killed wither skeletons: ",
                "Caught fish: ", "Bred animals: ", "Chopped logs: ", "Harvested crops: ", "Placed blocks: ", "Distance walked (blocks): ", "Enchanted items: ", "Brewed potions: ", "Villager trades: "
        };

        // Base requirements for Tier 1
        long[] baseReqs = { 25000, 5000, 3000, 2000, 500, 100, 3000, 3000, 2000, 1500, 500, 200, 2000, 500, 5000, 3000, 15000, 100000, 500, 300, 200 };

        // Requirements scale linearly with tier. For tier 3 and index 4 (Diamond Mine) this gives
        // id TM_T3_M5, a requirement of 500 * 3 = 1500, the description "Mined diamond ore: 1500"
        // and a reward of 5000.0. The inner bound 21 must match the length of each parallel array.
        for (int tier = 1; tier <= 7; tier++) {
            double reward = tierRewards[tier];
            for (int i = 0; i < 21; i++) {
                String id = "TM_T" + tier + "_M" + (i + 1);
                long req = baseReqs[i] * tier;
                addMission(id, tier, names[i], reward, descTemplates[i] + req, types[i], req);
            }
        }
    }

    private void addMission(String id, int tier, String name, double reward, String desc, MissionType type, long req) {
        Mission m = new Mission(id, tier, name, reward, desc, type, req);
        missions.add(m);
        missionsById.put(id, m);
    }

    /**
     * Scans all 147 missions, so results keep catalogue order, M1 to M21 within a tier. A tier
     * outside 1 to 7 gives an empty list.
     */
    public List<Mission> getMissionsByTier(int tier) {
        List<Mission> list = new ArrayList<>();
        for (Mission m : missions) {
            if (m.tier == tier) list.add(m);
        }
        return list;
    }

    // --- Core Stats Logic ---

    public void incrementStat(String townName, String statType, long amount) {
        // Creates the town's counter map on first use, and a missing counter starts at 0. The
        // whole file is saved on each call, so every increment costs a disk write.
        Map<String, Long> stats = townStats.computeIfAbsent(townName, k -> new HashMap<>());
        stats.put(statType, stats.getOrDefault(statType, 0L) + amount);
        save();
    }

    public long getTownStat(String townName, MissionType type) {
        Map<String, Long> stats = townStats.get(townName);
        if (stats == null) return 0;
        return stats.getOrDefault(type.name(), 0L);
    }

    // --- Missions Completion & Progress ---

    public boolean isMissionClaimed(String townName, String missionId) {
        Set<String> claimed = claimedMissions.get(townName);
        return claimed != null && claimed.contains(missionId);
    }

    /**
     * Only records the claim; canClaimMission is the requirement check and callers must use it
     * first. Adding an id that is already claimed leaves the set unchanged.
     */
    public void claimMission(String townName, String missionId) {
        claimedMissions.computeIfAbsent(townName, k -> new HashSet<>()).add(missionId);
        save();
    }

    /**
     * True only when every mission of the tier is claimed. A tier with no missions, meaning
     * anything outside 1 to 7, counts as complete.
     */
    public boolean isTierComplete(String townName, int tier) {
        for (Mission m : getMissionsByTier(tier)) {
            if (!isMissionClaimed(townName, m.id)) return false;
        }
        return true;
    }

    public boolean isTierRewardClaimed(String townName, int tier) {
        Set<String> claimed = claimedTierRewards.get(townName);
        return claimed != null && claimed.contains("TIER_" + tier);
    }

    /**
     * Marks the bonus as claimed without checking isTierComplete, so callers must check completion
     * and isTierRewardClaimed themselves.
     */
    public void claimTierReward(String townName, int tier) {
        claimedTierRewards.computeIfAbsent(townName, k -> new HashSet<>()).add("TIER_" + tier);
        save();
    }

    public double getTierCompletionReward(int tier) {
        // Indexed by tier like tierRewards. Tier 0 yields 0, and a tier below 0 or above 7 throws
        // ArrayIndexOutOfBoundsException.
        double[] rewards = { 0, 30000.0, 60000.0, 90000.0, 120000.0, 150000.0, 180000.0, 210000.0 };
        return rewards[tier];
    }

    /**
     * Tier 1 and below are always open. Tier n opens once all 21 missions of tier n-1 are claimed;
     * for example, tier 2 needs every TM_T1_ id.
     */
    public boolean canAccessTier(String townName, int tier) {
        if (tier <= 1) return true;
        return isTierComplete(townName, tier - 1);
    }

    /**
     * A mission is eligible when unclaimed and its counter has reached the requirement. Stone Mine
     * at tier 2 needs 50000, so a count of 49999 fails and 50000 passes.
     */
    public boolean canClaimMission(String townName, Mission m) {
        if (isMissionClaimed(townName, m.id)) return false;
        return getTownStat(townName, m.type) >= m.requirement;
    }
}

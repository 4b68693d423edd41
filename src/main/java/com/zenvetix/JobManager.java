/*
 * Tracks each player's level and experience in every job type, their main job and an optional
 * caravan location, and mirrors all of it to jobs.yml. giveXp is the only place levels rise. It
 * spends experience one level at a time, stops at the cap, and on any level-up recomputes the main
 * job and notifies the player. AuctionManager, OrderCommand and JobCommand read the main job and
 * Merchant level to unlock perks. load clears and rebuilds both maps, so it must run first.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class JobManager {

    /**
     * Fixed declaration order; it decides the winner when several jobs newly share the highest
     * level.
     */
    public enum JobType {
        MINER("Miner", "⛏", true),
        LUMBERJACK("Lumberjack", "🪓", true),
        MERCHANT("Merchant", "💰", false),
        BLACKSMITH("Blacksmith", "⚒", false),
        FARMER("Farmer", "🌾", true),
        FISHERMAN("Fisherman", "🎣", true),
        HUNTER("Hunter", "⚔", true),
        ALCHEMIST("Alchemist", "⚗", false),
        ENCHANTER("Enchanter", "✨", false),
        BUILDER("Builder", "🧱", false),
        CHEF("Chef", "🍳", false),
        EXPLORER("Explorer", "🧭", true);

        private final String displayName;
        private final String icon;
        private final boolean main;

        JobType(String displayName, String icon, boolean main) {
            this.displayName = displayName;
            this.icon = icon;
            this.main = main;
        }

        public String getDisplayName() { return displayName; }
        public String getIcon() { return icon; }
        // true: basic production / gathering job, false: crafting / development job
        public boolean isMain() { return main; }
    }

    /**
     * Every job type starts at level 1 with 0 experience, so levels and xp always hold an entry
     * for each type and the unboxing get calls never meet null. mainJob stays null until the first
     * level-up.
     */
    public static class PlayerJobData {
        public JobType mainJob;
        public Map<JobType, Integer> levels = new EnumMap<>(JobType.class);
        public Map<JobType, Integer> xp = new EnumMap<>(JobType.class);

        public PlayerJobData() {
            for (JobType type : JobType.values()) {
                levels.put(type, 1);
                xp.put(type, 0);
            }
        }
    }

    /**
     * One cap shared by every job type; getMaxLevel ignores its argument.
     */
    private static final int MAX_LEVEL = 60;

    private final ZenveTix plugin;
    private final File dataFile;
    private final Map<UUID, PlayerJobData> players = new HashMap<>();
    private final Map<UUID, Location> caravans = new HashMap<>();

    public JobManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "jobs.yml");
    }

    public PlayerJobData getPlayerData(UUID uuid) {
        // Creates and keeps default data for unknown players, so even a plain read adds the player
        // to the map and to the next save.
        return players.computeIfAbsent(uuid, k -> new PlayerJobData());
    }

    public int getLevel(UUID uuid, JobType type) {
        return getPlayerData(uuid).levels.get(type);
    }

    public int getMaxLevel(JobType type) {
        return MAX_LEVEL;
    }

    public int getXpNeeded(int level) {
        // Experience needed to leave a level: level 1 needs 150, level 2 needs 200, level 59 needs
        // 3050.
        return 100 + level * 50;
    }

    public void giveXp(Player player, JobType type, int amount) {
        PlayerJobData data = getPlayerData(player.getUniqueId());
        int level = data.levels.get(type);
        int maxLevel = getMaxLevel(type);
        if (level >= maxLevel) return;

        int xp = data.xp.get(type) + amount;
        int startLevel = level;
        // Can climb several levels at once. For example, level 1 with 0 xp given 400: 400 ≥ 150
        // leaves 250 at level 2, then 250 ≥ 200 leaves 50 at level 3, and 50 < 250 stops.
        while (level < maxLevel && xp >= getXpNeeded(level)) {
            xp -= getXpNeeded(level);
            level++;
        }
        // Experience left over at the cap is thrown away.
        if (level >= maxLevel) xp = 0;
        data.levels.put(type, level);
        data.xp.put(type, xp);

        if (level > startLevel) {
            // The main job is recomputed only on a level-up, so it can change only then.
            updateMainJob(data);
            player.sendMessage(ChatColor.GOLD + "[Jobs] " + type.getIcon() + " " + type.getDisplayName() + " level up! "
                    + ChatColor.GREEN + "Level " + level + " / " + maxLevel);
            if (level >= maxLevel) {
                player.sendMessage(ChatColor.GOLD + "✦ You reached the maximum " + type.getDisplayName() + " level! ✦");
            }
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.0f);
        }
    }

    // The main job is the player's highest-level job; ties keep the current one.
    private void updateMainJob(PlayerJobData data) {
        JobType best = data.mainJob;
        // With no main job yet the bar is level 1, so any job above 1 qualifies. The strict
        // comparison keeps the current main job on a tie. For example, with Miner as main at 5,
        // Farmer reaching 6 becomes main, but Farmer reaching 5 does not.
        int bestLevel = best == null ? 1 : data.levels.get(best);
        for (JobType type : JobType.values()) {
            int lvl = data.levels.get(type);
            if (lvl > bestLevel) {
                best = type;
                bestLevel = lvl;
            }
        }
        data.mainJob = best;
    }

    public Location getCaravan(UUID uuid) {
        return caravans.get(uuid);
    }

    public void setCaravan(UUID uuid, Location location) {
        // Caravan changes are saved at once, while experience gains reach disk only when save is
        // called.
        caravans.put(uuid, location);
        save();
    }

    public void save() {
        FileConfiguration config = new YamlConfiguration();
        ConfigurationSection playersSec = config.createSection("players");
        for (Map.Entry<UUID, PlayerJobData> entry : players.entrySet()) {
            PlayerJobData data = entry.getValue();
            ConfigurationSection sec = playersSec.createSection(entry.getKey().toString());
            // With no main job, no main key is written, and load reads that back as null.
            if (data.mainJob != null) {
                sec.set("main", data.mainJob.name());
            }
            for (JobType type : JobType.values()) {
                sec.set("levels." + type.name(), data.levels.get(type));
                sec.set("xp." + type.name(), data.xp.get(type));
            }
        }
        ConfigurationSection caravanSec = config.createSection("caravans");
        for (Map.Entry<UUID, Location> entry : caravans.entrySet()) {
            caravanSec.set(entry.getKey().toString(), entry.getValue());
        }

        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Job data could not be saved: " + e.getMessage());
        }
    }

    public void load() {
        players.clear();
        caravans.clear();
        if (!dataFile.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection playersSec = config.getConfigurationSection("players");
        if (playersSec != null) {
            for (String key : playersSec.getKeys(false)) {
                ConfigurationSection sec = playersSec.getConfigurationSection(key);
                if (sec == null) continue;
                UUID uuid;
                // Keys that are not UUIDs are skipped.
                try { uuid = UUID.fromString(key); } catch (Exception e) { continue; }
                PlayerJobData data = new PlayerJobData();
                for (JobType type : JobType.values()) {
                    // Missing levels or experience fall back to the defaults of level 1 and 0
                    // experience.
                    data.levels.put(type, sec.getInt("levels." + type.name(), 1));
                    data.xp.put(type, sec.getInt("xp." + type.name(), 0));
                }
                String main = sec.getString("main");
                if (main != null) {
                    // An unknown job name leaves the main job null.
                    try { data.mainJob = JobType.valueOf(main); } catch (Exception ignored) {}
                }
                players.put(uuid, data);
            }
        }

        ConfigurationSection caravanSec = config.getConfigurationSection("caravans");
        if (caravanSec != null) {
            for (String key : caravanSec.getKeys(false)) {
                try {
                    // A location that cannot be read, or a key that is not a UUID, is skipped.
                    Location loc = caravanSec.getLocation(key);
                    if (loc != null) caravans.put(UUID.fromString(key), loc);
                } catch (Exception ignored) {}
            }
        }
    }
}

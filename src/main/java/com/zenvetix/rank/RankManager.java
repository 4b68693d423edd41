/*
 * Keeps a fifteen-level rank ladder, per-player rank levels, kits and per-player kit claim times,
 * and persists the last three to rank_data.yml in the plugin's data folder. The constructor builds
 * the ranks from fixed definitions and derives one default kit per rank. It then loads the file,
 * so a stored kit replaces the default kit of the same name. Each method that changes player
 * ranks, kits or claims ends by rewriting the whole file through save. Rank-up checks compare the
 * player's balance, game statistics and the title manager's blocks-placed count against the next
 * rank's requirements; on success the level is raised and that rank's money reward is paid.
 */
package com.zenvetix.rank;

import com.zenvetix.ZenveTix;
import com.zenvetix.TitleManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RankManager {

    private final ZenveTix plugin;
    private final File file;
    /**
     * Holds the configuration read by load, and save writes back into it. Keys outside the three
     * sections that save rewrites therefore survive each save.
     */
    private FileConfiguration config;

    // Ranks are defined in RankDefinition instances
    private final List<RankDefinition> ranks = new ArrayList<>();
    // Store player ranks
    private final Map<UUID, Integer> playerRanks = new HashMap<>();
    // Kits definitions
    private final Map<String, RankKit> kits = new LinkedHashMap<>();
    // Kit cooldown tracking: UUID -> KitName -> TimeMillis
    private final Map<UUID, Map<String, Long>> kitCooldowns = new HashMap<>();

    /**
     * The order matters: kits are derived from the ranks list, and load runs last so stored kits
     * and claim times override or add to the defaults.
     */
    public RankManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "rank_data.yml");
        initializeRanks();
        initializeDefaultKits();
        load();
    }

    /**
     * The list position is level minus one, which getRankByLevel relies on. Levels must stay
     * contiguous from 1 and added in order.
     */
    private void initializeRanks() {
        ranks.clear();
        // 15 ranks total
        ranks.add(new RankDefinition(1, "commoner", "Commoner", "&7[Commoner]", Material.LEATHER_BOOTS, 0.0, 0.0, 0, 0, 0, 0, 0, 0));
        ranks.add(new RankDefinition(2, "peasant", "Peasant", "&f[Peasant]", Material.WOODEN_HOE, 5000.0, 1000.0, 1, 500, 5, 50, 10, 30));
        ranks.add(new RankDefinition(3, "apprentice", "Apprentice", "&a[Apprentice]", Material.STONE_PICKAXE, 7500.0, 5000.0, 3, 1500, 12, 150, 25, 100));
        ranks.add(new RankDefinition(4, "craftsman", "Craftsman", "&2[Craftsman]", Material.IRON_AXE, 10000.0, 15000.0, 6, 3000, 20, 350, 50, 250));
        ranks.add(new RankDefinition(5, "artisan", "Artisan", "&b[Artisan]", Material.SHEARS, 15000.0, 30000.0, 10, 5000, 30, 600, 80, 500));
        ranks.add(new RankDefinition(6, "merchant", "Merchant", "&3[Merchant]", Material.GOLD_INGOT, 20000.0, 60000.0, 15, 8000, 45, 900, 120, 750));
        ranks.add(new RankDefinition(7, "master", "Master", "&e[Master]", Material.DIAMOND_PICKAXE, 25000.0, 100000.0, 22, 12000, 60, 1300, 180, 1000));
        ranks.add(new RankDefinition(8, "guard", "Guard", "&9[Guard]", Material.CHAINMAIL_CHESTPLATE, 30000.0, 160000.0, 30, 18000, 80, 1800, 260, 1400));
        ranks.add(new RankDefinition(9, "knight", "Knight", "&1[Knight]", Material.IRON_SWORD, 40000.0, 250000.0, 40, 25000, 100, 2500, 380, 2000));
        ranks.add(new RankDefinition(10, "baron", "Baron", "&d[Baron]", Material.GOLDEN_HELMET, 55000.0, 400000.0, 55, 35000, 130, 3500, 520, 2800));
        ranks.add(new RankDefinition(11, "count", "Count", "&5[Count]", Material.DIAMOND_SWORD, 75000.0, 600000.0, 75, 50000, 170, 5000, 700, 4000));
        ranks.add(new RankDefinition(12, "duke", "Duke", "&6[Duke]", Material.DIAMOND_CHESTPLATE, 100000.0, 900000.0, 100, 70000, 220, 7000, 950, 5500));
        ranks.add(new RankDefinition(13, "noble", "Noble", "&c[Noble]", Material.NETHER_STAR, 150000.0, 1300000.0, 130, 95000, 280, 9500, 1300, 7500));
        ranks.add(new RankDefinition(14, "royal", "Royal", "&4[Royal]", Material.NETHERITE_CHESTPLATE, 200000.0, 1800000.0, 170, 130000, 360, 13000, 1800, 10000));
        ranks.add(new RankDefinition(15, "monarch", "Monarch", "&6&l[Monarch]", Material.BEACON, 300000.0, 2500000.0, 220, 180000, 450, 18000, 2500, 15000));
    }

    /**
     * Each kit is keyed by its rank's lowercased id, requires that rank's level and has a
     * 86400-second cooldown. The gear tier follows the level: 1 is leather, 2 to 4 chainmail and
     * stone, 5 to 8 iron, 9 to 12 diamond, and 13 to 15 netherite.
     */
    private void initializeDefaultKits() {
        for (RankDefinition rank : ranks) {
            String kitName = rank.getId().toLowerCase();
            RankKit kit = new RankKit(kitName, rank.getName() + " Kit", rank.getLevel(), 86400L, rank.getIcon()); // 24 hours cooldown

            // Add items based on rank level
            List<ItemStack> items = new ArrayList<>();
            if (rank.getLevel() == 1) {
                items.add(new ItemStack(Material.LEATHER_HELMET));
                items.add(new ItemStack(Material.LEATHER_CHESTPLATE));
                items.add(new ItemStack(Material.LEATHER_LEGGINGS));
                items.add(new ItemStack(Material.LEATHER_BOOTS));
                items.add(new ItemStack(Material.WOODEN_SWORD));
                items.add(new ItemStack(Material.WOODEN_PICKAXE));
                items.add(new ItemStack(Material.WOODEN_AXE));
                items.add(new ItemStack(Material.BREAD, 16));
            } else if (rank.getLevel() <= 4) {
                items.add(new ItemStack(Material.CHAINMAIL_HELMET));
                items.add(new ItemStack(Material.CHAINMAIL_CHESTPLATE));
                items.add(new ItemStack(Material.CHAINMAIL_LEGGINGS));
                items.add(new ItemStack(Material.CHAINMAIL_BOOTS));
                items.add(new ItemStack(Material.STONE_SWORD));
                items.add(new ItemStack(Material.STONE_PICKAXE));
                items.add(new ItemStack(Material.STONE_AXE));
                items.add(new ItemStack(Material.COOKED_BEEF, 24));
            } else if (rank.getLevel() <= 8) {
                items.add(new ItemStack(Material.IRON_HELMET));
                items.add(new ItemStack(Material.IRON_CHESTPLATE));
                items.add(new ItemStack(Material.IRON_LEGGINGS));
                items.add(new ItemStack(Material.IRON_BOOTS));
                items.add(new ItemStack(Material.IRON_SWORD));
                items.add(new ItemStack(Material.IRON_PICKAXE));
                items.add(new ItemStack(Material.IRON_AXE));
                items.add(new ItemStack(Material.GOLDEN_APPLE, 4));
            } else if (rank.getLevel() <= 12) {
                items.add(new ItemStack(Material.DIAMOND_HELMET));
                items.add(new ItemStack(Material.DIAMOND_CHESTPLATE));
                items.add(new ItemStack(Material.DIAMOND_LEGGINGS));
                items.add(new ItemStack(Material.DIAMOND_BOOTS));
                items.add(new ItemStack(Material.DIAMOND_SWORD));
                items.add(new ItemStack(Material.DIAMOND_PICKAXE));
                items.add(new ItemStack(Material.DIAMOND_AXE));
                items.add(new ItemStack(Material.GOLDEN_APPLE, 8));
            } else {
                items.add(new ItemStack(Material.NETHERITE_HELMET));
                items.add(new ItemStack(Material.NETHERITE_CHESTPLATE));
                items.add(new ItemStack(Material.NETHERITE_LEGGINGS));
                items.add(new ItemStack(Material.NETHERITE_BOOTS));
                items.add(new ItemStack(Material.NETHERITE_SWORD));
                items.add(new ItemStack(Material.NETHERITE_PICKAXE));
                items.add(new ItemStack(Material.NETHERITE_AXE));
                items.add(new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 2));
            }
            kit.setItems(items);
            kits.put(kitName, kit);
        }
    }

    /**
     * A missing file is created empty, so the load below reads an empty configuration. Player
     * ranks and claim times are cleared and rebuilt. Kits are not cleared, so defaults absent from
     * the file remain.
     */
    public void load() {
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        config = YamlConfiguration.loadConfiguration(file);
        playerRanks.clear();
        if (config.contains("player_ranks")) {
            for (String key : config.getConfigurationSection("player_ranks").getKeys(false)) {
                try {
                    // A key that is not a valid UUID throws here and is skipped by the empty
                    // catch, leaving the other entries loaded.
                    UUID uuid = UUID.fromString(key);
                    int rankLevel = config.getInt("player_ranks." + key, 1);
                    playerRanks.put(uuid, rankLevel);
                } catch (Exception ignored) {}
            }
        }

        // Load Kits
        if (config.contains("kits")) {
            for (String key : config.getConfigurationSection("kits").getKeys(false)) {
                String path = "kits." + key;
                String displayName = config.getString(path + ".display_name", key);
                int reqRank = config.getInt(path + ".required_rank", 1);
                long cooldown = config.getLong(path + ".cooldown", 86400L);
                // An unknown material name makes matchMaterial return null; the next line then
                // falls back to a chest icon.
                Material icon = Material.matchMaterial(config.getString(path + ".icon", "CHEST"));
                if (icon == null) icon = Material.CHEST;
                
                // Keys are lowercased so lookups through getKit, which lowercases its argument,
                // find file-defined kits whatever their case in the file.
                RankKit kit = new RankKit(key.toLowerCase(), displayName, reqRank, cooldown, icon);
                
                List<?> list = config.getList(path + ".items");
                if (list != null) {
                    List<ItemStack> items = new ArrayList<>();
                    for (Object obj : list) {
                        // Only entries that the YAML loader deserialized as ItemStack are kept;
                        // any other list element is dropped silently.
                        if (obj instanceof ItemStack) {
                            items.add((ItemStack) obj);
                        }
                    }
                    kit.setItems(items);
                }
                kits.put(key.toLowerCase(), kit);
            }
        }

        // Load Kit Cooldowns
        kitCooldowns.clear();
        if (config.contains("kit_cooldowns")) {
            for (String uuidKey : config.getConfigurationSection("kit_cooldowns").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidKey);
                    Map<String, Long> map = new HashMap<>();
                    for (String kitKey : config.getConfigurationSection("kit_cooldowns." + uuidKey).getKeys(false)) {
                        // Stored values are claim times in epoch milliseconds, as written by
                        // recordKitClaim.
                        map.put(kitKey.toLowerCase(), config.getLong("kit_cooldowns." + uuidKey + "." + kitKey));
                    }
                    kitCooldowns.put(uuid, map);
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Each section is set to null before being rewritten, so entries no longer in memory are
     * removed from the file instead of lingering.
     */
    public void save() {
        if (config == null) config = new YamlConfiguration();

        // Save player ranks
        config.set("player_ranks", null);
        for (Map.Entry<UUID, Integer> entry : playerRanks.entrySet()) {
            config.set("player_ranks." + entry.getKey().toString(), entry.getValue());
        }

        // Save Kits
        config.set("kits", null);
        for (Map.Entry<String, RankKit> entry : kits.entrySet()) {
            String path = "kits." + entry.getKey();
            RankKit kit = entry.getValue();
            config.set(path + ".display_name", kit.getDisplayName());
            config.set(path + ".required_rank", kit.getRequiredRankLevel());
            config.set(path + ".cooldown", kit.getCooldownSeconds());
            config.set(path + ".icon", kit.getIcon().name());
            config.set(path + ".items", kit.getItems());
        }

        // Save Kit Cooldowns
        config.set("kit_cooldowns", null);
        for (Map.Entry<UUID, Map<String, Long>> entry : kitCooldowns.entrySet()) {
            for (Map.Entry<String, Long> kitEntry : entry.getValue().entrySet()) {
                config.set("kit_cooldowns." + entry.getKey().toString() + "." + kitEntry.getKey(), kitEntry.getValue());
            }
        }

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Ranks
    public List<RankDefinition> getRanks() {
        return ranks;
    }

    public RankDefinition getRankByLevel(int level) {
        // Any out-of-range level, such as 0 or 16, falls back to the first rank rather than
        // throwing.
        if (level < 1 || level > ranks.size()) return ranks.get(0);
        return ranks.get(level - 1);
    }

    public int getPlayerRankLevel(UUID uuid) {
        // A player with no stored entry counts as level 1.
        return playerRanks.getOrDefault(uuid, 1);
    }

    public RankDefinition getPlayerRank(UUID uuid) {
        return getRankByLevel(getPlayerRankLevel(uuid));
    }

    public void setPlayerRank(UUID uuid, int rankLevel) {
        // The level is clamped to 1..15. For example, 20 becomes 15 and -3 becomes 1. The file is
        // saved right away.
        playerRanks.put(uuid, Math.max(1, Math.min(15, rankLevel)));
        save();
    }

    // Kits
    public Map<String, RankKit> getKits() {
        return kits;
    }

    /**
     * Returns null for a null name or an unknown kit; callers below treat null as "no kit".
     */
    public RankKit getKit(String name) {
        if (name == null) return null;
        return kits.get(name.toLowerCase());
    }

    /**
     * Replaces any kit with the same lowercased name, including its items, with a fresh kit.
     */
    public void createKit(String name, String displayName, int requiredRank, long cooldownSeconds, Material icon) {
        RankKit kit = new RankKit(name.toLowerCase(), displayName, requiredRank, cooldownSeconds, icon);
        kits.put(name.toLowerCase(), kit);
        save();
    }

    public void setKitItemsFromPlayer(String kitName, Player player) {
        RankKit kit = getKit(kitName);
        if (kit == null) return;
        
        List<ItemStack> items = new ArrayList<>();
        // Empty and air slots are skipped. Each item is cloned so later changes to the player's
        // inventory do not alter the kit.
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) {
                items.add(item.clone());
            }
        }
        kit.setItems(items);
        save();
    }

    // Kit Cooldowns
    public long getKitCooldownRemaining(UUID uuid, String kitName) {
        RankKit kit = getKit(kitName);
        if (kit == null) return 0L;

        Map<String, Long> playerCooldowns = kitCooldowns.get(uuid);
        if (playerCooldowns == null || !playerCooldowns.containsKey(kitName.toLowerCase())) {
            return 0L;
        }

        long lastClaim = playerCooldowns.get(kitName.toLowerCase());
        long elapsed = (System.currentTimeMillis() - lastClaim) / 1000L;
        long remaining = kit.getCooldownSeconds() - elapsed;
        return Math.max(0L, remaining);
    }

    public void recordKitClaim(UUID uuid, String kitName) {
        // The per-player map is created on the first claim. The timestamp is stored in
        // milliseconds, while cooldowns are in seconds, hence the division by 1000 above.
        kitCooldowns.computeIfAbsent(uuid, k -> new HashMap<>()).put(kitName.toLowerCase(), System.currentTimeMillis());
        save();
    }

    // Requirement Evaluators
    public double getPlayerBalance(Player player) {
        // Without an economy manager every balance reads 0, so any rank whose balance requirement
        // is above 0 cannot be reached.
        if (plugin.getEconomyManager() != null) {
            return plugin.getEconomyManager().getBalance(player.getUniqueId());
        }
        return 0.0;
    }

    public int getPlayerPlaytimeHours(Player player) {
        // Statistic.PLAY_ONE_MINUTE counts ticks; 72000 ticks = 1 hour
        int ticks = player.getStatistic(Statistic.PLAY_ONE_MINUTE);
        // Integer division drops partial hours: 150,000 ticks gives 2.
        return ticks / 72000;
    }

    public int getPlayerBlocksWalked(Player player) {
        int walkCm = player.getStatistic(Statistic.WALK_ONE_CM);
        int sprintCm = player.getStatistic(Statistic.SPRINT_ONE_CM);
        // Only walking and sprinting distances count, converted from centimetres and truncated:
        // 12,345 + 6,789 cm gives 191 blocks.
        return (walkCm + sprintCm) / 100;
    }

    public int getPlayerFishCaught(Player player) {
        return player.getStatistic(Statistic.FISH_CAUGHT);
    }

    /**
     * Only the eight block types listed are summed; mining any other block does not count toward
     * the requirement.
     */
    public int getPlayerBlocksMined(Player player) {
        int mined = 0;
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.STONE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.COBBLESTONE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.DEEPSLATE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.COAL_ORE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.IRON_ORE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.GOLD_ORE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.DIAMOND_ORE);
        mined += player.getStatistic(Statistic.MINE_BLOCK, Material.ANCIENT_DEBRIS);
        return mined;
    }

    public int getPlayerMobsKilled(Player player) {
        return player.getStatistic(Statistic.MOB_KILLS);
    }

    public int getPlayerBlocksPlaced(Player player) {
        // The count comes from the title manager's mission statistics; without that manager it is
        // 0.
        if (plugin.getTitleManager() != null) {
            return plugin.getTitleManager().getPlayerStat(player, TitleManager.MissionType.BLOCKS_PLACED);
        }
        return 0;
    }

    // Evaluation checks
    public boolean canRankUp(Player player) {
        int currentRankLevel = getPlayerRankLevel(player.getUniqueId());
        if (currentRankLevel >= ranks.size()) return false;

        RankDefinition nextRank = getRankByLevel(currentRankLevel + 1);

        // 1. Balance
        if (getPlayerBalance(player) < nextRank.getRequiredBalance()) return false;
        // 2. Playtime
        if (getPlayerPlaytimeHours(player) < nextRank.getRequiredPlaytimeHours()) return false;
        // 3. Blocks Walked
        if (getPlayerBlocksWalked(player) < nextRank.getRequiredBlocksWalked()) return false;
        // 4. Fish Caught
        if (getPlayerFishCaught(player) < nextRank.getRequiredFishCaught()) return false;
        // 5. Blocks Mined
        if (getPlayerBlocksMined(player) < nextRank.getRequiredBlocksMined()) return false;
        // 6. Mobs Killed
        if (getPlayerMobsKilled(player) < nextRank.getRequiredMobsKilled()) return false;
        // 7. Blocks Placed
        if (getPlayerBlocksPlaced(player) < nextRank.getRequiredBlocksPlaced()) return false;

        return true;
    }

    public boolean rankUp(Player player) {
        // The checks run again here, so a caller need not call canRankUp first.
        if (!canRankUp(player)) return false;

        int currentRankLevel = getPlayerRankLevel(player.getUniqueId());
        int newLevel = currentRankLevel + 1;
        RankDefinition nextRank = getRankByLevel(newLevel);

        // Set rank
        setPlayerRank(player.getUniqueId(), newLevel);

        // Grant the rank-up money reward
        if (nextRank.getRewardMoney() > 0.0 && plugin.getEconomyManager() != null) {
            plugin.getEconomyManager().deposit(player.getUniqueId(), nextRank.getRewardMoney());
        }

        return true;
    }
}

/*
 * Keeps case definitions, placed case blocks and rewards owed to players in memory, and mirrors
 * all three to case_data.yml in the plugin's data folder. The constructor seeds three built-in
 * cases, then load replaces them with any saved "cases" section, rebuilds placed blocks keyed by a
 * "world,x,y,z" string and restores pending rewards. createCase, deleteCase, addPlacedCase and
 * removePlacedCase each call save, which rewrites those three sections from memory. Placed blocks
 * refer to definitions only by lowercased id, resolved through getCase, and a repeating scheduler
 * task reads the placed map on each run to draw every loaded block's particle style. Keys are
 * recognised by material plus a lore line carrying the case id, and rollReward draws a reward by
 * weighted random choice.
 */
package com.zenvetix.cases;

import com.zenvetix.ZenveTix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitTask;

public class CaseManager {

    private final ZenveTix plugin;
    private final File file;
    /**
     * Loaded by load and reused by save, so top-level keys other than the three sections save
     * rewrites are kept in the file.
     */
    private FileConfiguration config;

    /**
     * Insertion order is kept: common, rare, legendary for the defaults, or the YAML key order
     * after load, and save writes cases back in this order.
     */
    private final Map<String, CaseDefinition> cases = new LinkedHashMap<>();
    /**
     * Keyed by the locationToString form of the block; the stored case id is always lowercased.
     */
    private final Map<String, PlacedCase> placedCases = new HashMap<>();
    /**
     * Held only in memory and handed out through getPendingDeletePlayers; save never writes it, so
     * it starts empty after every restart.
     */
    private final Set<UUID> pendingDeletePlayers = new HashSet<>();
    /**
     * Persisted under "pending_rewards" with the player UUID string as the key and the item list
     * as the value.
     */
    private final Map<UUID, List<ItemStack>> pendingRewards = new HashMap<>();

    /**
     * Kept so that startParticleTicker can cancel a running timer before scheduling a new one.
     */
    private BukkitTask particleTask;

    /**
     * Each of these twenty names has its own branch in spawnCaseParticle; load and createCase
     * store any string, and names not listed here fall to the single-flame default.
     */
    public static final List<String> PARTICLE_EFFECTS = Arrays.asList(
            "FLAME_RING", "PORTAL_VORTEX", "ENCHANT_RUNES", "SOUL_FIRE", "DRAGON_BREATH",
            "REDSTONE_DUST", "TOTEM_SPARKS", "HEART_GLOW", "CLOUD_HALO", "LAVA_DRIP",
            "LIGHTNING_STRIKE", "SNOW_BLIZZARD", "EMERALD_SPARKLE", "SONIC_BOOM",
            "CHERRY_BLOSSOM", "WATER_SPLASH", "NAUTILUS_SHELL", "FIREWORK_BURST",
            "WITCH_MAGIC", "GALAXY_ORBIT"
    );

    /**
     * This class only stores the chosen animation name as a string on each definition and never
     * checks it against this list.
     */
    public static final List<String> OPEN_ANIMATIONS = Arrays.asList(
            "CSGO_ROULETTE", "SPIRAL_REVEAL", "EXPLOSIVE_BURST", "SHUFFLE_MYSTERY",
            "RAINBOW_BEACON", "METEOR_DROP", "SLOT_MACHINE", "VORTEX_BLACKHOLE",
            "RADAR_SCANNER", "LIGHTNING_FORGE", "PYRAMID_ASCENT", "MYSTERY_BOXES",
            "TWIN_DUEL", "CHAOS_MATRIX", "HOLY_ASCENSION"
    );

    /**
     * Defaults must exist before load so a saved "cases" section can replace them; the particle
     * timer starts last, once placedCases has been filled.
     */
    public CaseManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "case_data.yml");
        initializeDefaultCases();
        load();
        startParticleTicker();
    }

    /**
     * Runs on an empty map, so every branch adds its case; each list's chances sum to 100, but
     * rollReward treats them as relative weights, so the sum need not be 100.
     */
    private void initializeDefaultCases() {
        // Common Crate
        if (!cases.containsKey("common")) {
            CaseDefinition common = new CaseDefinition("common", "&aCommon Town Case", Material.CHEST, "FLAME_RING", "CSGO_ROULETTE");
            List<CaseRewardItem> list = new ArrayList<>();
            list.add(new CaseRewardItem("c1", new ItemStack(Material.IRON_INGOT, 16), 40.0, "&f16x Iron Ingot"));
            list.add(new CaseRewardItem("c2", new ItemStack(Material.GOLD_INGOT, 8), 25.0, "&e8x Gold Ingot"));
            list.add(new CaseRewardItem("c3", new ItemStack(Material.DIAMOND, 3), 15.0, "&b3x Diamond"));
            list.add(new CaseRewardItem("c4", new ItemStack(Material.EMERALD, 5), 12.0, "&a5x Emerald"));
            list.add(new CaseRewardItem("c5", new ItemStack(Material.NETHERITE_SCRAP, 1), 8.0, "&41x Netherite Scrap"));
            common.setRewards(list);
            cases.put("common", common);
        }

        // Rare Crate
        if (!cases.containsKey("rare")) {
            CaseDefinition rare = new CaseDefinition("rare", "&bRare Kingdom Case", Material.ENDER_CHEST, "PORTAL_VORTEX", "SPIRAL_REVEAL");
            List<CaseRewardItem> list = new ArrayList<>();
            list.add(new CaseRewardItem("r1", new ItemStack(Material.DIAMOND_BLOCK, 2), 35.0, "&b2x Diamond Block"));
            list.add(new CaseRewardItem("r2", new ItemStack(Material.EMERALD_BLOCK, 4), 30.0, "&a4x Emerald Block"));
            list.add(new CaseRewardItem("r3", new ItemStack(Material.NETHERITE_INGOT, 1), 20.0, "&41x Netherite Ingot"));
            list.add(new CaseRewardItem("r4", new ItemStack(Material.GOLDEN_APPLE, 8), 10.0, "&68x Golden Apple"));
            list.add(new CaseRewardItem("r5", new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 1), 5.0, "&d&l1x God Apple"));
            rare.setRewards(list);
            cases.put("rare", rare);
        }

        // Legendary Crate
        if (!cases.containsKey("legendary")) {
            CaseDefinition legend = new CaseDefinition("legendary", "&6&lLegendary Mythic Case", Material.RESPAWN_ANCHOR, "TOTEM_SPARKS", "EXPLOSIVE_BURST");
            List<CaseRewardItem> list = new ArrayList<>();
            list.add(new CaseRewardItem("l1", new ItemStack(Material.NETHERITE_BLOCK, 1), 40.0, "&81x Netherite Block"));
            list.add(new CaseRewardItem("l2", new ItemStack(Material.BEACON, 1), 25.0, "&b1x Beacon"));
            list.add(new CaseRewardItem("l3", new ItemStack(Material.TOTEM_OF_UNDYING, 2), 20.0, "&e2x Totem of Undying"));
            list.add(new CaseRewardItem("l4", new ItemStack(Material.ENCHANTED_GOLDEN_APPLE, 3), 10.0, "&d3x God Apple"));
            list.add(new CaseRewardItem("l5", new ItemStack(Material.ELYTRA, 1), 5.0, "&5&l1x Elytra Wings"));
            legend.setRewards(list);
            cases.put("legendary", legend);
        }
    }

    /**
     * A missing file is created empty first; if that fails the stack trace is printed and
     * loadConfiguration still returns an empty configuration, leaving the defaults in place.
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

        // Load Case definitions (once saved, they replace the built-in defaults)
        if (config.contains("cases")) {
            cases.clear();
            for (String caseId : config.getConfigurationSection("cases").getKeys(false)) {
                String base = "cases." + caseId;
                String disp = config.getString(base + ".display_name", caseId);
                String matStr = config.getString(base + ".block_material", "CHEST");
                String partEffect = config.getString(base + ".particle_effect", "FLAME_RING");
                String animEffect = config.getString(base + ".open_animation", "CSGO_ROULETTE");
                // An unknown or misspelled material name falls back to CHEST rather than failing
                // the load.
                Material mat = Material.matchMaterial(matStr);
                if (mat == null) mat = Material.CHEST;

                // Ids are lowercased here and as map keys, so YAML keys "Rare" and "rare" collapse
                // into one entry and the later one read wins.
                CaseDefinition cd = new CaseDefinition(caseId.toLowerCase(), disp, mat, partEffect, animEffect);
                // Without a saved key name the default appends " Key", e.g. "&bRare Kingdom Case"
                // gives "&bRare Kingdom Case Key".
                cd.setKeyName(config.getString(base + ".key_name", disp + " Key"));

                List<CaseRewardItem> items = new ArrayList<>();
                if (config.contains(base + ".rewards")) {
                    for (String rid : config.getConfigurationSection(base + ".rewards").getKeys(false)) {
                        String rbase = base + ".rewards." + rid;
                        ItemStack itemStack = config.getItemStack(rbase + ".item");
                        // A missing chance defaults to 10.0 and a missing name to an empty string;
                        // rewards whose item cannot be read are skipped entirely.
                        double chance = config.getDouble(rbase + ".chance", 10.0);
                        String customName = config.getString(rbase + ".name", "");
                        if (itemStack != null) {
                            items.add(new CaseRewardItem(rid, itemStack, chance, customName));
                        }
                    }
                }
                cd.setRewards(items);
                cases.put(caseId.toLowerCase(), cd);
            }
        }

        // Load Placed Cases
        placedCases.clear();
        if (config.contains("placed_cases")) {
            // Entries are kept even when stringToLocation returns null, for example while the
            // world is not loaded; the particle task skips them, and getPlacedCaseAt still finds
            // them by key string.
            for (String locStr : config.getConfigurationSection("placed_cases").getKeys(false)) {
                String caseId = config.getString("placed_cases." + locStr + ".case_id");
                if (caseId != null) {
                    placedCases.put(locStr, new PlacedCase(caseId.toLowerCase(), locStr, stringToLocation(locStr)));
                }
            }
        }

        // Load rewards won by players who left before their opening ended
        pendingRewards.clear();
        if (config.contains("pending_rewards")) {
            for (String uuidStr : config.getConfigurationSection("pending_rewards").getKeys(false)) {
                List<ItemStack> items = new ArrayList<>();
                // Only ItemStack entries are kept; anything else in the stored list is dropped
                // silently.
                for (Object obj : config.getList("pending_rewards." + uuidStr)) {
                    if (obj instanceof ItemStack) items.add((ItemStack) obj);
                }
                pendingRewards.put(UUID.fromString(uuidStr), items);
            }
        }
    }

    /**
     * Writes the current in-memory state over the "cases", "placed_cases" and "pending_rewards"
     * sections, then writes the whole file; a failed write is only printed.
     */
    public void save() {
        if (config == null) {
            config = new YamlConfiguration();
        }

        // Clean up old structures (an empty section still records that every case was deleted)
        config.createSection("cases");

        for (Map.Entry<String, CaseDefinition> entry : cases.entrySet()) {
            String caseId = entry.getKey();
            CaseDefinition cd = entry.getValue();
            String base = "cases." + caseId;

            config.set(base + ".display_name", cd.getDisplayName());
            config.set(base + ".block_material", cd.getBlockMaterial().name());
            config.set(base + ".particle_effect", cd.getParticleEffect());
            config.set(base + ".open_animation", cd.getOpenAnimation());
            config.set(base + ".key_name", cd.getKeyName());

            // Each reward is stored under its id, so two rewards in one case sharing an id end up
            // as a single entry holding the last one's values.
            for (CaseRewardItem rewardItem : cd.getRewards()) {
                String rbase = base + ".rewards." + rewardItem.getId();
                config.set(rbase + ".item", rewardItem.getItem());
                config.set(rbase + ".chance", rewardItem.getChancePercent());
                config.set(rbase + ".name", rewardItem.getCustomDisplayName());
            }
        }

        // Save Placed Cases
        config.set("placed_cases", null);
        for (Map.Entry<String, PlacedCase> entry : placedCases.entrySet()) {
            config.set("placed_cases." + entry.getKey() + ".case_id", entry.getValue().getCaseId());
        }

        // Save rewards waiting for their players
        config.set("pending_rewards", null);
        for (Map.Entry<UUID, List<ItemStack>> entry : pendingRewards.entrySet()) {
            config.set("pending_rewards." + entry.getKey(), entry.getValue());
        }

        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Map<String, CaseDefinition> getCases() {
        return cases;
    }

    /**
     * Lowercases the lookup to match how ids are stored; a null id yields null rather than an
     * exception.
     */
    public CaseDefinition getCase(String id) {
        if (id == null) return null;
        return cases.get(id.toLowerCase());
    }

    /**
     * Creates a case with no rewards and overwrites any existing case with the same lowercased id.
     */
    public void createCase(String id, String displayName, Material material, String particle, String anim) {
        CaseDefinition cd = new CaseDefinition(id.toLowerCase(), displayName, material, particle, anim);
        cases.put(id.toLowerCase(), cd);
        save();
    }

    public void deleteCase(String id) {
        cases.remove(id.toLowerCase());
        // remove placed blocks of this type
        placedCases.entrySet().removeIf(entry -> entry.getValue().getCaseId().equalsIgnoreCase(id));
        save();
    }

    public Map<String, PlacedCase> getPlacedCases() {
        return placedCases;
    }

    /**
     * Keys are built from block coordinates, so any point inside a case block finds it.
     */
    public PlacedCase getPlacedCaseAt(Location loc) {
        if (loc == null) return null;
        return placedCases.get(locationToString(loc));
    }

    /**
     * A second case placed on the same block replaces the first in the map.
     */
    public void addPlacedCase(String caseId, Location loc) {
        if (loc == null) return;
        placedCases.put(locationToString(loc), new PlacedCase(caseId.toLowerCase(), loc));
        save();
    }

    public void removePlacedCase(Location loc) {
        if (loc == null) return;
        placedCases.remove(locationToString(loc));
        save();
    }

    public Set<UUID> getPendingDeletePlayers() {
        return pendingDeletePlayers;
    }

    public Map<UUID, List<ItemStack>> getPendingRewards() {
        return pendingRewards;
    }

    /**
     * Builds the placeable item; the lore "Case ID" line names the case, and a hidden enchantment
     * gives the item a glint with no enchantment listed. If the material has no meta, a plain item
     * is returned.
     */
    public ItemStack createCaseBlockItem(CaseDefinition def) {
        ItemStack item = new ItemStack(def.getBlockMaterial());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', def.getDisplayName()));
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Type: " + ChatColor.GOLD + "Mystery Case Block");
            lore.add(ChatColor.GRAY + "Case ID: " + ChatColor.YELLOW + def.getId());
            lore.add("");
            lore.add(ChatColor.AQUA + "▶ Place down to install this Mystery Case.");
            lore.add(ChatColor.GRAY + "Left Click: Preview Case Contents");
            lore.add(ChatColor.GRAY + "Right Click: Open with Key");
            meta.setLore(lore);
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    public ItemStack createCaseKeyItem(CaseDefinition def, int amount) {
        // The stack size is clamped to 1..64, so 0 becomes 1 and 100 becomes 64.
        ItemStack item = new ItemStack(def.getKeyMaterial(), Math.max(1, Math.min(64, amount)));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&e&l🗝 " + def.getKeyName()));
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Target Case: " + ChatColor.translateAlternateColorCodes('&', def.getDisplayName()));
            lore.add(ChatColor.GRAY + "Case ID: " + ChatColor.YELLOW + def.getId());
            lore.add("");
            lore.add(ChatColor.GOLD + "▶ Right-click the matching Case to unlock!");
            meta.setLore(lore);
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            item.setItemMeta(meta);
        }
        return item;
    }

    // Key verification
    public boolean isMatchingKey(ItemStack item, CaseDefinition def) {
        if (item == null || item.getType() != def.getKeyMaterial()) return false;
        if (!item.hasItemMeta() || !item.getItemMeta().hasLore()) return false;
        List<String> lore = item.getItemMeta().getLore();
        if (lore == null) return false;
        for (String line : lore) {
            if (line.endsWith("Case ID: " + ChatColor.YELLOW + def.getId())) {
                return true;
            }
        }
        return false;
    }

    // Item picker drop choice
    public CaseRewardItem rollReward(CaseDefinition def) {
        List<CaseRewardItem> rewards = def.getRewards();
        if (rewards.isEmpty()) return null;

        double totalWeight = 0;
        for (CaseRewardItem r : rewards) {
            totalWeight += r.getChancePercent();
        }

        double rand = Math.random() * totalWeight;
        double cursor = 0;
        for (CaseRewardItem r : rewards) {
            cursor += r.getChancePercent();
            if (rand <= cursor) {
                return r;
            }
        }
        // Reached only if rounding leaves the draw above the final cumulative sum.
        return rewards.get(rewards.size() - 1);
    }

    // --- PARTICLE SYSTEM ---
    private void startParticleTicker() {
        if (particleTask != null) {
            particleTask.cancel();
        }
        // Runs on the main thread 5 ticks after scheduling and every 3 ticks after that.
        particleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (placedCases.isEmpty()) return;
            // The phase comes from wall-clock time at 50 ms per step rather than a server tick
            // counter, so successive runs usually differ by about 3.
            long ticks = System.currentTimeMillis() / 50;

            for (PlacedCase placed : placedCases.values()) {
                Location loc = placed.getLocation();
                // Block coordinates shifted right by 4 give chunk coordinates; particles are drawn
                // only where that chunk is already loaded.
                if (loc == null || loc.getWorld() == null || !loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
                    continue;
                }

                CaseDefinition def = getCase(placed.getCaseId());
                // Placements whose case has since been deleted, or was never defined, are skipped.
                if (def == null) continue;

                // Spawn particles
                spawnCaseParticle(def.getParticleEffect(), loc.clone().add(0.5, 0.5, 0.5), ticks);
            }
        }, 5L, 3L);
    }

    /**
     * The angle completes one turn every 60 steps: 15 mod 60 gives π/2, so FLAME_RING places one
     * flame at (0, 0.75) around the centre and its twin at (0, -0.75). A null style is treated as
     * FLAME_RING, and any unknown name gets one small flame.
     */
    private void spawnCaseParticle(String style, Location c, long ticks) {
        double angle = (ticks % 60) * (Math.PI / 30.0); // rotation cycle
        double radius = 0.75;

        switch (style != null ? style : "FLAME_RING") {
            case "FLAME_RING":
                double fx = Math.cos(angle) * radius;
                double fz = Math.sin(angle) * radius;
                c.getWorld().spawnParticle(Particle.FLAME, c.clone().add(fx, 0.2, fz), 1, 0, 0, 0, 0.01);
                c.getWorld().spawnParticle(Particle.FLAME, c.clone().add(-fx, 0.2, -fz), 1, 0, 0, 0, 0.01);
                break;
            case "PORTAL_VORTEX":
                // Doubling the angle circles twice per cycle on a 0.6 radius, while the 1.5 factor
                // bobs the particles vertically by up to 0.4.
                double px = Math.cos(angle * 2) * (radius * 0.8);
                double py = Math.sin(angle * 1.5) * 0.4;
                double pz = Math.sin(angle * 2) * (radius * 0.8);
                c.getWorld().spawnParticle(Particle.PORTAL, c.clone().add(px, py + 0.3, pz), 2, 0, 0, 0, 0.5);
                break;
            case "ENCHANT_RUNES":
                c.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, c.clone().add(0, 0.8, 0), 3, 0.4, 0.4, 0.4, 0.8);
                break;
            case "SOUL_FIRE":
                double sx = Math.cos(angle) * radius;
                double sz = Math.sin(angle) * radius;
                c.getWorld().spawnParticle(Particle.SOUL_FIRE_FLAME, c.clone().add(sx, 0.1, sz), 1, 0, 0, 0, 0.02);
                break;
            case "DRAGON_BREATH":
                c.getWorld().spawnParticle(Particle.DRAGON_BREATH, c.clone().add(0, 0.6, 0), 2, 0.2, 0.2, 0.2, 0.01);
                break;
            case "REDSTONE_DUST":
                double dx = Math.cos(angle * 3) * (radius * 0.6);
                double dz = Math.sin(angle * 3) * (radius * 0.6);
                // Red dust has to be passed as DustOptions along with the REDSTONE particle.
                Particle.DustOptions dustOptions = new Particle.DustOptions(Color.fromRGB(255, 30, 30), 1.0f);
                c.getWorld().spawnParticle(Particle.REDSTONE, c.clone().add(dx, 0.4, dz), 1, dustOptions);
                break;
            case "TOTEM_SPARKS":
                c.getWorld().spawnParticle(Particle.TOTEM, c.clone().add(0, 0.5, 0), 3, 0.3, 0.3, 0.3, 0.1);
                break;
            case "HEART_GLOW":
                // Draws a heart only on runs whose step count is a multiple of 4, so hearts appear
                // intermittently rather than on every run.
                if (ticks % 4 == 0) {
                    c.getWorld().spawnParticle(Particle.HEART, c.clone().add(0, 0.8, 0), 1, 0.2, 0.2, 0.2, 0.0);
                }
                break;
            case "CLOUD_HALO":
                double cx = Math.cos(angle) * radius;
                double cz = Math.sin(angle) * radius;
                c.getWorld().spawnParticle(Particle.CLOUD, c.clone().add(cx, 0.7, cz), 1, 0, 0, 0, 0.01);
                break;
            case "LAVA_DRIP":
                c.getWorld().spawnParticle(Particle.LAVA, c.clone().add(0, 0.5, 0), 1, 0.2, 0.2, 0.2, 0);
                break;
            case "LIGHTNING_STRIKE":
                c.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, c.clone().add(0, 0.6, 0), 4, 0.3, 0.3, 0.3, 0.05);
                // The flash is limited to steps that are multiples of 10, on top of the sparks
                // drawn on every run.
                if (ticks % 10 == 0) {
                    c.getWorld().spawnParticle(Particle.FLASH, c.clone().add(0, 0.9, 0), 1, 0, 0, 0, 0);
                }
                break;
            case "SNOW_BLIZZARD":
                double swx = Math.cos(angle * 2) * radius;
                double swz = Math.sin(angle * 2) * radius;
                c.getWorld().spawnParticle(Particle.SNOWFLAKE, c.clone().add(swx, 0.6, swz), 2, 0.1, 0.1, 0.1, 0.02);
                c.getWorld().spawnParticle(Particle.SNOW_SHOVEL, c.clone().add(0, 0.4, 0), 1, 0.2, 0.2, 0.2, 0.01);
                break;
            case "EMERALD_SPARKLE":
                c.getWorld().spawnParticle(Particle.VILLAGER_HAPPY, c.clone().add(0, 0.6, 0), 3, 0.35, 0.35, 0.35, 0);
                break;
            case "SONIC_BOOM":
                // The boom appears only on steps divisible by 6, while sculk souls are drawn every
                // run.
                if (ticks % 6 == 0) {
                    c.getWorld().spawnParticle(Particle.SONIC_BOOM, c.clone().add(0, 0.7, 0), 1, 0, 0, 0, 0);
                }
                c.getWorld().spawnParticle(Particle.SCULK_SOUL, c.clone().add(0, 0.3, 0), 1, 0.1, 0.1, 0.1, 0.01);
                break;
            case "CHERRY_BLOSSOM":
                c.getWorld().spawnParticle(Particle.CHERRY_LEAVES, c.clone().add(0, 0.9, 0), 2, 0.4, 0.2, 0.4, 0.02);
                break;
            case "WATER_SPLASH":
                c.getWorld().spawnParticle(Particle.WATER_SPLASH, c.clone().add(0, 0.6, 0), 4, 0.3, 0.2, 0.3, 0.05);
                c.getWorld().spawnParticle(Particle.WATER_BUBBLE, c.clone().add(0, 0.4, 0), 2, 0.2, 0.2, 0.2, 0.02);
                break;
            case "NAUTILUS_SHELL":
                double nx = Math.cos(angle * 1.5) * (radius * 0.9);
                // Bobbing at twice the orbit speed makes the shell particles rise and fall twice
                // per turn.
                double ny = Math.sin(angle * 3) * 0.3;
                double nz = Math.sin(angle * 1.5) * (radius * 0.9);
                c.getWorld().spawnParticle(Particle.NAUTILUS, c.clone().add(nx, ny + 0.5, nz), 2, 0, 0, 0, 0.05);
                break;
            case "FIREWORK_BURST":
                c.getWorld().spawnParticle(Particle.FIREWORKS_SPARK, c.clone().add(0, 0.6, 0), 3, 0.3, 0.3, 0.3, 0.04);
                break;
            case "WITCH_MAGIC":
                c.getWorld().spawnParticle(Particle.SPELL_WITCH, c.clone().add(0, 0.7, 0), 3, 0.3, 0.3, 0.3, 0.02);
                break;
            case "GALAXY_ORBIT":
                double gx = Math.cos(angle) * radius;
                double gz = Math.sin(angle) * radius;
                double gy = Math.sin(angle * 2) * 0.35;
                Particle.DustOptions p1 = new Particle.DustOptions(Color.fromRGB(0, 240, 255), 1.0f);
                Particle.DustOptions p2 = new Particle.DustOptions(Color.fromRGB(200, 0, 255), 1.0f);
                // Cyan and purple dust sit at mirrored points through the centre, so the two
                // colours orbit opposite each other.
                c.getWorld().spawnParticle(Particle.REDSTONE, c.clone().add(gx, gy + 0.5, gz), 1, p1);
                c.getWorld().spawnParticle(Particle.REDSTONE, c.clone().add(-gx, -gy + 0.5, -gz), 1, p2);
                break;
            default:
                // basic fallback
                c.getWorld().spawnParticle(Particle.FLAME, c.clone().add(0, 0.5, 0), 1, 0.1, 0.1, 0.1, 0.02);
                break;
        }
    }

    /**
     * Encodes a block as "world,x,y,z" using floored coordinates, e.g. x 10.7 and z -3.2 in world
     * "world" at y 64 give "world,10,64,-4"; null or world-less input yields an empty string.
     */
    public static String locationToString(Location loc) {
        if (loc == null || loc.getWorld() == null) return "";
        return loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    /**
     * Inverse of locationToString; returns null for text without enough comma-separated parts, an
     * unloaded world, or non-integer coordinates. The result sits on the block corner, which is
     * why callers add 0.5 to reach the centre.
     */
    public static Location stringToLocation(String str) {
        if (str == null || !str.contains(",")) return null;
        String[] split = str.split(",");
        if (split.length < 4) return null;
        World w = Bukkit.getWorld(split[0]);
        if (w == null) return null;
        try {
            int x = Integer.parseInt(split[1]);
            int y = Integer.parseInt(split[2]);
            int z = Integer.parseInt(split[3]);
            return new Location(w, x, y, z);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

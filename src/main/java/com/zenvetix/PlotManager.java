/*
 * Keeps every claimed plot in memory, keyed by chunk key, and stores it in plots.yml in the plugin
 * data folder. The constructor loads the file right away; claimPlot and unclaimPlot save at once,
 * while changes made straight to TownPlot or PlotPerms fields stay in memory until save is called.
 * save rewrites the whole file from the map, so plots or overrides removed in memory also leave
 * the file. Plot purchase requests live only in a separate in-memory map, one requester per chunk
 * key, and are never written to disk. The by-player request lookups turn chunk keys back into
 * chunks through the town manager to match town names.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class PlotManager {
    private final ZenveTix plugin;
    private final File dataFile;
    /**
     * Replaced on each load and each save, so it never holds data the map lacks.
     */
    private FileConfiguration config;

    /**
     * Represents a plot owned by a resident
     */
    public static class TownPlot {
        /**
         * Map key and config section name for this plot; load uses the YAML section name as the
         * key.
         */
        public String chunkKey;
        public UUID owner;
        public String townName;
        
        // Listing price (-1 if not for sale)
        public double salePrice = -1.0;
        
        // Town-Member permissions
        public boolean buildMember = true;
        public boolean destroyMember = true;
        public boolean switchMember = true;
        public boolean useMember = true;
        public boolean interactMember = true;

        // Outsider permissions
        public boolean buildOutsider = false;
        public boolean destroyOutsider = false;
        public boolean switchOutsider = false;
        public boolean useOutsider = false;
        public boolean interactOutsider = false;

        // Custom player-specific overrides
        public final Map<UUID, PlotPerms> playerPermissions = new HashMap<>();

        /**
         * Only the identity is set here; price, permission flags and overrides keep their field
         * defaults: not for sale, members allowed, outsiders denied.
         */
        public TownPlot(String chunkKey, UUID owner, String townName) {
            this.chunkKey = chunkKey;
            this.owner = owner;
            this.townName = townName;
        }
    }

    /**
     * An override starts with all five permissions off, both when created empty and when a YAML
     * field is missing.
     */
    public static class PlotPerms {
        public boolean build = false;
        public boolean destroy = false;
        public boolean switchPerm = false;
        public boolean container = false;
        public boolean interact = false;

        public PlotPerms() {}
        public PlotPerms(boolean build, boolean destroy, boolean switchPerm, boolean container, boolean interact) {
            this.build = build;
            this.destroy = destroy;
            this.switchPerm = switchPerm;
            this.container = container;
            this.interact = interact;
        }
    }

    /**
     * The single in-memory record of claimed plots, keyed by chunk key; every lookup and save
     * reads from it.
     */
    private final Map<String, TownPlot> plots = new HashMap<>();
    /**
     * A new request for the same chunk replaces the earlier requester, and the map empties on
     * every restart.
     */
    private final Map<String, UUID> pendingRequests = new HashMap<>(); // key = chunkKey, value = player requesting

    public PlotManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "plots.yml");
        // Loading in the constructor means plots are ready as soon as the manager exists.
        load();
    }

    public void load() {
        // Clearing first makes a reload drop plots that are no longer in the file; with no file
        // the map simply stays empty.
        plots.clear();
        if (!dataFile.exists()) return;

        config = YamlConfiguration.loadConfiguration(dataFile);
        if (config.contains("plots")) {
            // getKeys(false) gives only the direct children of "plots", which are the chunk keys
            // themselves.
            for (String key : config.getConfigurationSection("plots").getKeys(false)) {
                String base = "plots." + key;
                UUID owner = UUID.fromString(config.getString(base + ".owner"));
                String townName = config.getString(base + ".town");
                // A plot saved without a price reads back as -1.0, meaning not for sale.
                double price = config.getDouble(base + ".price", -1.0);

                TownPlot plot = new TownPlot(key, owner, townName);
                plot.salePrice = price;

                // Missing flags fall back to the same defaults as TownPlot's fields, so older
                // entries load with members allowed and outsiders denied.
                plot.buildMember = config.getBoolean(base + ".build-member", true);
                plot.destroyMember = config.getBoolean(base + ".destroy-member", true);
                plot.switchMember = config.getBoolean(base + ".switch-member", true);
                plot.useMember = config.getBoolean(base + ".use-member", true);
                plot.interactMember = config.getBoolean(base + ".interact-member", true);

                plot.buildOutsider = config.getBoolean(base + ".build-outsider", false);
                plot.destroyOutsider = config.getBoolean(base + ".destroy-outsider", false);
                plot.switchOutsider = config.getBoolean(base + ".switch-outsider", false);
                plot.useOutsider = config.getBoolean(base + ".use-outsider", false);
                plot.interactOutsider = config.getBoolean(base + ".interact-outsider", false);

                // Load custom player-specific permissions
                if (config.contains(base + ".player-perms")) {
                    // Each child section is named by a player UUID in string form; UUID.fromString
                    // throws on a name that is not a valid UUID.
                    for (String uuidStr : config.getConfigurationSection(base + ".player-perms").getKeys(false)) {
                        UUID uuid = UUID.fromString(uuidStr);
                        String permsBase = base + ".player-perms." + uuidStr;
                        
                        boolean b = config.getBoolean(permsBase + ".build", false);
                        boolean d = config.getBoolean(permsBase + ".destroy", false);
                        boolean s = config.getBoolean(permsBase + ".switch", false);
                        boolean c = config.getBoolean(permsBase + ".container", false);
                        boolean i = config.getBoolean(permsBase + ".interact", false);
                        
                        // The YAML key "switch" maps to the field switchPerm, matching what save
                        // writes.
                        plot.playerPermissions.put(uuid, new PlotPerms(b, d, s, c, i));
                    }
                }

                plots.put(key, plot);
            }
        }
    }

    public void save() {
        // A fresh YamlConfiguration is filled instead of editing the loaded one, so the written
        // file holds exactly the current map.
        config = new YamlConfiguration();
        for (Map.Entry<String, TownPlot> entry : plots.entrySet()) {
            String key = entry.getKey();
            String base = "plots." + key;
            TownPlot plot = entry.getValue();

            config.set(base + ".owner", plot.owner.toString());
            config.set(base + ".town", plot.townName);
            config.set(base + ".price", plot.salePrice);
            
            config.set(base + ".build-member", plot.buildMember);
            config.set(base + ".destroy-member", plot.destroyMember);
            config.set(base + ".switch-member", plot.switchMember);
            config.set(base + ".use-member", plot.useMember);
            config.set(base + ".interact-member", plot.interactMember);

            config.set(base + ".build-outsider", plot.buildOutsider);
            config.set(base + ".destroy-outsider", plot.destroyOutsider);
            config.set(base + ".switch-outsider", plot.switchOutsider);
            config.set(base + ".use-outsider", plot.useOutsider);
            config.set(base + ".interact-outsider", plot.interactOutsider);

            // Save custom overrides
            for (Map.Entry<UUID, PlotPerms> ovEntry : plot.playerPermissions.entrySet()) {
                String permsBase = base + ".player-perms." + ovEntry.getKey().toString();
                PlotPerms p = ovEntry.getValue();
                config.set(permsBase + ".build", p.build);
                config.set(permsBase + ".destroy", p.destroy);
                config.set(permsBase + ".switch", p.switchPerm);
                config.set(permsBase + ".container", p.container);
                config.set(permsBase + ".interact", p.interact);
            }
        }

        // A failed write is logged and not rethrown; the in-memory plots stay as they are, and the
        // next save retries the whole file.
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Plot verileri kaydedilemedi: " + e.getMessage());
        }
    }

    public TownPlot getPlot(Chunk chunk) {
        // The chunk is turned into a key by the town manager, so plot keys only match when they
        // were made the same way.
        return plots.get(plugin.getTownManager().getChunkKey(chunk));
    }

    public TownPlot getPlot(String chunkKey) {
        return plots.get(chunkKey);
    }

    public void claimPlot(String chunkKey, UUID owner, String townName) {
        // Claiming an existing key replaces that plot, resetting price, flags and overrides to
        // defaults.
        plots.put(chunkKey, new TownPlot(chunkKey, owner, townName));
        save();
    }

    public void unclaimPlot(String chunkKey) {
        // A pending request for this chunk is left in its own map.
        plots.remove(chunkKey);
        save();
    }

    public List<TownPlot> getPlayerPlots(UUID playerUuid) {
        List<TownPlot> list = new ArrayList<>();
        // A linear scan over every plot; the result follows the HashMap's order, which is not
        // fixed.
        for (TownPlot plot : plots.values()) {
            if (plot.owner.equals(playerUuid)) {
                list.add(plot);
            }
        }
        return list;
    }

    /* Pending Requests */
    public void addPendingRequest(String chunkKey, UUID player) {
        // Kept in memory only; unlike claims, nothing here triggers a save.
        pendingRequests.put(chunkKey, player);
    }

    public UUID getPendingRequest(String chunkKey) {
        return pendingRequests.get(chunkKey);
    }

    public void clearPendingRequest(String chunkKey) {
        pendingRequests.remove(chunkKey);
    }

    public UUID getPendingRequestByPlayer(UUID playerUuid, String townName) {
        // When a match is found the returned value equals playerUuid, so a non-null result means
        // the player has a pending request in that town. The town name is compared without regard
        // to case.
        for (Map.Entry<String, UUID> entry : pendingRequests.entrySet()) {
            if (entry.getValue().equals(playerUuid)) {
                // Check if key town matches
                Town t = plugin.getTownManager().getTownAt(getChunkFromKey(entry.getKey()));
                if (t != null && t.getName().equalsIgnoreCase(townName)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public String getPendingRequestChunkByPlayer(UUID playerUuid, String townName) {
        for (Map.Entry<String, UUID> entry : pendingRequests.entrySet()) {
            if (entry.getValue().equals(playerUuid)) {
                // Same walk as above, but returns the chunk key of the first matching request in
                // the map's iteration order.
                Town t = plugin.getTownManager().getTownAt(getChunkFromKey(entry.getKey()));
                if (t != null && t.getName().equalsIgnoreCase(townName)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private Chunk getChunkFromKey(String chunkKey) {
        // Expects a key of the form "world,x,z"; fewer than three comma-separated parts returns
        // null, and parts beyond the third are ignored.
        String[] parts = chunkKey.split(",");
        if (parts.length < 3) return null;
        return Bukkit.getWorld(parts[0]).getChunkAt(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }
}

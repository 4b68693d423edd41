/*
 * Charges every town a flat daily tax of 40 from its bank and deletes towns left in ruin for 48
 * hours. start() schedules a one-minute timer that first deletes expired ruined towns, then runs
 * the tax pass once 24 hours have passed since lastTaxRun. Towns that cannot pay get a ruin
 * timestamp and their online members are warned; paying later clears it. lastTaxRun is kept in
 * tax_data.yml so the interval survives restarts.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TownTaxManager {
    private final ZenveTix plugin;
    private final File dataFile;
    private FileConfiguration config;
    /**
     * Epoch milliseconds of the last tax pass; 0 means none recorded.
     */
    private long lastTaxRun = 0L;

    public TownTaxManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "tax_data.yml");
        load();
    }

    private void load() {
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached even if file creation failed; the key is then absent and defaults to 0.
        config = YamlConfiguration.loadConfiguration(dataFile);
        lastTaxRun = config.getLong("last-tax-run", 0L);
        // No stored run yet: start the clock now, so the first tax falls 24 hours after first load
        // rather than on the first timer tick.
        if (lastTaxRun == 0L) {
            lastTaxRun = System.currentTimeMillis();
            save();
        }
    }

    private void save() {
        config.set("last-tax-run", lastTaxRun);
        try {
            config.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call schedules another timer; the first tick comes after 100 ticks, then every 1200.
     */
    public void start() {
        // Run check every minute (1200 ticks)
        new BukkitRunnable() {
            @Override
            public void run() {
                // Deletion runs first, so a town whose 48 hours expire this tick is removed even
                // if this tick's tax pass would find enough money.
                checkRuinedTowns();
                
                long currentTime = System.currentTimeMillis();
                // Check if 24 hours (86400000 ms) have passed
                if (currentTime - lastTaxRun >= 86400000L) {
                    runDailyTaxes();
                }
            }
        }.runTaskTimer(plugin, 100L, 1200L);
    }

    private void runDailyTaxes() {
        plugin.getLogger().info("Collecting daily town taxes...");
        
        List<Town> towns = new ArrayList<>(plugin.getTownManager().getAllTowns());
        for (Town town : towns) {
            double balance = town.getBankBalance();
            // A deposit alone does not lift ruin; it is cleared only at the next pass that finds
            // 40 or more. For example, a balance of 55 leaves 15.
            if (balance >= 40.0) {
                // Pay daily tax
                town.setBankBalance(balance - 40.0);
                if (town.getRuinedSince() > 0L) {
                    // Recovered from ruin
                    town.setRuinedSince(0L);
                }
            } else {
                // Check if town is already in ruin
                if (town.getRuinedSince() == 0L) {
                    // Enter ruin mode
                    town.setRuinedSince(System.currentTimeMillis());
                    
                    // Notify members
                    for (UUID memberUuid : town.getMembers()) {
                        Player p = Bukkit.getPlayer(memberUuid);
                        if (p != null && p.isOnline()) {
                            p.sendMessage("");
                            p.sendMessage(ChatColor.RED + " [WARNING] Your town couldn't pay its daily 40 TL tax!");
                            p.sendMessage(ChatColor.RED + " Your town has entered the RUIN state. You have 48 hours to deposit money into the town bank!");
                            p.sendMessage(ChatColor.RED + " Otherwise, your town will be completely destroyed and deleted.");
                            p.sendMessage("");
                        }
                    }
                }
            }
        }
        
        plugin.getTownManager().save();
        
        // Measured from when the pass ran, so minute-level delays add up across days.
        lastTaxRun = System.currentTimeMillis();
        save();
        plugin.getLogger().info("Daily town taxes collected.");
    }

    private void checkRuinedTowns() {
        long currentTime = System.currentTimeMillis();
        // Iterates over a copy because deleteTown may change the collection getAllTowns returns.
        List<Town> towns = new ArrayList<>(plugin.getTownManager().getAllTowns());
        
        for (Town town : towns) {
            long ruinedSince = town.getRuinedSince();
            // Example: ruin stamped at T is deleted at the first check at or after T + 172800000
            // ms.
            if (ruinedSince > 0L) {
                // Check if ruin duration (48 hours = 172.800.000 ms) is exceeded
                if (currentTime - ruinedSince >= 172800000L) {
                    // Broadcast destruction
                    Bukkit.broadcastMessage("");
                    Bukkit.broadcastMessage(ChatColor.DARK_RED + " [TOWN DESTROYED] " + ChatColor.RED + town.getName() + " town was destroyed and deleted from the map for failing to pay taxes during the 48-hour ruin period!");
                    Bukkit.broadcastMessage("");
                    
                    // Delete town from managers
                    plugin.getTownManager().deleteTown(town);
                }
            }
        }
    }
}

/*
 * Keeps every player's balance in memory, keyed by UUID, and mirrors it to balances.yml in the
 * plugin data folder. Every change goes through setBalance, which rewrites the whole file on each
 * call; deposit and withdraw only work out the new value. load replaces the map with the file's
 * contents and needs to run before use.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class EconomyManager {

    private final ZenveTix plugin;
    private final File dataFile;
    private final Map<UUID, Double> balances = new HashMap<>();

    public EconomyManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "balances.yml");
    }

    public void load() {
        balances.clear();
        if (!dataFile.exists()) return;
        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection section = config.getConfigurationSection("balances");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            balances.put(UUID.fromString(key), section.getDouble(key, 0.0));
        }
    }

    public void save() {
        FileConfiguration config = new YamlConfiguration();
        ConfigurationSection section = config.createSection("balances");
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            section.set(entry.getKey().toString(), entry.getValue());
        }
        try { config.save(dataFile); }
        catch (IOException e) { plugin.getLogger().severe("Failed to save balance data: " + e.getMessage()); }
    }

    public double getBalance(UUID uuid) {
        // A player with no entry has 0.0, and gets an entry only once their balance is set.
        return balances.getOrDefault(uuid, 0.0);
    }

    public boolean has(UUID uuid, double amount) {
        return getBalance(uuid) >= amount;
    }

    public void withdraw(UUID uuid, double amount) {
        // No funds check here, so a balance can go below zero unless the caller tests has first.
        setBalance(uuid, getBalance(uuid) - amount);
    }

    public void deposit(UUID uuid, double amount) {
        setBalance(uuid, getBalance(uuid) + amount);
    }

    public void setBalance(UUID uuid, double amount) {
        balances.put(uuid, amount);
        save();
    }

    public List<Map.Entry<UUID, Double>> getTopBalances(int limit) {
        List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(balances.entrySet());
        // Sorts a copy of the entries, highest first; the returned sublist is a view of that copy,
        // not of the live balance map.
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }
}

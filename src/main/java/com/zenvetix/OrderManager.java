/*
 * Keeps buy orders in which a buyer reserves money for an amount of one material, and suppliers
 * fill them over one or more deliveries. Creating an order records the reserved sum; each delivery
 * pays the supplier, queues the items for the buyer to collect and shrinks the reservation;
 * cancelling refunds what is left. Every change adds to a shared history list and then calls save,
 * which rewrites the whole YAML file from the three in-memory collections. load clears those
 * collections and rebuilds them from the same file.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Manages supply/demand orders, their deliveries, collections and history.
 */
public class OrderManager {

    /**
     * An open order whose fields are read and changed in place by the manager. lockedBudget is the
     * money still reserved for it: it starts at amountNeeded times pricePerUnit and drops by the
     * base value of each delivery.
     */
    public static class Order {
        public UUID id;
        public UUID buyerUUID;
        public Material material;
        public int amountNeeded;
        public int amountDelivered;
        public double pricePerUnit;
        public double lockedBudget;
        public long createdAt;

        public Order() {
            this.id = UUID.randomUUID();
        }
    }

    /**
     * One record per cancellation or delivery. totalPrice holds the base payment of a delivery,
     * without any perk bonus, or the budget refunded on cancellation.
     */
    public static class HistoryEntry {
        public UUID id;
        public UUID buyerUUID;
        public UUID supplierUUID; // null for cancelled orders
        public Material material;
        public int amount;
        public double totalPrice;
        public long timestamp;
        public String status; // "COMPLETED", "CANCELLED", "PARTIAL"

        public HistoryEntry() {
            this.id = UUID.randomUUID();
        }
    }

    private final ZenveTix plugin;
    private final File dataFile;
    /**
     * Shared mutable state; each public method that changes it calls save afterwards, so the file
     * tracks memory after every change.
     */
    private final List<Order> activeOrders = new ArrayList<>();
    private final List<HistoryEntry> history = new ArrayList<>();
    /**
     * Buyer UUID to the items delivered but not yet taken, with one ItemStack added per delivery.
     */
    private final Map<UUID, List<ItemStack>> collections = new HashMap<>();

    public OrderManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "orders.yml");
    }

    public Order createOrder(UUID buyerUUID, Material material, int amountNeeded, double pricePerUnit) {
        Order order = new Order();
        order.buyerUUID = buyerUUID;
        order.material = material;
        order.amountNeeded = amountNeeded;
        order.amountDelivered = 0;
        order.pricePerUnit = pricePerUnit;
        // For example, 64 units at 2.5 each lock a budget of 160.0.
        order.lockedBudget = amountNeeded * pricePerUnit;
        order.createdAt = System.currentTimeMillis();
        activeOrders.add(order);
        save();
        return order;
    }

    public List<Order> getActiveOrders() {
        // A read-only view of the live list, so it reflects later additions and removals.
        return Collections.unmodifiableList(activeOrders);
    }

    public List<Order> getOrdersBy(UUID buyerUUID) {
        return activeOrders.stream()
                .filter(o -> o.buyerUUID.equals(buyerUUID))
                .collect(Collectors.toList());
    }

    public Order getOrder(UUID id) {
        return activeOrders.stream()
                .filter(o -> o.id.equals(id))
                .findFirst()
                .orElse(null);
    }

    /**
     * Material names are compared with underscores turned into spaces and both sides normalized,
     * and the query only has to be a substring, so "oak log" and "log" both match OAK_LOG.
     */
    public List<Order> search(String query) {
        String normalizedQuery = normalize(query);
        return activeOrders.stream()
                .filter(o -> normalize(o.material.name().replace("_", " ")).contains(normalizedQuery))
                .collect(Collectors.toList());
    }

    /**
     * Refunds only the budget still locked and logs the undelivered amount. For example, with 64
     * needed, 10 delivered at 2.5 and 135.0 still locked, the buyer gets 135.0 back and the entry
     * records 54 units.
     */
    public void cancelOrder(Order order) {
        activeOrders.remove(order);
        
        // Return remaining locked budget to buyer
        if (order.lockedBudget > 0) {
            plugin.getEconomyManager().deposit(order.buyerUUID, order.lockedBudget);
        }

        // Record history
        HistoryEntry entry = new HistoryEntry();
        entry.buyerUUID = order.buyerUUID;
        entry.supplierUUID = null;
        entry.material = order.material;
        entry.amount = order.amountNeeded - order.amountDelivered;
        entry.totalPrice = order.lockedBudget;
        entry.timestamp = System.currentTimeMillis();
        entry.status = "CANCELLED";
        history.add(entry);

        save();
    }

    public void deliverToOrder(Order order, UUID supplierUUID, int amount) {
        // The base value drives the budget reduction, the history price and the XP, while
        // paymentValue may also include the perk bonus.
        double basePaymentValue = amount * order.pricePerUnit;
        double paymentValue = basePaymentValue;
        
        // Wholesaler Passive Perk (+10% bonus at Level 50)
        if (plugin.getJobManager() != null && plugin.getJobManager().getPlayerData(supplierUUID).mainJob == JobManager.JobType.MERCHANT) {
            int lvl = plugin.getJobManager().getLevel(supplierUUID, JobManager.JobType.MERCHANT);
            if (lvl >= 50) {
                // For example, 10 units at 2.5 give a base of 25.0 and a payment of 27.5.
                paymentValue += (basePaymentValue * 0.10);
                org.bukkit.entity.Player perksPlayer = org.bukkit.Bukkit.getPlayer(supplierUUID);
                if (perksPlayer != null) {
                    perksPlayer.sendMessage(org.bukkit.ChatColor.GOLD + "[Passive] With Level 50 Wholesaler perk, you earned +10% bonus money!");
                }
            }
        }
        
        // Pay supplier
        plugin.getEconomyManager().deposit(supplierUUID, paymentValue);
        
        // Give supplier Merchant XP
        org.bukkit.entity.Player supplierPlayer = org.bukkit.Bukkit.getPlayer(supplierUUID);
        if (supplierPlayer != null && plugin.getJobManager() != null) {
            // XP is granted only when the supplier is online. A base of 25.0 gives (int) 1.25 + 10
            // = 11 XP.
            int xpGain = (int) (basePaymentValue * 0.05) + 10; // Bonus XP for fulfillment
            plugin.getJobManager().giveXp(supplierPlayer, JobManager.JobType.MERCHANT, xpGain);
        }

        // Add items to buyer's collection
        ItemStack item = new ItemStack(order.material, amount);
        // The whole delivery becomes a single ItemStack of that amount in the buyer's collection
        // list, which is created on first use.
        collections.computeIfAbsent(order.buyerUUID, k -> new ArrayList<>()).add(item);

        // Update order
        order.amountDelivered += amount;
        // Only the base value leaves the reservation, so the perk bonus is paid on top of the
        // locked budget rather than out of it.
        order.lockedBudget -= basePaymentValue;

        // Record history
        HistoryEntry entry = new HistoryEntry();
        entry.buyerUUID = order.buyerUUID;
        entry.supplierUUID = supplierUUID;
        entry.material = order.material;
        entry.amount = amount;
        entry.totalPrice = basePaymentValue;
        entry.timestamp = System.currentTimeMillis();

        // The order closes once delivered reaches or passes the needed amount; otherwise it stays
        // open and the entry is marked PARTIAL.
        if (order.amountDelivered >= order.amountNeeded) {
            activeOrders.remove(order);
            entry.status = "COMPLETED";
        } else {
            entry.status = "PARTIAL";
        }
        history.add(entry);

        save();
    }

    public List<ItemStack> getCollections(UUID buyerUUID) {
        // Returns the stored list itself when one exists; for a buyer without one, it returns a
        // new empty list that is not put into the map, so additions to it are not kept.
        return collections.getOrDefault(buyerUUID, new ArrayList<>());
    }

    public void clearCollections(UUID buyerUUID) {
        collections.remove(buyerUUID);
        save();
    }

    public List<HistoryEntry> getHistory() {
        return Collections.unmodifiableList(history);
    }

    /**
     * Matches entries where the player is either buyer or supplier; cancellation entries have no
     * supplier, so they match only the buyer.
     */
    public List<HistoryEntry> getHistoryFor(UUID playerUUID) {
        return history.stream()
                .filter(h -> h.buyerUUID.equals(playerUUID) || (h.supplierUUID != null && h.supplierUUID.equals(playerUUID)))
                .sorted((a, b) -> Long.compare(b.timestamp, a.timestamp)) // Newest first
                .collect(Collectors.toList());
    }

    /**
     * Lower-cases with the root locale, then folds ı, ş, ğ, ü, ö and ç to plain ASCII letters so
     * that queries typed with them still match material names. A null input becomes an empty
     * string.
     */
    private String normalize(String input) {
        if (input == null) return "";
        return input.toLowerCase(java.util.Locale.ROOT)
                .replace("ı", "i")
                .replace("ş", "s")
                .replace("ğ", "g")
                .replace("ü", "u")
                .replace("ö", "o")
                .replace("ç", "c");
    }

    /**
     * Builds a fresh configuration from the full in-memory state each time, so anything removed
     * from memory also disappears from the file.
     */
    public void save() {
        FileConfiguration config = new YamlConfiguration();
        
        // Active orders
        ConfigurationSection activeSec = config.createSection("active");
        for (Order order : activeOrders) {
            ConfigurationSection sec = activeSec.createSection(order.id.toString());
            sec.set("buyer", order.buyerUUID.toString());
            sec.set("material", order.material.name());
            sec.set("amount-needed", order.amountNeeded);
            sec.set("amount-delivered", order.amountDelivered);
            sec.set("price-per-unit", order.pricePerUnit);
            sec.set("locked-budget", order.lockedBudget);
            sec.set("created-at", order.createdAt);
        }

        // Collections
        ConfigurationSection collSec = config.createSection("collections");
        // Each buyer's items are stored under their list position as the key, and the ItemStack
        // objects are serialized by the configuration.
        for (Map.Entry<UUID, List<ItemStack>> entry : collections.entrySet()) {
            ConfigurationSection pSec = collSec.createSection(entry.getKey().toString());
            List<ItemStack> items = entry.getValue();
            for (int i = 0; i < items.size(); i++) {
                pSec.set(String.valueOf(i), items.get(i));
            }
        }

        // History
        ConfigurationSection histSec = config.createSection("history");
        // History entries are keyed by position, so the entry's own id is written as a separate
        // field.
        for (int i = 0; i < history.size(); i++) {
            HistoryEntry h = history.get(i);
            ConfigurationSection sec = histSec.createSection(String.valueOf(i));
            sec.set("id", h.id.toString());
            sec.set("buyer", h.buyerUUID.toString());
            if (h.supplierUUID != null) {
                sec.set("supplier", h.supplierUUID.toString());
            }
            sec.set("material", h.material.name());
            sec.set("amount", h.amount);
            sec.set("price", h.totalPrice);
            sec.set("timestamp", h.timestamp);
            sec.set("status", h.status);
        }

        // A failed write is only logged; the in-memory state stays as it was and the next save
        // tries again.
        try {
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Order data could not be saved: " + e.getMessage());
        }
    }

    /**
     * Clears first, so a missing file leaves the manager empty rather than keeping stale data.
     */
    public void load() {
        activeOrders.clear();
        collections.clear();
        history.clear();

        if (!dataFile.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

        // Active orders
        ConfigurationSection activeSec = config.getConfigurationSection("active");
        if (activeSec != null) {
            for (String key : activeSec.getKeys(false)) {
                ConfigurationSection sec = activeSec.getConfigurationSection(key);
                if (sec == null) continue;
                Order order = new Order();
                // If the section key is not a valid UUID, the order keeps the random id given by
                // its constructor.
                try { order.id = UUID.fromString(key); } catch (Exception ignored) {}
                try {
                    // An order whose buyer is missing or unparsable is skipped entirely.
                    order.buyerUUID = UUID.fromString(sec.getString("buyer", ""));
                } catch (Exception e) { continue; }
                order.material = Material.matchMaterial(sec.getString("material", ""));
                // Falls back to an "amount" key, then to 1, when "amount-needed" is absent.
                order.amountNeeded = sec.getInt("amount-needed", sec.getInt("amount", 1));
                order.amountDelivered = sec.getInt("amount-delivered", 0);
                // Without "price-per-unit", the unit price is derived from a total "price" divided
                // by the needed amount; a price of 100.0 for 4 units gives 25.0. The locked budget
                // likewise falls back to that total.
                order.pricePerUnit = sec.getDouble("price-per-unit", sec.getDouble("price", 1.0) / order.amountNeeded);
                order.lockedBudget = sec.getDouble("locked-budget", sec.getDouble("price", 1.0));
                order.createdAt = sec.getLong("created-at");
                
                // Orders whose material name is not recognised are dropped.
                if (order.material != null) {
                    activeOrders.add(order);
                }
            }
        }

        // Collections
        ConfigurationSection collSec = config.getConfigurationSection("collections");
        if (collSec != null) {
            for (String playerKey : collSec.getKeys(false)) {
                try {
                    UUID pUUID = UUID.fromString(playerKey);
                    ConfigurationSection pSec = collSec.getConfigurationSection(playerKey);
                    if (pSec == null) continue;
                    List<ItemStack> list = new ArrayList<>();
                    for (String idxKey : pSec.getKeys(false)) {
                        // The cast and UUID parsing sit in one try, so any failure discards that
                        // player's whole collection, not just one item.
                        ItemStack is = (ItemStack) pSec.get(idxKey);
                        if (is != null) list.add(is);
                    }
                    collections.put(pUUID, list);
                } catch (Exception ignored) {}
            }
        }

        // History
        ConfigurationSection histSec = config.getConfigurationSection("history");
        if (histSec != null) {
            for (String key : histSec.getKeys(false)) {
                ConfigurationSection sec = histSec.getConfigurationSection(key);
                if (sec == null) continue;

                HistoryEntry h = new HistoryEntry();
                // A missing id gets a new random one.
                try { h.id = UUID.fromString(sec.getString("id", UUID.randomUUID().toString())); } catch (Exception ignored) {}
                try {
                    h.buyerUUID = UUID.fromString(sec.getString("buyer", ""));
                } catch (Exception e) { continue; }
                
                String supplierStr = sec.getString("supplier");
                if (supplierStr != null && !supplierStr.isEmpty()) {
                    try { h.supplierUUID = UUID.fromString(supplierStr); } catch (Exception ignored) {}
                }
                
                h.material = Material.matchMaterial(sec.getString("material", ""));
                h.amount = sec.getInt("amount");
                h.totalPrice = sec.getDouble("price");
                h.timestamp = sec.getLong("timestamp");
                // Entries without a status are read as COMPLETED, while missing amount, price and
                // timestamp default to zero.
                h.status = sec.getString("status", "COMPLETED");

                if (h.material != null) {
                    history.add(h);
                }
            }
        }
    }
}

/*
 * Keeps an in-memory auction house of item listings, items handed back to sellers after their
 * listing lapsed, and money owed to sellers, and mirrors all three to auctions.yml in the plugin
 * data folder. Every read of listings first runs checkExpired, which moves lapsed listings into
 * the seller's expired items. Every change rewrites the whole file through save. load clears and
 * rebuilds all three maps from disk, so it must run before use. Seller earnings build up through
 * addPayout and reach the balance only when collectPayout deposits them through the economy
 * manager.
 */
package com.zenvetix;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

public class AuctionManager {

    /**
     * Mutable record of one listing, filled in directly by addListing and load; expireAt is an
     * epoch time in milliseconds.
     */
    public static class AuctionListing {
        public UUID sellerUUID;
        public ItemStack item;
        public double price;
        public long expireAt;
    }

    /**
     * 48 hours in milliseconds: 48 × 3,600,000 = 172,800,000, computed in long arithmetic.
     */
    private static final long LISTING_DURATION_MS = 48L * 60 * 60 * 1000;
    /**
     * Default 5% rate returned by getTaxRate; this class only reports the rate and never applies
     * it to a price.
     */
    private static final double BASE_TAX_RATE = 0.05;

    private final ZenveTix plugin;
    private final File dataFile;
    private final List<AuctionListing> listings = new ArrayList<>();
    /**
     * Per seller, items whose listing lapsed, waiting to be claimed by index; a seller's key is
     * dropped once the list empties.
     */
    private final Map<UUID, List<ItemStack>> expiredItems = new HashMap<>();
    /**
     * Per seller, money already earned but not yet deposited; summed by addPayout and cleared by
     * collectPayout.
     */
    private final Map<UUID, Double> pendingPayouts = new HashMap<>();

    public AuctionManager(ZenveTix plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "auctions.yml");
    }

    public long getListingDurationMs() {
        return LISTING_DURATION_MS;
    }

    // Moves listings past their time into their seller's expired items
    private void checkExpired() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        // An explicit iterator lets lapsed listings be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<AuctionListing> it = listings.iterator();
        while (it.hasNext()) {
            AuctionListing l = it.next();
            // A listing whose expireAt equals now counts as lapsed, and one loaded without
            // expire-at holds 0, so it lapses on the first check.
            if (l.expireAt > now) continue;
            it.remove();
            expiredItems.computeIfAbsent(l.sellerUUID, k -> new ArrayList<>()).add(l.item);
            changed = true;
        }
        // Writes only when something moved, so the frequent read paths do not rewrite the file
        // each time.
        if (changed) save();
    }

    public List<AuctionListing> getActiveListings() {
        checkExpired();
        // A copy of the list, so callers can sort or iterate it freely; the listing objects inside
        // are still the live ones.
        return new ArrayList<>(listings);
    }

    public List<AuctionListing> search(String query) {
        checkExpired();
        // The query is lower-cased, trimmed and split on runs of whitespace, and a listing matches
        // when any one word occurs in its text. A blank query yields a single empty word, which
        // every text contains, so every listing matches.
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return listings.stream().filter(l -> {
            String name = l.item.hasItemMeta() && l.item.getItemMeta().hasDisplayName()
                    ? ChatColor.stripColor(l.item.getItemMeta().getDisplayName()) : "";
            // The text is the colour-stripped display name plus the material name, with
            // underscores turned into spaces. For example, DIAMOND_SWORD named Blade gives "blade
            // diamond sword", and the word diamond_sword becomes "diamond sword" and matches.
            String text = (name + " " + l.item.getType().name()).toLowerCase(Locale.ROOT).replace('_', ' ');
            for (String w : words) {
                if (text.contains(w.replace('_', ' '))) return true;
            }
            return false;
        }).collect(Collectors.toList());
    }

    public List<AuctionListing> getListingsForMaterial(Material material) {
        checkExpired();
        return listings.stream().filter(l -> l.item.getType() == material).collect(Collectors.toList());
    }

    public List<AuctionListing> getListingsBy(UUID sellerUUID) {
        checkExpired();
        return listings.stream().filter(l -> l.sellerUUID.equals(sellerUUID)).collect(Collectors.toList());
    }

    public List<ItemStack> getExpiredItems(UUID sellerUUID) {
        checkExpired();
        // Returns a copy; a seller with nothing expired gets an empty list rather than null.
        return new ArrayList<>(expiredItems.getOrDefault(sellerUUID, new ArrayList<>()));
    }

    public void addListing(UUID sellerUUID, ItemStack item, double price) {
        AuctionListing listing = new AuctionListing();
        listing.sellerUUID = sellerUUID;
        // A clone is stored so later changes to the caller's stack do not alter the listing.
        listing.item = item.clone();
        listing.price = price;
        listing.expireAt = System.currentTimeMillis() + getListingDurationMs();
        listings.add(listing);
        save();
    }

    public void removeListing(AuctionListing listing) {
        // AuctionListing does not override equals, so this matches by object identity; pass an
        // instance obtained from this manager.
        listings.remove(listing);
        save();
    }

    // Removes and returns the seller's expired item at that index, or null
    public ItemStack claimExpired(UUID sellerUUID, int index) {
        List<ItemStack> items = expiredItems.get(sellerUUID);
        // A seller with no expired items, or a negative or too-large index, returns null without
        // saving.
        if (items == null || index < 0 || index >= items.size()) return null;
        ItemStack item = items.remove(index);
        // Keeps the map limited to sellers who still have something to claim.
        if (items.isEmpty()) expiredItems.remove(sellerUUID);
        save();
        return item;
    }

    // Merchant main job at level 30 (Economy Baron) trades tax-free
    public double getTaxRate(UUID sellerUUID) {
        JobManager jobs = plugin.getJobManager();
        // Zero tax needs both Merchant as the main job and Merchant level 30 or more. A main job
        // of Merchant at level 29, or no main job yet, gets 0.05.
        if (jobs != null && jobs.getPlayerData(sellerUUID).mainJob == JobManager.JobType.MERCHANT
                && jobs.getLevel(sellerUUID, JobManager.JobType.MERCHANT) >= 30) {
            return 0.0;
        }
        return BASE_TAX_RATE;
    }

    public void addPayout(UUID sellerUUID, double amount) {
        // Adds to whatever is already owed; payouts of 10 then 5 leave 15 pending.
        pendingPayouts.merge(sellerUUID, amount, Double::sum);
        save();
    }

    public double getPendingPayout(UUID sellerUUID) {
        return pendingPayouts.getOrDefault(sellerUUID, 0.0);
    }

    public double collectPayout(UUID sellerUUID) {
        // Removing the entry before depositing means a second call finds nothing and returns 0, so
        // the same money is paid once.
        Double amount = pendingPayouts.remove(sellerUUID);
        if (amount == null) return 0.0;
        plugin.getEconomyManager().deposit(sellerUUID, amount);
        save();
        return amount;
    }

    public void save() {
        FileConfiguration config = new YamlConfiguration();

        ConfigurationSection listSec = config.createSection("listings");
        // Listings are written under their list positions as keys 0, 1, 2 and so on; load does not
        // depend on those numbers.
        for (int i = 0; i < listings.size(); i++) {
            AuctionListing l = listings.get(i);
            ConfigurationSection sec = listSec.createSection(String.valueOf(i));
            sec.set("seller", l.sellerUUID.toString());
            sec.set("item", l.item);
            sec.set("price", l.price);
            sec.set("expire-at", l.expireAt);
        }

        ConfigurationSection expSec = config.createSection("expired");
        for (Map.Entry<UUID, List<ItemStack>> entry : expiredItems.entrySet()) {
            ConfigurationSection pSec = expSec.createSection(entry.getKey().toString());
            List<ItemStack> items = entry.getValue();
            for (int i = 0; i < items.size(); i++) pSec.set(String.valueOf(i), items.get(i));
        }

        ConfigurationSection paySec = config.createSection("payouts");
        for (Map.Entry<UUID, Double> entry : pendingPayouts.entrySet()) {
            paySec.set(entry.getKey().toString(), entry.getValue());
        }

        try {
            // A failed write is only logged. Memory keeps the current state, and the next save
            // writes it all again.
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Auction data could not be saved: " + e.getMessage());
        }
    }

    public void load() {
        // Clearing first means that, when there is no file, the manager starts empty instead of
        // keeping older data.
        listings.clear();
        expiredItems.clear();
        pendingPayouts.clear();

        if (!dataFile.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);

        ConfigurationSection listSec = config.getConfigurationSection("listings");
        if (listSec != null) {
            for (String key : listSec.getKeys(false)) {
                ConfigurationSection sec = listSec.getConfigurationSection(key);
                if (sec == null) continue;
                AuctionListing l = new AuctionListing();
                try {
                    // A missing or malformed seller UUID skips the entry, as does a missing item
                    // below; a missing price or expire-at reads as 0.
                    l.sellerUUID = UUID.fromString(sec.getString("seller", ""));
                } catch (Exception e) { continue; }
                l.item = sec.getItemStack("item");
                l.price = sec.getDouble("price");
                l.expireAt = sec.getLong("expire-at");
                if (l.item != null) listings.add(l);
            }
        }

        ConfigurationSection expSec = config.getConfigurationSection("expired");
        if (expSec != null) {
            for (String playerKey : expSec.getKeys(false)) {
                ConfigurationSection pSec = expSec.getConfigurationSection(playerKey);
                if (pSec == null) continue;
                try {
                    List<ItemStack> items = new ArrayList<>();
                    for (String idx : pSec.getKeys(false)) {
                        ItemStack is = pSec.getItemStack(idx);
                        if (is != null) items.add(is);
                    }
                    // A key that is not a UUID throws here and that seller is skipped; a seller
                    // whose items all failed to load is not added.
                    if (!items.isEmpty()) expiredItems.put(UUID.fromString(playerKey), items);
                } catch (Exception ignored) {}
            }
        }

        ConfigurationSection paySec = config.getConfigurationSection("payouts");
        if (paySec != null) {
            for (String key : paySec.getKeys(false)) {
                try {
                    // Keys that are not UUIDs are skipped; a non-numeric value reads as 0.0.
                    pendingPayouts.put(UUID.fromString(key), paySec.getDouble(key));
                } catch (Exception ignored) {}
            }
        }
    }
}

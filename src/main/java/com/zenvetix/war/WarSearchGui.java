/*
 * Builds a six-row menu of the towns that the given town could declare war on, optionally narrowed
 * by a name filter. Every other town whose name contains the filter, ignoring case, is listed with
 * its ruler, members, claims and bank balance. Each listing is marked as shielded or as open to a
 * click. A compass item at the top shows the current search. The menu is its own inventory holder,
 * so click handling can recover the attacker through getHolder().
 */
package com.zenvetix.war;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarSearchGui implements InventoryHolder {
    private final Inventory inventory;
    private final Town attackerTown;
    private final String filterQuery;

    public WarSearchGui(Town attacker, String filter) {
        this.attackerTown = attacker;
        // Lowercased once so that the contains check in buildGui ignores case; a null or empty
        // filter both mean that every town is listed.
        this.filterQuery = filter != null ? filter.toLowerCase() : "";
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_RED + "⚔️ Select Town to Declare War On");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Town getAttackerTown() {
        return attackerTown;
    }

    private void buildGui() {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // 54 slots make six rows of nine.
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, filler);
        }

        // Filter Display Item
        ItemStack searchItem = createItem(Material.COMPASS, ChatColor.GOLD + "🔎 Town Search Filter");
        ItemMeta meta = searchItem.getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Current Search: " + ChatColor.YELLOW + (filterQuery.isEmpty() ? "(All Towns)" : "'" + filterQuery + "'"));
        lore.add(ChatColor.AQUA + "Type /t warsearch <name> to change the search.");
        meta.setLore(lore);
        searchItem.setItemMeta(meta);
        // Slot 4 is the centre of the top row.
        inventory.setItem(4, searchItem);

        // Towns List
        ZenveTix plugin = ZenveTix.getInstance();
        List<Town> filtered = new ArrayList<>();
        for (Town t : plugin.getTownManager().getAllTowns()) {
            // Compared by name ignoring case, so the attacking town never appears in its own list.
            if (t.getName().equalsIgnoreCase(attackerTown.getName())) continue; // Exclude self
            // For example, the filter "ar" matches "Harbor" and "MARSH", because both lowercased
            // names contain "ar".
            if (filterQuery.isEmpty() || t.getName().toLowerCase().contains(filterQuery)) {
                filtered.add(t);
            }
        }

        // These 21 slots are columns 2 to 8 of rows 2 to 4; towns past the twenty-first in list
        // order are left out.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        int idx = 0;
        // idx always equals i here, because every town taken from the list is placed.
        for (int i = 0; i < Math.min(filtered.size(), slots.length); i++) {
            Town target = filtered.get(i);
            OfflinePlayer owner = Bukkit.getOfflinePlayer(target.getOwner());
            String ownerName = owner.getName() != null ? owner.getName() : "Unknown";

            ItemStack townBanner = createItem(Material.RED_BANNER, ChatColor.RED + "" + ChatColor.BOLD + target.getName() + ChatColor.GOLD + " (Ruler: " + ChatColor.YELLOW + ownerName + ChatColor.GOLD + ")");
            ItemMeta bannerMeta = townBanner.getItemMeta();
            List<String> bannerLore = new ArrayList<>();
            bannerLore.add(ChatColor.GRAY + "👑 Founder: " + ChatColor.WHITE + ownerName);
            bannerLore.add(ChatColor.GRAY + "👥 Members: " + ChatColor.WHITE + target.getMembers().size());
            bannerLore.add(ChatColor.GRAY + "🗺️ Claimed Lands: " + ChatColor.WHITE + target.getClaimedChunks().size());
            bannerLore.add(ChatColor.GRAY + "💰 Bank Balance: " + ChatColor.GOLD + target.getBankBalance() + " TL");

            // Shielded towns are still listed; only the last lore line changes to say war cannot
            // be declared on them.
            if (target.hasWarShield()) {
                bannerLore.add("");
                bannerLore.add(ChatColor.GREEN + "🛡️ WAR SHIELD ACTIVE (Cannot declare war)");
            } else {
                bannerLore.add("");
                bannerLore.add(ChatColor.YELLOW + "⚔️ Click to Declare War!");
            }
            bannerMeta.setLore(bannerLore);
            townBanner.setItemMeta(bannerMeta);

            inventory.setItem(slots[idx], townBanner);
            idx++;
        }

        // Close Button
        ItemStack close = createItem(Material.BARRIER, ChatColor.RED + "Close");
        // Slot 49 is the centre of the bottom row.
        inventory.setItem(49, close);
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            it.setItemMeta(meta);
        }
        return it;
    }
}

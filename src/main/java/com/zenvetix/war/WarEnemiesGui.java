/*
 * Builds a four-row menu that lists the towns in a given town's enemy set, each with its ruler,
 * member count and claimed chunk count. When the town is a vassal, it also adds an item naming its
 * master town. Enemy names are resolved through the town manager, and the contents are built once,
 * when the menu is created. The menu is its own inventory holder, so click handling can get the
 * viewed town back through getHolder().
 */
package com.zenvetix.war;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarEnemiesGui implements InventoryHolder {
    private final Inventory inventory;
    private final Town town;

    public WarEnemiesGui(Town town) {
        this.town = town;
        this.inventory = Bukkit.createInventory(this, 36, ChatColor.DARK_RED + "☠️ Enemy Towns");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Town getTown() {
        return town;
    }

    private void buildGui() {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, filler);
        }

        Set<String> enemies = town.getEnemies();
        ZenveTix plugin = ZenveTix.getInstance();

        // The placeholder appears only when there are no enemies and the town is not a vassal; a
        // vassal with no enemies gets an empty grid plus the chain item in slot 31.
        if (enemies.isEmpty() && !town.isVassal()) {
            ItemStack empty = createItem(Material.PAPER, ChatColor.GRAY + "There are no active enemy towns at the moment.");
            inventory.setItem(13, empty);
        } else {
            // These 14 slots are columns 2 to 8 of rows 2 and 3; enemies beyond the fourteenth are
            // not shown.
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25};
            int idx = 0;
            for (String enemyName : enemies) {
                if (idx >= slots.length) break;
                Town enemyTown = plugin.getTownManager().getTown(enemyName);
                // A name with no matching town is skipped without using a slot, because idx only
                // advances after an item is placed.
                if (enemyTown == null) continue;

                OfflinePlayer owner = Bukkit.getOfflinePlayer(enemyTown.getOwner());
                // OfflinePlayer.getName can return null for a player the server has no name for,
                // so "Unknown" is shown instead.
                String ownerName = owner.getName() != null ? owner.getName() : "Unknown";

                ItemStack enemyItem = createItem(Material.RED_BANNER, ChatColor.RED + "" + ChatColor.BOLD + enemyTown.getName() + ChatColor.GOLD + " (Ruler: " + ChatColor.YELLOW + ownerName + ChatColor.GOLD + ")");
                ItemMeta meta = enemyItem.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "👑 Ruler: " + ChatColor.WHITE + ownerName);
                lore.add(ChatColor.GRAY + "👥 Members: " + ChatColor.WHITE + enemyTown.getMembers().size());
                lore.add(ChatColor.GRAY + "🗺️ Claimed Lands: " + ChatColor.WHITE + enemyTown.getClaimedChunks().size());
                lore.add("");
                lore.add(ChatColor.DARK_RED + "⚔️ ACTIVE HOSTILITY AND WAR STATUS");
                meta.setLore(lore);
                enemyItem.setItemMeta(meta);

                inventory.setItem(slots[idx], enemyItem);
                idx++;
            }

            if (town.isVassal()) {
                ItemStack master = createItem(Material.CHAIN, ChatColor.GOLD + "📜 Vassal / Tribute Status");
                ItemMeta meta = master.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Master Town Subject To: " + ChatColor.YELLOW + town.getVassalMasterTown());
                lore.add(ChatColor.RED + "10% of daily collected taxes are transferred to this town.");
                meta.setLore(lore);
                master.setItemMeta(meta);
                // Slot 31 is the centre of the bottom row, just below the enemy grid.
                inventory.setItem(31, master);
            }
        }

        // Close Button
        ItemStack close = createItem(Material.BARRIER, ChatColor.RED + "Close");
        // Slot 35 is the last slot, at the bottom right.
        inventory.setItem(35, close);
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

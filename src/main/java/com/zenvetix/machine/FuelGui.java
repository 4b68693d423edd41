/*
 * Shows a fixed 27-slot fuel station menu offering three fuel items: charcoal, coal and coal
 * blocks. Every slot is first filled with a pane, then the three fuel icons are placed in the
 * middle row with lore giving their runtime hours. The class keeps no machine or player state.
 * Only the holder type marks an inventory as this menu, and the contents are the same on every
 * build.
 */
package com.zenvetix.machine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FuelGui implements InventoryHolder {
    private final Inventory inventory;

    public FuelGui() {
        this.inventory = Bukkit.createInventory(this, 27, ChatColor.DARK_RED + "🔥 Fuel Station (/t fuel)");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    private void buildGui() {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets a pane first, so the menu has no empty slots. The three fuel items then
        // replace panes 11, 13 and 15.
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, filler);
        }

        // Charcoal item (slot 11) -> 3 hr
        ItemStack charcoal = createItem(Material.CHARCOAL, ChatColor.GOLD + "" + ChatColor.BOLD + "🪵 Charcoal Fuel");
        ItemMeta charcoalMeta = charcoal.getItemMeta();
        List<String> charcoalLore = new ArrayList<>();
        // The hours are display text only. This class does not store or compute the runtime
        // values.
        charcoalLore.add(ChatColor.GRAY + "Provides 3 Hours of machine runtime.");
        charcoalLore.add("");
        charcoalLore.add(ChatColor.GREEN + "Click: Receive 1x in your inventory");
        charcoalMeta.setLore(charcoalLore);
        charcoal.setItemMeta(charcoalMeta);
        // Slots 11, 13 and 15 are columns 2, 4 and 6 of the middle row, so the three icons sit
        // evenly spaced with panes between them.
        inventory.setItem(11, charcoal);

        // Coal (slot 13) -> 6 hr
        ItemStack coal = createItem(Material.COAL, ChatColor.DARK_GREEN + "" + ChatColor.BOLD + "⛏️ Coal Fuel");
        ItemMeta coalMeta = coal.getItemMeta();
        List<String> coalLore = new ArrayList<>();
        coalLore.add(ChatColor.GRAY + "Provides 6 Hours of machine runtime.");
        coalLore.add("");
        coalLore.add(ChatColor.GREEN + "Click: Receive 1x in your inventory");
        coalMeta.setLore(coalLore);
        coal.setItemMeta(coalMeta);
        inventory.setItem(13, coal);

        // Coal Block (slot 15) -> 12 hr
        ItemStack coalBlock = createItem(Material.COAL_BLOCK, ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "⬛ Coal Block Fuel");
        ItemMeta coalBlockMeta = coalBlock.getItemMeta();
        List<String> blockLore = new ArrayList<>();
        blockLore.add(ChatColor.GRAY + "Provides 12 Hours of mega machine runtime.");
        blockLore.add("");
        blockLore.add(ChatColor.GREEN + "Click: Receive 1x in your inventory");
        coalBlockMeta.setLore(blockLore);
        coalBlock.setItemMeta(coalBlockMeta);
        inventory.setItem(15, coalBlock);
    }

    /**
     * Materials with no ItemMeta come back without a display name.
     */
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

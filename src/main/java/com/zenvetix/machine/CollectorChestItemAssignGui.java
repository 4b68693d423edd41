/*
 * Builds a 54-slot menu for one chest link rule of a machine. It lists the machine's filter
 * materials and marks each one as assigned to that rule's chest or not. The getters expose the
 * machine and rule to whatever reaches this object as the inventory holder. buildGui can run again
 * to redraw from the rule's current assigned set.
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

public class CollectorChestItemAssignGui implements InventoryHolder {

    private final Inventory inventory;
    private final TownMachine machine;
    private final TownMachine.ChestLinkRule rule;

    public CollectorChestItemAssignGui(TownMachine machine, TownMachine.ChestLinkRule rule) {
        this.machine = machine;
        this.rule = rule;
        // Passing this object as the holder ties the inventory back to it, which is how the
        // machine and rule can be recovered.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_GREEN + "🎯 Assign Items to Chest");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    public TownMachine.ChestLinkRule getRule() {
        return rule;
    }

    public void buildGui() {
        // Clearing first makes buildGui repeatable: each call redraws from the current rule state
        // instead of leaving old icons behind.
        inventory.clear();

        ItemStack pane = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Frames the border of the 6x9 grid: row 0 (slots 0–8), row 5 (45–53), and columns 0
            // and 8. For example, slot 17 has 17 % 9 = 8 and gets a pane, while slot 10 stays
            // free. Slots 4 and 45 are overwritten afterwards.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, pane);
            }
        }

        ItemStack info = createItem(Material.HOPPER, ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ ITEM ASSIGNMENT PANEL");
        ItemMeta infoMeta = info.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "• If no items are selected: " + ChatColor.GREEN + "UNFILTERED (All Items Sent)");
        infoLore.add(ChatColor.GRAY + "• If specific items are selected: " + ChatColor.AQUA + "Only those items are sent.");
        infoLore.add(ChatColor.GRAY + "• Click items below to toggle them on or off.");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inventory.setItem(4, info);

        ItemStack backBtn = createItem(Material.ARROW, ChatColor.YELLOW + "⬅ Back (Chest Routing Menu)");
        inventory.setItem(45, backBtn);

        // Fill with global filter items, showing assigned status
        int[] validSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        List<Material> filterItems = machine.getFilterItems();

        // Only the first 21 filter materials get a button, one per inner slot of rows 1–3 in list
        // order. Slot validSlots[i] shows filterItems.get(i).
        for (int i = 0; i < Math.min(filterItems.size(), validSlots.length); i++) {
            Material mat = filterItems.get(i);
            // Membership in the rule's assigned set decides the check or cross mark, the name
            // prefix, and which action the lore offers.
            boolean isAssigned = rule.getAssignedItems().contains(mat);

            ItemStack guiItem = new ItemStack(mat);
            ItemMeta meta = guiItem.getItemMeta();
            if (meta != null) {
                String status = isAssigned ? ChatColor.GREEN + "✔ " : ChatColor.RED + "❌ ";
                meta.setDisplayName(status + mat.name());
                List<String> lore = new ArrayList<>();
                if (isAssigned) {
                    lore.add(ChatColor.GREEN + "✔ This item is routed to this chest!");
                    lore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Remove from this chest");
                } else {
                    lore.add(ChatColor.RED + "❌ This item is not routed to this chest.");
                    lore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Assign to this chest");
                }
                meta.setLore(lore);
                guiItem.setItemMeta(meta);
            }
            inventory.setItem(validSlots[i], guiItem);
        }
    }

    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

/*
 * Opens a 27-slot wheat deposit menu for one machine. The top and bottom rows are framed, except
 * for an info chest in slot 4 and a confirm button in slot 22, and the middle row is left empty
 * for wheat. The info lore reads the machine's current wheat, stored bread and maximum storage at
 * the moment buildGui runs. Calling buildGui again refreshes those numbers.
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

public class StorageDepositGui implements InventoryHolder {
    private final Inventory inventory;
    private final TownMachine machine;

    public StorageDepositGui(TownMachine machine) {
        this.machine = machine;
        this.inventory = Bukkit.createInventory(this, 27, ChatColor.DARK_GREEN + "🌾 Wheat Deposit Hopper (Wheat Only)");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    public void buildGui() {
        // Because this starts with clear(), calling it again also empties the middle-row deposit
        // slots.
        inventory.clear();

        // Fill frame structure with dark panes
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            if (i < 9 || i >= 18) {
                // Slots 4 and 22 are skipped here because the info chest and the confirm button
                // are placed there afterwards.
                if (i != 4 && i != 22) {
                    inventory.setItem(i, filler);
                }
            }
        }

        // Slot 4: Wheat Info / Status
        ItemStack info = createItem(Material.CHEST, ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ STORAGE INFO (5,000 Max)");
        ItemMeta meta = info.getItemMeta();
        List<String> lore = new ArrayList<>();
        // These values are read once per build, so the figures shown do not change while the menu
        // stays open unless buildGui runs again.
        lore.add(ChatColor.GRAY + "🌾 Current Wheat: " + ChatColor.YELLOW + machine.getWheatInput() + " pcs");
        lore.add(ChatColor.GRAY + "🍞 Stored Bread: " + ChatColor.GREEN + machine.getBreadOutput() + " / " + machine.getMaxStorage());
        lore.add("");
        lore.add(ChatColor.AQUA + "• Place Wheat into the center slots and click confirm.");
        meta.setLore(lore);
        info.setItemMeta(meta);
        inventory.setItem(4, info);

        // Slot 22: Deposit / Confirm Button
        inventory.setItem(22, createItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "✔ Deposit Wheat & Confirm"));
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

/*
 * Opens a 27-slot "fuel hopper" menu for one machine, with a title chosen from the machine's type.
 * The top and bottom rows are framed with panes, and the middle row is left empty so the player
 * can put fuel items in it. A confirm button sits in the bottom row. The machine is kept so code
 * handling this menu can reach it through getMachine.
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

public class FuelDepositGui implements InventoryHolder {
    private final Inventory inventory;
    private final TownMachine machine;

    public FuelDepositGui(TownMachine machine) {
        this.machine = machine;
        String title = "Machine";
        // The comparison ignores case, so "butcher" and "BUTCHER" both give "Butcher Machine". Any
        // other type keeps the plain "Machine" title.
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) title = "Butcher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) title = "Breeder Machine";
        else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) title = "Lumberjack Machine";
        else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) title = "Rancher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) title = "Collector Machine";
        else if (machine.getMachineType().equalsIgnoreCase("FURNACE")) title = "Bakery Furnace";
        this.inventory = Bukkit.createInventory(this, 27, ChatColor.DARK_RED + "🔥 " + title + " Fuel Hopper");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    private void buildGui() {
        // Fill frame with dark panes
        ItemStack frame = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            // Only rows 0 and 2 (slots 0–8 and 18–26) are framed. Slots 9–17 stay empty as deposit
            // space.
            if (i < 9 || (i >= 18)) {
                inventory.setItem(i, frame);
            }
        }
        
        // Inner slots of the middle row stay empty for fuel insertion
        
        // Action button (Emerald Block)
        ItemStack confirm = createItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "✔ Deposit Fuel & Confirm");
        ItemMeta meta = confirm.getItemMeta();
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Fuel items placed in the center slot");
        lore.add(ChatColor.GRAY + "will be converted to runtime fuel hours.");
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click: Complete fuel deposit");
        meta.setLore(lore);
        confirm.setItemMeta(meta);
        // Slot 22 is the middle of the bottom row. It is set after the frame, so it replaces the
        // pane there.
        inventory.setItem(22, confirm);
    }

    /**
     * Materials with no ItemMeta are returned unnamed.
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

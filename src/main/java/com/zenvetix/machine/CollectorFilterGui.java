/*
 * Builds a 54-slot menu listing the materials in a machine's item filter, with a search button for
 * adding more. The constructor derives a title from the machine type and calls buildGui, which
 * clears the inventory and redraws the frame, info panel, back and search buttons, then one icon
 * per filter material. The whole view comes from the machine's current filter list and limit, so
 * calling buildGui again shows changes made since the last draw.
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

public class CollectorFilterGui implements InventoryHolder {

    private final Inventory inventory;
    private final TownMachine machine;

    public CollectorFilterGui(TownMachine machine) {
        this.machine = machine;
        String title = "Machine";
        // Case-insensitive match on the machine type. Unlisted types keep the generic "Machine"
        // title.
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
            title = "Butcher Machine";
        } else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            title = "Breeder Machine";
        } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            title = "Lumberjack Machine";
        } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
            title = "Rancher Machine";
        } else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) {
            title = "Collector Machine";
        } else if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
            title = "Bakery Furnace";
        }
        // Registering this object as the holder lets the open inventory be traced back to its
        // machine through getMachine.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_BLUE + "🔍 " + title + " Item Filters");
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
        inventory.clear();

        // Boundary frame
        ItemStack pane = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Same border as the other machine menus: rows 0 and 5, and columns 0 and 8. For
            // example, slot 36 has 36 % 9 = 0 and is framed.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, pane);
            }
        }

        String machineName = "Machine";
        // Short names for the back button label, following the same type mapping as the title.
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
            machineName = "Butcher";
        } else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            machineName = "Breeder";
        } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            machineName = "Lumberjack";
        } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
            machineName = "Rancher";
        } else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) {
            machineName = "Collector";
        } else if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
            machineName = "Bakery";
        }
        // Top Info
        ItemStack info = createItem(Material.ITEM_FRAME, ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ ITEM FILTER MANAGEMENT");
        ItemMeta infoMeta = info.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "• List of items collected by the machine.");
        infoLore.add(ChatColor.GRAY + "• To remove an item: " + ChatColor.RED + "RIGHT CLICK" + ChatColor.GRAY + ".");
        infoLore.add(ChatColor.GRAY + "• To add a new item: click " + ChatColor.GREEN + "➕ Add Item" + ChatColor.GRAY + " button.");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inventory.setItem(4, info);

        // Back button
        ItemStack backBtn = createItem(Material.ARROW, ChatColor.YELLOW + "⬅ Back (" + machineName + " Menu)");
        inventory.setItem(45, backBtn);

        // Add Item Search Button
        ItemStack searchBtn = createItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "➕ Search & Add Item ("
                + machine.getFilterItems().size() + "/" + machine.getMaxFilterLimit() + ")");
        ItemMeta searchMeta = searchBtn.getItemMeta();
        List<String> searchLore = new ArrayList<>();
        // Reaching the limit (e.g. a label reading 8/8) swaps the lore for a warning. The button
        // is still placed in slot 49 either way.
        if (machine.getFilterItems().size() >= machine.getMaxFilterLimit()) {
            searchLore.add(ChatColor.RED + "❌ Max filter limit reached!");
            searchLore.add(ChatColor.GRAY + "Upgrade machine level to add more items.");
        } else {
            searchLore.add(ChatColor.GRAY + "Open search window to add any");
            searchLore.add(ChatColor.GRAY + "Minecraft item to the filter list.");
            searchLore.add("");
            searchLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Open Item Search");
        }
        searchMeta.setLore(searchLore);
        searchBtn.setItemMeta(searchMeta);
        inventory.setItem(49, searchBtn);

        // Filtered items
        int[] validSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        List<Material> filterItems = machine.getFilterItems();

        // Up to 28 materials fit, one per inner slot of rows 1–4 in list order, so slot
        // validSlots[i] shows filterItems.get(i). Entries past index 27 are not drawn but still
        // count in the search button label.
        for (int i = 0; i < Math.min(filterItems.size(), validSlots.length); i++) {
            Material mat = filterItems.get(i);
            ItemStack guiItem = new ItemStack(mat);
            ItemMeta meta = guiItem.getItemMeta();
            // A material with no item meta, such as air, is placed as a bare stack with no name or
            // lore.
            if (meta != null) {
                meta.setDisplayName(ChatColor.GREEN + mat.name());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.RED + "Right Click: " + ChatColor.WHITE + "Remove this item from filter");
                meta.setLore(lore);
                guiItem.setItemMeta(meta);
            }
            inventory.setItem(validSlots[i], guiItem);
        }
    }

    /**
     * Sets the display name only when the material supports item meta; otherwise the plain stack
     * is returned unchanged.
     */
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

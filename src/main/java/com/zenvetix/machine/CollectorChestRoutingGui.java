/*
 * Builds a 54-slot menu listing the chests linked to one machine, with each link's location and
 * item filter, plus a button to start linking another chest. The constructor picks a title from
 * the machine type and calls buildGui, which clears the grid and redraws the frame, info panel,
 * buttons and chest icons. Every call reads the machine's current rule list and limit, so
 * redrawing reflects links added or removed since. Slot validSlots[i] shows the rule at list index
 * i, labeled Chest #(i+1).
 */
package com.zenvetix.machine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CollectorChestRoutingGui implements InventoryHolder {

    private final Inventory inventory;
    private final TownMachine machine;

    public CollectorChestRoutingGui(TownMachine machine) {
        this.machine = machine;
        String title = "Machine";
        // Types compare case-insensitively. Any type not listed keeps the generic title "Machine",
        // and FURNACE is shown as Bakery Furnace.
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
        // This object is the inventory holder, so the open menu can be recognized by its holder
        // and its machine recovered through getMachine.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_BLUE + "📦 " + title + " Chest Routing");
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
        // Clearing first lets buildGui run again after a link change without stale chest icons
        // staying in slots that are now unused.
        inventory.clear();

        ItemStack pane = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Border frame: top row 0–8, bottom row 45–53, and columns 0 and 8 of the rows
            // between. For example, slot 27 has 27 % 9 = 0 and becomes a pane. Slots 4, 45 and 49
            // receive buttons afterwards.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, pane);
            }
        }

        String machineName = "Machine";
        // Same type mapping as the title, but with the short names used in the back button label.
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
        ItemStack info = createItem(Material.CHEST, ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ CHEST ROUTING RULES");
        ItemMeta infoMeta = info.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "• Configure which items get pushed to each chest.");
        // Shows the current link count against the machine's limit, e.g. "2 / 3" when two rules
        // exist and the limit is 3.
        infoLore.add(ChatColor.GRAY + "• Chest Link Limit: " + ChatColor.GREEN + machine.getChestRules().size() + " / " + machine.getMaxChestLinksLimit());
        infoLore.add(ChatColor.GRAY + "• To unlink a chest: " + ChatColor.RED + "RIGHT CLICK" + ChatColor.GRAY + ".");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inventory.setItem(4, info);

        ItemStack backBtn = createItem(Material.ARROW, ChatColor.YELLOW + "⬅ Back (" + machineName + " Menu)");
        inventory.setItem(45, backBtn);

        // Add Chest Mode Button
        ItemStack addBtn = createItem(Material.EMERALD_BLOCK, ChatColor.GREEN + "" + ChatColor.BOLD + "➕ Link New Chest");
        ItemMeta addMeta = addBtn.getItemMeta();
        List<String> addLore = new ArrayList<>();
        // At or above the limit, the button shows only a warning; below it, the lore invites
        // starting link mode. For example, 3 rules with a limit of 3 gives the warning, but the
        // button is still placed in slot 49.
        if (machine.getChestRules().size() >= machine.getMaxChestLinksLimit()) {
            addLore.add(ChatColor.RED + "❌ Max chest link limit reached!");
            addLore.add(ChatColor.GRAY + "Upgrade machine level to link more chests.");
        } else {
            addLore.add(ChatColor.GRAY + "Right-click any container to link it");
            addLore.add(ChatColor.GRAY + "and select which items are sent there.");
            addLore.add("");
            addLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Start Chest Link Mode");
        }
        addMeta.setLore(addLore);
        addBtn.setItemMeta(addMeta);
        inventory.setItem(49, addBtn);

        // Fill with linked chests
        int[] validSlots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        List<TownMachine.ChestLinkRule> chestRules = machine.getChestRules();

        // Displays at most 21 chests, filling columns 1–7 of rows 1–3 in rule list order. Rules
        // past index 20 are not drawn, though they still count toward the info panel total.
        for (int i = 0; i < Math.min(chestRules.size(), validSlots.length); i++) {
            TownMachine.ChestLinkRule rule = chestRules.get(i);
            Location loc = rule.getChestLocation();

            ItemStack chestItem = new ItemStack(Material.CHEST);
            ItemMeta meta = chestItem.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + "📦 Chest #" + (i + 1));
                List<String> lore = new ArrayList<>();
                // Each rule needs a non-null location here. Coordinates are shown as block
                // positions, so an x of 10.7 appears as 10.
                lore.add(ChatColor.GRAY + "📍 Location: " + ChatColor.WHITE + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ());
                lore.add(ChatColor.GRAY + "🎯 Filter Status:");
                // An empty assigned set means the chest takes every item. Otherwise each assigned
                // material is listed by its enum name, with the count in the header line.
                if (rule.getAssignedItems().isEmpty()) {
                    lore.add(ChatColor.GREEN + "  ✔ UNFILTERED (ALL items will be sent here)");
                } else {
                    lore.add(ChatColor.AQUA + "  🎯 Custom Filter (" + rule.getAssignedItems().size() + " items):");
                    for (Material mat : rule.getAssignedItems()) {
                        lore.add(ChatColor.YELLOW + "    • " + mat.name());
                    }
                }
                lore.add("");
                lore.add(ChatColor.YELLOW + "Left Click: " + ChatColor.WHITE + "Configure items for this chest");
                lore.add(ChatColor.RED + "Right Click: " + ChatColor.WHITE + "Delete this chest link");
                meta.setLore(lore);
                chestItem.setItemMeta(meta);
            }
            inventory.setItem(validSlots[i], chestItem);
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

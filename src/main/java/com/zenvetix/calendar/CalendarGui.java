/*
 * Builds a 54-slot admin chest view of the 24-hour calendar, with one wool block per hour coloured
 * by the slot type CalendarManager reports. The inventory is created once in the constructor and
 * filled by buildGui, which rewrites every slot and can be called again to refresh it. The holder
 * is this object, so code receiving the inventory can reach it through getHolder.
 */
package com.zenvetix.calendar;

import com.zenvetix.ZenveTix;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CalendarGui implements InventoryHolder {

    private final Inventory inventory;
    private final ZenveTix plugin;

    public CalendarGui(ZenveTix plugin) {
        this.plugin = plugin;
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_BLUE + "📅 Daily Calendar (Admin Panel)");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void buildGui() {
        // Clear everything with black glass pane
        ItemStack glass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Fill all slots first so the hour items and close button below overwrite a uniform
        // background.
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, glass);
        }

        CalendarManager manager = plugin.getCalendarManager();

        // Let's arrange 24 hours across slots (10-16), (19-25), (28-34), (37-39)
        int[] slots = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39
        };

        // Uses the server's default time zone, the same clock CalendarManager uses for
        // getCurrentSlot.
        int currentHour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);

        for (int h = 0; h < 24; h++) {
            // slots[h] maps hour to position in rows of seven from slot 10, skipping the border
            // columns. For example, hour 7 goes to slot 19 and hour 23 to slot 39.
            int slot = slots[h];
            CalendarTimeSlotType slotType = manager.getSlotForHour(h);
            boolean current = (h == currentHour);

            Material material;
            switch (slotType) {
                case SAFE_TIME -> material = Material.GREEN_WOOL;
                case RAID_WINDOW -> material = Material.ORANGE_WOOL;
                case WAR_HOURS -> material = Material.RED_WOOL;
                default -> material = Material.LIGHT_BLUE_WOOL;
            }

            // The modulo wraps the last hour, giving "23:00 - 00:00".
            String timeName = String.format("%02d:00 - %02d:00", h, (h + 1) % 24);
            // The current hour gets a green arrow prefix; others are yellow.
            ItemStack item = createItem(material, (current ? ChatColor.GREEN + "👉 " : ChatColor.YELLOW) + timeName);

            ItemMeta meta = item.getItemMeta();
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Status: " + ChatColor.GOLD + slotType.getDisplayName());
            if (current) {
                lore.add(ChatColor.GREEN + "★ CURRENTLY ACTIVE TIME SLOT ★");
            }
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Change Time Slot Type");
            
            meta.setLore(lore);
            item.setItemMeta(meta);

            inventory.setItem(slot, item);
        }

        // Close button
        inventory.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close"));
    }

    /**
     * Items whose meta is null are returned without a name.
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

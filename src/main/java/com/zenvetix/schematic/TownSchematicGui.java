/*
 * Builds a 54-slot chest menu for a town's schematics in two modes. With no category it shows
 * three category buttons and, if the town has an active blueprint, a progress and cancel item;
 * with a category it lists up to ten of that category's schematics from BlueprintManager. The
 * contents are built once in the constructor, so the active-construction state shown is the state
 * at creation. The menu object is the inventory's holder, so code given the inventory can reach
 * the town and category through getHolder().
 */
package com.zenvetix.schematic;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TownSchematicGui implements InventoryHolder {

    private final Inventory inventory;
    private final Town town;
    private final SchematicCategory currentCategory; // null means main category menu

    public TownSchematicGui(Town town, SchematicCategory currentCategory) {
        this.town = town;
        this.currentCategory = currentCategory;
        String title = currentCategory == null ? ChatColor.DARK_GREEN + "🏗️ Town Schematics & Structures" : ChatColor.DARK_GREEN + currentCategory.getIcon() + " " + currentCategory.getDisplayName();
        // Passing this as holder ties the inventory to this object; 54 slots make six rows.
        this.inventory = Bukkit.createInventory(this, 54, title);
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Town getTown() {
        return town;
    }

    public SchematicCategory getCurrentCategory() {
        return currentCategory;
    }

    private void buildGui() {
        // Fill background
        ItemStack borderPane = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot starts as a blank-named pane, and buttons placed later overwrite their slots.
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, borderPane);
        }

        BlueprintManager manager = ZenveTix.getInstance().getBlueprintManager();
        // Looked up by town name, the same key ActiveBlueprint uses when it removes itself on
        // completion.
        boolean hasActive = manager.hasActiveBlueprint(town.getName());

        if (currentCategory == null) {
            // Overview Main Menu
            ItemStack food = createItem(Material.BREAD, ChatColor.GOLD + "" + ChatColor.BOLD + "🥐 Food & Agriculture Schematics");
            ItemMeta foodMeta = food.getItemMeta();
            List<String> foodLore = new ArrayList<>();
            foodLore.add(ChatColor.GRAY + "Bakeries, Windmills, Greenhouses");
            foodLore.add(ChatColor.GRAY + "and Agricultural Structures.");
            foodLore.add("");
            foodLore.add(ChatColor.YELLOW + "Click: View 10 Schematics");
            foodMeta.setLore(foodLore);
            food.setItemMeta(foodMeta);
            inventory.setItem(20, food);

            ItemStack military = createItem(Material.NETHERITE_SWORD, ChatColor.RED + "" + ChatColor.BOLD + "⚔️ Military & Defense Schematics");
            ItemMeta milMeta = military.getItemMeta();
            List<String> milLore = new ArrayList<>();
            milLore.add(ChatColor.GRAY + "Watchtowers, Barracks, Wall Bastions");
            milLore.add(ChatColor.GRAY + "and Siege Workshops.");
            milLore.add("");
            milLore.add(ChatColor.YELLOW + "Click: View 10 Schematics");
            milMeta.setLore(milLore);
            military.setItemMeta(milMeta);
            inventory.setItem(22, military);

            ItemStack econ = createItem(Material.EMERALD, ChatColor.GREEN + "" + ChatColor.BOLD + "💰 Economy & Trade Schematics");
            ItemMeta econMeta = econ.getItemMeta();
            List<String> econLore = new ArrayList<>();
            econLore.add(ChatColor.GRAY + "Trade Halls, Bank Vaults,");
            econLore.add(ChatColor.GRAY + "Quarries and Market Stalls.");
            econLore.add("");
            econLore.add(ChatColor.YELLOW + "Click: View 10 Schematics");
            econMeta.setLore(econLore);
            econ.setItemMeta(econMeta);
            inventory.setItem(24, econ);

            // Slot 40 gets this item only while a blueprint is active; otherwise it keeps the
            // pane.
            if (hasActive) {
                ActiveBlueprint active = manager.getActiveBlueprint(town.getName());
                ItemStack activeItem = createItem(Material.BEACON, ChatColor.AQUA + "⚡ Active Construction in Progress");
                ItemMeta actMeta = activeItem.getItemMeta();
                List<String> actLore = new ArrayList<>();
                actLore.add(ChatColor.GRAY + "Current Structure: " + ChatColor.YELLOW + active.getSchematic().getName());
                actLore.add(ChatColor.GRAY + "Progress: " + ChatColor.GREEN + (int) active.getProgressPercentage() + "%");
                actLore.add("");
                actLore.add(ChatColor.RED + "Click: Cancel Construction");
                actMeta.setLore(actLore);
                activeItem.setItemMeta(actMeta);
                inventory.setItem(40, activeItem);
            }

        } else {
            // Category Schematics List Menu
            List<TownSchematic> schematics = manager.getSchematicsByCategory(currentCategory);
            // Ten fixed slots: the seven inner slots of the second row, then the first three inner
            // slots of the third row.
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21}; // avoid border slots
            
            // Only the first ten schematics are shown; e.g. a category with 12 lists entries 0 to
            // 9 in the order the manager returns them.
            for (int i = 0; i < Math.min(schematics.size(), slots.length); i++) {
                TownSchematic s = schematics.get(i);
                ItemStack icon = createItem(s.getIconMaterial(), ChatColor.GOLD + "" + ChatColor.BOLD + s.getName());
                ItemMeta meta = icon.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + s.getDescription());
                lore.add("");
                lore.add(ChatColor.GRAY + "Required Blocks: " + ChatColor.YELLOW + s.getBlockOffsets().size() + " Blocks");
                // Only the lore text changes; the schematic item is shown either way.
                if (hasActive) {
                    lore.add(ChatColor.RED + "❌ You already have an active construction!");
                } else {
                    lore.add(ChatColor.GREEN + "⚡ Start Construction at Your Location!");
                }
                meta.setLore(lore);
                icon.setItemMeta(meta);
                inventory.setItem(slots[i], icon);
            }

            // The back button at 48 exists only in the category view, while Close at 49 is set in
            // both modes.
            inventory.setItem(48, createItem(Material.ARROW, ChatColor.YELLOW + "Go Back"));
        }

        inventory.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close"));
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for AIR, so the name is set only when meta
        // exists.
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

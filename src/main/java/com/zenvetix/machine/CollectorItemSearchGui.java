/*
 * Builds a paged, 54-slot chest menu listing every item material whose enum name contains the
 * search text, so a player can pick materials for a machine's filter. The constructor normalises
 * the query and page, creates the inventory with this object as its holder, then calls buildGui to
 * fill it. buildGui draws a pane border, a header, the navigation buttons, then up to 28 matching
 * materials. The getters let code holding the inventory get back to the machine, query and page.
 * Each material's lore depends on whether the machine's filter items already contain it.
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

public class CollectorItemSearchGui implements InventoryHolder {
    private final Inventory inventory;
    private final TownMachine machine;
    /**
     * Held in upper case, or empty when null. Material enum names are upper case, so this makes
     * the contains match ignore case: "oak" becomes "OAK" and matches OAK_LOG.
     */
    private final String query;
    private final int page;

    public CollectorItemSearchGui(TownMachine machine, String query, int page) {
        this.machine = machine;
        this.query = query != null ? query.toUpperCase() : "";
        // Pages start at 1, so 0 or -3 become 1 and the start index in buildGui is never negative.
        this.page = Math.max(1, page);
        // The title shows the query as passed, not upper-cased, and shows "All" when it is null or
        // empty.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_GREEN + "🔍 Search: " + (query == null || query.isEmpty() ? "All" : query) + " (Page " + this.page + ")");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    public String getQuery() {
        return query;
    }

    public int getPage() {
        return page;
    }

    public void buildGui() {
        // Clearing first means a repeat call redraws from scratch and leaves no results from an
        // earlier draw.
        inventory.clear();

        // Fill borders with black panes
        ItemStack border = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Picks the outer ring of the 6x9 grid: the top row (0–8), the bottom row (45–53),
            // column 0 (i % 9 == 0) and column 8 (i % 9 == 8).
            if (i < 9 || (i >= 45) || (i % 9 == 0) || (i % 9 == 8)) {
                inventory.setItem(i, border);
            }
        }

        // Header: Search Banner
        ItemStack header = createItem(Material.COMPASS, ChatColor.GOLD + "" + ChatColor.BOLD + "🔍 SEARCH RESULTS");
        ItemMeta headerMeta = header.getItemMeta();
        List<String> headerLore = new ArrayList<>();
        headerLore.add(ChatColor.GRAY + "Search Query: " + ChatColor.YELLOW + (query.isEmpty() ? "ALL ITEMS" : query));
        headerLore.add(ChatColor.GRAY + "To add to filter: " + ChatColor.GREEN + "LEFT CLICK" + ChatColor.GRAY + ".");
        headerMeta.setLore(headerLore);
        header.setItemMeta(headerMeta);
        // The header and the controls below are set after the border, so they replace the panes in
        // slots 4, 45, 48, 49 and 50.
        inventory.setItem(4, header);

        // Quick Action Controls
        inventory.setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "⬅ Back (Filter Menu)"));
        // The previous-page button appears only from page 2 on, so slot 48 stays a pane on page 1.
        if (page > 1) {
            inventory.setItem(48, createItem(Material.PAPER, ChatColor.AQUA + "◀ Previous Page (" + (page - 1) + ")"));
        }
        inventory.setItem(49, createItem(Material.OAK_SIGN, ChatColor.YELLOW + "✏️ Type Search Query"));
        inventory.setItem(50, createItem(Material.PAPER, ChatColor.AQUA + "▶ Next Page (" + (page + 1) + ")"));

        // Load matched materials
        List<Material> matched = new ArrayList<>();
        // Scans every Material in enum order and keeps the ones that have an item form and are not
        // air. With an empty query, all of these match.
        for (Material mat : Material.values()) {
            if (mat.isItem() && !mat.isAir()) {
                if (query.isEmpty() || mat.name().contains(query)) {
                    matched.add(mat);
                }
            }
        }

        // Filter slots layout inside 6-row (54 slots)
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};
        // The slots are columns 1–7 of rows 1–4, so there are 28 per page. Page 3 starts at index
        // (3-1)*28 = 56 and shows matches 56–83.
        int maxPerPage = slots.length;
        int startIdx = (page - 1) * maxPerPage;

        for (int i = 0; i < maxPerPage; i++) {
            int index = startIdx + i;
            // When there are fewer matches than slots, the leftover slots stay empty. A page past
            // the last match shows no items at all.
            if (index < matched.size()) {
                Material mat = matched.get(index);
                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    meta.setDisplayName(ChatColor.GREEN + mat.name());
                    List<String> lore = new ArrayList<>();
                    // The lore either says the material is already in the machine's filter items
                    // or tells the player to left-click to add it.
                    if (machine.getFilterItems().contains(mat)) {
                        lore.add(ChatColor.GOLD + "✔ Already added in filters!");
                    } else {
                        lore.add(ChatColor.YELLOW + "Left Click: " + ChatColor.WHITE + "Add to filter");
                    }
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inventory.setItem(slots[i], item);
            }
        }
    }

    /**
     * Some materials have no ItemMeta. For those the stack is returned without a name.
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

/*
 * Builds the chest-style plot menus for a town plugin: unclaim confirmation, choosing plots to
 * list for sale, removing sale listings, plot permission toggles, and the per-player override list
 * and editor. Each open method creates a PlotGui holder first, passes it to
 * Bukkit.createInventory, fills the slots, links the inventory back with setInventory and only
 * then opens it for the player. Inventory events can later reach that PlotGui through the
 * inventory's holder and read its type, chunk key, price, target player or selection. Plot data
 * comes from the plugin's PlotManager, and all buttons are built by the private item helpers at
 * the end.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class PlotGuiManager {

    /**
     * Custom inventory holder for Plot GUIs
     */
    public static class PlotGui implements InventoryHolder {
        /**
         * The inventory is stored after construction because createInventory needs this holder
         * before the inventory exists; getInventory returns null until setInventory is called.
         */
        private Inventory inventory;
        /**
         * Menu tag set by each open method, such as "FORSALE", "PERMS" or "OVERRIDE_EDIT", which
         * tells the menus sharing this holder class apart.
         */
        private final String type;
        private final String targetChunkKey;
        /**
         * Total listing price, or -1.0 for every menu built with the chunk-key constructor.
         */
        private final double price;
        /**
         * Set only by the override editor, so the player whose permissions are being changed stays
         * attached to the open menu.
         */
        private UUID targetPlayerUuid;
        /**
         * Chunk keys the player has ticked in the for-sale menu; the getter returns this live set,
         * so changes made through it are kept on the holder.
         */
        private final Set<String> selectedChunks = new HashSet<>();

        /**
         * Used by the menus tied to one plot; price is fixed at -1.0 because these menus carry no
         * listing price.
         */
        public PlotGui(String type, String targetChunkKey) {
            this.type = type;
            this.targetChunkKey = targetChunkKey;
            this.price = -1.0;
        }

        /**
         * Used by the for-sale menu, which covers several plots, so the chunk key is left empty
         * and only the price is kept.
         */
        public PlotGui(String type, double price) {
            this.type = type;
            this.targetChunkKey = "";
            this.price = price;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        public void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        public String getType() { return type; }
        public String getTargetChunkKey() { return targetChunkKey; }
        public double getPrice() { return price; }
        public UUID getTargetPlayerUuid() { return targetPlayerUuid; }
        public void setTargetPlayerUuid(UUID targetPlayerUuid) { this.targetPlayerUuid = targetPlayerUuid; }
        public Set<String> getSelectedChunks() { return selectedChunks; }
    }

    /* UNCLAIM CONFIRMATION MENU (Center) */
    public static void openUnclaimConfirmMenu(Player player, String chunkKey) {
        // The chunk key rides on the holder, so the confirm button can tell which plot to unclaim.
        PlotGui holder = new PlotGui("UNCLAIM_CONFIRM", chunkKey);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.RED + "Unclaim Plot?");

        ItemStack stainedGlass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Every one of the 27 slots gets a gray pane first, so only slots 11 and 15 hold buttons.
        for (int i = 0; i < 27; i++) inv.setItem(i, stainedGlass);

        inv.setItem(11, createItem(Material.LIME_WOOL, "&a&lConfirm Unclaim", 
                "&7Removes ownership of this plot.", 
                "&7Other residents will be able to claim it.", 
                "", 
                "&eClick to unclaim!"));
        
        inv.setItem(15, createItem(Material.RED_WOOL, "&c&lCancel", 
                "&7Cancel and close menu.", 
                "", 
                "&eClick to cancel."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* FOR SALE SELECTION MENU */
    public static void openForsaleMenu(Player player, ZenveTix plugin, double totalPrice) {
        openForsaleMenu(player, plugin, totalPrice, null);
    }

    /**
     * initialSelection lets the menu be rebuilt with earlier ticks kept; null starts with nothing
     * selected. Its elements are copied into the new holder's set, so later toggles change that
     * set and not the caller's.
     */
    public static void openForsaleMenu(Player player, ZenveTix plugin, double totalPrice, Set<String> initialSelection) {
        PlotGui holder = new PlotGui("FORSALE", totalPrice);
        if (initialSelection != null) {
            holder.getSelectedChunks().addAll(initialSelection);
        }
        
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.GOLD + "Select Plots to Put For Sale");

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            // Frames the 6x9 grid: top row (slots 0-8), bottom row (45-53), left column (i % 9 ==
            // 0) and right column (i % 9 == 8), leaving the inner 4x7 block for plots.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, pane);
            }
        }

        List<PlotManager.TownPlot> ownedPlots = plugin.getPlotManager().getPlayerPlots(player.getUniqueId());
        // Plots fill the inner block row by row, so at most 28 owned plots appear; any more are
        // left out. Their order follows PlotManager.getPlayerPlots.
        int slot = 10;
        for (PlotManager.TownPlot plot : ownedPlots) {
            if (slot >= 44) break;
            boolean isSelected = holder.getSelectedChunks().contains(plot.chunkKey);
            inv.setItem(slot, buildPlotItem(plot, isSelected));
            slot++;
            // Skips the right and left border columns: after slot 16 the counter reaches 17 (17 %
            // 9 == 8) and jumps to 19, the first inner slot of the next row. After 43 it reaches
            // 44 and jumps to 46, and the check above ends the loop.
            if (slot % 9 == 8) slot += 2;
        }

        // Slot 49 sits in the bottom border row, so it replaces the pane there; the price is shown
        // as given, through plain double-to-string concatenation.
        inv.setItem(49, createItem(Material.EMERALD_BLOCK, "&a&lConfirm & List for Sale",
                "&7List selected plots for a total price of &e$" + totalPrice + "&7.",
                "",
                "&eClick to list!"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* DELIST / NOT FOR SALE SELECTION MENU */
    public static void openNotForsaleMenu(Player player, ZenveTix plugin) {
        // Built with an empty chunk key, so the holder's price is -1.0; each plot's own key
        // appears only in its item name.
        PlotGui holder = new PlotGui("NOT_FORSALE", "");
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.GOLD + "Remove Plot from Sale");

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, pane);
            }
        }

        List<PlotManager.TownPlot> ownedPlots = plugin.getPlotManager().getPlayerPlots(player.getUniqueId());
        int slot = 10;
        for (PlotManager.TownPlot plot : ownedPlots) {
            // A plot counts as listed only when salePrice is zero or more; the default -1.0 is
            // skipped, and the negated comparison also skips NaN.
            if (!(plot.salePrice >= 0.0)) continue; // only listed plots
            if (slot >= 44) break;

            inv.setItem(slot, createItem(Material.REDSTONE_BLOCK, "&6Plot: &e" + plot.chunkKey,
                    "&7Sale Price: &a$" + plot.salePrice,
                    "",
                    "&c&l» Click to unlist from sale!"));
            slot++;
            if (slot % 9 == 8) slot += 2;
        }

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* PERMISSIONS MANAGEMENT DASHBOARD */
    public static void openPermsMenu(Player player, ZenveTix plugin, String chunkKey) {
        // The holder carries the chunk key, so the toggle clicks know which plot's flags to
        // change.
        PlotGui holder = new PlotGui("PERMS", chunkKey);
        Inventory inv = Bukkit.createInventory(holder, 36, ChatColor.GOLD + "Plot Permissions Management");

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 36; i++) {
            inv.setItem(i, pane);
        }

        // When the plot no longer exists, the player gets an error and their open inventory is
        // closed; the inventory built here is never opened.
        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);
        if (plot == null) {
            player.sendMessage(ChatColor.RED + "Error: Plot not found.");
            player.closeInventory();
            return;
        }

        // Divider
        ItemStack divider = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 4; i++) {
            inv.setItem(i * 9 + 4, divider);
        }

        // Column 1: Residents (Members)
        inv.setItem(10, buildPermToggleItem("build_member", "Resident Block Build", plot.buildMember));
        // Member toggles take slots 10-14 and outsider toggles slots 19-23. Each shows the plot's
        // current flag, so the menu has to be reopened to show a change.
        inv.setItem(11, buildPermToggleItem("destroy_member", "Resident Block Destroy", plot.destroyMember));
        inv.setItem(12, buildPermToggleItem("switch_member", "Resident Switch/Door", plot.switchMember));
        inv.setItem(13, buildPermToggleItem("use_member", "Resident Container/Chest", plot.useMember));
        inv.setItem(14, buildPermToggleItem("interact_member", "Resident Interaction", plot.interactMember));

        // Column 2: Outsiders
        inv.setItem(19, buildPermToggleItem("build_outsider", "Outsider Block Build", plot.buildOutsider));
        inv.setItem(20, buildPermToggleItem("destroy_outsider", "Outsider Block Destroy", plot.destroyOutsider));
        inv.setItem(21, buildPermToggleItem("switch_outsider", "Outsider Switch/Door", plot.switchOutsider));
        inv.setItem(22, buildPermToggleItem("use_outsider", "Outsider Container/Chest", plot.useOutsider));
        inv.setItem(23, buildPermToggleItem("interact_outsider", "Outsider Interaction", plot.interactOutsider));

        // Player Overrides button
        inv.setItem(31, createItem(Material.PLAYER_HEAD, "&a&lCustom Player Overrides", 
                "&7Assign player-specific permissions", 
                "&7or delete existing overrides.", 
                "", 
                "&eClick to manage!"));

        // Back button
        inv.setItem(27, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* CUSTOM PLAYER OVERRIDE LIST */
    public static void openOverrideListMenu(Player player, ZenveTix plugin, String chunkKey) {
        // Lists existing per-player overrides for one plot, with buttons to add a new one or go
        // back.
        PlotGui holder = new PlotGui("OVERRIDE_LIST", chunkKey);
        Inventory inv = Bukkit.createInventory(holder, 36, ChatColor.GOLD + "Custom Player Permissions");

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 36; i++) {
            // Same framing as the 54-slot menus, but the bottom border starts at slot 27 because
            // this inventory has four rows.
            if (i < 9 || i >= 27 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, pane);
            }
        }

        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);
        // A missing plot ends the method after the frame is drawn, so no menu is opened at all.
        if (plot == null) return;

        int slot = 10;
        for (Map.Entry<UUID, PlotManager.PlotPerms> entry : plot.playerPermissions.entrySet()) {
            // Overrides fill slots 10-16 with no wrap to the next row, so at most seven appear, in
            // the map's own iteration order.
            if (slot >= 17) break; // Only one row of overrides fits

            OfflinePlayer op = Bukkit.getOfflinePlayer(entry.getKey());
            // OfflinePlayer.getName can be null for a player the server has never seen, hence the
            // "Unknown" fallback.
            String name = op.getName() != null ? op.getName() : "Unknown";

            ItemStack playerHead = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) playerHead.getItemMeta();
            // The lore is built with ChatColor constants directly, so it needs none of the '&'
            // translation that createItem does.
            if (meta != null) {
                meta.setOwningPlayer(op);
                meta.setDisplayName(ChatColor.YELLOW + name);
                
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Custom Permissions:");
                lore.add(ChatColor.GRAY + "• Build: " + (entry.getValue().build ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                lore.add(ChatColor.GRAY + "• Destroy: " + (entry.getValue().destroy ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                lore.add(ChatColor.GRAY + "• Switch: " + (entry.getValue().switchPerm ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                lore.add(ChatColor.GRAY + "• Container: " + (entry.getValue().container ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                lore.add(ChatColor.GRAY + "• Interact: " + (entry.getValue().interact ? ChatColor.GREEN + "ON" : ChatColor.RED + "OFF"));
                lore.add("");
                lore.add(ChatColor.GOLD + "» Left Click: Edit permissions.");
                lore.add(ChatColor.RED + "» Right Click: Delete override.");
                meta.setLore(lore);
                playerHead.setItemMeta(meta);
            }

            inv.setItem(slot, playerHead);
            slot++;
        }

        // Buttons
        inv.setItem(31, createItem(Material.ANVIL, "&a&l+ Add Player Override", 
                "&7Assign unique permissions to", 
                "&7a specific player on this plot.", 
                "", 
                "&eClick to add!"));

        inv.setItem(27, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* CUSTOM PLAYER OVERRIDE EDITOR */
    public static void openOverrideEditMenu(Player player, ZenveTix plugin, String chunkKey, UUID targetUuid) {
        PlotGui holder = new PlotGui("OVERRIDE_EDIT", chunkKey);
        // The override target is kept on the holder, because the chunk-key constructor has no
        // place for it.
        holder.setTargetPlayerUuid(targetUuid);

        OfflinePlayer op = Bukkit.getOfflinePlayer(targetUuid);
        String targetName = op.getName() != null ? op.getName() : "Unknown";

        // The player's name is in the title, so a 16-character name plus " Permissions" gives a
        // long title.
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + targetName + " Permissions");

        ItemStack pane = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, pane);
        }

        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);
        // As in the list menu, a missing plot returns before the menu is opened.
        if (plot == null) return;

        PlotManager.PlotPerms perms = plot.playerPermissions.get(targetUuid);
        // Opening the editor for a player with no override adds a new all-false PlotPerms to the
        // plot's map. This changes memory only; nothing here calls PlotManager.save.
        if (perms == null) {
            perms = new PlotManager.PlotPerms();
            plot.playerPermissions.put(targetUuid, perms);
        }

        // These five toggles hold a reference to the same perms object the plot keeps, so they
        // show the stored override values.
        inv.setItem(10, buildPermToggleItem("p_build", "Block Build", perms.build));
        inv.setItem(11, buildPermToggleItem("p_destroy", "Block Destroy", perms.destroy));
        inv.setItem(12, buildPermToggleItem("p_switch", "Switch / Door", perms.switchPerm));
        inv.setItem(13, buildPermToggleItem("p_container", "Container / Chest", perms.container));
        inv.setItem(14, buildPermToggleItem("p_interact", "Interaction", perms.interact));

        inv.setItem(16, createItem(Material.REDSTONE, "&c&lDelete Override", 
                "&7Completely remove custom", 
                "&7permissions for this player.", 
                "", 
                "&cClick to delete!"));

        inv.setItem(18, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /* HELPER BUILDERS */
    private static ItemStack buildPlotItem(PlotManager.TownPlot plot, boolean isSelected) {
        // A selected plot shows as grass with a checkmark prefix and a hidden enchant glow; an
        // unselected one shows as dirt with an empty box.
        Material mat = isSelected ? Material.GRASS_BLOCK : Material.DIRT;
        String prefix = isSelected ? "&a&l[✔] " : "&7[ ] ";

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Plot: " + ChatColor.YELLOW + plot.chunkKey);
            List<String> lore = new ArrayList<>();
            // The prefix holds '&' codes, so it is translated here, while the rest of the line
            // uses ChatColor constants.
            lore.add(ChatColor.GRAY + "Selection: " + ChatColor.translateAlternateColorCodes('&', prefix + (isSelected ? "SELECTED" : "Unselected")));
            lore.add("");
            lore.add(ChatColor.YELLOW + "Click to toggle selection.");
            meta.setLore(lore);
            
            if (isSelected) {
                // The true flag ignores the usual level limits, and HIDE_ENCHANTS hides the
                // enchant line, so only the glow marks the selection.
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack buildPermToggleItem(String key, String displayName, boolean val) {
        // Enabled flags show lime dye and disabled flags gray dye, so the state can be seen
        // without reading the lore.
        Material mat = val ? Material.LIME_DYE : Material.GRAY_DYE;
        String status = val ? "&a&lENABLED ✔" : "&c&lDISABLED ✖";
        return createItem(mat, "&e" + displayName, "", "&7Status: " + status, "", "&eClick to toggle!");
    }

    /**
     * Shared item builder: turns '&' colour codes in the name and in each lore line into
     * section-sign codes. With no lore arguments the lore is set to an empty list.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // If the item has no metadata, it is returned as a bare item without name or lore.
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> loreList = new ArrayList<>();
            for (String line : lore) {
                loreList.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }
}

/*
 * Builds the chest menus for town ranks and permissions: a main hub, a rank list, a per-rank
 * permission editor, a priority editor and a paged resident-rank assigner. Each open method
 * creates a PermGui holder and an inventory bound to it. It then fills border or background slots
 * with grey panes, places its items, stores the inventory in the holder and opens it for the
 * player. The holder carries the menu type, the town and, where used, the target rank or page, so
 * click handling on the inventory can tell which menu and context it belongs to.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TownPermGuiManager {

    /**
     * Tags a menu with its type string (MAIN, RANKS_LIST, RANK_EDIT, HIERARCHY or MEMBERS_ASSIGN)
     * and its town. The inventory is set after construction because Bukkit.createInventory needs
     * the holder first, so getInventory returns null until setInventory runs.
     */
    public static class PermGui implements InventoryHolder {
        private Inventory inventory;
        private final String menuType;
        private final Town town;
        private String targetRank;
        /**
         * Zero-based page index. Only openMembersAssignMenu sets it; the other menus keep 0.
         */
        private int page = 0;

        public PermGui(String menuType, Town town) {
            this.menuType = menuType;
            this.town = town;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }

        public void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        public String getMenuType() {
            return menuType;
        }

        public Town getTown() {
            return town;
        }

        public String getTargetRank() {
            return targetRank;
        }

        public void setTargetRank(String targetRank) {
            this.targetRank = targetRank;
        }

        public int getPage() {
            return page;
        }

        public void setPage(int page) {
            this.page = page;
        }
    }

    public static void openMainMenu(Player player, Town town) {
        PermGui holder = new PermGui("MAIN", town);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "⚑ Permissions & Ranks");

        // Panes cover the top and bottom rows and the first and last columns, which leaves slots
        // 10 to 16 for the buttons at 10, 13 and 16. Back at 18 replaces the bottom-left corner
        // pane.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 27; i++) {
            if (i < 9 || i >= 18 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, filler);
            }
        }

        inv.setItem(10, createItem(Material.WRITABLE_BOOK, "&6&lManage Ranks", 
                "&7List town ranks,", "&7configure permissions, and", "&7create custom ranks.", "", "&eClick to open!"));
        
        inv.setItem(13, createItem(Material.PLAYER_HEAD, "&a&lAssign Resident Ranks", 
                "&7Assign ranks to town residents.", "", "&eClick to open!"));
                
        inv.setItem(16, createItem(Material.COMPASS, "&b&lRank Hierarchy", 
                "&7Configure rank priority", "&7and hierarchy levels.", "", "&eClick to open!"));

        inv.setItem(18, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    public static void openRanksListMenu(Player player, Town town) {
        PermGui holder = new PermGui("RANKS_LIST", town);
        Inventory inv = Bukkit.createInventory(holder, 45, ChatColor.GOLD + "Rank Management Panel");

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 45; i++) {
            if (i < 9 || i >= 36 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, filler);
            }
        }

        // Copied into a list and sorted by TownRank's natural ordering before display.
        List<Town.TownRank> ranks = new ArrayList<>(town.getRanks().values());
        Collections.sort(ranks);

        // Ranks fill interior slots only. After slot 16, slot 17 is a border column, so the check
        // 17 % 9 == 8 jumps to 19. The break at 35 caps the list at 21 ranks (10-16, 19-25,
        // 28-34), and any further ranks are not shown.
        int slot = 10;
        for (Town.TownRank r : ranks) {
            if (slot >= 35) break;
            
            List<String> rLore = new ArrayList<>();
            rLore.add(ChatColor.GRAY + "Priority Level: " + ChatColor.YELLOW + r.getPriority());
            rLore.add("");
            rLore.add(ChatColor.GOLD + "Permissions:");
            if (r.getPermissions().isEmpty()) {
                rLore.add(ChatColor.RED + "  - No Permissions");
            } else {
                for (String p : r.getPermissions()) {
                    rLore.add(ChatColor.GREEN + "  • " + p);
                }
            }
            rLore.add("");
            rLore.add(ChatColor.YELLOW + "» Left click to edit permissions.");
            // Built-in ranks cannot be deleted
            if (!r.getName().equalsIgnoreCase("Mayor") && !r.getName().equalsIgnoreCase("Başkan")
                    && !r.getName().equalsIgnoreCase("Assistant") && !r.getName().equalsIgnoreCase("Yardımcı")
                    && !r.getName().equalsIgnoreCase("Resident") && !r.getName().equalsIgnoreCase("Sakin")) {
                rLore.add(ChatColor.RED + "» Right click to delete this rank.");
            }

            // The three built-in ranks get a gold, iron or leather helmet under either of their
            // names in any case, and custom ranks get paper.
            Material mat = Material.PAPER;
            if (r.getName().equalsIgnoreCase("Mayor") || r.getName().equalsIgnoreCase("Başkan")) {
                mat = Material.GOLDEN_HELMET;
            } else if (r.getName().equalsIgnoreCase("Assistant") || r.getName().equalsIgnoreCase("Yardımcı")) {
                mat = Material.IRON_HELMET;
            } else if (r.getName().equalsIgnoreCase("Resident") || r.getName().equalsIgnoreCase("Sakin")) {
                mat = Material.LEATHER_HELMET;
            }

            inv.setItem(slot, createItem(mat, "&e" + r.getName(), rLore.toArray(new String[0])));
            slot++;
            if (slot % 9 == 8) slot += 2;
        }

        // Create and Back sit on the bottom border row and overwrite the panes at 40 and 36.
        inv.setItem(40, createItem(Material.ANVIL, "&a&l+ Create New Rank", 
                "&7Add a custom rank to your town.", "", "&eClick and type the rank name in chat!"));

        inv.setItem(36, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    public static void openRankEditMenu(Player player, Town town, String rankName) {
        PermGui holder = new PermGui("RANK_EDIT", town);
        holder.setTargetRank(rankName);
        Inventory inv = Bukkit.createInventory(holder, 45, ChatColor.GOLD + rankName + " Rank Permissions");

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Unlike the bordered menus, every slot starts as a pane and the toggles overwrite their
        // own slots.
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, filler);
        }

        // The lookup uses the lower-cased name, so it matches only if the rank map is keyed in
        // lower case, while the title keeps the caller's casing. On a miss the player gets an
        // error and this inventory is never opened.
        Town.TownRank rank = town.getRanks().get(rankName.toLowerCase());
        if (rank == null) {
            player.sendMessage(ChatColor.RED + "Error: Rank not found.");
            player.closeInventory();
            return;
        }
        Set<String> perms = rank.getPermissions();

        // Each toggle reads its state once from the rank's permission set, and it shows ENABLED
        // only when the set contains its key string. The rows group town actions (10-15), bank and
        // missions (19-20) and plots (28-30).
        inv.setItem(10, buildToggleItem("invite", "Invite Players", perms));
        inv.setItem(11, buildToggleItem("kick", "Kick Residents", perms));
        inv.setItem(12, buildToggleItem("claim", "Claim Land", perms));
        inv.setItem(13, buildToggleItem("unclaim", "Unclaim Land", perms));
        inv.setItem(14, buildToggleItem("set_spawn", "Set Spawn / Homeblock", perms));
        inv.setItem(15, buildToggleItem("manage_settings", "Manage Town Settings", perms));

        inv.setItem(19, buildToggleItem("withdraw", "Withdraw Bank Funds", perms));
        inv.setItem(20, buildToggleItem("missions", "Collect Mission Rewards", perms));

        inv.setItem(28, buildToggleItem("request_plot", "Request Plots", perms));
        inv.setItem(29, buildToggleItem("approve_plot", "Approve Plot Requests", perms));
        inv.setItem(30, buildToggleItem("manage_plots", "Manage All Plots", perms));

        inv.setItem(36, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    public static void openHierarchyMenu(Player player, Town town) {
        PermGui holder = new PermGui("HIERARCHY", town);
        Inventory inv = Bukkit.createInventory(holder, 36, ChatColor.GOLD + "Rank Hierarchy Priorities");

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 36; i++) {
            inv.setItem(i, filler);
        }

        List<Town.TownRank> ranks = new ArrayList<>(town.getRanks().values());
        Collections.sort(ranks);

        // Uses the same wrap rule as the rank list, but the break at 26 limits the menu to two
        // rows, 14 ranks in slots 10-16 and 19-25.
        int slot = 10;
        for (Town.TownRank r : ranks) {
            if (slot >= 26) break;
            
            // The lore only describes the controls; nothing in this method changes a priority.
            inv.setItem(slot, createItem(Material.GOLD_INGOT, "&e" + r.getName(), 
                    "&7Current Priority: &f" + r.getPriority(), "", 
                    "&a» Left Click: Increase by 5", 
                    "&c» Right Click: Decrease by 5", 
                    "&8(Range: 1 - 99)"));
            
            slot++;
            if (slot % 9 == 8) slot += 2;
        }

        inv.setItem(27, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    public static void openMembersAssignMenu(Player player, Town town, int page) {
        PermGui holder = new PermGui("MEMBERS_ASSIGN", town);
        holder.setPage(page);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.GOLD + "Assign Resident Ranks");

        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, filler);
            }
        }

        // The owner is removed so only other residents are listed, and remove with a UUID argument
        // removes by object, not by index. Pages follow the iteration order of town.getMembers().
        List<UUID> members = new ArrayList<>(town.getMembers());
        members.remove(town.getOwner());

        // 28 heads per page fill the four interior rows of 7 (10-16, 19-25, 28-34, 37-43). Page 1
        // with 30 members shows indices 28 and 29. A page past the end makes startIndex exceed
        // endIndex, so nothing is placed and no Next arrow appears.
        int limit = 28;
        int startIndex = page * limit;
        int endIndex = Math.min(startIndex + limit, members.size());

        int slot = 10;
        for (int i = startIndex; i < endIndex; i++) {
            UUID uuid = members.get(i);
            OfflinePlayer off = Bukkit.getOfflinePlayer(uuid);
            // getName can return null for a player the server has no name for, hence the fallback.
            String name = off.getName() != null ? off.getName() : "Unknown";
            String currentRankName = town.getMemberRank(uuid);

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            if (meta != null) {
                meta.setOwningPlayer(off);
                meta.setDisplayName(ChatColor.YELLOW + name);
                List<String> lore = new ArrayList<>();
                
                lore.add(ChatColor.GRAY + "Current Rank: " + ChatColor.GREEN + currentRankName);
                lore.add("");
                lore.add(ChatColor.GOLD + "Click to Cycle Rank:");
                // Lists ranks in the map's own order, unlike the sorted order of the other menus,
                // and marks the current rank by a case-insensitive name match.
                for (Town.TownRank r : town.getRanks().values()) {
                    if (r.getName().equalsIgnoreCase(currentRankName)) {
                        lore.add(ChatColor.GREEN + "  ➔ [" + r.getName() + "]");
                    } else {
                        lore.add(ChatColor.GRAY + "    " + r.getName());
                    }
                }
                lore.add("");
                lore.add(ChatColor.YELLOW + "» Click to advance to next rank.");
                meta.setLore(lore);
                skull.setItemMeta(meta);
            }
            inv.setItem(slot, skull);
            slot++;
            if (slot % 9 == 8) slot += 2;
        }

        // Previous appears from page 1 on, and Next appears only while members remain past this
        // page.
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, "&aPrevious Page"));
        }
        if (endIndex < members.size()) {
            inv.setItem(53, createItem(Material.ARROW, "&aNext Page"));
        }
        inv.setItem(49, createItem(Material.BARRIER, "&cBack"));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * A null permission set counts as disabled.
     */
    private static ItemStack buildToggleItem(String key, String name, Set<String> perms) {
        boolean enabled = perms != null && perms.contains(key);
        Material mat = enabled ? Material.LIME_DYE : Material.GRAY_DYE;
        String stateStr = enabled ? "&a&lENABLED ✔" : "&c&lDISABLED ✖";
        return createItem(mat, "&e" + name, "", "&7Permission: " + stateStr, "", "&eClick to toggle!");
    }

    /**
     * Returns a plain item when the material has no ItemMeta. With no lore arguments the lore is
     * set to an empty list.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> lines = new ArrayList<>();
            for (String l : lore) {
                lines.add(ChatColor.translateAlternateColorCodes('&', l));
            }
            meta.setLore(lines);
            item.setItemMeta(meta);
        }
        return item;
    }
}

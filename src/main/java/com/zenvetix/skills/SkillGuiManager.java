/*
 * Builds the two chest menus of the town skill trees: a 36-slot category list and a 54-slot tree
 * view for one category and tier. Each menu creates a SkillGuiHolder, passes it to
 * Bukkit.createInventory, stores the inventory back in it, fills every slot with a glass border
 * and then overlays items. Point balances, unlock state and node lookups come from
 * TownSkillManager and the town's TownSkillData. The tree view places nodes by level through
 * renderNodeByLevel, which records each placed node in a slot map that is then saved on the
 * holder.
 */
package com.zenvetix.skills;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SkillGuiManager {

    /**
     * A single space as display name keeps the pane from showing its material name on hover; if
     * the meta is null the item keeps its default name.
     */
    private static ItemStack border(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Returns without opening anything when the town name is unknown; the title uses the name
     * stored on the Town rather than the argument.
     */
    public static void openCategoryMenu(Player player, ZenveTix plugin, String townName) {
        Town town = plugin.getTownManager().getTown(townName);
        if (town == null) return;

        TownSkillManager skillManager = plugin.getSkillManager();
        TownSkillData data = skillManager.getTownSkills(townName);

        SkillGuiHolder holder = new SkillGuiHolder("CATEGORIES", townName, null, 1);
        // 36 slots give four rows of nine.
        Inventory inv = Bukkit.createInventory(holder, 36, ChatColor.DARK_GREEN + "🌳 Town Skill Trees: " + town.getName());
        holder.setInventory(inv);

        // Border
        ItemStack border = border(Material.BLACK_STAINED_GLASS_PANE);
        // Fills every slot first so the later setItem calls overwrite only the slots that carry
        // content.
        for (int i = 0; i < 36; i++) inv.setItem(i, border);

        // Top Info: TSP Container
        ItemStack tspInfo = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = tspInfo.getItemMeta();
        if (meta != null) {
            // Shows the town's current point balance in the item name.
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "✦ Town Skill Points (TSP): " + ChatColor.YELLOW + data.getSkillPoints());
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Your town receives +1 TSP per member every 24 hours.");
            lore.add(ChatColor.GRAY + "Members in Town: " + ChatColor.WHITE + town.getMembers().size());
            lore.add("");
            lore.add(ChatColor.AQUA + "▶ Click any category below to inspect & unlock branch skills.");
            meta.setLore(lore);
            tspInfo.setItemMeta(meta);
        }
        inv.setItem(4, tspInfo);

        // Categories
        inv.setItem(11, createCategoryItem(Material.WHEAT, ChatColor.GOLD + "🌾 Agriculture & Bakery", "30 Levels", "Automated bread furnaces, harvesters, crop speed & recipes.", data, skillManager, "AGRICULTURE"));
        inv.setItem(12, createCategoryItem(Material.SMOKER, ChatColor.RED + "🥩 Husbandry & Ranching", "30 Levels", "Automated butcher, dairy rancher, animal breeders & leather.", data, skillManager, "HUSBANDRY"));
        inv.setItem(13, createCategoryItem(Material.STONECUTTER, ChatColor.GREEN + "🪓 Forestry & Lumber", "30 Levels", "Automated lumberjacks, fast tree growth & wood crafting.", data, skillManager, "FORESTRY"));
        inv.setItem(14, createCategoryItem(Material.BLAST_FURNACE, ChatColor.AQUA + "⛏️ Mining & Smelting", "30 Levels", "Mineral refining, bonus claims & industrial metallurgy.", data, skillManager, "MINING"));
        inv.setItem(15, createCategoryItem(Material.EMERALD, ChatColor.YELLOW + "💰 Trade & Logistics", "30 Levels", "Marketplace shops, /ah & /order fee discounts & logistics.", data, skillManager, "TRADE"));

        // Close
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(ChatColor.RED + "Close");
            close.setItemMeta(closeMeta);
        }
        // Slot 31 is the middle of the fourth row.
        inv.setItem(31, close);

        player.openInventory(inv);
    }

    /**
     * Counts how many of the category's node ids the town has unlocked. The levels argument is
     * only printed as given, not computed. Example: a category with 30 nodes, 7 of them unlocked,
     * shows "Unlocked: 7 / 30 Skills".
     */
    private static ItemStack createCategoryItem(Material mat, String name, String levels, String desc, TownSkillData data, TownSkillManager manager, String category) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + "Total Progress: " + ChatColor.WHITE + levels);
            lore.add(ChatColor.GRAY + desc);
            lore.add("");

            // Count Unlocked
            int unlockedCount = 0;
            Map<String, SkillNode> categoryNodes = manager.getTreeCategories().get(category);
            if (categoryNodes != null) {
                for (String id : categoryNodes.keySet()) {
                    if (data.isUnlocked(id)) {
                        unlockedCount++;
                    }
                }
            }

            // The total is the category's node count, or 30 when the category is missing.
            lore.add(ChatColor.GREEN + "Unlocked: " + ChatColor.WHITE + unlockedCount + " / " + (categoryNodes != null ? categoryNodes.size() : 30) + " Skills");
            lore.add("");
            lore.add(ChatColor.AQUA + "▶ Click to open Skill Tree!");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    // ── Tree View (Tiered Page) ────────────────────────────
    public static void openTreeView(Player player, ZenveTix plugin, String townName, String category, int tier) {
        // Opens nothing when the town is unknown or the category has no nodes; the tier is not
        // range-checked.
        if (plugin.getTownManager().getTown(townName) == null) return;

        TownSkillManager skillManager = plugin.getSkillManager();
        TownSkillData data = skillManager.getTownSkills(townName);
        Map<String, SkillNode> categoryNodes = skillManager.getTreeCategories().get(category);
        if (categoryNodes == null) return;

        SkillGuiHolder holder = new SkillGuiHolder("TREE_VIEW", townName, category, tier);
        // Any tier other than 1 or 2, such as 0 or 4, is titled Tier III, while levelOffset still
        // follows the number, so tier 4 asks for levels 31 to 40.
        String tierTitle = tier == 1 ? "Tier I" : (tier == 2 ? "Tier II" : "Tier III");
        // 54 slots give six rows; the raw category key appears in the title.
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA + "🌳 " + category + " Tree • " + tierTitle);
        holder.setInventory(inv);

        // Border
        ItemStack border = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) inv.setItem(i, border);

        // Built fresh on each open and filled only by renderNodeByLevel.
        Map<Integer, String> slotToNodeId = new HashMap<>();

        // Each tier covers ten levels
        int levelOffset = (tier - 1) * 10;

        // Main progression on row 2
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 1, 18, true);
        // Example: tier 2 gives an offset of 10, so the spine in slots 18 to 26 asks for levels 11
        // to 17, skipping slots 21 and 23; slot 23 is filled later with level 18 and slot 21 stays
        // border.
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 2, 19, true);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 3, 20, true);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 4, 22, true);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 5, 24, true);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 6, 25, true);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 7, 26, true);

        // Optional branches
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 8, 10, false);
        // The same level is asked for several times, as level offset+1 is at slots 18, 14, 28 and
        // 41. Because renderNodeByLevel skips ids already in the slot map, each repeat takes the
        // next unplaced node of that level, and the slot stays border once that level runs out.
        // Call order therefore decides which node lands where; reordering these calls moves nodes
        // between slots.
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 9, 12, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 10, 13, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 1, 14, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 2, 16, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 3, 5, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 4, 6, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 5, 7, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 6, 8, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 8, 23, false);

        // Fourth row, leaving slots 27 and 32 as border.
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 1, 28, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 2, 29, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 3, 30, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 4, 31, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 5, 33, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 6, 34, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 7, 35, false);

        // Fifth row, with slot 42 and the row ends left as border.
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 8, 38, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 9, 39, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 10, 40, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 1, 41, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 2, 43, false);

        // Bottom row, right of the back button at 49.
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 8, 51, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 9, 52, false);
        renderNodeByLevel(inv, slotToNodeId, data, skillManager, category, levelOffset + 10, 53, false);

        // Saved after all rendering, so the map lists exactly the slots that received a node.
        holder.setSlotToNodeId(slotToNodeId);

        // Info Button (Slot 4)
        ItemStack info = new ItemStack(Material.NETHER_STAR);
        ItemMeta meta = info.getItemMeta();
        if (meta != null) {
            // Same balance as the category menu, here followed by a TSP suffix.
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "✦ Town Skill Points: " + ChatColor.YELLOW + data.getSkillPoints() + " TSP");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Gained automatically +1 per resident every 24 hours.");
            lore.add(ChatColor.YELLOW + "Main Spine: " + ChatColor.WHITE + "Core technology chain (Left to Right)");
            lore.add(ChatColor.AQUA + "Side Branches: " + ChatColor.WHITE + "Optional upgrades & bonuses");
            meta.setLore(lore);
            info.setItemMeta(meta);
        }
        inv.setItem(4, info);

        // Tier Changing Buttons (Slots 46 - 48)
        inv.setItem(46, createTierTabItem(Material.OAK_SAPLING, "Tier I (Lv 1-10)", tier == 1));
        // The active flag marks the tab of the current tier; the level ranges in the labels match
        // levelOffset for tiers 1 to 3.
        inv.setItem(47, createTierTabItem(Material.IRON_BLOCK, "Tier II (Lv 11-20)", tier == 2));
        inv.setItem(48, createTierTabItem(Material.NETHER_STAR, "Tier III (Lv 21-30)", tier == 3));

        // Return Button (Slot 49)
        ItemStack back = new ItemStack(Material.BARRIER);
        ItemMeta backMeta = back.getItemMeta();
        if (backMeta != null) {
            backMeta.setDisplayName(ChatColor.RED + "◀ Back to Category Trees");
            back.setItemMeta(backMeta);
        }
        // Slot 49 is the middle of the bottom row, between the tier tabs at 46 to 48 and the nodes
        // at 51 to 53.
        inv.setItem(49, back);

        player.openInventory(inv);
    }

    /**
     * Picks the first node of the category, in the map's iteration order, that has the given level
     * and is not yet in the slot map. It records that node under the slot and draws it with its
     * status, cost and prerequisites. When no such node exists it returns early and the slot keeps
     * its border.
     */
    private static void renderNodeByLevel(Inventory inv, Map<Integer, String> slotToNodeId, TownSkillData data, TownSkillManager manager, String category, int level, int slot, boolean isMainBranch) {
        SkillNode targetNode = null;
        Map<String, SkillNode> nodes = manager.getTreeCategories().get(category);
        if (nodes != null) {
            for (SkillNode node : nodes.values()) {
                // containsValue scans the whole map, so each lookup grows with the number of nodes
                // already placed.
                if (node.getLevel() == level && !slotToNodeId.containsValue(node.getId())) { // each node in one slot only
                    targetNode = node;
                    break;
                }
            }
        }

        if (targetNode == null) return;

        // Recorded before the item is built, so a later call for the same level moves on to
        // another node.
        slotToNodeId.put(slot, targetNode.getId());
        boolean unlocked = data.isUnlocked(targetNode.getId());
        boolean canUnlock = manager.canUnlock(data, targetNode);

        ItemStack item = new ItemStack(targetNode.getIcon());
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Unlocked is checked first, so a researched node shows the tick whatever canUnlock
            // returns; otherwise yellow means unlockable now and red means blocked.
            String statusIcon = unlocked ? ChatColor.GREEN + "✔ " : (canUnlock ? ChatColor.YELLOW + "✦ " : ChatColor.RED + "🔒 ");
            String branchTag = isMainBranch ? ChatColor.GOLD + "[MAIN PROGRESSION] " : ChatColor.AQUA + "[OPTIONAL BRANCH] ";
            meta.setDisplayName(statusIcon + branchTag + ChatColor.BOLD + targetNode.getName() + ChatColor.GRAY + " (Lv. " + targetNode.getLevel() + ")");

            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.YELLOW + targetNode.getDescription());
            lore.add("");
            lore.add(ChatColor.GRAY + "Research Cost: " + ChatColor.GOLD + targetNode.getCostSkillPoints() + " TSP");

            if (!targetNode.getParentNodeIds().isEmpty()) {
                lore.add(ChatColor.GRAY + "Required Pre-requisites:");
                for (String parentId : targetNode.getParentNodeIds()) {
                    // Parents are looked up among all nodes, not just this category; an unknown id
                    // is printed as the raw id.
                    SkillNode parent = manager.getAllNodes().get(parentId);
                    boolean hasParent = data.isUnlocked(parentId);
                    lore.add((hasParent ? ChatColor.GREEN + "  ✔ " : ChatColor.RED + "  ✖ ") + (parent != null ? parent.getName() : parentId));
                }
            }

            lore.add("");
            if (unlocked) {
                lore.add(ChatColor.GREEN + "● RESEARCHED & ACTIVE");
            } else if (canUnlock) {
                lore.add(ChatColor.GOLD + "▶ CLICK TO UNLOCK & RESEARCH!");
            } else {
                // When the node can't be unlocked, a point shortfall is reported first. Example: 3
                // TSP against a cost of 5 shows "(3/5)". Otherwise the prerequisites line is
                // shown, whatever made canUnlock false.
                if (data.getSkillPoints() < targetNode.getCostSkillPoints()) {
                    lore.add(ChatColor.RED + "✖ Not enough TSP! (" + data.getSkillPoints() + "/" + targetNode.getCostSkillPoints() + ")");
                } else {
                    lore.add(ChatColor.RED + "✖ Pre-requisite parent skills locked!");
                }
            }

            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        inv.setItem(slot, item);
    }

    /**
     * Active tabs get a green filled dot and a viewing note; the others get a gray hollow dot and
     * a switch prompt.
     */
    private static ItemStack createTierTabItem(Material mat, String name, boolean active) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String status = active ? ChatColor.GREEN + "● " : ChatColor.GRAY + "○ ";
            meta.setDisplayName(status + ChatColor.YELLOW + name);
            List<String> lore = new ArrayList<>();
            lore.add(active ? ChatColor.GREEN + "Currently Viewing This Tier" : ChatColor.AQUA + "Click to switch to this Tier!");
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }
}

/*
 * Builds the 54-slot title menu for one player and one tier and opens it. The whole grid is first
 * laid with gray panes, then seven tier tabs go into slots 10 to 16, then that tier's missions
 * fill the three centered rows, and a close button sits in slot 49. Each mission icon and its lore
 * come from the player's claim state, stat progress and active title, all read from the plugin's
 * title manager. A TitleGui holder carries the chosen tier, so the click listener can tell which
 * tier's mission list the slots refer to.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TitleGuiManager {
    
    // Mission slots: three rows of seven, centered
    private static final int[] MISSION_SLOTS = {
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };
    
    /**
     * Every call makes a new holder and inventory; the listener calls this again after a click to
     * redraw the menu with fresh state.
     */
    public static void openTitleMenu(Player player, ZenveTix plugin, int selectedTier) {
        TitleGui gui = new TitleGui();
        gui.setSelectedTier(selectedTier);

        // Index 0 is empty so tier numbers index the array directly; selectedTier must be 1 to 7,
        // or this array access throws.
        String[] tierNoColor = {"", "Novice (T1)", "Adventurer (T2)", "Warrior (T3)", "Elite (T4)", "Master (T5)", "Legendary (T6)", "Divine (T7)"};
        // 54 slots gives six rows of nine, matching the slot numbers used below and in the
        // listener.
        Inventory inv = Bukkit.createInventory(gui, 54, ChatColor.DARK_BLUE + "✦ Title Tier: " + tierNoColor[selectedTier] + " ✦");
        gui.setInventory(inv);

        // One filler stack is reused for every slot; any slot not overwritten later stays a pane,
        // including mission slots beyond the tier's mission count.
        ItemStack filler = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        TitleManager titleManager = plugin.getTitleManager();
        
        new ActiveTitleMatcher(titleManager.getPlayerActiveTitle(player.getUniqueId()));
        
        // Tier filters (Row 2, slots 10 to 16)
        Material[] tierMaterials = { null, Material.COAL, Material.IRON_INGOT, Material.COPPER_INGOT, Material.GOLD_INGOT, Material.DIAMOND, Material.EMERALD, Material.NETHERITE_INGOT };
        // These '&' codes are turned into real color codes by translateAlternateColorCodes when
        // the name is built.
        String[] tierColors = { "", "&7", "&a", "&b", "&d", "&e", "&6", "&c" };

        for (int t = 1; t <= 7; t++) {
            // For example, t = 3 gives slot 12, the fourth slot of the second row.
            int guiSlot = 9 + t; // Fills 10 to 16 for T1 to T7
            boolean isSelectedTier = (t == selectedTier);
            ItemStack tierTab = new ItemStack(tierMaterials[t]);
            ItemMeta meta = tierTab.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', tierColors[t] + "&lTier " + t + ": " + tierNoColor[t]));
                List<String> lore = new ArrayList<>();
                lore.add("");
                if (isSelectedTier) {
                    lore.add(ChatColor.GREEN + "● This tier is currently selected.");
                    // The enchantment only makes the item glow, and HIDE_ENCHANTS keeps it out of
                    // the tooltip.
                    meta.addEnchant(Enchantment.DURABILITY, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                } else {
                    lore.add(ChatColor.GRAY + "○ Click to select.");
                }
                meta.setLore(lore);
                tierTab.setItemMeta(meta);
            }
            inv.setItem(guiSlot, tierTab);
        }

        // Populate Missions for selected Tier
        List<TitleManager.Mission> missions = titleManager.getMissionsByTier(selectedTier);
        // Both bounds apply: at most 21 missions are shown, and a tier with fewer leaves the
        // remaining slots as filler.
        for (int i = 0; i < MISSION_SLOTS.length && i < missions.size(); i++) {
            TitleManager.Mission m = missions.get(i);
            inv.setItem(MISSION_SLOTS[i], buildMissionItem(player, titleManager, m));
        }

        // Bottom Navigation items
        inv.setItem(49, createItem(Material.BARRIER, "&cClose"));

        player.openInventory(inv);
    }

    /**
     * Picks one of four states in priority order: claimed and worn, claimed, completed but
     * unclaimed, or locked. Being claimed wins even if progress has since dropped below the
     * requirement.
     */
    private static ItemStack buildMissionItem(Player player, TitleManager titleManager, TitleManager.Mission m) {
        boolean isClaimed = titleManager.isMissionClaimed(player.getUniqueId(), m.id);
        int progress = titleManager.getPlayerStat(player, m.type);
        // For example, progress 50 with requirement 50 counts as completed; 49 does not.
        boolean isCompleted = (progress >= m.requirement);

        String activeTitle = titleManager.getPlayerActiveTitle(player.getUniqueId());
        // The stored active title is in translated color form, so the mission's raw '&' title is
        // translated before comparing.
        boolean isActiveTitle = (activeTitle != null && activeTitle.equals(ChatColor.translateAlternateColorCodes('&', m.title)));

        List<String> lore = new ArrayList<>();
        ItemStack itemStack;
        String statusLabel;
        
        if (isClaimed) {
            if (isActiveTitle) {
                itemStack = new ItemStack(Material.ENCHANTED_BOOK);
                statusLabel = "&a&l[ACTIVE TITLE]";
            } else {
                itemStack = new ItemStack(Material.BOOK);
                statusLabel = "&e&l[UNLOCKED TITLE]";
            }
        } else if (isCompleted) {
            itemStack = new ItemStack(Material.GOLD_BLOCK);
            statusLabel = "&6&l[COMPLETED]";
        } else {
            itemStack = new ItemStack(Material.REDSTONE_BLOCK);
            statusLabel = "&c&l[LOCKED]";
        }

        lore.add(ChatColor.translateAlternateColorCodes('&', statusLabel));
        lore.add(ChatColor.GRAY + "──────────────────");
        lore.add(ChatColor.YELLOW + "Requirement:");
        lore.add(ChatColor.GRAY + "• " + m.desc);
        lore.add(ChatColor.GRAY + "• Current: " + ChatColor.WHITE + progress + ChatColor.GRAY + " / " + ChatColor.WHITE + m.requirement);
        lore.add("");
        lore.add(ChatColor.GOLD + "Rewards:");
        // The cast drops any fraction, so a reward of 99.9 shows as 99.
        lore.add(ChatColor.GREEN + "+ " + (int) m.reward + " TL");
        lore.add(ChatColor.AQUA + "+ Title: " + ChatColor.translateAlternateColorCodes('&', m.title));
        lore.add(ChatColor.GRAY + "──────────────────");
        
        if (isClaimed) {
            if (isActiveTitle) {
                lore.add(ChatColor.GREEN + "✔ You are wearing this title.");
            } else {
                lore.add(ChatColor.YELLOW + "» Click to select this title.");
            }
        } else if (isCompleted) {
            lore.add(ChatColor.GOLD + "» Click to claim rewards and title!");
        } else {
            lore.add(ChatColor.RED + "❌ You must complete the requirements.");
        }

        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + m.name);
            meta.setLore(lore);
            // Only the worn title and a claimable mission glow; a claimed but unworn title and a
            // locked mission do not.
            if (isActiveTitle || (isCompleted && !isClaimed)) {
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            itemStack.setItemMeta(meta);
        }
        return itemStack;
    }

    /**
     * Names are passed with '&' codes and translated here, as with the close button's "&cClose".
     */
    private static ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            item.setItemMeta(meta);
        }
        return item;
    }
    
    /**
     * Holds one title and reports whether another string equals it, giving false when the held
     * title is null.
     */
    private static class ActiveTitleMatcher {
        private final String title;
        public ActiveTitleMatcher(String title) { this.title = title; }
        public boolean equalsTitle(String other) { return title != null && title.equals(other); }
    }
}

/*
 * Builds and opens a six-row chest GUI that shows a town's missions for one selected tier.
 * openMenu fills every slot with a gray pane, then draws a seven-item tier selector in row 1, a
 * reward star in slot 4 when the tier is complete, up to 21 mission items, and a close button. All
 * progress, access and claim state is read from TownMissionManager; the selected tier is stored in
 * a TownMissionGui holder set as the inventory's owner, so a click handler can tell which tier is
 * on screen. Mission items are drawn by buildMissionItem, and simpler items by createItem.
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

public class TownMissionGuiManager {

    // Mission slot positions (centered, max 7 per row)
    // 19 20 21 22 23 24 25  (row 3)
    // 28 29 30 31 32 33 34  (row 4)
    // 37 38 39 40 41 42 43  (row 5)
    private static final int[] MISSION_SLOTS = {
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    /**
     * tier indexes the 1-based roman, tierDesc, tierMat and tierColors arrays, so it must be 1 to
     * 7 or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static void openMenu(Player player, ZenveTix plugin, int tier, String townName) {
        TownMissionGui holder = new TownMissionGui();
        holder.setSelectedTier(tier); // hold state

        String[] roman = {"", "I", "II", "III", "IV", "V", "VI", "VII"};
        // The holder is passed here and given the inventory just after, so getInventory() on the
        // holder returns this same inventory.
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GREEN + "⚔ Town Missions - Tier " + roman[tier] + " ⚔");
        holder.setInventory(inv);

        // Fill all slots with gray glass pane first
        ItemStack border = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Filling all 54 slots first means any slot not overwritten later, such as slot 4 for an
        // unfinished tier, stays a border pane.
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, border);
        }

        // --- Tier selector bar ---
        // Tier indicator items at slots 10-16
        String[] tierDesc = {"", "Tier I", "Tier II", "Tier III", "Tier IV", "Tier V", "Tier VI", "Tier VII"};
        // Index 0 of each tier array is a placeholder, so tier t reads element t directly.
        Material[] tierMat = {null, Material.COAL, Material.IRON_INGOT, Material.COPPER_INGOT,
                               Material.GOLD_INGOT, Material.DIAMOND, Material.EMERALD, Material.NETHERITE_INGOT};
        String[] tierColors = {"", "&7&l", "&a&l", "&b&l", "&d&l", "&e&l", "&6&l", "&c&l"};

        TownMissionManager missionManager = plugin.getTownMissionManager();

        for (int t = 1; t <= 7; t++) {
            // Maps t = 1 to slot 10 and t = 7 to slot 16, the seven inner slots of the second row.
            int slot = 9 + t; // slots 10-16 (row 1)
            boolean isSelected = (t == tier);

            boolean canAccess = missionManager.canAccessTier(townName, t);
            boolean isComplete = missionManager.isTierComplete(townName, t);

            ItemStack tierItem = new ItemStack(tierMat[t]);
            ItemMeta tierMeta = tierItem.getItemMeta();
            if (tierMeta != null) {
                tierMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
                        tierColors[t] + tierDesc[t]));

                List<String> lore = new ArrayList<>();
                lore.add("");

                // Completion takes precedence over access in the lore; a completed tier also shows
                // whether its bank reward is still claimable.
                if (isComplete) {
                    lore.add(ChatColor.GREEN + "✔ This tier is completed!");
                    if (!missionManager.isTierRewardClaimed(townName, t)) {
                        lore.add(ChatColor.GOLD + "» Tier reward is available!");
                        lore.add(ChatColor.YELLOW + "  +" + (int) missionManager.getTierCompletionReward(t) + " TL (Town Bank)");
                    } else {
                        lore.add(ChatColor.GRAY + "  Tier reward claimed.");
                    }
                } else if (canAccess) {
                    lore.add(ChatColor.YELLOW + "○ Missions are in progress...");
                } else {
                    lore.add(ChatColor.RED + "✖ Complete the previous tier first!");
                }

                if (isSelected) {
                    lore.add("");
                    lore.add(ChatColor.GREEN + "● Currently selected.");
                    // Adds an enchantment only for its glint and hides it with HIDE_ENCHANTS, so
                    // the selected tier stands out with no enchantment text in its lore.
                    tierMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                    tierMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                } else {
                    lore.add("");
                    lore.add(ChatColor.GRAY + "○ Click to select.");
                }

                tierMeta.setLore(lore);
                tierItem.setItemMeta(tierMeta);
            }
            inv.setItem(slot, tierItem);
        }

        // --- Row 0 center slot 4: Tier completion reward indicator ---
        boolean selectedTierComplete = missionManager.isTierComplete(townName, tier);
        boolean selectedTierClaimed  = missionManager.isTierRewardClaimed(townName, tier);
        // Slot 4 shows a claimable glowing star when the tier is complete and unclaimed, a plain
        // star once claimed, and otherwise keeps the border pane.
        if (selectedTierComplete && !selectedTierClaimed) {
            ItemStack tierReward = new ItemStack(Material.NETHER_STAR);
            ItemMeta rewardMeta = tierReward.getItemMeta();
            if (rewardMeta != null) {
                rewardMeta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "★ Tier " + roman[tier] + " Reward ★");
                List<String> rewardLore = new ArrayList<>();
                rewardLore.add(ChatColor.GRAY + "──────────────────");
                rewardLore.add(ChatColor.GREEN + "All missions completed!");
                rewardLore.add(ChatColor.YELLOW + "Reward: " + ChatColor.GREEN + (int) missionManager.getTierCompletionReward(tier) + " TL");
                rewardLore.add(ChatColor.GRAY + "(Deposited into town bank)");
                rewardLore.add(ChatColor.GRAY + "──────────────────");
                rewardLore.add(ChatColor.GOLD + "» Click to claim!");
                rewardMeta.setLore(rewardLore);
                rewardMeta.addEnchant(Enchantment.DURABILITY, 1, true);
                rewardMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                tierReward.setItemMeta(rewardMeta);
            }
            inv.setItem(4, tierReward);
        } else if (selectedTierComplete && selectedTierClaimed) {
            inv.setItem(4, createItem(Material.NETHER_STAR, "&a&l✔ Tier " + roman[tier] + " Reward Claimed"));
        }

        // --- Mission slots (rows 2-4, slots 19-25, 28-34, 37-43) ---
        boolean canAccessThisTier = missionManager.canAccessTier(townName, tier);
        List<TownMissionManager.Mission> missions = missionManager.getMissionsByTier(tier);

        // Missions past the 21st slot in MISSION_SLOTS are not drawn.
        for (int i = 0; i < MISSION_SLOTS.length && i < missions.size(); i++) {
            TownMissionManager.Mission m = missions.get(i);
            int slot = MISSION_SLOTS[i];
            inv.setItem(slot, buildMissionItem(missionManager, m, townName, canAccessThisTier));
        }

        // Close button at bottom center
        inv.setItem(49, createItem(Material.BARRIER, "&cClose"));

        // Opening comes last so the player sees the inventory only once every slot is set.
        player.openInventory(inv);
    }

    /**
     * Status is resolved in fixed order (locked, then claimed, then ready, then in progress), so a
     * locked tier hides progress even when the stat already meets the requirement.
     */
    private static ItemStack buildMissionItem(TownMissionManager missionManager, TownMissionManager.Mission m,
                                               String townName, boolean canAccess) {
        boolean isClaimed = missionManager.isMissionClaimed(townName, m.id);
        long currentStat = missionManager.getTownStat(townName, m.type);
        // A mission counts as done once the town stat reaches the requirement; with requirement
        // 50, a stat of 50 is READY and 49 is IN PROGRESS.
        boolean completed = currentStat >= m.requirement;

        Material matType;
        String statusTag;
        List<String> lore = new ArrayList<>();

        if (!canAccess) {
            matType = Material.BLACK_STAINED_GLASS_PANE;
            statusTag = "&8&l[LOCKED]";
        } else if (isClaimed) {
            matType = Material.LIME_STAINED_GLASS_PANE;
            statusTag = "&a&l[COMPLETED ✔]";
        } else if (completed) {
            matType = Material.GOLD_BLOCK;
            statusTag = "&6&l[READY]";
        } else {
            matType = Material.ORANGE_STAINED_GLASS_PANE;
            statusTag = "&c&l[IN PROGRESS]";
        }

        lore.add(ChatColor.translateAlternateColorCodes('&', statusTag));
        lore.add(ChatColor.GRAY + "──────────────────");
        lore.add(ChatColor.YELLOW + "Requirement:");
        lore.add(ChatColor.GRAY + "• " + m.desc);
        if (canAccess) {
            String statColor = completed ? ChatColor.GREEN + "" : ChatColor.WHITE + "";
            // Progress is shown as the raw stat over the requirement and turns green once reached;
            // it is not capped, so 75 / 50 can appear.
            lore.add(ChatColor.GRAY + "• Progress: " + statColor + currentStat + ChatColor.GRAY + " / " + ChatColor.WHITE + m.requirement);
        } else {
            lore.add(ChatColor.DARK_GRAY + "• Progress: ???");
        }
        lore.add("");
        lore.add(ChatColor.GOLD + "Reward:");
        // The cast truncates the reward for display, so 1500.75 is shown as +1500 TL.
        lore.add(ChatColor.GREEN + "  +" + (int) m.reward + " TL " + ChatColor.GRAY + "(Town Bank)");
        lore.add(ChatColor.GRAY + "──────────────────");

        if (!canAccess) {
            lore.add(ChatColor.DARK_RED + "❌ Complete previous tier first.");
        } else if (isClaimed) {
            lore.add(ChatColor.GREEN + "✔ Reward claimed.");
        } else if (completed) {
            lore.add(ChatColor.GOLD + "» Click to transfer reward to town bank!");
        } else {
            lore.add(ChatColor.RED + "❌ Town members are contributing to this mission.");
        }

        ItemStack item = new ItemStack(matType);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + m.name);
            meta.setLore(lore);
            // Only a claimable mission glows, matching the READY status and click prompt above.
            if (completed && !isClaimed && canAccess) {
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Translates '&' color codes in the name; the single-space name used for the border panes
     * gives them a blank label.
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
}

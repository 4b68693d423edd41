/*
 * Builds the 54-slot rank menu for one player and opens it. The inventory is owned by a RankGui
 * holder, filled with glass panes, and then specific slots are overwritten: up to fifteen rank
 * tiers in a centred three-by-five grid, a stats card, a kits chest, a rankup button and a close
 * barrier. Every rank item and the button are derived from one comparison of the player's current
 * level with each tier's level, plus the manager's live stats and canRankUp result. The methods
 * are static and keep no state beyond one shared number format.
 */
package com.zenvetix.rank;

import com.zenvetix.ZenveTix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * Builds and populates the Dynamic Progression Rank Menu.
 */
public class RankGuiManager {

    /**
     * Groups thousands and rounds to a whole number, e.g. 1234567.8 becomes "1,234,568".
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,###");

    public static void openRankMenu(Player player, ZenveTix plugin) {
        RankManager rankManager = plugin.getRankManager();
        if (rankManager == null) return;

        // The holder is created first and then given the inventory it owns, so the two refer to
        // each other.
        RankGui rankGui = new RankGui(1);
        Inventory gui = Bukkit.createInventory(rankGui, 54, ChatColor.DARK_BLUE + "✦ Rank Progression System ✦");
        rankGui.setInventory(gui);

        // Fill with decorative black glass pane
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // All 54 slots are filled first; the slot writes below replace only the slots they name,
        // leaving glass elsewhere.
        for (int i = 0; i < 54; i++) {
            gui.setItem(i, filler);
        }

        // Read once and reused for every rank item and for the button, so all of them agree on the
        // same level.
        int playerRankLevel = rankManager.getPlayerRankLevel(player.getUniqueId());

        // Slot layout for ranks (3 rows of 5 ranks)
        int[] rankSlots = {
            11, 12, 13, 14, 15,
            20, 21, 22, 23, 24,
            29, 30, 31, 32, 33
        };

        List<RankDefinition> ranks = rankManager.getRanks();

        // Place ranks
        for (int i = 0; i < ranks.size() && i < rankSlots.length; i++) {
            RankDefinition def = ranks.get(i);
            gui.setItem(rankSlots[i], buildRankItem(player, rankManager, def, playerRankLevel));
        }

        // Place player's current stats card at bottom left
        gui.setItem(45, buildPlayerStatsCard(player, rankManager));

        // Place rank packages / kit item
        gui.setItem(47, createItem(Material.CHEST, "&6&l🎁 Rank Kits & Packages\n&7Click to view and claim daily rank kits!"));

        // Place Rankup button in the bottom middle
        gui.setItem(49, buildRankupButton(player, rankManager, playerRankLevel));

        // Close button
        gui.setItem(53, createItem(Material.BARRIER, "&cClose Menu"));

        player.openInventory(gui);
    }

    private static ItemStack buildRankItem(Player player, RankManager rankManager, RankDefinition def, int playerRankLevel) {
        // With the player at level 4: level 4 is current and unlocked, level 3 is unlocked, level
        // 5 is next, and level 6 matches none and is locked.
        boolean isUnlocked = playerRankLevel >= def.getLevel();
        boolean isCurrent = playerRankLevel == def.getLevel();
        boolean isNext = (playerRankLevel + 1) == def.getLevel();

        // Unlocked tiers and the next tier show their own icon; only tiers further ahead fall back
        // to gray dye.
        Material icon = isUnlocked ? def.getIcon() : (isNext ? def.getIcon() : Material.GRAY_DYE);
        ItemStack item = new ItemStack(icon);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Colour order is bright green for current, aqua for unlocked, yellow for next, gray for
        // locked.
        String prefixColor = isCurrent ? "&a&l" : (isUnlocked ? "&b" : (isNext ? "&e" : "&7"));
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', prefixColor + "Level " + def.getLevel() + ": " + def.getName()));

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Prefix: " + ChatColor.translateAlternateColorCodes('&', def.getPrefix()));
        lore.add("");

        // Requirements section
        if (def.getLevel() == 1) {
            lore.add(ChatColor.DARK_GRAY + "Starter rank for all players.");
        } else {
            lore.add(ChatColor.GOLD + "Requirements (Must Hold/Reach):");
            // Each player stat is passed as a double, so integer counts widen and share one
            // formatter with the balance.
            appendRequirement(lore, "Balance", rankManager.getPlayerBalance(player), def.getRequiredBalance(), "$");
            appendRequirement(lore, "Playtime", rankManager.getPlayerPlaytimeHours(player), def.getRequiredPlaytimeHours(), " Hours");
            appendRequirement(lore, "Blocks Walked", rankManager.getPlayerBlocksWalked(player), def.getRequiredBlocksWalked(), " Blocks");
            appendRequirement(lore, "Fish Caught", rankManager.getPlayerFishCaught(player), def.getRequiredFishCaught(), " Fish");
            appendRequirement(lore, "Blocks Mined", rankManager.getPlayerBlocksMined(player), def.getRequiredBlocksMined(), " Blocks");
            appendRequirement(lore, "Mobs Killed", rankManager.getPlayerMobsKilled(player), def.getRequiredMobsKilled(), " Mobs");
            appendRequirement(lore, "Blocks Placed", rankManager.getPlayerBlocksPlaced(player), def.getRequiredBlocksPlaced(), " Blocks");
        }

        lore.add("");
        // The reward block and its note appear only for a positive reward.
        if (def.getRewardMoney() > 0) {
            lore.add(ChatColor.GREEN + "Rankup Cash Reward: " + ChatColor.YELLOW + "+" + MONEY_FORMAT.format(def.getRewardMoney()) + " TL");
            lore.add(ChatColor.DARK_GRAY + "Note: Requirements are kept, not consumed!");
            lore.add("");
        }

        // Status footer
        if (isCurrent) {
            lore.add(ChatColor.GREEN + "● CURRENT ACTIVE RANK");
            // An enchantment hidden by the item flag gives the item a glint without showing an
            // enchantment line.
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        } else if (isUnlocked) {
            lore.add(ChatColor.AQUA + "✔ UNLOCKED");
        } else if (isNext) {
            // Ready status and glow come from the manager's canRankUp, not from the requirement
            // lines built above.
            if (rankManager.canRankUp(player)) {
                lore.add(ChatColor.YELLOW + "⚡ READY TO RANK UP! (Click Rankup Button below)");
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            } else {
                lore.add(ChatColor.RED + "✖ REQUIREMENTS INCOMPLETE");
            }
        } else {
            lore.add(ChatColor.DARK_GRAY + "🔒 LOCKED (Complete previous ranks first)");
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static void appendRequirement(List<String> lore, String name, double playerValue, double requiredValue, String unit) {
        // A requirement of zero or less is skipped entirely, so tiers list only the stats they
        // actually demand.
        if (requiredValue <= 0) return;

        boolean isMet = playerValue >= requiredValue;
        String check = isMet ? ChatColor.GREEN + "✔ " : ChatColor.RED + "✖ ";
        // Money keeps the "$" prefix and is rounded by the formatter (1234.6 becomes "$1,235");
        // other stats are truncated to whole numbers before the unit (12.9 hours becomes "12
        // Hours").
        String displayValue = unit.equals("$") ? "$" + MONEY_FORMAT.format(playerValue) : MONEY_FORMAT.format((long) playerValue) + unit;
        String targetValue = unit.equals("$") ? "$" + MONEY_FORMAT.format(requiredValue) : MONEY_FORMAT.format((long) requiredValue) + unit;

        // The current value turns green when met and yellow otherwise, followed by "/ target" in
        // white.
        lore.add(check + ChatColor.GRAY + name + ": " + (isMet ? ChatColor.GREEN : ChatColor.YELLOW) + displayValue + ChatColor.GRAY + " / " + ChatColor.WHITE + targetValue);
    }

    private static ItemStack buildPlayerStatsCard(Player player, RankManager rankManager) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.AQUA + "" + ChatColor.BOLD + player.getName() + "'s Stats");
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Current Rank: " + ChatColor.GREEN + rankManager.getPlayerRank(player.getUniqueId()).getName());
            lore.add("");
            lore.add(ChatColor.YELLOW + "● Balance: " + ChatColor.WHITE + "$" + MONEY_FORMAT.format(rankManager.getPlayerBalance(player)));
            // Playtime is printed raw, without thousands grouping, unlike the other stats.
            lore.add(ChatColor.YELLOW + "● Playtime: " + ChatColor.WHITE + rankManager.getPlayerPlaytimeHours(player) + " Hours");
            lore.add(ChatColor.YELLOW + "● Distance Walked: " + ChatColor.WHITE + MONEY_FORMAT.format(rankManager.getPlayerBlocksWalked(player)) + " Blocks");
            lore.add(ChatColor.YELLOW + "● Fish Caught: " + ChatColor.WHITE + MONEY_FORMAT.format(rankManager.getPlayerFishCaught(player)));
            lore.add(ChatColor.YELLOW + "● Blocks Mined: " + ChatColor.WHITE + MONEY_FORMAT.format(rankManager.getPlayerBlocksMined(player)));
            lore.add(ChatColor.YELLOW + "● Mobs Killed: " + ChatColor.WHITE + MONEY_FORMAT.format(rankManager.getPlayerMobsKilled(player)));
            lore.add(ChatColor.YELLOW + "● Blocks Placed: " + ChatColor.WHITE + MONEY_FORMAT.format(rankManager.getPlayerBlocksPlaced(player)));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static ItemStack buildRankupButton(Player player, RankManager rankManager, int playerRankLevel) {
        // Reaching or passing the number of ranks counts as the top; with 15 ranks, a player at
        // level 15 gets this item.
        if (playerRankLevel >= rankManager.getRanks().size()) {
            ItemStack item = new ItemStack(Material.EMERALD_BLOCK);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "MAXIMUM RANK ACHIEVED!");
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "You have reached the highest monarch rank in the realm!");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            return item;
        }

        // The button always describes the tier one level above the player's current level.
        RankDefinition nextRank = rankManager.getRankByLevel(playerRankLevel + 1);
        boolean canRankUp = rankManager.canRankUp(player);

        // An experience bottle marks a possible rankup; an anvil marks unmet requirements.
        Material btnMat = canRankUp ? Material.EXPERIENCE_BOTTLE : Material.ANVIL;
        ItemStack item = new ItemStack(btnMat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            if (canRankUp) {
                meta.setDisplayName(ChatColor.GREEN + "" + ChatColor.BOLD + "⚡ CLICK TO RANK UP!");
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Next Rank: " + ChatColor.YELLOW + nextRank.getName() + " (Level " + nextRank.getLevel() + ")");
                lore.add(ChatColor.GRAY + "Reward: " + ChatColor.GOLD + "+" + MONEY_FORMAT.format(nextRank.getRewardMoney()) + " TL");
                lore.add("");
                lore.add(ChatColor.AQUA + "▶ All requirements met! Click here to rankup!");
                meta.setLore(lore);
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            } else {
                meta.setDisplayName(ChatColor.RED + "" + ChatColor.BOLD + "REQUIREMENTS NOT MET");
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Next Rank: " + ChatColor.YELLOW + nextRank.getName() + " (Level " + nextRank.getLevel() + ")");
                lore.add("");
                lore.add(ChatColor.RED + "Hover over " + nextRank.getName() + " above to view missing goals.");
                meta.setLore(lore);
            }
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Colour codes are translated before splitting, so each line keeps its own colours; the first
     * line becomes the name and any further lines become lore, e.g. "&cClose Menu" yields a name
     * and no lore.
     */
    private static ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String[] lines = ChatColor.translateAlternateColorCodes('&', name).split("\n"); // name, then lore lines
            meta.setDisplayName(lines[0]);
            if (lines.length > 1) meta.setLore(Arrays.asList(lines).subList(1, lines.length));
            item.setItemMeta(meta);
        }
        return item;
    }
}

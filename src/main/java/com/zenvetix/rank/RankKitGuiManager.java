/*
 * Builds and opens the 54-slot kit menu: a background of panes, one icon per rank in a 5-by-3
 * grid, up to seven custom kits in the row below, and navigation plus an info card in the bottom
 * row. openKitMenu reads the player's rank level once and passes it to buildKitItem, which picks
 * the icon material, title colour and lore from whether the kit is locked, on cooldown or
 * claimable. The slot positions here must match the ones the click listener decodes, and
 * getCustomKits is shared with that listener so both sides see the same kit order. Opening the
 * menu also registers a default kit for any rank that has none.
 */
package com.zenvetix.rank;

import com.zenvetix.ZenveTix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
 * RankKitGuiManager: Builds the graphical menu for Rank Kits inside ZenveTix.
 */
public class RankKitGuiManager {

    /**
     * Groups thousands with commas, e.g. 1234567 becomes "1,234,567".
     */
    private static final DecimalFormat NUM_FORMAT = new DecimalFormat("#,###");

    /**
     * Opens the kit selection GUI for the player.
     */
    public static void openKitMenu(Player player, ZenveTix plugin) {
        RankManager rm = plugin.getRankManager();
        // Without a rank manager there is nothing to show, so no menu opens.
        if (rm == null) return;

        RankGui holder = new RankGui(1);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_BLUE + "✦ Rank Kits System ✦");
        // The holder keeps a reference to its inventory; the listener uses the holder type to
        // recognise these menus.
        holder.setInventory(inv);

        // Fill with background panes
        ItemStack bg = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets a pane first, so any slot the later steps do not overwrite shows as
        // empty background.
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, bg);
        }

        UUID uuid = player.getUniqueId();
        int currentRankLevel = rm.getPlayerRankLevel(uuid);

        // Slot positions for levels 1-15
        // Row 1 (Levels 1-5): Slots 11, 12, 13, 14, 15
        // Row 2 (Levels 6-10): Slots 20, 21, 22, 23, 24
        // Row 3 (Levels 11-15): Slots 29, 30, 31, 32, 33
        int[] slots = {
            11, 12, 13, 14, 15,
            20, 21, 22, 23, 24,
            29, 30, 31, 32, 33
        };

        List<RankDefinition> allRanks = rm.getRanks();
        // Rank i goes to slots[i], so the first rank sits at slot 11; ranks beyond the fifteenth
        // get no icon.
        for (int i = 0; i < allRanks.size() && i < slots.length; i++) {
            RankDefinition rank = allRanks.get(i);
            RankKit kit = rm.getKit(rank.getId());
            if (kit == null) {
                // Create and register a default kit when none is configured
                kit = new RankKit(rank.getId(), rank.getName() + " Kit", rank.getLevel(), 86400L, rank.getIcon());
                // Putting the default kit into the manager's map lets the click handler find it
                // later through getKit.
                rm.getKits().put(rank.getId(), kit);
            }

            ItemStack item = buildKitItem(player, rm, kit, rank, currentRankLevel);
            inv.setItem(slots[i], item);
        }

        // Kits created under their own name fill the free row below the rank kits (slots 37-43)
        List<RankKit> customKits = getCustomKits(rm);
        // getCustomKits caps the list at seven, so the indexes stay within slots 37 to 43.
        for (int i = 0; i < customKits.size(); i++) {
            RankKit kit = customKits.get(i);
            inv.setItem(37 + i, buildKitItem(player, rm, kit, rm.getRankByLevel(kit.getRequiredRankLevel()), currentRankLevel));
        }

        // Navigation
        inv.setItem(45, createItem(Material.ARROW, "&a← Back to Ranks Overview"));
        inv.setItem(49, buildPlayerKitCard(player, rm));
        inv.setItem(53, createItem(Material.BARRIER, "&cClose Menu"));

        player.openInventory(inv);
    }

    private static ItemStack buildKitItem(Player player, RankManager rm, RankKit kit, RankDefinition rank, int currentLevel) {
        // A level equal to the required level counts as unlocked, e.g. level 3 unlocks a kit that
        // requires level 3.
        boolean unlocked = currentLevel >= kit.getRequiredRankLevel();
        long cooldown = rm.getKitCooldownRemaining(player.getUniqueId(), kit.getId());
        boolean onCooldown = cooldown > 0;

        Material mat;
        // Locked takes precedence over cooldown: a locked kit shows a barrel even if a cooldown is
        // recorded for it.
        if (!unlocked) {
            mat = Material.BARREL;
        } else if (onCooldown) {
            mat = Material.CHEST_MINECART;
        } else {
            mat = kit.getIcon();
        }

        ItemStack stack = new ItemStack(mat);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;

        String titleColor = unlocked ? (onCooldown ? "&e" : "&a&l") : "&7";
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', titleColor + kit.getDisplayName()));

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Required Rank: " + ChatColor.YELLOW + "Level " + kit.getRequiredRankLevel() + " (" + rank.getName() + ")");
        lore.add(ChatColor.GRAY + "Total Items: " + ChatColor.WHITE + kit.getItems().size() + " items");
        lore.add("");

        if (!unlocked) {
            lore.add(ChatColor.RED + "🔒 LOCKED");
            lore.add(ChatColor.GRAY + "Rank up to Level " + kit.getRequiredRankLevel() + " to unlock this kit.");
        } else if (onCooldown) {
            // The remaining time is split as seconds, e.g. 3725 gives 1 h, 2 m and 5 s, shown as
            // "01h 02m 05s".
            long h = cooldown / 3600;
            long m = (cooldown % 3600) / 60;
            long s = cooldown % 60;
            lore.add(ChatColor.GOLD + "⏳ ON COOLDOWN");
            lore.add(ChatColor.YELLOW + "Remaining Time: " + ChatColor.WHITE + String.format("%02dh %02dm %02ds", h, m, s));
        } else {
            lore.add(ChatColor.GREEN + "● AVAILABLE TO CLAIM!");
            lore.add(ChatColor.AQUA + "▶ Click to claim this kit!");
            // The enchantment only adds the glint, since HIDE_ENCHANTS keeps its name out of the
            // tooltip.
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * The kits whose id is no rank id, in the order the menu shows them: as many as the free row's 7 slots hold.
     */
    static List<RankKit> getCustomKits(RankManager rm) {
        // Walks the manager's kit map in its own iteration order, and the listener repeats the
        // same call to map slots back to kits.
        List<RankKit> custom = new ArrayList<>();
        for (RankKit kit : rm.getKits().values()) {
            // Ids are compared without case, so a kit whose id differs from a rank id only in case
            // is treated as a rank kit.
            if (rm.getRanks().stream().noneMatch(rank -> rank.getId().equalsIgnoreCase(kit.getId()))) custom.add(kit);
        }
        // Returns a sublist view of this fresh list, holding at most the first seven matches.
        return custom.subList(0, Math.min(7, custom.size()));
    }

    private static ItemStack buildPlayerKitCard(Player player, RankManager rm) {
        ItemStack stack = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return stack;

        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "Rank Kits Info");
        List<String> lore = new ArrayList<>();
        RankDefinition currentRank = rm.getPlayerRank(player.getUniqueId());

        lore.add(ChatColor.GRAY + "Your Current Rank: " + ChatColor.GREEN + currentRank.getName() + " (Lvl " + currentRank.getLevel() + ")");
        lore.add(ChatColor.GRAY + "Available Kits: " + ChatColor.YELLOW + currentRank.getLevel() + " / 15");
        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "Tip: Kits can be claimed once every 24 hours.");

        meta.setLore(lore);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Colour codes written with '&' are translated, so a name like "&cClose Menu" shows in red.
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

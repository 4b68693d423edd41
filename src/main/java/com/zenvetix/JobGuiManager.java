/*
 * Builds two 54-slot chest menus for the job system: a main overview with one icon per job, and a
 * paged roadmap showing a single job's levels as a snake-shaped path of glass panes. Both menus
 * read a player's level and XP from the JobManager's per-player data and ask it for each job's
 * maximum level and the XP needed at a level. The inventory holder is a JobGui that stores the
 * menu type and, for the roadmap, the selected job and page. Roadmap tiles take their title from
 * an active-ability lookup at fixed levels, then a per-job table. Descriptions follow the same
 * order. Every menu is filled completely before it is shown to the player.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stateless helper: every member is static, so callers use the class directly and no instance
 * state is shared between menus or players. Each open call builds a new JobGui and a new
 * Inventory, so two players never share an inventory object.
 */
public class JobGuiManager {

    // Inventory slots of the eight levels shown on one roadmap page, in path order.
    private static final int[] LEVEL_SLOTS = { 10, 28, 30, 12, 14, 32, 34, 16 };

    // Slot of the pane linking LEVEL_SLOTS[i] to LEVEL_SLOTS[i + 1].
    private static int getConnectorSlot(int i) {
        // Each returned slot is the cell between two consecutive LEVEL_SLOTS entries. For example,
        // i = 0 joins 10 (row 1, col 1) to 28 (row 3, col 1), so the pane goes at 19 (row 2, col
        // 1). i = 1 joins 28 to 30 along row 3, so it uses 29. i = 3 joins 12 to 14 along row 1,
        // so it uses 13. Vertical links land in row 2 and horizontal links land in the shared row.
        switch (i) {
            case 0: return 19;
            case 1: return 29;
            case 2: return 21;
            case 3: return 13;
            case 4: return 23;
            case 5: return 33;
            case 6: return 25;
            // Only indices 0 to 6 have a connector, because seven links join eight tiles.
            // openPerkTreeMenu asks only when i < levelsPerPage - 1, so this branch is not reached
            // from there. Any other index falls back to slot 0.
            default: return 0;
        }
    }

    /**
     * Shared item factory for every non-icon item. It translates '&' colour codes in the name and
     * each lore line into section-sign codes, so callers write plain strings such as "&e&lTitle".
     * The varargs lore may be empty, which gives an item with an empty lore list. The caller
     * receives a new ItemStack on each call.
     */
    private static ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null for materials that have no meta. In that case the stack is
        // returned as a plain item without a name or lore instead of failing.
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> loreList = new ArrayList<>();
            // Each lore line is translated on its own, so a colour code does not carry over from
            // one line to the next. A line that needs colour must start with its own code, as the
            // callers' "&7..." strings do.
            for (String line : lore) {
                loreList.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Gives a decorative pane whose display name is a single space. The space keeps the client
     * from showing the material's default name on hover. No lore is passed, so the lore is set to
     * an empty list.
     */
    private static ItemStack border(Material material) {
        return createItem(material, " ");
    }

    /**
     * Shows the main jobs menu: a gray pane background, then one icon per job at fixed slots, then
     * the open call. Each icon is built by buildJobIcon from the player's current data, so the
     * levels and XP shown are a snapshot taken at open time and are not refreshed while the menu
     * stays open.
     */
    public static void openJobsMenu(Player player, JobManager jobManager) {
        // The holder is created before the inventory and then given the inventory back. Code that
        // reaches the inventory through its holder can read the "MAIN" tag and return to this
        // inventory.
        JobGui gui = new JobGui();
        gui.setMenuType("MAIN");
        // The size has to be a multiple of nine. 54 gives six rows, which the slot numbers used
        // here (up to 34) and in the roadmap (up to 53) rely on.
        Inventory inv = Bukkit.createInventory(gui, 54, ChatColor.DARK_GREEN + "✦ Jobs & Specializations ✦");
        gui.setInventory(inv);

        // One filler stack is reused for every slot. The loop runs first so that the job icons set
        // afterwards overwrite the background in their own slots, and every other slot stays gray.
        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // The player is looked up by UUID. The data object's levels and xp maps are read by
        // buildJobIcon with defaults, so a job missing from either map is shown as level 1 with 0
        // XP.
        JobManager.PlayerJobData data = jobManager.getPlayerData(player.getUniqueId());

        // The twelve icons take row 1 columns 1, 3, 5, 7 (slots 10 to 16), row 2 columns 1, 3, 5,
        // 7 (19 to 25) and row 3 columns 1, 3, 5, 7 (28 to 34), leaving a pane gap between icons.
        // The strings after jobManager become the descriptive middle part of the icon's lore. The
        // level, XP and click hint are added by buildJobIcon.
        inv.setItem(10, buildJobIcon(data, JobManager.JobType.MINER, Material.DIAMOND_PICKAXE, jobManager,
                "&7Earns XP by mining and smelting ores.",
                "&eMilestones:",
                " &8• &7Level 10: Extra nugget chance while mining.",
                " &8• &7Level 20: &bDrill Ability &7(Shift + break stone = 3x3 mining).",
                " &8• &7Level 30: Durability protection on valuable ores."));

        inv.setItem(12, buildJobIcon(data, JobManager.JobType.LUMBERJACK, Material.DIAMOND_AXE, jobManager,
                "&7Earns XP by chopping trees, planting saplings and harvesting crops.",
                "&eMilestones:",
                " &8• &7Level 5: +2% chance to drop apples from leaves.",
                " &8• &7Level 10: Permanent +3% increase in axe breaking speed.",
                " &8• &7Level 15: &bNature Lover &7(Plants a sapling from inventory on broken trees).",
                " &8• &7Level 20: &bTimber &7(Fells the tree from the root).",
                " &8• &7Level 25: &bBotanist's Eye &7(5% double harvesting from plants).",
                " &8• &7Level 30: &bGreat Sycamore &7(+10% axe damage, spreads Regeneration I)."));

        inv.setItem(14, buildJobIcon(data, JobManager.JobType.MERCHANT, Material.COMPASS, jobManager,
                "&7Earns XP by managing /ah and /order circulation.",
                "&eMilestones:",
                " &8• &7Level 3: AH listing limit increases by +1.",
                " &8• &7Level 10: &bWholesaler Spirit &7(Unlocks bulk selling /ah sell all).",
                " &8• &7Level 15: Expired items are kept in market storage for 72 hours.",
                " &8• &7Level 20: &bGlobal Caravan &7(Sets a warp with /job caravan set).",
                " &8• &7Level 25: Active buy order limit doubles (10).",
                " &8• &7Level 30: &bEconomy Baron &7(Tax-free trade + 10% order bonus)."));

        inv.setItem(16, buildJobIcon(data, JobManager.JobType.BLACKSMITH, Material.ANVIL, jobManager,
                "&7Earns XP by repairing armor/weapons and crafting equipment.",
                "&eMilestones:",
                " &8• &7Level 10: 15% chance to craft &aExcellent Quality &7(+20% Durability).",
                " &8• &7Level 20: 30% XP/material discount on anvil repairs.",
                " &8• &7Level 30: Embeds legendary bonus enchantments to crafted items."));

        // Second row starts here, with the same column spacing as the first. Each row is filled
        // left to right in slot order, so moving an icon means changing both its slot and, if
        // needed, the one it would collide with.
        inv.setItem(19, buildJobIcon(data, JobManager.JobType.FARMER, Material.WHEAT, jobManager,
                "&7Earns XP by harvesting crops, feeding and breeding animals.",
                "&eMilestones:",
                " &8• &7Level 5: &bFast Germination &7(3% passive speed in growth).",
                " &8• &7Level 10: Chance to drop gold from harvested wheat.",
                " &8• &7Level 15: 10% chance for twin babies when breeding animals.",
                " &8• &7Level 20: &bBulk Harvest &7(Right click to harvest and auto-plant).",
                " &8• &7Level 30: Water source search distance when farming expands to 6 blocks."));

        inv.setItem(21, buildJobIcon(data, JobManager.JobType.FISHERMAN, Material.FISHING_ROD, jobManager,
                "&7Earns XP by catching fish and finding treasures with a fishing rod.",
                "&eMilestones:",
                " &8• &7Level 5: Fishing catch time is reduced by -1.5 seconds.",
                " &8• &7Level 10: +3% chance to catch an enchanted book or treasure.",
                " &8• &7Level 15: Gains Night Vision and Water Breathing upon entering water.",
                " &8• &7Level 20: 10% chance to catch double fish.",
                " &8• &7Level 30: Auto applies Lure III and Luck of the Sea III to fishing rods."));

        inv.setItem(23, buildJobIcon(data, JobManager.JobType.HUNTER, Material.DIAMOND_SWORD, jobManager,
                "&7Earns XP by slaying zombies, skeletons and bosses.",
                "&eMilestones:",
                " &8• &7Level 5: 5% critical strike chance against night monsters.",
                " &8• &7Level 10: Loot drops automatically gain +1 Looting level.",
                " &8• &7Level 15: Gains movement speed (Speed I) while fighting.",
                " &8• &7Level 25: Unlocks armor-piercing true damage.",
                " &8• &7Level 30: 15% direct damage increase against Wither/Dragon."));

        inv.setItem(25, buildJobIcon(data, JobManager.JobType.ALCHEMIST, Material.BREWING_STAND, jobManager,
                "&7Earns XP by brewing potions and gathering alchemy ingredients.",
                "&eMilestones:",
                " &8• &7Level 5: Brewing stand time reduced by -2 seconds.",
                " &8• &7Level 10: 5% chance to yield a 4th bonus bottle when brewing.",
                " &8• &7Level 15: Crafted potion durations are permanently extended by +20%.",
                " &8• &7Level 20: Potion tier upgrades (I->II) are 100% successful.",
                " &8• &7Level 30: Blaze Powder requirement is halved during brewing."));

        // Third row starts at slot 28. Slots 28, 30, 32 and 34 are the last icon positions; rows 4
        // and 5 stay filler in this menu.
        inv.setItem(28, buildJobIcon(data, JobManager.JobType.ENCHANTER, Material.ENCHANTING_TABLE, jobManager,
                "&7Earns XP by enchanting items and combining via anvil.",
                "&eMilestones:",
                " &8• &7Level 5: Minimum level requirement for 3rd slot enchant drops to 27.",
                " &8• &7Level 10: Preview the hidden 2nd enchantment on items.",
                " &8• &7Level 15: Refunds 1 level for every 3 levels spent on enchanting.",
                " &8• &7Level 20: Transfer enchantments to books without resetting (Enchantment Rune).",
                " &8• &7Level 25: Bypass standard limits and enchant items 1 level higher."));

        inv.setItem(30, buildJobIcon(data, JobManager.JobType.BUILDER, Material.BRICKS, jobManager,
                "&7Earns XP by placing blocks and constructing buildings.",
                "&eMilestones:",
                " &8• &7Level 5: +20% movement speed and negated fall damage while on scaffolding.",
                " &8• &7Level 10: 3% chance to not consume a block when placed.",
                " &8• &7Level 15: Block placement reach permanently increased by +1.",
                " &8• &7Level 20: Place 3 blocks in a line with a single click (Line Build).",
                " &8• &7Level 30: Grants 10% discount on town claim costs."));

        inv.setItem(32, buildJobIcon(data, JobManager.JobType.CHEF, Material.COOKED_BEEF, jobManager,
                "&7Earns XP by cooking food, baking cakes and bread.",
                "&eMilestones:",
                " &8• &7Level 5: Saturation of cooked foods increases by +10%.",
                " &8• &7Level 10: Hunger bar drains 1.5x slower.",
                " &8• &7Level 15: Crafted soups grant a 5s Regeneration I buff.",
                " &8• &7Level 20: Feast tray feeds 5 town members simultaneously.",
                " &8• &7Level 30: 5% chance for cooked meals to become gourmet and grant extra health."));

        inv.setItem(34, buildJobIcon(data, JobManager.JobType.EXPLORER, Material.FILLED_MAP, jobManager,
                "&7Earns XP by discovering new chunks and searching for dungeons.",
                "&eMilestones:",
                " &8• &7Level 5: Gains 10% movement speed on paths and dirt paths.",
                " &8• &7Level 10: Empty maps start at 4/4 scale.",
                " &8• &7Level 15: Freezing/exhaustion is negated at high altitudes (Y: 120+).",
                " &8• &7Level 20: Nearby spawners/dungeons appear on the action bar compass.",
                " &8• &7Level 30: Treasure and Mansion maps cost 1 Emerald from villagers."));

        // Opening happens only after every slot is set. The player therefore never sees a
        // half-built menu.
        player.openInventory(inv);
    }

    /**
     * Turns one job's data into a clickable icon. The display name comes from the JobType's icon
     * and display name. The lore is built in a fixed order: blank line, category line, divider,
     * the caller's description lines, divider, level line, then either XP with a progress bar or a
     * maximum-level banner, and finally the click hint. If the material has no meta, the bare item
     * is returned without any of this.
     */
    private static ItemStack buildJobIcon(JobManager.PlayerJobData data, JobManager.JobType type, Material mat, JobManager jobManager, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        int maxLv = jobManager.getMaxLevel(type);
        // A missing map entry means the player has not earned anything in that job yet. The
        // defaults of level 1 and 0 XP match what openPerkTreeMenu assumes.
        int lv = data.levels.getOrDefault(type, 1);
        int currentXp = data.xp.getOrDefault(type, 0);
        // The XP target is for the current level, so the bar shows progress toward the next level,
        // not total XP.
        int needXp = jobManager.getXpNeeded(lv);

        int progressBarLength = 10;
        // The cast to double keeps the fraction. With integers, 45 / 100 would be 0. The ratio is
        // then scaled to ten squares and rounded: 45 XP of 100 gives 4.5, which Math.round turns
        // into 5 filled squares.
        double ratio = (double) currentXp / needXp;
        int filledSquares = (int) Math.round(ratio * progressBarLength);
        // At or above the maximum level the bar is forced full, whatever the stored XP.
        if (lv >= maxLv) filledSquares = progressBarLength;
        // The clamp keeps the count between 0 and 10. For example, 130 XP of 100 rounds to 13
        // squares and is cut back to 10. A negative ratio is raised to 0.
        filledSquares = Math.max(0, Math.min(filledSquares, progressBarLength));

        // Builds ten squares of the same character, colouring the first filledSquares of them
        // green and the rest gray, wrapped in dark gray brackets. A colour code is written before
        // every square, so each square's colour does not depend on the one before it.
        StringBuilder bar = new StringBuilder(ChatColor.DARK_GRAY + "[");
        for (int i = 0; i < progressBarLength; i++) {
            if (i < filledSquares) {
                bar.append(ChatColor.GREEN).append("■");
            } else {
                bar.append(ChatColor.GRAY).append("■");
            }
        }
        bar.append(ChatColor.DARK_GRAY).append("]");

        List<String> itemLore = new ArrayList<>();
        itemLore.add("");
        // JobType.isMain() picks which of two fixed category labels is shown under the blank first
        // line.
        itemLore.add(ChatColor.GOLD + (type.isMain() ? "Type: Basic Production / Gathering" : "Type: Crafting / Development"));
        itemLore.add(ChatColor.GRAY + "────────────────────────────────");
        // The caller's lines are colour-translated here because ItemMeta.setLore takes the strings
        // as they are. The fixed lines around them use ChatColor constants directly and need no
        // translation.
        for (String l : lore) {
            itemLore.add(ChatColor.translateAlternateColorCodes('&', l));
        }
        itemLore.add(ChatColor.GRAY + "────────────────────────────────");
        itemLore.add(ChatColor.YELLOW + "Level: " + ChatColor.GREEN + lv + " / " + maxLv);
        // Below the maximum level, the line shows current XP against the requirement, followed by
        // the bar. At the maximum, the XP line is replaced by a banner, so the full bar built
        // above is not shown on this icon.
        if (lv < maxLv) {
            itemLore.add(ChatColor.YELLOW + "XP: " + ChatColor.WHITE + currentXp + " / " + needXp + " XP " + bar.toString());
        } else {
            itemLore.add(ChatColor.GOLD + "✦ Maximum Level! ✦");
        }
        itemLore.add("");
        itemLore.add(ChatColor.LIGHT_PURPLE + "» Left Click: View Roadmap");

        // The empty string between the two ChatColor constants makes the expression string
        // concatenation. Gold and bold are both applied before the icon and name.
        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + type.getIcon() + " " + type.getDisplayName());
        meta.setLore(itemLore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Opens one page of a job's roadmap. Each page shows up to eight consecutive levels on the
     * snake path, with a start pane in slot 9 and a next-page pane in slot 17. A progress book is
     * at slot 40, and navigation arrows are at 45, 49 and 53. page is zero-based: page 0 covers
     * levels 1 to 8 and page 1 covers 9 to 16. The job and page are stored on the holder along
     * with the "PERK_TREE" tag.
     */
    public static void openPerkTreeMenu(Player player, JobManager jobManager, JobManager.JobType type, int page) {
        JobGui gui = new JobGui();
        gui.setMenuType("PERK_TREE");
        gui.setSelectedJob(type);
        gui.setPage(page);
        // The title shows a one-based page number, so page 0 is shown as "P. 1".
        Inventory inv = Bukkit.createInventory(gui, 54, ChatColor.DARK_GREEN + "✦ " + type.getDisplayName() + " Roadmap (P. " + (page + 1) + ") ✦");
        gui.setInventory(inv);

        // Black panes fill all 54 slots first, and every tile, connector and arrow set later
        // overwrites them. Slots that get nothing, such as the connectors after the last level,
        // stay black.
        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        JobManager.PlayerJobData data = jobManager.getPlayerData(player.getUniqueId());
        // The same defaults as the main menu apply, so an untouched job shows level 1 and 0 XP
        // here too.
        int currentLv = data.levels.getOrDefault(type, 1);
        int maxLv = jobManager.getMaxLevel(type);

        int currentXp = data.xp.getOrDefault(type, 0);
        int needXp = jobManager.getXpNeeded(currentLv);

        int progressBarLength = 10;
        // This is the same ten-square progress calculation as in buildJobIcon: ratio, round, force
        // full at maximum level, then clamp to 0 to 10. Unlike the icon, the book below always
        // prints the XP line and the bar, even at the maximum level.
        double ratio = (double) currentXp / needXp;
        int filledSquares = (int) Math.round(ratio * progressBarLength);
        if (currentLv >= maxLv) filledSquares = progressBarLength;
        filledSquares = Math.max(0, Math.min(filledSquares, progressBarLength));

        StringBuilder bar = new StringBuilder(ChatColor.DARK_GRAY + "[");
        for (int i = 0; i < progressBarLength; i++) {
            if (i < filledSquares) {
                bar.append(ChatColor.GREEN).append("■");
            } else {
                bar.append(ChatColor.GRAY).append("■");
            }
        }
        bar.append(ChatColor.DARK_GRAY).append("]");

        // The progress book sits at slot 40, in row 4, column 4, under the path. Its lore adds the
        // player's numbers to a fixed legend. The bar string already holds section-sign colour
        // codes, and createItem's translation leaves those as they are.
        inv.setItem(40, createItem(Material.BOOK, "&e&lYour Current Progress",
                "&7Level: &a" + currentLv + " / " + maxLv,
                "&7XP: &f" + currentXp + " / " + needXp + " XP",
                bar.toString(),
                "",
                "&7Roadmap icons:",
                "&7Emerald: &aUnlocked Perk",
                "&7Redstone: &cLocked Perk",
                "&7Green / Red Glass: &7Connection Path",
                "&7Stars: &eMilestone"));

        // 8 here has to match LEVEL_SLOTS.length. The first level of a page is page * 8 + 1: page
        // 0 starts at 1, page 2 at 17, and page 3 at 25.
        int levelsPerPage = 8;
        int startLevel = page * levelsPerPage + 1;

        // The start pane in slot 9 (row 1, column 0) leads into the first tile at slot 10. It is
        // lime once the player has reached the page's first level, and red otherwise. On page 0
        // with the default level 1 it is always lime.
        boolean startUnlocked = currentLv >= startLevel;
        inv.setItem(9, createItem(startUnlocked ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
                (startUnlocked ? "&a&lPage Start Unlocked" : "&c&lPage Start Locked"),
                "&7Path starting connection."));

        // Places one tile per level until eight are shown or the job's maximum is passed. With
        // maxLv 30 on page 3, levels 25 to 30 fill indices 0 to 5, and i = 6 would target 31,
        // which stops the loop, leaving slots 34 and 16 black.
        for (int i = 0; i < levelsPerPage; i++) {
            int targetLevel = startLevel + i;
            if (targetLevel > maxLv) break;

            // The loop index chooses the path position, so level startLevel + i always lands on
            // LEVEL_SLOTS[i]. Level 1 is at slot 10, and level 9 on page 1 is also at slot 10.
            int slot = LEVEL_SLOTS[i];
            inv.setItem(slot, buildRoadmapLevelItem(type, targetLevel, currentLv));

            // A connector is drawn only when both ends exist: not after the eighth tile, since
            // that link leads off the page through slot 17, and not past maxLv. With maxLv 30, the
            // link from 30 to 31 is skipped.
            if (i < levelsPerPage - 1 && (targetLevel + 1) <= maxLv) {
                int connectorSlot = getConnectorSlot(i);
                // A link is coloured by its far end. The pane between levels 3 and 4 turns lime
                // only when the player reaches level 4, so a lime path ends at the player's
                // current tile.
                boolean connectionUnlocked = currentLv >= targetLevel + 1;
                inv.setItem(connectorSlot, createItem(connectionUnlocked ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
                        (connectionUnlocked ? "&a&lConnection Unlocked" : "&c&lConnection Locked"),
                        "&7Seviye " + (targetLevel + 1) + " direction path."));
            }
        }

        // The next-page pane in slot 17 (row 1, column 8) follows the last tile at slot 16. It is
        // drawn only when the next page would start at or below maxLv: with maxLv 30, page 2
        // checks 17 + 8 = 25 ≤ 30 and draws it, while page 3 checks 33 and does not.
        if (startLevel + levelsPerPage <= maxLv) {
            boolean nextUnlocked = currentLv >= startLevel + levelsPerPage;
            inv.setItem(17, createItem(nextUnlocked ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
                    (nextUnlocked ? "&a&lNext Page Connection Unlocked" : "&c&lNext Page Connection Locked"),
                    "&7Path to the next page."));
        }

        // The previous arrow appears only from the second page on. Its lore "Page " + page is the
        // previous page's one-based number: on page 2, shown as P. 3, it reads Page 2.
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, "&e&l« Previous Page", "&7Page " + page));
        }

        // The back arrow at slot 49, bottom row centre, is placed on every page.
        inv.setItem(49, createItem(Material.ARROW, "&c&l« Go Back", "&7Returns to the main jobs menu."));

        // This uses the same test as the slot 17 pane, so the next arrow and the next-page
        // connector always appear together. The lore page + 2 is the one-based number of the
        // following page: page 0 points to Page 2.
        if (startLevel + levelsPerPage <= maxLv) {
            inv.setItem(53, createItem(Material.ARROW, "&e&lSonraki Page »", "&7Page " + (page + 2)));
        }

        // The inventory is opened only after the path, book and arrows are all placed.
        player.openInventory(inv);
    }

    /**
     * Builds one roadmap tile. Unlocked means the player's level is at least this tile's level, so
     * the current level counts as unlocked. Milestone levels use yellow or orange panes and get a
     * star in the title; other levels use lime or red. The title and description come from
     * getPerkName and getPerkDescription, and the lore ends with an owned or required-level line.
     */
    private static ItemStack buildRoadmapLevelItem(JobManager.JobType type, int level, int currentLv) {
        boolean unlocked = currentLv >= level;
        boolean isMilestone = checkIfMilestone(type, level);
        Material mat;

        // The colour pairs are kept apart so that a locked milestone (orange) still stands out
        // from an ordinary locked level (red), and an unlocked one (yellow) from an ordinary
        // unlocked one (lime).
        if (isMilestone) {
            mat = unlocked ? Material.YELLOW_STAINED_GLASS_PANE : Material.ORANGE_STAINED_GLASS_PANE;
        } else {
            mat = unlocked ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE;
        }

        String status = unlocked ? "&a&l[ACTIVE]" : "&c&l[LOCKED]";
        // The title starts with a colour code picked by unlock state, then the level number, an
        // optional star, and the perk name. For example, FARMER level 20 when locked gives gray
        // text with the star and the level-20 active-ability name.
        String title = (unlocked ? "&a" : "&7") + "Seviye " + level + " " + (isMilestone ? "⭐ " : "") + getPerkName(type, level);

        List<String> lore = new ArrayList<>();
        lore.add(status);
        lore.add("&7────────────────");
        // The description is prefixed with "&e". Descriptions are plain text, so the whole line
        // comes out yellow after createItem translates it.
        lore.add("&e" + getPerkDescription(type, level));
        lore.add("&7────────────────");
        if (unlocked) {
            lore.add("&a✔ You have this perk.");
        } else {
            lore.add("&c❌ To unlock you need Level " + level + " ");
        }

        // The lore list is turned into an array so it can be passed to createItem's varargs.
        // createItem then colour-translates every line, including the title.
        return createItem(mat, title, lore.toArray(new String[0]));
    }

    /**
     * Decides which levels get the milestone look. MINER and BLACKSMITH use 10, 20, 30, 35, 40,
     * 45, 50 and 60. MERCHANT adds 3 and 15 and 25 to that set. Every other job uses 5, 10, 15,
     * 20, 25, 30, 35, 40, 45, 50 and 60. This list is separate from the name and description
     * tables, so changing a milestone here does not change any text.
     */
    private static boolean checkIfMilestone(JobManager.JobType type, int level) {
        // The checks run in order. A job matching neither of the first two branches falls through
        // to the shared list at the end.
        if (type == JobManager.JobType.MINER || type == JobManager.JobType.BLACKSMITH) {
            return level == 10 || level == 20 || level == 30 || level == 35 || level == 40 || level == 45 || level == 50 || level == 60;
        }
        // Level 3 is a milestone only for MERCHANT.
        if (type == JobManager.JobType.MERCHANT) {
            return level == 3 || level == 10 || level == 15 || level == 20 || level == 25 || level == 30 || level == 35 || level == 40 || level == 45 || level == 50 || level == 60;
        }
        // Levels such as 1 to 4, or any level above 60, are not in this list and return false, so
        // they use the lime or red tiles.
        return level == 5 || level == 10 || level == 15 || level == 20 || level == 25 || level == 30 || level == 35 || level == 40 || level == 45 || level == 50 || level == 60;
    }

    /**
     * Resolves a tile's title in three steps. First, the shared active-ability name for levels 10,
     * 20, 30, 40, 50 and 60, where one is defined. Next, a table for LUMBERJACK, MERCHANT, MINER
     * or BLACKSMITH. Last, getPerkNameOtherJobs for every other job. For example, LUMBERJACK level
     * 15 gets null from the first step and then "Nature Lover" from its table, while LUMBERJACK
     * level 20 takes the active-ability name.
     */
    private static String getPerkName(JobManager.JobType type, int level) {
        String activePerkName = getActiveAbilityPerkName(type, level);
        // A non-null result ends the lookup here, so for those six levels the active-ability name
        // replaces the per-job entry, whatever that entry says.
        if (activePerkName != null) return activePerkName;

        // Each of the four tables below ends with a default. For these jobs any level without a
        // case, such as 55 or 70, still gets a generic name, and getPerkNameOtherJobs is never
        // reached for them.
        if (type == JobManager.JobType.LUMBERJACK) {
            switch (level) {
                case 1: return "Lumberjack Experience";
                case 2: return "Axe Saver";
                case 3: return "Sapling Hunter";
                case 4: return "Field Prep";
                case 5: return "Forester Reflex";
                case 6: return "Abundant Timber";
                case 7: return "Farming Blessing";
                case 8: return "Forest Speed";
                case 9: return "Coal Efficiency";
                case 10: return "Practical Axeman";
                case 11: return "Sapling Growth";
                case 12: return "Botanist";
                case 13: return "Critical Break";
                case 14: return "Stacking Comfort";
                case 15: return "Nature Lover";
                case 16: return "Rare Wood XP";
                case 17: return "Animal Feeding";
                case 18: return "Anvil Practice";
                case 19: return "Nature Resistance";
                case 20: return "Timber";
                case 21: return "Seed Gathering";
                case 22: return "Crafting Speed";
                case 23: return "Shear Master";
                case 24: return "Clear Vision";
                case 25: return "Botanist Eye";
                case 26: return "Market Mastery";
                case 27: return "Steel Axe";
                case 28: return "Nature Protection";
                case 29: return "Essence Extractor";
                case 30: return "Great Sycamore";
                case 31: return "Forest Ranger";
                case 32: return "Flawless Axe";
                case 33: return "Timber Boost";
                case 34: return "Moisture Saver";
                case 35: return "Deep Root Knowledge";
                case 36: return "Fast Shears";
                case 37: return "Secondary Essence";
                case 38: return "Forest Runner";
                case 39: return "Coal Optimization";
                case 40: return "Rapid Harvest";
                case 41: return "Tree XP Multiplier";
                case 42: return "Animal Contribution";
                case 43: return "Poison Resistance";
                case 44: return "Anvil Saver";
                case 45: return "Natural Resin";
                case 46: return "Garden Tax Discount";
                case 47: return "Stacking Ease";
                case 48: return "Critical Fell";
                case 49: return "Wood Premium";
                case 50: return "Earth Breath";
                case 60: return "Lord of the Forest";
                default: return "Lumberjack Dev";
            }
        }
        // The MERCHANT table covers 1 to 50 and 60. Its default catches levels such as 51 to 59.
        if (type == JobManager.JobType.MERCHANT) {
            switch (level) {
                case 1: return "Market Entry";
                case 2: return "Commission Discount";
                case 3: return "Trade Capacity";
                case 4: return "Interface Harmony";
                case 5: return "Market Intuition";
                case 6: return "Order Experience";
                case 7: return "Travel Saver";
                case 8: return "Money Pouch";
                case 9: return "Cash-Back";
                case 10: return "Wholesaler Spirit";
                case 11: return "Penalty Exemption";
                case 12: return "Banking Ease";
                case 13: return "Safe Market";
                case 14: return "Trust Badge";
                case 15: return "Auction Expert";
                case 16: return "Order Premium";
                case 17: return "Rent Discount";
                case 18: return "Detailed Log";
                case 19: return "Market Permit";
                case 20: return "Global Caravan";
                case 21: return "Market Profit";
                case 22: return "Huge Supply";
                case 23: return "Colorful Ad";
                case 24: return "Ally Exemption";
                case 25: return "Master Broker";
                case 26: return "Passive Interest";
                case 27: return "Merchant Crown";
                case 28: return "Zero Tax";
                case 29: return "Remote Access";
                case 30: return "Economy Baron";
                case 31: return "Senior Broker";
                case 32: return "Commission Drop";
                case 33: return "Ad Expansion";
                case 34: return "Fast Filter";
                case 35: return "Global Network";
                case 36: return "Order XP Support";
                case 37: return "Travel Exemption";
                case 38: return "Money Storage";
                case 39: return "Trade Bonus";
                case 40: return "Auto Caravan";
                case 41: return "Shiny Badge";
                case 42: return "Kira Muafiyeti";
                case 43: return "Nakit Primi";
                case 44: return "Uzun Süreli Depo";
                case 45: return "Tüccar Raporu";
                case 46: return "Sıfır Vergi Anlaşması";
                case 47: return "Altın Çerçeve";
                case 48: return "Ticaret Sigortası";
                case 49: return "Etkinlik Çarpanı";
                case 50: return "Tedarik Kralı";
                case 60: return "Ekonomi İmparatoru";
                default: return "Merchant Dev";
            }
        }
        // The MINER table lists only some low levels (1, 2, 3, 5, 10, 15, 20, 25, 30) and then 31
        // to 50 and 60. Levels such as 4 or 12 take the default name.
        if (type == JobManager.JobType.MINER) {
            switch (level) {
                case 1: return "Miner XP Bonusu";
                case 2: return "Kazma Tasarrufu";
                case 3: return "Kömür Desteği";
                case 5: return "Hızlı Eritme";
                case 10: return "Cevher Zenginliği";
                case 15: return "Derin Maden XP";
                case 20: return "Sondaj/Drill Yeteneği";
                case 25: return "Ateş Direnci";
                case 30: return "Maden Koruyucu";
                case 31: return "Derinlik Uzmanı";
                case 32: return "Kuvars Tasarrufu";
                case 33: return "Örs Desteği";
                case 34: return "Termal Uyum";
                case 35: return "Magma Gözü";
                case 36: return "Süratli Kazı";
                case 37: return "Taş Ustası";
                case 38: return "Mağara Gezgini";
                case 39: return "Değerli Primler";
                case 40: return "Toprak Delici";
                case 41: return "Zümrüt Bereketi";
                case 42: return "Şanslı Kazı";
                case 43: return "Derin Siper";
                case 44: return "Termal Eritme";
                case 45: return "Kristal Rezonans";
                case 46: return "Kadim Akort";
                case 47: return "Depo Optimizasyonu";
                case 48: return "Ebedi Kazma";
                case 49: return "Vergi Muafiyeti";
                case 50: return "Sismik Vuruş";
                case 60: return "Yer Altı Kralı";
                default: return "Madenci Gelişimi";
            }
        }
        // The BLACKSMITH table has the same gaps as MINER's, so unlisted levels such as 7 fall to
        // its default name.
        if (type == JobManager.JobType.BLACKSMITH) {
            switch (level) {
                case 1: return "Demirci XP Bonusu";
                case 2: return "Anvil Practice";
                case 3: return "Zanaat Desteği";
                case 5: return "Fırın Eritme";
                case 10: return "Mükemmel Kalite";
                case 15: return "Tamir Tasarrufu";
                case 20: return "Anvil Saver";
                case 25: return "Büyü Koruma";
                case 30: return "Efsanevi Çekiç";
                case 31: return "Kıdemli Silahçılık";
                case 32: return "Güvenli Örs";
                case 33: return "Çelik Başlangıç";
                case 34: return "Ok Ustası";
                case 35: return "Usta Çekiç Darbesi";
                case 36: return "Büyü Tasarrufu";
                case 37: return "Kitap Uyumu";
                case 38: return "Kusursuz Yükseltme";
                case 39: return "Eser İmzası";
                case 40: return "Rünsel İşleme";
                case 41: return "Kraliyet Sertliği";
                case 42: return "Savaş Ustası";
                case 43: return "Çelik Siper";
                case 44: return "Kusursuz Restorasyon";
                case 45: return "Kusursuz Alaşım";
                case 46: return "Towny Ustası";
                case 47: return "Hızlı Demirci";
                case 48: return "Güvenli Kavrayış";
                case 49: return "Sipariş Desteği";
                case 50: return "Efsanevi Örs";
                case 60: return "Demir Tanrısı";
                default: return "Demirci Gelişimi";
            }
        }
        // Only reached for jobs other than the four handled above.
        return getPerkNameOtherJobs(type, level);
    }

    /**
     * Resolves a tile's description in the same order as getPerkName: the active-ability text
     * first, then a per-job table, then getPerkDescriptionOtherJobs. The difference is that the
     * LUMBERJACK and MERCHANT tables end with break instead of a default. Their missing levels
     * therefore leave the if/else chain and reach getPerkDescriptionOtherJobs.
     */
    private static String getPerkDescription(JobManager.JobType type, int level) {
        String activePerkDesc = getActiveAbilityPerkDescription(type, level);
        if (activePerkDesc != null) return activePerkDesc;

        // The LUMBERJACK entries cover levels 1 to 30. Level 35 matches no case, breaks out, and
        // ends up at the last line.
        if (type == JobManager.JobType.LUMBERJACK) {
            switch (level) {
                case 1: return "Ağaç keserken elde edilen meslek XP'si +%0.5 artar.";
                case 2: return "Baltaların dayanıklılık tüketimi %0.3 azalır.";
                case 3: return "Meşe ve Huş ağacı keserken %1.5 şansla ekstra 1 Fidan düşer.";
                case 4: return "Çapa ile tarla sürerken toprak işleme hızı mikro düzeyde artar.";
                case 5: return "Ormancı Refleksi -> Yapraklardan elma düşürme şansı %2 artar.";
                case 6: return "Odun kırarken elde edilen kereste miktarında %0.5 bonus şans.";
                case 7: return "Buğday, havuç ve patates hasat ederken %1 çift mahsul şansı.";
                case 8: return "Ormanlık biyomlarda kalıcı Hız I (Speed) pasif etkisi kazanılır.";
                case 9: return "Odunları fırında eritirken yakıt verimliliği %1 iyileşir.";
                case 10: return "Pratik Baltacı -> Balta ile odun bloklarını kırma hızı +%3 (Acele I).";
                case 11: return "Fidan dikildiğinde büyüme hızı %1 hızlanır.";
                case 12: return "Çiçek ve bitki toplarken nadir boya maddeleri düşürme şansı artar.";
                case 13: return "Balta vuruşlarında küçük çaplı kritik kırma (%0.3) şansı eklenir.";
                case 14: return "Odun türevlerini sandıklarda istiflerken mikro slot hacim bonusu.";
                case 15: return "Doğa Dostu -> Kırılan ağaç yerine envanterden fidan dikilir ve +3 XP verir.";
                case 16: return "Kiraz ve Koyu Meşe ağaçlarından elde edilen XP +%20 artar.";
                case 17: return "Çiftlik hayvanlarını beslerken büyüme oranlarına mikro katkı.";
                case 18: return "Balta tamir ederken örste harcanan deneyim puanı %0.5 düşer.";
                case 19: return "Orman zemininde yürürken yabani yaratıklardan alınan hasar %0.2 azalır.";
                case 20: return "Seri Kesim (Timber) -> Tek darbeyle bağlı ağaç kütüklerini devirir.";
                case 21: return "Tarım ekinlerini toplarken tohum geri kazanım oranı +%1 artar.";
                case 22: return "Odun işleme masasında çubuk ve levha üretirken verimlilik artar.";
                case 23: return "Kuru ot ve yaprak bloklarını makasla toplarken hız kazanımı.";
                case 24: return "Orman içi hava koşullarında (yağmur/fırtına) görüş netliği pasifi.";
                case 25: return "Botanist Gözü -> Çiçek ve mantar toplarken %5 şansla çift toplama.";
                case 26: return "Tüm ahşap türlerinden elde edilen satış değerlerinde mikro pazar avantajı.";
                case 27: return "Balta dayanıklılık kaybı neredeyse tamamen sıfırlanır (-%99).";
                case 28: return "Doğa elementlerinden (ateş, yıldırım) hafif direnç pasifi.";
                case 29: return "Koyu Meşe ve Kiraz ağaçlarından Nadir Reçine ve Kiraz Özü bulma şansı.";
                case 30: return "Koca Çınar -> Balta hasarı +%10 (Strength) ve çevreye Regeneration I yayar.";
                // The break leaves the switch and then the whole if/else chain, so control reaches
                // the return at the end of the method with the same type and level.
                default: break;
            }
        } else if (type == JobManager.JobType.MERCHANT) {
            switch (level) {
                case 1: return "/ah üzerinden yapılan satışlarda vergi indirimi -%0.2 başlar.";
                case 2: return "/order siparişi oluştururken sistem komisyon ücreti sıfırlanır (%0).";
                case 3: return "Pazarda aynı anda tutabileceğiniz aktif ilan sınırı +1 artar.";
                case 4: return "Ticaret arayüzünü (GUI) açma hızı ve işlem hızı optimize olur.";
                case 5: return "Pazar Sezgisi -> /ah pazarında son saatlerin trend listesi görüntülenir.";
                case 6: return "/order tamamlamalarından kazanılan XP +%0.5 artar.";
                case 7: return "Kasabalar arası ışınlanma ve seyahat maliyeti %0.5 azalır.";
                case 8: return "Para kesesi hacim optimizasyonu ve ekstra güvenli cüzdan slotu.";
                case 9: return "Oyuncu ticaret tekliflerini kabul ederken bonus mikro cash-back.";
                case 10: return "Toptancı Ruhu -> /ah paneline toplu satış yapma (/ah sell <fiyat> all) açılır.";
                case 11: return "/order siparişlerinde iptal edilen işlemlerden kesilen cezalar %1 azalır.";
                case 12: return "Kasaba bankasına para yatırırken veya çekerken işlem masrafı sıfırlanır.";
                case 13: return "Ticaret yaparken dolandırıcılığa karşı ekstra sistem koruması.";
                case 14: return "Eşya takaslarında iki tarafın güven skorunu artıran rozet sistemi.";
                case 15: return "Açık Artırma Uzmanı -> Expired eşyalar pazar deposunda 72 saat saklanır.";
                case 16: return "10k üzeri /order siparişlerinden ekstra +%1 sistem primi.";
                case 17: return "Kasaba pazar yerlerinde (Market Plot) kira ödemelerinde %0.5 indirim.";
                case 18: return "Ticaret geçmişi loglarını detaylı filtreleme ve raporlama yetkisi.";
                case 19: return "Yabancı kasabaların pazarlarına erişim izni alma kolaylığı.";
                case 20: return "Global Karavan -> /job caravan set ve /job caravan ile özel ışınlanma warp'ı.";
                case 21: return "/ah komutunda satış vergisi indirimi toplamda -%2 seviyesine ulaşır.";
                case 22: return "Büyük tedarik zinciri görevlerinde ekstra XP çarpanı.";
                case 23: return "Ticaret menülerinde özel renkli ilan başlıkları kullanabilme.";
                case 24: return "Kasabalar arası müttefik ticaret anlaşmalarında komisyon muafiyeti.";
                case 25: return "Master Broker -> Aktif sipariş limiti 10'a katlanır.";
                case 26: return "Yapılan tüm ekonomik işlemlerden pasif olarak +%0.5 faiz kazancı.";
                case 27: return "/ttop zenginler listesinde isminizin yanında özel taç görünümü.";
                case 28: return "Pazar vergi indirimleri maksimum orana (%0 vergi) sabitlenir.";
                case 29: return "Özel ticaret kasalarına uzaktan erişim portalı.";
                case 30: return "Ekonomi Baronu -> 0% vergi muafiyeti ve her büyük ticarette +%10 bonus ödül.";
                default: break;
            }
        } else if (type == JobManager.JobType.MINER) {
            switch (level) {
                case 1: return "Kazı yaparken elde edilen meslek XP'si +%0.5 artar.";
                case 2: return "Kazmaların dayanıklılık tüketimi %0.3 azalır.";
                case 3: return "Taş kazarken %1 şansla fazladan kömür düşer.";
                case 5: return "Cevher eritme hızı fırınlarda %5 artar.";
                case 10: return "Kazı sırasında nugget parçacıkları düşürme şansı (%20).";
                case 15: return "Derin katmanlarda (y < 0) kazı XP'si +%10 artar.";
                case 20: return "Sondaj yeteneği (Eğilerek kırma = 3x3 kazar).";
                case 25: return "Lav yakınında çalışırken küçük ateş direnci pasifi.";
                case 30: return "Elmas/debris kazılarında %50 dayanıklılık koruması.";
                case 31: return "Y: -40 ve altı katmanlarda kazı yaparken XP kazanımı +%2.5 artar.";
                case 32: return "Nether kuvars ve altın cevheri kırarken ek mikro parçacık düşürme şansı.";
                case 33: return "Kazma tamir ederken harcanan tecrübe puanı %1 azalır.";
                case 34: return "Lav akıntılarına yakın çalışırken hafif yangın direnci pasifi.";
                case 35: return "Magma Gözü -> Nether madenlerinde %3 şansla ekstra materyal düşürme şansı.";
                case 36: return "Taş ve deepslate kırarken kırma hızında milimetrik hızlanma.";
                case 37: return "Kırılan taşlardan düşük ihtimalle fazladan çakıl veya çakmaktaşı elde etme.";
                case 38: return "Yeraltında güneş ışığı görmeyen yerlerde hareket hızı pasif +%0.5 artar.";
                case 39: return "Elmas kazarken envantere doğrudan gelmese bile mikro sistem bonusu.";
                case 40: return "Toprak Delici -> Kazma ile bağlı madenleri tek hamlede toplu kazma (Vein Miner).";
                case 41: return "Zümrüt cevheri kırarken elde edilen meslek XP'si katlanır.";
                case 42: return "Kazmalara uygulanan Fortune (Servet) etkisine gizli +%0.5 başarı şansı.";
                case 43: return "Yeraltında canavarlardan alınan hasar mikro düzeyde azalır.";
                case 44: return "Derin katman maden eritme hızlarında fırın verimliliği artar.";
                case 45: return "Kristal Rezonans -> Redstone/Lapis kazıldığında çevreye hafif XP dalgası yayar.";
                case 46: return "Netherite tuğlası ve antik kalıntı ararken ses duyarlılığı efekti.";
                case 47: return "Maden bloklarını sandıklarda depolarken hacimsel optimizasyon.";
                case 48: return "Kazma dayanıklılık kaybı maksimum seviyede yavaşlar.";
                case 49: return "Maden satış fiyatlarında pazarda ek vergi avantajı.";
                case 50: return "Sismik Vuruş -> Her 100. blokta çevredeki madenleri 3 saniye parlatır.";
                case 60: return "Yer Altı Kralı -> Maden dropları +%15, her 10 elmastan 1'i direkt bonus.";
                // Covers MINER levels missing from the table above, such as 4 or 12.
                default: return "Madenci uzmanlığına giden yolda temel gelişim adımı.";
            }
        } else if (type == JobManager.JobType.BLACKSMITH) {
            switch (level) {
                case 1: return "Eşya üretirken kazanılan XP +%0.5 artar.";
                case 2: return "Örste birleştirme işlemleri %1 daha az XP harcar.";
                case 3: return "Crafting masasında demir alet üretiminde verimlilik artışı.";
                case 5: return "Fırında eritme işlemlerinde verim artışı.";
                case 10: return "%15 şansla Mükemmel Kalite (+20% Durability) zırh/alet üretme.";
                case 15: return "Zırh tamirlerinde malzeme tüketimi %10 azalır.";
                case 20: return "Örste tamir yaparken %30 XP ve malzeme indirimi.";
                case 25: return "Alet birleştirirken büyü seviyesi koruma şansı.";
                case 30: return "Zırh ve alet üretirken %15 şansla bonus büyü gömme.";
                case 31: return "Diamond (Elmas) kılıç ve zırh üretirken malzeme maliyetinde tasarruf.";
                case 32: return "Örs üzerinde yapılan kombinasyonlarda eşya patlama riski sıfırlanır.";
                case 33: return "Üretilen eşyaların başlangıç dayanıklılık havuzu +%1 artar.";
                case 34: return "Yay ve arbalet tamirlerinde ekstra performans.";
                case 35: return "Usta Çekiç Darbesi -> Silahlara +1 Hasar, zırhlara +1 Zırh Direnci şansı.";
                case 36: return "Büyü masasında (Enchantment Table) harcanan XP miktarında mikro indirim.";
                case 37: return "Örs üzerinde kitap basarken uyumluluk başarı şansı artar.";
                case 38: return "Netherite yükseltme şablonlarında hata payı bırakmama pasifi.";
                case 39: return "Zırh askılarında eşya sergilerken zanaatkar imzası (Lore) ekleme.";
                case 40: return "Rünsel İşleme -> Eşyalara hafiflik veya yenilenme efekti gömme şansı.";
                case 41: return "Netherite setler üretirken ekstra zırh sertliği (Toughness) kazanımı.";
                case 42: return "Savaş baltası ve mızrak yapımında ustalık bonusu.";
                case 43: return "Kalkan dayanıklılığını artıran özel perçinleme tekniği.";
                case 44: return "Tamir edilen eşyaların ilk günkü formuna dönme oranı artar.";
                case 45: return "Kusursuz Alaşım -> Üretilen eşya kalitesinin en üst sınırdan başlama olasılığı.";
                case 46: return "Özel Towny savaş ekipmanları üretiminde verimlilik.";
                case 47: return "Smithing Table masasında işlem yaparken hız kazanımı.";
                case 48: return "Üretilen aletlerin kazara yere düşüp kırılmasına karşı koruma.";
                case 49: return "Pazardaki /order silah/zırh taleplerinden ekstra bonus XP.";
                case 50: return "Efsanevi Örs -> Üretilen eşyalara Maker's Mark mühür basma yeteneği.";
                case 60: return "Demir Tanrısı -> Malzeme kayıpsız kusursuz üretim, sohbette efsanevi duyuru.";
                // Covers BLACKSMITH levels missing from the table above, such as 4 or 12.
                default: return "Zanaatkarlık ve demircilik becerilerinin gelişim aşaması.";
            }
        }
        // Reached for the jobs handled in getPerkDescriptionOtherJobs and for LUMBERJACK or
        // MERCHANT levels missing from their tables.
        return getPerkDescriptionOtherJobs(type, level);
    }

    /**
     * Name tables for the eight jobs not covered in getPerkName. Every inner switch ends with a
     * default that returns, so a case label never falls through into the next job's block. Levels
     * without a case get that job's generic name. The outer default handles any type not listed
     * here.
     */
    private static String getPerkNameOtherJobs(JobManager.JobType type, int level) {
        // Switching on an enum uses the bare constant names as case labels, so the cases read
        // FARMER and not JobManager.JobType.FARMER.
        switch (type) {
            case FARMER:
                switch (level) {
                    case 1: return "Çiftçi Başlangıcı";
                    case 2: return "Tohum Avcısı";
                    case 3: return "Çapa Tasarrufu";
                    case 4: return "Hızlı Tarım";
                    case 5: return "Hızlı Çimlenme";
                    case 6: return "Havuç Bereketi";
                    case 7: return "Hayvan Çoğaltma";
                    case 10: return "Altın Hasat";
                    case 11: return "Yün Bolluğu";
                    case 12: return "Sağım Pratiği";
                    case 13: return "Çapa Koruyucu";
                    case 15: return "Bereketli Sürü";
                    case 16: return "Hızlı Kırma";
                    case 20: return "Toplu Hasat";
                    case 25: return "Kusursuz Islah";
                    case 30: return "Toprak Ana";
                    case 35: return "Biyo-Döngü";
                    case 40: return "Otomatik Sulama";
                    case 45: return "Kutsal Hasat";
                    case 50: return "Ekin Rezonansı";
                    case 60: return "Bereket Tanrısı";
                    default: return "Çiftçi Gelişimi";
                }
            case FISHERMAN:
                switch (level) {
                    case 1: return "Balıkçı Merakı";
                    case 2: return "Olta Koruması";
                    case 3: return "Su Altı Akciğeri";
                    case 5: return "Hızlı İğne";
                    case 10: return "Dip Hazinesi";
                    case 15: return "Solungaç Hissi";
                    case 20: return "Çift Kanca";
                    case 25: return "Siren Şarkısı";
                    case 30: return "Denizlerin Efendisi";
                    case 35: return "Derin Su Kalkanı";
                    case 40: return "Batık Gemi Radarı";
                    case 45: return "Abis Bilgeliği";
                    case 50: return "Kraken Avcısı";
                    case 60: return "Poseidon'un Lütfu";
                    default: return "Balıkçı Gelişimi";
                }
            case HUNTER:
                switch (level) {
                    case 1: return "Avcı Eğitimi";
                    case 2: return "Zırh Delici";
                    case 3: return "Av XP Bonusu";
                    case 5: return "Kritik Av";
                    case 10: return "Ganimet Açlığı";
                    case 15: return "Gece Görüşü Refleksi";
                    case 20: return "Süvari Avı";
                    case 25: return "Zayıf Nokta Vuruşu";
                    case 30: return "Baş Avcı";
                    case 35: return "Öfke Patlaması";
                    case 40: return "Boss Yırtıcısı";
                    case 45: return "Ruh Hasadı";
                    case 50: return "Hayalet Adımlar";
                    case 60: return "Kıyamet Avcısı";
                    default: return "Avcı Gelişimi";
                }
            case ALCHEMIST:
                switch (level) {
                    case 1: return "Demleme Hızı";
                    case 2: return "Şişeleme Pratiği";
                    case 3: return "Mantar Tasarrufu";
                    case 5: return "Hızlı Damıtma";
                    case 10: return "Çift Şişe Şansı";
                    case 15: return "Uzun Süreli Etki";
                    case 20: return "Yoğunlaştırılmış Karışım";
                    case 25: return "Gaz Patlaması Uzmanı";
                    case 30: return "Simya Ustası";
                    case 35: return "Zehir Bağışıklığı";
                    case 40: return "Mutasyonlu Formül";
                    case 50: return "Sonsuz Şişe";
                    case 60: return "Ölümsüzlük İksircisi";
                    default: return "Simyacı Gelişimi";
                }
            case ENCHANTER:
                switch (level) {
                    case 1: return "Lapis Tasarrufu";
                    case 2: return "Geri Kazanım";
                    case 5: return "Bilgelik Işıltısı";
                    case 10: return "Gizli Büyü Sezisi";
                    case 15: return "Büyü Tasarrufu";
                    case 20: return "Kitap Ayırıcı";
                    case 25: return "Kadim Rün";
                    case 30: return "Kadim Bilge";
                    case 35: return "Aşırı Büyüleme Şansı";
                    case 40: return "XP Saklama Havuzu";
                    case 45: return "Çift Büyü Reaktörü";
                    case 50: return "Rün Soketi Ustası";
                    case 60: return "Başbüyücü";
                    default: return "Büyücü Gelişimi";
                }
            case BUILDER:
                switch (level) {
                    case 1: return "İskele Pratiği";
                    case 2: return "Tırmanış Sürati";
                    case 5: return "İskele Çevikliği";
                    case 10: return "Blok Tasarrufu";
                    case 15: return "Geniş Açı Yerleşim";
                    case 20: return "Simetri Ustası";
                    case 25: return "Hızlı Harç";
                    case 30: return "Şehir Mimarı";
                    case 35: return "Yapısal Mukavemet";
                    case 40: return "Şablon Vizyonu";
                    case 45: return "Mimari Aura";
                    case 50: return "Şaheser İnşaatı";
                    case 60: return "Şehirlerin Yaratıcısı";
                    default: return "Mimar Gelişimi";
                }
            case CHEF:
                switch (level) {
                    case 1: return "Fırın Sürati";
                    case 2: return "Çiğ Et İşleme";
                    case 3: return "Yakıt Verimi";
                    case 5: return "Çıtır Pişirme";
                    case 10: return "Doygunluk Artışı";
                    case 15: return "Şifalı Çorba";
                    case 20: return "Ziyafet Sofrası";
                    case 25: return "Mutfak Tasarrufu";
                    case 30: return "Gurme Şef";
                    case 35: return "Dayanıklılık Yemeği";
                    case 40: return "Kasaba Şöleni";
                    case 45: return "Baharat Uzmanlığı";
                    case 50: return "Efsanevi Menü";
                    case 60: return "Gastronomi Tanrısı";
                    default: return "Aşçı Gelişimi";
                }
            case EXPLORER:
                switch (level) {
                    case 1: return "Patika Adımları";
                    case 2: return "Harita Çapı";
                    case 3: return "Keşif Desteği";
                    case 5: return "Hızlı Adımlar";
                    case 10: return "Harita Sezgisi";
                    case 15: return "Dağcı Ciğeri";
                    case 20: return "Gizli Yapı Radarı";
                    case 25: return "Gezgin Dayanıklılığı";
                    case 30: return "Harita Efendisi";
                    case 35: return "Çöl & Kar Adaptasyonu";
                    case 40: return "Rüzgar Adımı";
                    case 45: return "Zindan Avcısı";
                    case 50: return "Boyutlararası Pusula";
                    case 60: return "Dünyanın Kâşifi";
                    default: return "Kâşif Gelişimi";
                }
            // Reached only for job types without a case above. getPerkName sends only the other
            // jobs here, so the four jobs it handles itself never get this generic result.
            default: return "Yetenek";
        }
    }

    /**
     * Description tables for the same eight jobs. Here the in-between levels are grouped: stacked
     * case labels such as 1 to 4 or 6 to 9 share one line, and the milestone levels 5, 10, 15 and
     * so on up to 60 have their own texts. As in getPerkNameOtherJobs, every inner switch returns
     * on all paths, so no job's cases run into the next job's.
     */
    private static String getPerkDescriptionOtherJobs(JobManager.JobType type, int level) {
        switch (type) {
            case FARMER:
                switch (level) {
                    // Stacked labels make levels 1, 2, 3 and 4 return the same string. A new
                    // level-specific text needs its own case placed before or instead of the
                    // group.
                    case 1: case 2: case 3: case 4: return "Ekin toplarken +%0.5 XP; tohum bulma şansı +%1; çapa aşınması -%0.2.";
                    case 5: return "Hızlı Çimlenme -> Ekin büyümesinde %3 pasif hızlanma.";
                    case 6: case 7: case 8: case 9: return "Havuç/patates hasadında %0.5 ekstra ürün; hayvan beslerken XP çarpanı.";
                    case 10: return "Altın Hasat -> Hasat edilen her 50. buğdaydan %5 şansla Altın Külçe/Nugget düşer.";
                    case 11: case 12: case 13: case 14: return "Koyun kırkarken fazladan yün; inek sağma hızı; çapa dayanıklılık bonusu.";
                    case 15: return "Bereketli Sürü -> Hayvan çiftleştirirken %10 ihtimalle ikiz yavru doğar.";
                    case 16: case 17: case 18: case 19: return "Balkabağı/karpuz kırma hızı artar; mantar yetiştirme verim desteği.";
                    case 20: return "Toplu Hasat -> Sağ tıkla olgun ekinleri toplayıp aynı anda otomatik ekme yetkisi.";
                    case 21: case 22: case 23: case 24: return "Tarım arazilerinin kuruma ihtimali azalır; domuz/tavuk besleme verimi artar.";
                    case 25: return "Kusursuz Islah -> Çiftlik hayvanları %25 daha hızlı büyür.";
                    case 26: case 27: case 28: case 29: return "Netherwart hasadında ekstra XP; arılardan bal toplarken sokulmama şansı.";
                    case 30: return "Toprak Ana -> Tarla sürerken su kaynağı arama mesafesi 4 bloktan 6 bloka çıkar.";
                    case 31: case 32: case 33: case 34: return "Kakao çekirdeği hasadında artış; tarım ürünlerinin pazarda taban satış değeri artar.";
                    case 35: return "Biyo-Döngü -> Kemik tozu kullanıldığında etki alanı 3x3 alana yayılır.";
                    case 36: case 37: case 38: case 39: return "Çapa ile kritik hasat vuruşu; at/lama yetiştirmede hız/can genetik bonusu.";
                    case 40: return "Otomatik Sulama -> Her sabah kasaba sınırları içindeki tarlalara büyüme dalgası yayılır.";
                    case 41: case 42: case 43: case 44: return "Devasa mantar kırma verimi; ekin satışlarında vergi indirimi.";
                    case 45: return "Kutsal Hasat -> Hasat edilen tüm ekinler kalıcı olarak +%10 daha fazla ürün verir.";
                    case 46: case 47: case 48: case 49: return "Hayvanlardan elde edilen deri/tüy miktarı katlanır.";
                    case 50: return "Ekin Rezonansı -> Kasabanın yemek ambarına pasif olarak günlük erzak desteği aktarılır.";
                    case 60: return "Bereket Tanrısı -> Ürünler %20 ekstra çıkar, hayvanlar 2 katı ürün verir, basılan çim çiçek açar.";
                    // The groups stop at 49, so levels 51 to 59 and anything above 60 land on this
                    // default.
                    default: return "Çiftçilik ve hayvancılık becerilerini geliştiren temel adım.";
                }
            // FISHERMAN follows the same layout: groups of four between the milestones, single
            // cases at 5, 10, 15 and so on up to 60, and a default for the rest.
            case FISHERMAN:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Balık tutma süresi -%0.5; olta dayanıklılık kaybı azalır; su altında nefes +1 sn.";
                    case 5: return "Hızlı İğne -> Oltaya balık takılma süresi sabit -1.5 saniye hızlanır.";
                    case 6: case 7: case 8: case 9: return "Tropik balık yakalama şansı; su altında kazı yaparken hız bonusu.";
                    case 10: return "Dip Hazinesi -> Oltayla çöp yerine büyü kitabı veya hazine sandığı çekme şansı %3 artar.";
                    case 11: case 12: case 13: case 14: return "Somon ve Morina balığı satarken pazar bonusu; boğulmuşlara karşı hasar.";
                    case 15: return "Solungaç Hissi -> Suya girildiğinde 30 saniye boyunca Gece Görüşü ve Su Altı Nefesi verir.";
                    case 16: case 17: case 18: case 19: return "Olta ile eşya çekme menzili; mürekkep kesesi düşürme oranı artar.";
                    case 20: return "Çift Kanca -> Her başarılı çekişte %10 ihtimalle tek seferde 2 balık/hazine tutulur.";
                    case 21: case 22: case 23: case 24: return "Prizmarin ve sünger kazarken XP çarpanı; yunuslarla yüzerken hız buff'ı uzar.";
                    case 25: return "Siren Şarkısı -> Yağmurlu havalarda balık tutma hızı ve hazine şansı ikiye katlanır.";
                    case 26: case 27: case 28: case 29: return "Okyanus anıtlarında canavar direnci; kabuklu deniz canlılarından ekstra inci şansı.";
                    case 30: return "Denizlerin Efendisi -> Oltanıza otomatik olarak Lure III ve Luck of the Sea III eklenir.";
                    case 31: case 32: case 33: case 34: return "Lavda balık tutabilme dayanıklılığı (Nether); batık gemilerde ekstra ganimet.";
                    case 35: return "Derin Su Kalkanı -> Su altındayken alınan tüm fiziksel hasarlar kalıcı olarak %15 azalır.";
                    case 36: case 37: case 38: case 39: return "Üç Dişli Mızrak fırlatma menzili ve hasarı milimetrik olarak artar.";
                    case 40: return "Batık Gemi Radarı -> En yakın batık veya hazine sandığının koordinatları sohbete yansır.";
                    case 41: case 42: case 43: case 44: return "Nadir deniz kabukları ve mercan toplama hızı artar.";
                    case 45: return "Abis Bilgeliği -> Denizden tutulan her hazine ekstra oyuncu XP'si (Level) verir.";
                    case 46: case 47: case 48: case 49: return "Su altı tapınaklarında Guardian'lara karşı kritik vuruş şansı.";
                    case 50: return "Kraken Avcısı -> Deniz yaratıklarına vurulan hasar kalıcı olarak %25 artar.";
                    case 60: return "Poseidon'un Lütfu -> Sınırsız nefes/görüş, suda Dolphin Grace hızı, balıkta %5 efsanevi eşya şansı.";
                    default: return "Balıkçılık ve deniz keşif becerilerini geliştiren temel adım.";
                }
            case HUNTER:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Canavarlara hasar +%0.5; zırh delici hasar; mob keserken XP +%1.";
                    case 5: return "Kritik Av -> Gece vakti yaratıklara karşı %5 kritik vuruş şansı.";
                    case 6: case 7: case 8: case 9: return "İskelet oklarından kaçınma; çürük et yerine ekstra kemik/ip düşürme.";
                    case 10: return "Ganimet Açlığı -> Mob kesildiğinde düşen eşyalar (Looting) otomatik +1 seviye hesaplanır.";
                    case 11: case 12: case 13: case 14: return "Creeper patlama menzilinden kaçış; örümcek ağına takılmama direnci.";
                    case 15: return "Gece Görüşü Refleksi -> Düşük ışıkta savaşırken hareket hızı (Speed I) kazanılır.";
                    case 16: case 17: case 18: case 19: return "Enderman hasarı direnci; cadı iksirlerinin zehir süresi %10 kısalır.";
                    case 20: return "Süvari Avı -> Baskın sırasında Pillager ve Ravager'lara vurulan hasar %20 artar.";
                    case 21: case 22: case 23: case 24: return "Yay ve arbalet vuruş hızı; okların geri sekme gücü.";
                    case 25: return "Zayıf Nokta Vuruşu -> Yaratıkların zırhını yok sayan gerçek hasar (True Damage) mekaniği.";
                    case 26: case 27: case 28: case 29: return "Nether yaratıklarına karşı direnç.";
                    case 30: return "Baş Avcı -> Wither ve Ender Ejderhası'na karşı %15 doğrudan hasar artışı.";
                    case 31: case 32: case 33: case 34: return "Canavarların aggro (odaklanma) mesafesini daraltma pasifi.";
                    case 35: return "Öfke Patlaması -> Canınız %30'un altına düştüğünde 10 saniyeliğine Güç II (Strength II) verir.";
                    case 36: case 37: case 38: case 39: return "Canavarlardan düşen kafa (Mob Head) şansı artar.";
                    case 40: return "Boss Yırtıcısı -> Warden ve Wither kesildiğinde 2 kat XP ve özel kutu.";
                    case 41: case 42: case 43: case 44: return "Canavar keserken kılıç dayanıklılığı kaybetmeme şansı.";
                    case 45: return "Ruh Hasadı -> Öldürülen her yaratık maksimum can havuzunu geçici doldurur.";
                    case 46: case 47: case 48: case 49: return "Gece boyunca zırh savunma değeri %5 artar.";
                    case 50: return "Hayalet Adımlar -> Moblar sizi arkadan vurduğunda hasar almazsınız (%100 Dodge).";
                    case 60: return "Kıyamet Avcısı -> Yaratıklara +%25 hasar, 3 kat para/XP, çevredekilere Koruma Aurası.";
                    default: return "Avcılık ve canavar katilliği becerilerini geliştiren temel adım.";
                }
            // ALCHEMIST has a case 45 here, though its name table has none for 45. A level-45 tile
            // therefore shows the default name with this specific description.
            case ALCHEMIST:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "İksir demleme hızı %0.5 artar; su şişesi doldurma seriliği; Nether Wart tasarrufu.";
                    case 5: return "Hızlı Damıtma -> İksir standının çalışma süresi sabit -2 saniye kısalır.";
                    case 6: case 7: case 8: case 9: return "Blaze Tozu yakıt verimliliği artar; iksir satış değeri.";
                    case 10: return "Çift Şişe Şansı -> İksir yaparken %5 ihtimalle 3 şişe yerine 4. bonus şişe verir.";
                    case 11: case 12: case 13: case 14: return "İksirlerin envanterde istiflenme kolaylığı; Ghast Gözyaşı tasarrufu.";
                    case 15: return "Uzun Süreli Etki -> Ürettiğiniz iksirlerin etki süresi daimi olarak +%20 uzar.";
                    case 16: case 17: case 18: case 19: return "Fırlatılabilir (Splash) iksirlerin fırlatma menzili artar.";
                    case 20: return "Yoğunlaştırılmış Karışım -> İksir kademesini artırma (I -> II) malzeme yemez ve %100 başarılıdır.";
                    case 21: case 22: case 23: case 24: return "İksir içme animasyon süresi kısalır; zehirli patatesleri ilaca dönüştürme.";
                    case 25: return "Gaz Patlaması Uzmanı -> Kalıcı (Lingering) iksir bulutlarının etki alanı 2 katına çıkar.";
                    case 26: case 27: case 28: case 29: return "Negatif iksir etkilerine karşı direnç.";
                    case 30: return "Simya Ustası -> İksir yaparken harcanan Blaze Powder ihtiyacı yarıya iner.";
                    case 31: case 32: case 33: case 34: return "İksir tezgahında 2 farklı iksiri birleştirme mikro şansı.";
                    case 35: return "Zehir Bağışıklığı -> Zehir (Poison) ve Çürüme (Wither) etkilerinden hasar %50 azalır.";
                    case 36: case 37: case 38: case 39: return "Ejderha Nefesi toplama verimi; iksir pazar vergisi indirimi.";
                    case 40: return "Mutasyonlu Formül -> İksir içerken %10 şansla rastgele ikinci bir pozitif buff verir.";
                    case 41: case 42: case 43: case 44: return "İksir standı sesinin susturulması; patlama direnci.";
                    case 45: return "Sıçrama Alanı Genişletici -> Fırlatılan dost iksirleri kasaba üyelerine 2 kat geniş yayılır.";
                    case 46: case 47: case 48: case 49: return "Özel iksir malzemeleri teslimatında (/order) ekstra XP.";
                    case 50: return "Sonsuz Şişe -> İçtiğiniz iksirlerin boş şişeleri %50 ihtimalle envantere döner.";
                    case 60: return "Ölümsüzlük İksircisi -> İksirler Seviye III çıkar, ölümcül hasarda can iksiri kırılıp diriltir.";
                    default: return "Simyacılık ve iksir demleme becerilerini geliştiren temel adım.";
                }
            case ENCHANTER:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Lapis Lazuli tasarrufu; büyüleme işleminden geri gelen XP +%0.5.";
                    case 5: return "Bilgelik Işıltısı -> Büyü masasında 3. satır büyüyü açma sınırı 30'dan 27'ye düşer.";
                    case 6: case 7: case 8: case 9: return "Grindstone'da büyü silerken geri alınan tecrübe puanı %2 artar.";
                    case 10: return "Gizli Büyü Sezisi -> Eşyayı masaya koyduğunuzda gelecek 2. gizli büyüyü önceden görme.";
                    case 11: case 12: case 13: case 14: return "Kitap büyülemede kütüphane mesafesi optimizasyonu; örs XP indirimi.";
                    case 15: return "Büyü Tasarrufu -> Büyü basarken harcanan her 3 levelden 1 tanesi anında iade edilir.";
                    case 16: case 17: case 18: case 19: return "Büyülü eşyaların pazardaki değerleme skoru; Lapis çıkarma şansı.";
                    case 20: return "Kitap Ayırıcı -> Eşyadaki büyüleri sıfırlamadan kitaba aktarabilme yetkisi.";
                    case 21: case 22: case 23: case 24: return "Büyülü yayların ok tüketmeme şansı; zırh büyülerinin uyumu.";
                    case 25: return "Kadim Rün -> Eşyalara standart limitin 1 seviye üstünde büyü basabilme (Sharpness VI).";
                    case 26: case 27: case 28: case 29: return "Örs kullanımında 'Too Expensive!' sınırının ötelenmesi.";
                    case 30: return "Kadim Bilge -> Karakterinizin öldüğünde kaybettiği XP miktarı %70 korunur.";
                    case 31: case 32: case 33: case 34: return "Büyü şişesi (Bottle o' Enchanting) kırarken 2 kat XP çıkarma şansı.";
                    case 35: return "Aşırı Büyüleme Şansı -> Büyü masasında tek tıkla aynı anda 4 farklı büyü gelme ihtimali.";
                    case 36: case 37: case 38: case 39: return "Büyü kitaplarını sandıklarda depolarken düzenleyici büyü aurası.";
                    case 40: return "XP Saklama Havuzu -> Kendi tecrübe puanlarınızı /xp bottle komutuyla kayıpsız şişeleyebilme.";
                    case 41: case 42: case 43: case 44: return "Lanet (Curse of Binding/Vanishing) büyülerini eşyalardan silebilme.";
                    case 45: return "Çift Büyü Reaktörü -> Birbirine zıt büyüleri aynı silaha işleyebilme ustalığı.";
                    case 46: case 47: case 48: case 49: return "Kasaba üyelerine büyü yaparken paylaşılan bilgelik tecrübesi.";
                    case 50: return "Rün Soketi Ustası -> Silahlara ve zırhlara özel mücenher rün soketi açma yetkisi.";
                    case 60: return "Başbüyücü -> Büyülemede asla seviye harcanmaz (Sadece Lapis), en yüksek kademe büyüler.";
                    default: return "Büyücülük ve rün işleme becerilerini geliştiren temel adım.";
                }
            case BUILDER:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Blok yerleştirme hızı milimetrik artar; iskele tırmanma hızı; blok kırma tasarrufu.";
                    case 5: return "İskele Çevikliği -> İskele üzerindeyken hareket hızı %20 artar ve düşme hasarı almazsınız.";
                    case 6: case 7: case 8: case 9: return "Dekoratif bloklar yerleştirirken XP kazanımı; merdiven/basamak yerleşim hassasiyeti.";
                    case 10: return "Blok Tasarrufu -> Yapı inşa ederken %3 şansla yerleştirdiğiniz blok envanterden eksilmez.";
                    case 11: case 12: case 13: case 14: return "Fener ve meşale aydınlatma menzili; cam kırarken ipeksi dokunuşsuz geri alma.";
                    case 15: return "Geniş Açı Yerleşim -> Blok koyma erişim mesafesi (Reach) kalıcı olarak +1 Blok uzar.";
                    case 16: case 17: case 18: case 19: return "Harç ve beton blokları suyla katılaştırırken serilik.";
                    case 20: return "Simetri Ustası -> Tek tıkla aynı hizada 3 bloku birden yerleştirebilme (Line Build).";
                    case 21: case 22: case 23: case 24: return "Çatı yapımında levha tasarrufu; boyalı yün/terakota kullanımında bonus XP.";
                    case 25: return "Hızlı Harç -> Taş kesici kullanırken 1 taştan 2 basamak yerine 3 basamak elde etme.";
                    case 26: case 27: case 28: case 29: return "Kasaba arsa claim sınırlarında yapı tamir hızı.";
                    case 30: return "Şehir Mimarı -> Kasabanın yapı kurma ve claim maliyetlerinde %10 indirim sağlarsınız.";
                    case 31: case 32: case 33: case 34: return "Yüksekten düşme hasarlarına karşı pasif direnç artışı.";
                    case 35: return "Yapısal Mukavemet -> İnşa ettiğiniz evler patlamalara karşı doğal direnç kalkanı kazanır.";
                    case 36: case 37: case 38: case 39: return "Çit ve duvar bloklarını birbirine bağlarken el çabukluğu.";
                    case 40: return "Şablon Vizyonu -> Havada asılı durarak (mini süzülme) 5 saniye boyunca inşaat yapabilme.";
                    case 41: case 42: case 43: case 44: return "Kızıltaş (Redstone) mekanizmalarını kurarken kablo tasarrufu.";
                    case 45: return "Mimari Aura -> Sizin inşa ettiğiniz alandaki kasaba üyeleri Haste I (Acele) kazanır.";
                    case 46: case 47: case 48: case 49: return "İnşaat projeleri için /order hammadde siparişlerinde pazar komisyonu muafiyeti.";
                    case 50: return "Şaheser İnşaatı -> Blok yerleştirirken blok tasarruf şansı %10 seviyesine tırmanır.";
                    case 60: return "Şehirlerin Yaratıcısı -> Yapılar asla alev almaz, kasabanıza ücretsiz +10 claim, uçuş stabilitesi.";
                    default: return "Mimarlık ve inşaat becerilerini geliştiren temel adım.";
                }
            case CHEF:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Fırında yemek pişme süresi %0.5 hızlanır; çiğ et işleme tasarrufu; kömür verimi.";
                    case 5: return "Çıtır Pişirme -> Pişirdiğiniz etlerin doyuruculuk (Saturation) değeri %10 artar.";
                    case 6: case 7: case 8: case 9: return "Ekmek ve kurabiye craft ederken ekstra porsiyon şansı; fırın XP çarpanı.";
                    case 10: return "Doygunluk Artışı -> Yediğiniz yemekler açlık barınızı 1.5 kat daha yavaş düşürür.";
                    case 11: case 12: case 13: case 14: return "Mantar çorbası ve tavşan yahnisi yapımında kase tasarrufu.";
                    case 15: return "Şifalı Çorba -> Ürettiğiniz özel çorbalar içildiğinde 5 saniye boyunca Regeneration I verir.";
                    case 16: case 17: case 18: case 19: return "Pasta yerleştirildiğinde dilim sayısının artması; altın elma tüketiminde sindirim.";
                    case 20: return "Ziyafet Sofrası -> Yere konulan ziyafet tepsisiyle aynı anda 5 kasaba üyesini doyurabilme.";
                    case 21: case 22: case 23: case 24: return "Kurutulmuş yosun ve fırınlanmış patateste besin değeri artışı.";
                    case 25: return "Mutfak Tasarrufu -> Yemek tariflerinde kullanılan süt, yumurta ve şeker maliyeti yarıya düşer.";
                    case 26: case 27: case 28: case 29: return "Kasaba marketlerinde yemek satışında komisyonsuz pazar avantajı.";
                    case 30: return "Gurme Şef -> Pişirdiğiniz her yemek %5 ihtimalle 'Kusursuz Lezzet' etiketiyle çıkar ve ek can verir.";
                    case 31: case 32: case 33: case 34: return "Kamp ateşi (Campfire) üzerinde 4 yemeği anında pişirme hızı.";
                    case 35: return "Dayanıklılık Yemeği -> Hazırladığınız yemekleri yiyenler 10 dakika madende daha az yorulur.";
                    case 36: case 37: case 38: case 39: return "Şüpheli güveçlerde (Suspicious Stew) negatif efektleri tamamen temizleme.";
                    case 40: return "Kasaba Şöleni -> Kasaba merkezinde haftalık şölen başlatarak kasaba üyelerine 1 saatlik güç buff'ı.";
                    case 41: case 42: case 43: case 44: return "Altın havuç üretiminde altın parçacığı tasarrufu.";
                    case 45: return "Baharat Uzmanlığı -> Yemeklerin yanına özel sos ekleyerek hız veya savunma buff'ı katabilme.";
                    case 46: case 47: case 48: case 49: return "Lokanta arsalarında (Restaurant Plots) vergi indirimi.";
                    case 50: return "Efsanevi Menü -> Pişirilen yemeklerin doyuruculuk süresi 3 katına çıkar (Asla acıkmama).";
                    case 60: return "Gastronomi Tanrısı -> Yemek yiyene Absorption ve Haste II verir, vatandaşlar açlıktan hasar almaz.";
                    default: return "Aşçılık ve gastronomi becerilerini geliştiren temel adım.";
                }
            case EXPLORER:
                switch (level) {
                    case 1: case 2: case 3: case 4: return "Keşfedilmemiş arazilerde yürüme hızı +%0.5; harita açma çapı; açlık tüketimi azalır.";
                    case 5: return "Hızlı Adımlar -> Yollarda ve patikalarda yürürken %10 hareket hızı (Speed) kazanırsınız.";
                    case 6: case 7: case 8: case 9: return "Pusula ve saat kullanımında yön hassasiyeti; çöl/kar biyomlarında dayanıklılık.";
                    case 10: return "Harita Sezgisi -> Boş harita açtığınızda harita anında en geniş ölçekte (Level 4/4) başlar.";
                    case 11: case 12: case 13: case 14: return "Dağ tırmanışlarında zıplama gücü; tekneyle giderken buz üstünde kontrol.";
                    case 15: return "Dağcı Ciğeri -> Yüksek irtifalarda (Y: 120+) donma ve yorulma etkileri sıfırlanır.";
                    case 16: case 17: case 18: case 19: return "Çöl tapınakları ve köyleri bulurken mini radar sinyali.";
                    case 20: return "Gizli Yapı Radarı -> Yakınınızda bir Spawner veya Zindan olduğunda action-bar üzerinde yön oku çıkar.";
                    case 21: case 22: case 23: case 24: return "Gece yürüyüşlerinde yaratıklardan kaçış hızı; Elytra aşınma tasarrufu.";
                    case 25: return "Gezgin Dayanıklılığı -> Koşarken harcanan açlık barı tüketimi %50 azalır.";
                    case 26: case 27: case 28: case 29: return "Nether ve End boyutlarında keşif yaparken XP çarpanı.";
                    case 30: return "Harita Efendisi -> Köylülerden satın alınan Define ve Konak haritalarının maliyeti 1 Zümrüte düşer.";
                    case 31: case 32: case 33: case 34: return "Lav göllerinin etrafından geçerken sıcaklık direnci.";
                    case 35: return "Çöl & Kar Adaptasyonu -> Kumda ve karda yürürken yavaşlama efektlerinden tamamen muaf olursunuz.";
                    case 36: case 37: case 38: case 39: return "Harita kopyalama ve çerçeveleme işlemlerinde malzeme tasarrufu.";
                    case 40: return "Rüzgar Adımı -> Elytra ile süzülürken havai fişek roketlerinin itiş süresi 2 katına çıkar.";
                    case 41: case 42: case 43: case 44: return "Antik Şehir zemininde yürürken Sculk sensörlerini tetiklememe mikro şansı.";
                    case 45: return "Zindan Avcısı -> Bulduğunuz tüm zindan sandıklarındaki ganimet miktarı otomatik ikiye katlanır.";
                    case 46: case 47: case 48: case 49: return "Kasabalar arası kurye ve keşif görevlerinde ekstra pazar primi.";
                    case 50: return "Boyutlararası Pusula -> Nether'da yön kaybolmaz ve en yakın Bastion/Kale koordinatını görürsünüz.";
                    case 60: return "Dünyanın Kâşifi -> Sınırsız koşma, Elytra roket harcamama (%50), ölüm noktasına ücretsiz /back.";
                    default: return "Keşif ve haritacılık becerilerini geliştiren temel adım.";
                }
            // Used for any type without a case above, including LUMBERJACK and MERCHANT levels
            // that their own tables did not cover.
            default: return "Gelişim Seviyesi";
        }
    }

    /**
     * Gives a shared title for the active-ability levels, which all getPerkName calls check first.
     * Level 10 has a named ability per job. Levels 20 to 60 give a per-job name plus a Roman
     * numeral. Every other level, and any type without a case, returns null, which tells the
     * caller to use its tables.
     */
    private static String getActiveAbilityPerkName(JobManager.JobType type, int level) {
        // Level 10 is checked first because its names differ from the numbered upgrade names used
        // for 20 and above.
        if (level == 10) {
            switch (type) {
                case FARMER: return "Bereket Dalgası (Growth Wave)";
                case FISHERMAN: return "Derin Su Çekimi (Abyssal Hook)";
                case HUNTER: return "Öfke Darbesi (Berserker Slash)";
                case ALCHEMIST: return "Kimyasal Reaksiyon (Catalyst Burst)";
                case ENCHANTER: return "Mana Patlaması (Arcane Surge)";
                case BUILDER: return "Hızlı Örgü (Speed Build)";
                case CHEF: return "Gurme Enerjisi (Chef's Boost)";
                case EXPLORER: return "Gezgin Adımı (Scout's Dash)";
                case MINER: return "Sismik Kazı (Vein/Area Dash)";
                case LUMBERJACK: return "Koca Çınar Darbesi (Timber Strike)";
                case BLACKSMITH: return "Alaşım Ateşi (Forge Overclock)";
                case MERCHANT: return "Pazar Sezgisi (Market Radar)";
                default: break;
            }
        } else if (level == 20 || level == 30 || level == 40 || level == 50 || level == 60) {
            // Starts empty and is always replaced, because the enclosing condition admits only the
            // five levels the chain handles.
            String suffix = "";
            if (level == 20) suffix = "I";
            else if (level == 30) suffix = "II";
            else if (level == 40) suffix = "III";
            else if (level == 50) suffix = "IV";
            else if (level == 60) suffix = "V";

            switch (type) {
                case FARMER: return "Bereket Gelişimi " + suffix;
                case FISHERMAN: return "Çekim Gelişimi " + suffix;
                case HUNTER: return "Öfke Gelişimi " + suffix;
                case ALCHEMIST: return "Reaksiyon Gelişimi " + suffix;
                case ENCHANTER: return "Mana Gelişimi " + suffix;
                case BUILDER: return "Örgü Gelişimi " + suffix;
                case CHEF: return "Gurme Gelişimi " + suffix;
                case EXPLORER: return "Gezgin Gelişimi " + suffix;
                case MINER: return "Sismik Gelişim " + suffix;
                case LUMBERJACK: return "Çınar Gelişimi " + suffix;
                case BLACKSMITH: return "Alaşım Gelişimi " + suffix;
                case MERCHANT: return "Sezgi Gelişimi " + suffix;
                default: break;
            }
        }
        // null is used as a "not found" marker instead of an empty string. getPerkName only checks
        // for null, so returning "" here would show an empty title.
        return null;
    }

    /**
     * Gives the active-ability text for levels 10, 20, 30, 40, 50 and 60. It mirrors
     * getActiveAbilityPerkName level by level, so a tile with an active-ability name also gets
     * matching text. Each level has its own switch over all twelve job types. Other levels, or a
     * type without a case, return null so getPerkDescription goes on to its tables.
     */
    private static String getActiveAbilityPerkDescription(JobManager.JobType type, int level) {
        // Level 10 describes the base ability: its trigger, effect, duration and cooldown. The
        // later levels describe only what changes.
        if (level == 10) {
            switch (type) {
                case FARMER: return "Right click: Advances crop growth in 3x3 area by 1 stage. Cooldown: 300s.";
                case FISHERMAN: return "Right click: Speeds up fishing rod catch time by 2x for 6s. Cooldown: 200s.";
                case HUNTER: return "Right click: Next hit within 5s deals 30% more critical damage. Cooldown: 220s.";
                case ALCHEMIST: return "Right click: Spreads Regeneration I cloud around you for 3s. Cooldown: 260s.";
                case ENCHANTER: return "Right click: Magic and physical damage taken reduced by 15% for 5s. Cooldown: 300s.";
                case BUILDER: return "Right click: Block placement speed doubles for next 6s. Cooldown: 200s.";
                case CHEF: return "Right click: Fills hunger bar and gives Haste I without consuming food. Cooldown: 240s.";
                case EXPLORER: return "Right click: Dashes forward quickly and gains Speed II for 4s. Cooldown: 180s.";
                case MINER: return "Sağ tıkla: 5 sn boyunca kazı hızın ve alanın 3x3 olur. Cooldown: 250 sn.";
                case LUMBERJACK: return "Sağ tıkla: Sonraki 4 sn içinde ilk vurduğun ağaç kökünden devrilir. Cooldown: 240 sn.";
                case BLACKSMITH: return "Sağ tıkla: Elindeki zırh/silah dayanıklılığını %5 yeniler, örs XP maliyeti yarıya iner. Cooldown: 300 sn.";
                case MERCHANT: return "Sağ tıkla: /ah pazarında en çok satılan 3 eşyanın fiyat trendini Action Bar'da gösterir. Cooldown: 180 sn.";
                default: break;
            }
        } else if (level == 20) {
            switch (type) {
                case FARMER: return "Area to 5x5, cooldown to 280s.";
                case FISHERMAN: return "Duration to 8s, cooldown to 180s.";
                case HUNTER: return "Crit bonus to 40%, cooldown to 200s.";
                case ALCHEMIST: return "Cloud duration to 5s, cooldown to 240s.";
                case ENCHANTER: return "Hasat azaltma oranı %20'ye çıkar, cooldown 280 saniyeye düşer.";
                case BUILDER: return "Duration to 8s, cooldown to 180s.";
                case CHEF: return "Gourmet buff duration to 8s, cooldown to 220s.";
                case EXPLORER: return "Traveler speed duration to 6s, cooldown to 160s.";
                case MINER: return "Duration to 6s, cooldown to 240s.";
                case LUMBERJACK: return "Duration to 5s, cooldown to 230s.";
                case BLACKSMITH: return "Durability restore to 10%, cooldown to 280s.";
                case MERCHANT: return "Trend items to 5, cooldown to 160s.";
                default: break;
            }
        } else if (level == 30) {
            switch (type) {
                case FARMER: return "Maxes soil moisture while advancing crops.";
                case FISHERMAN: return "Double treasure chance during ability.";
                case HUNTER: return "Duration to 7s; double XP from kills.";
                case ALCHEMIST: return "Cloud gives Speed I to town members.";
                case ENCHANTER: return "Duration to 7s, enchanting XP refund increases.";
                case BUILDER: return "5% chance to save blocks while active.";
                case CHEF: return "Adds short Regeneration to Haste.";
                case EXPLORER: return "Wind effect on dash, negates fall damage once.";
                case MINER: return "3x3 mining XP doubled, cooldown to 230s.";
                case LUMBERJACK: return "Leaves auto-cleaned and drop extra saplings.";
                case BLACKSMITH: return "Duration to 8s, repairs give temporary +1 durability.";
                case MERCHANT: return "Right click reduces /ah tax by 5% for 10s.";
                default: break;
            }
        } else if (level == 40) {
            switch (type) {
                case FARMER: return "Wave of Abundance cooldown to 240s.";
                case FISHERMAN: return "Deep Water Pull cooldown to 150s.";
                case HUNTER: return "Rage Strike cooldown to 170s.";
                case ALCHEMIST: return "Chemical Reaction cooldown to 200s.";
                case ENCHANTER: return "Mana Burst cooldown to 240s.";
                case BUILDER: return "Fast Weave cooldown to 150s.";
                case CHEF: return "Gourmet Energy cooldown to 180s.";
                case EXPLORER: return "Traveler Step cooldown to 130s.";
                case MINER: return "Seismic excavation duration to 7s, cooldown to 220s.";
                case LUMBERJACK: return "Timber Strike duration to 6s, cooldown to 210s.";
                case BLACKSMITH: return "Alloy Fire cooldown to 250s.";
                case MERCHANT: return "Market Radar cooldown to 130s.";
                default: break;
            }
        } else if (level == 50) {
            switch (type) {
                case FARMER: return "Area to 7x7; guarantees extra crops.";
                case FISHERMAN: return "Guarantees valuable item instead of trash.";
                case HUNTER: return "Slows hit target for 2s (Slowness II).";
                case ALCHEMIST: return "Cloud expands to 5 block radius.";
                case ENCHANTER: return "Attacks break enemy magic resistance.";
                case BUILDER: return "Can build 1x3 vertical wall instantly.";
                case CHEF: return "Effect feeds town members within 3 blocks.";
                case EXPLORER: return "Compass shows nearby dungeons/villages for 3s.";
                case MINER: return "Area effect expands to 3x3x2 depth.";
                case LUMBERJACK: return "Yetenek aktifken kesilen odunlar %20 daha fazla kereste verir.";
                case BLACKSMITH: return "Repaired item can gain Quality stat.";
                case MERCHANT: return "Right click lists nearby players open orders.";
                default: break;
            }
        } else if (level == 60) {
            switch (type) {
                case FARMER: return "Cooldown 180s; auto harvests 7x7 area.";
                case FISHERMAN: return "Cooldown 100s; everything caught is doubled.";
                case HUNTER: return "Cooldown 120s; targets take splash damage.";
                case ALCHEMIST: return "Cooldown 150s; clears poison/burn effects.";
                case ENCHANTER: return "Cooldown 180s, duration 10s; magic immunity.";
                case BUILDER: return "Cooldown 100s, duration 12s; 15% block save chance.";
                case CHEF: return "Cooldown 120s; hunger drains 50% slower for 1hr.";
                case EXPLORER: return "Cooldown 90s, duration 10s; no hunger while sprinting.";
                case MINER: return "Duration 10s, cooldown 200s; no mining drops lost.";
                case LUMBERJACK: return "Duration 8s, cooldown 180s; can fell 2 large trees.";
                case BLACKSMITH: return "Duration 12s, cooldown 200s; free repairs.";
                case MERCHANT: return "Cooldown 90s; +10% cash from all trades.";
                default: break;
            }
        }
        // Reached for levels outside the six handled here, or when a switch hits its default. The
        // null result tells getPerkDescription to go on to its tables.
        return null;
    }
}

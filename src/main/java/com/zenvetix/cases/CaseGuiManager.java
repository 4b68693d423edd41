/*
 * Builds the chest-style admin menus for mystery cases (case list, case editor, reward chances,
 * particle picker, animation picker, block search) and a read-only reward preview. Every opener
 * follows the same steps: create a CaseGuiHolder tagged with a type string and case id, create the
 * inventory with that holder, link it back, fill the slots with glass panes, overwrite chosen
 * slots with icons, then open it for the player. The holder's type, case id, page and query travel
 * with the open inventory, so a click on any slot can be traced back to its menu and case. All the
 * methods are static and keep no state between calls.
 */
package com.zenvetix.cases;

import com.zenvetix.ZenveTix;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class CaseGuiManager {

    /**
     * Shows at most two decimals and drops trailing zeros: 50.0 prints "50" and 33.3333 prints
     * "33.33".
     */
    private static final DecimalFormat CHANCE_FORMAT = new DecimalFormat("0.##");

    /**
     * Translates '&' colour codes in the name and in every lore line. If the item has no meta, the
     * item comes back with no name.
     */
    private static ItemStack createItem(Material type, String name, String... loreLines) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> lore = new ArrayList<>();
            for (String line : loreLines) {
                lore.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A single-space name makes filler panes show an almost blank tooltip.
     */
    private static ItemStack border(Material mat) {
        return createItem(mat, " ");
    }

    /**
     * Lays out up to 21 cases in the order that getCases().values() yields them. Nothing happens
     * if the plugin has no case manager.
     */
    public static void openCasesListMenu(Player player, ZenveTix plugin) {
        CaseManager cm = plugin.getCaseManager();
        if (cm == null) return;

        // The list menu belongs to no single case, so its case id is null.
        CaseGuiHolder holder = new CaseGuiHolder("LIST", null, 1);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA + "✦ Mystery Cases Management ✦");
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // Covers columns 1 to 7 of rows 2 to 4 of the 6-row chest. Any case after the 21st gets no
        // icon because the loop stops at this array's length.
        int[] caseSlots = new int[]{10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        List<CaseDefinition> list = new ArrayList<>(cm.getCases().values());

        for (int i = 0; i < list.size() && i < caseSlots.length; i++) {
            CaseDefinition cd = list.get(i);
            int slot = caseSlots[i];

            ItemStack caseIcon = new ItemStack(cd.getBlockMaterial());
            ItemMeta meta = caseIcon.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', cd.getDisplayName()));
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Case ID: " + ChatColor.YELLOW + cd.getId());
                lore.add(ChatColor.GRAY + "Block Appearance: " + ChatColor.WHITE + cd.getBlockMaterial().name());
                lore.add(ChatColor.GRAY + "Particle Effect: " + ChatColor.GOLD + cd.getParticleEffect());
                lore.add(ChatColor.GRAY + "Open Animation: " + ChatColor.LIGHT_PURPLE + cd.getOpenAnimation());
                lore.add(ChatColor.GRAY + "Total Rewards: " + ChatColor.GREEN + cd.getRewards().size() + " items");
                lore.add("");
                lore.add(ChatColor.YELLOW + "● Left-Click to Edit Case Settings");
                lore.add(ChatColor.AQUA + "● Right-Click to Preview Case / Rewards");
                lore.add(ChatColor.GREEN + "● Shift-Click to Get Case Block & Key");
                meta.setLore(lore);
                caseIcon.setItemMeta(meta);
            }
            inv.setItem(slot, caseIcon);
        }

        // Slots 45, 49 and 53 are the bottom row's left, centre and right. They are written after
        // the case icons but never overlap them.
        inv.setItem(45, createItem(Material.EMERALD, "&a&l+ Create New Case", "&7Click to create a new case."));
        inv.setItem(49, createItem(Material.NETHER_STAR, "&e&lCases System Info",
                "&7Admin Quick Commands:",
                "&f/t case <id> &7- Get physical case block",
                "&f/t case key <id> [amt] &7- Get case keys",
                "&f/t cases &7- Open this manager GUI"));
        inv.setItem(53, createItem(Material.BARRIER, "&cClose Menu"));

        player.openInventory(inv);
    }

    /**
     * Returns silently when no case matches the id, so the caller gets no feedback on a bad id.
     */
    public static void openEditCaseMenu(Player player, ZenveTix plugin, String caseId) {
        CaseDefinition cd = plugin.getCaseManager().getCase(caseId);
        if (cd == null) return;

        // The holder keeps the id exactly as passed in, while the title uses the stored lower-case
        // id.
        CaseGuiHolder holder = new CaseGuiHolder("EDIT", caseId, 1);
        Inventory inv = Bukkit.createInventory(holder, 45, ChatColor.DARK_AQUA + "Edit Case: " + cd.getId());
        holder.setInventory(inv);

        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, filler);
        }

        // Block appearance
        inv.setItem(11, createItem(cd.getBlockMaterial(), "&e&lBlock Appearance",
                "&7Current Block: &f" + cd.getBlockMaterial().name(),
                "",
                "&a▶ Click to search and change block type!"));

        // Particle effects
        inv.setItem(13, createItem(Material.BLAZE_POWDER, "&6&lParticle Effect",
                "&7Current Effect: &f" + cd.getParticleEffect(),
                "",
                "&a▶ Click to select from 20 particle styles!"));

        // Open animation
        inv.setItem(15, createItem(Material.FIREWORK_ROCKET, "&d&lOpening Animation",
                "&7Current Animation: &f" + cd.getOpenAnimation(),
                "",
                "&a▶ Click to choose from 15 unbox animations!"));

        // Rewards
        inv.setItem(29, createItem(Material.CHEST, "&a&lManage Reward Items & Percentages",
                "&7Total items: &f" + cd.getRewards().size(),
                "",
                "&a▶ Click to add, remove, and balance item drop chances!"));

        // Get block & key
        inv.setItem(31, createItem(Material.TRIPWIRE_HOOK, "&b&lGet Case Block & Key",
                "&7Click to receive 1x Case Block and 1x Key",
                "&7into your inventory for placement/testing."));

        // Delete case
        inv.setItem(33, createItem(Material.TNT, "&c&lDelete This Case",
                "&7Permanently removes this case configuration.",
                "&4Warning: Cannot be undone!"));

        // Back button
        inv.setItem(40, createItem(Material.ARROW, "&a← Back to Cases List"));

        // The 45-slot layout puts the back arrow at slot 40, the centre of the bottom row.
        player.openInventory(inv);
    }

    /**
     * Shows each reward with its chance appended to its lore, plus a summary block that turns
     * emerald only when the chances add up to about 100.
     */
    public static void openRewardsMenu(Player player, ZenveTix plugin, String caseId) {
        CaseDefinition cd = plugin.getCaseManager().getCase(caseId);
        if (cd == null) return;

        CaseGuiHolder holder = new CaseGuiHolder("REWARDS", caseId, 1);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA + "Rewards: " + cd.getId());
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        int[] itemSlots = new int[]{10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        // Sums only the rewards that get a slot, so a reward past the 21st is left out of the
        // total.
        double totalChance = 0.0;
        List<CaseRewardItem> rewards = cd.getRewards();

        for (int i = 0; i < rewards.size() && i < itemSlots.length; i++) {
            CaseRewardItem reward = rewards.get(i);
            totalChance += reward.getChancePercent();
            int slot = itemSlots[i];

            ItemStack item = reward.getItem();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // Keeps the item's own lore lines on top and appends the chance and the click
                // hints below them.
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GOLD + "Drop Chance: " + ChatColor.YELLOW + CHANCE_FORMAT.format(reward.getChancePercent()) + "%");
                lore.add(ChatColor.AQUA + "Left-Click: " + ChatColor.GREEN + "+5%" + ChatColor.DARK_GRAY + " | " +
                        ChatColor.AQUA + "Right-Click: " + ChatColor.RED + "-5%");
                lore.add(ChatColor.YELLOW + "Shift-Left: " + ChatColor.GREEN + "+1%" + ChatColor.DARK_GRAY + " | " +
                        ChatColor.YELLOW + "Shift-Right: " + ChatColor.RED + "-1%");
                lore.add(ChatColor.RED + "Drop (Q key): " + ChatColor.GRAY + "Delete Item from Case");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
        }

        // Add item panel
        inv.setItem(45, createItem(Material.HOPPER, "&a&l+ Add Item from Main Hand",
                "&7Hold the item you want to add in your hand",
                "&7and click here to insert it into this case."));

        // Total chance summary; emerald when the chances add up to about 100%
        inv.setItem(49, createItem(
                Math.abs(totalChance - 100.0) < 0.1 ? Material.EMERALD_BLOCK : Material.GOLD_BLOCK,
                "&e&lTotal Win Chance: " + CHANCE_FORMAT.format(totalChance) + "%",
                "&7Total percentage of all items combined.",
                "&7Chances are weighed proportionally upon opening."));

        // Back button
        inv.setItem(53, createItem(Material.ARROW, "&a← Back to Case Editor"));

        player.openInventory(inv);
    }

    /**
     * Draws one icon per entry of CaseManager.PARTICLE_EFFECTS, and the current effect gets a
     * glint.
     */
    public static void openParticleSelectMenu(Player player, ZenveTix plugin, String caseId) {
        CaseDefinition cd = plugin.getCaseManager().getCase(caseId);
        if (cd == null) return;

        CaseGuiHolder holder = new CaseGuiHolder("PARTICLES", caseId, 1);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_PURPLE + "Select Particle Effect (20 Styles)");
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // Icons pair by index with PARTICLE_EFFECTS entries. The 20 icons match the 20 slots, so
        // the loop bound keeps icons[i] in range.
        Material[] icons = new Material[]{
                Material.BLAZE_POWDER, Material.ENDER_PEARL, Material.ENCHANTING_TABLE, Material.SOUL_TORCH,
                Material.DRAGON_BREATH, Material.REDSTONE, Material.TOTEM_OF_UNDYING, Material.POPPY,
                Material.FEATHER, Material.LAVA_BUCKET, Material.LIGHTNING_ROD, Material.SNOWBALL,
                Material.EMERALD, Material.SCULK_CATALYST, Material.CHERRY_SAPLING, Material.WATER_BUCKET,
                Material.NAUTILUS_SHELL, Material.FIREWORK_STAR, Material.POTION, Material.NETHER_STAR
        };

        int[] slots = new int[]{10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33};

        for (int i = 0; i < CaseManager.PARTICLE_EFFECTS.size() && i < slots.length; i++) {
            String effectName = CaseManager.PARTICLE_EFFECTS.get(i);
            // The match ignores case, so a stored "flame_ring" still marks the FLAME_RING entry as
            // selected.
            boolean isActive = effectName.equalsIgnoreCase(cd.getParticleEffect());
            int slot = slots[i];

            ItemStack item = new ItemStack(icons[i]);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + effectName);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Effect Style: " + ChatColor.WHITE + effectName.replace("_", " "));
                lore.add("");
                if (isActive) {
                    lore.add(ChatColor.GREEN + "● CURRENTLY SELECTED");
                    // The enchant exists only to give the icon a glint. HIDE_ENCHANTS keeps it out
                    // of the tooltip.
                    meta.addEnchant(Enchantment.DURABILITY, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                } else {
                    lore.add(ChatColor.YELLOW + "▶ Click to select this particle effect!");
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
        }

        inv.setItem(49, createItem(Material.ARROW, "&a← Back to Case Editor"));

        player.openInventory(inv);
    }

    /**
     * Works the same way as the particle picker, but over CaseManager.OPEN_ANIMATIONS in a 45-slot
     * menu.
     */
    public static void openAnimationSelectMenu(Player player, ZenveTix plugin, String caseId) {
        CaseDefinition cd = plugin.getCaseManager().getCase(caseId);
        if (cd == null) return;

        CaseGuiHolder holder = new CaseGuiHolder("ANIMATIONS", caseId, 1);
        Inventory inv = Bukkit.createInventory(holder, 45, ChatColor.DARK_AQUA + "Select Opening Animation (15 Styles)");
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, filler);
        }

        Material[] icons = new Material[]{
                Material.MINECART, Material.COMPASS, Material.TNT, Material.ARMOR_STAND,
                Material.BEACON, Material.MAGMA_BLOCK, Material.GOLD_BLOCK, Material.ENDER_EYE,
                Material.CLOCK, Material.ANVIL, Material.SANDSTONE, Material.CHEST,
                Material.DIAMOND_SWORD, Material.COMMAND_BLOCK, Material.AMETHYST_SHARD
        };

        // Fourteen slots fill two rows, and the fifteenth entry sits alone at 31, the centre of
        // row 4. The 15 icons match these 15 slots.
        int[] slots = new int[]{10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 31};

        for (int i = 0; i < CaseManager.OPEN_ANIMATIONS.size() && i < slots.length; i++) {
            String animation = CaseManager.OPEN_ANIMATIONS.get(i);
            boolean isActive = animation.equalsIgnoreCase(cd.getOpenAnimation());
            int slot = slots[i];

            ItemStack item = new ItemStack(icons[i]);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + animation);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Animation Type: " + ChatColor.WHITE + animation.replace("_", " "));
                lore.add("");
                if (isActive) {
                    lore.add(ChatColor.GREEN + "● CURRENTLY SELECTED");
                    meta.addEnchant(Enchantment.DURABILITY, 1, true);
                    meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
                } else {
                    lore.add(ChatColor.YELLOW + "▶ Click to select this animation style!");
                }
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
        }

        inv.setItem(40, createItem(Material.ARROW, "&a← Back to Case Editor"));

        player.openInventory(inv);
    }

    /**
     * Lists every block that matches the query as a substring, 36 per page. Page is zero-based and
     * clamped, and the query must not be null.
     */
    public static void openBlockSelectResults(Player player, ZenveTix plugin, String caseId, String query, int page) {
        String lowQuery = query.toLowerCase(Locale.ROOT);
        List<Material> filtered = new ArrayList<>();
        for (Material mat : Material.values()) {
            // Keeps only real, placeable blocks that also exist as items. Legacy material
            // constants are skipped so the same block is not listed twice.
            if (mat.isAir() || !mat.isBlock()) continue;
            if (!mat.isItem() || mat.isLegacy()) continue;
            // Underscores become spaces before matching, so a query of "oak log" matches OAK_LOG,
            // and an empty query matches everything.
            String name = mat.name().toLowerCase(Locale.ROOT).replace("_", " ");
            if (name.contains(lowQuery)) {
                filtered.add(mat);
            }
        }

        int itemsPerPage = 36;
        // Example: 80 matches give ceil(80 / 36) = 3 pages. With zero matches the count is still
        // 1, so the clamp below never goes negative.
        int totalPages = Math.max(1, (int) Math.ceil((double) filtered.size() / itemsPerPage));
        // An out-of-range page is pulled back inside: with 3 pages, page 5 becomes 2 and page -1
        // becomes 0.
        page = Math.max(0, Math.min(page, totalPages - 1));

        // The clamped page and the query are stored so that paging buttons can rebuild the same
        // search.
        CaseGuiHolder holder = new CaseGuiHolder("BLOCK_SELECT", caseId, page);
        holder.setQuery(query);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA + "Block Search: " + (query.isEmpty() ? "All" : query));
        holder.setInventory(inv);

        // On page 2 of 80 matches, start is 72 and end is 80, so eight icons fill slots 0 to 7.
        int start = page * itemsPerPage;
        int end = Math.min(start + itemsPerPage, filtered.size());

        for (int i = start; i < end; i++) {
            Material mat = filtered.get(i);
            ItemStack icon = new ItemStack(mat);
            ItemMeta meta = icon.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GOLD + mat.name());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "Click to set case block material to " + mat.name());
                meta.setLore(lore);
                icon.setItemMeta(meta);
            }
            inv.setItem(i - start, icon);
        }

        // Filler covers only the bottom two rows. Unused slots in the top 36 stay empty, so an
        // empty search leaves that area blank.
        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 36; i < 54; i++) {
            inv.setItem(i, filler);
        }

        // The previous arrow appears only after the first page and the next arrow only before the
        // last, so a single page shows neither.
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, "&e← Previous Page"));
        }
        inv.setItem(49, createItem(Material.OAK_SIGN, "&b&lSearch Block by Name",
                "&7Type a name on the sign to filter blocks."));
        if (page < totalPages - 1) {
            inv.setItem(53, createItem(Material.ARROW, "&eNext Page →"));
        }
        inv.setItem(48, createItem(Material.BARRIER, "&cBack to Case Editor"));

        player.openInventory(inv);
    }

    /**
     * Takes the definition itself rather than an id, so the caller must pass a non-null case.
     */
    public static void openCasePreview(Player player, ZenveTix plugin, CaseDefinition cd) {
        CaseGuiHolder holder = new CaseGuiHolder("PREVIEW", cd.getId(), 1);
        // Colour codes are translated and then stripped, so "&6Gold Case" becomes plain "Gold
        // Case" after the dark blue prefix.
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_BLUE + "Preview: " + ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', cd.getDisplayName())));
        holder.setInventory(inv);

        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 54; i++) {
            inv.setItem(i, filler);
        }

        int[] itemSlots = new int[]{10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
        List<CaseRewardItem> rewards = cd.getRewards();

        // Shows the same first 21 rewards as the rewards editor, but with only the chance line and
        // no edit hints.
        for (int i = 0; i < rewards.size() && i < itemSlots.length; i++) {
            CaseRewardItem reward = rewards.get(i);
            int slot = itemSlots[i];

            ItemStack item = reward.getItem();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                // The chance line is appended after the item's own lore, just as in the rewards
                // menu.
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GOLD + "Win Probability: " + ChatColor.YELLOW + CHANCE_FORMAT.format(reward.getChancePercent()) + "%");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(slot, item);
        }

        // Key display
        inv.setItem(49, createItem(Material.TRIPWIRE_HOOK, "&e&lUnlock Key Requirement",
                "&7Required Key: &f" + cd.getKeyName(),
                "&7Right-click the physical case block with this key to open!"));

        // Slot 53 closes here, while 49 shows which key opens the case.
        inv.setItem(53, createItem(Material.BARRIER, "&cClose Preview"));

        player.openInventory(inv);
    }
}

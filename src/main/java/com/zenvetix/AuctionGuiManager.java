/*
 * Builds the 54-slot chest views of an auction house for one player: market browse, search results
 * grouped by material, the listings of one material, a category menu, the player's own listings
 * and their expired items. Each open method creates an AuctionGui holder carrying a view type, a
 * page and an optional parameter. It creates the inventory with that holder and hands the
 * inventory back through setInventory. It then fills the item slots, places controls in the bottom
 * row 45–53, and opens the view. Listing data comes from AuctionManager. Paged views show 36
 * entries per page and clamp the requested page into range.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class AuctionGuiManager {

    /**
     * Only slots 0–35 receive listings, so row 36–44 stays empty above the control row; for
     * example, 37 listings give ceil(37/36) = 2 pages.
     */
    private static final int ITEMS_PER_PAGE = 36;

    /**
     * Translates '&' colour codes in the name and in each lore line; when the item has no meta,
     * the plain item is returned without name or lore.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> loreList = new ArrayList<>();
            for (String line : lore) loreList.add(ChatColor.translateAlternateColorCodes('&', line));
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A one-space name, so the pane shows no item name of its own.
     */
    private static ItemStack border(Material mat) {
        return createItem(mat, " ");
    }

    /**
     * Works on a clone, so the listing's own stored item keeps its lore; the auction lines are
     * appended after any lore the item already had.
     */
    private static ItemStack buildListingItem(AuctionManager.AuctionListing listing, boolean isOwnListing) {
        ItemStack item = listing.item.clone();
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY + "──────────────────");
        lore.add(sellerLine(listing));
        lore.add(priceLine(listing));
        // Remaining time may be negative once a listing has expired.
        long rem = listing.expireAt - System.currentTimeMillis();
        // Example: 5,430,000 ms left gives h = 1 and m = 1,830,000 / 60,000 = 30, shown as "1h
        // 30m"; -90,000 ms gives h = 0 by truncation and m = max(0, -1) = 0.
        long h = Math.max(0, rem / 3600000);
        long m = Math.max(0, (rem % 3600000) / 60000);
        lore.add(ChatColor.YELLOW + "Time  : " + ChatColor.AQUA + h + "h " + m + "m");
        lore.add(ChatColor.GRAY + "──────────────────");
        // Owners see a cancel prompt, everyone else a buy prompt; the same left click is offered
        // in both cases.
        lore.add(isOwnListing ? ChatColor.RED + "» Left Click: Cancel Listing" : ChatColor.GREEN + "» Left Click: Buy");
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** The listing's seller line, by which a click also tells that a view still shows this listing. */
    static String sellerLine(AuctionManager.AuctionListing listing) {
        // getName can return null for a player the server has no name for, which is shown as
        // "Unknown".
        String sellerName = Bukkit.getOfflinePlayer(listing.sellerUUID).getName();
        return ChatColor.YELLOW + "Seller: " + ChatColor.WHITE + (sellerName != null ? sellerName : "Unknown");
    }

    /** The listing's price line, by which a click also tells that a view still shows this listing. */
    static String priceLine(AuctionManager.AuctionListing listing) {
        // The price is always shown with two decimals, e.g. 12.5 becomes "12.50".
        return ChatColor.YELLOW + "Price : " + ChatColor.GREEN + String.format("%.2f", listing.price) + " TL";
    }

    /**
     * page is zero-based, so the paper shows page + 1. The previous arrow's lore shows page, which
     * is the one-based number of the page before. The next arrow's lore shows page + 2, e.g.
     * 0-based page 1 of 3 shows "Page 1" and "Page 3".
     */
    static void buildControlRow(Inventory inv, int page, int totalPages, String viewType) {
        ItemStack glass = border(Material.BLACK_STAINED_GLASS_PANE);
        // The whole row is filled with glass first and then overwritten, so 45 and 53 stay glass
        // when there is no previous or next page.
        for (int i = 45; i < 54; i++) inv.setItem(i, glass);

        // No previous arrow on the first page.
        if (page > 0)
            inv.setItem(45, createItem(Material.ARROW, "&e&l« Previous Page", "&7Page " + page + " / " + totalPages));
        // max(1, totalPages) keeps the label from reading "/ 0".
        inv.setItem(49, createItem(Material.PAPER, "&b&lPage " + (page + 1) + " / " + Math.max(1, totalPages), "&7Total pages"));
        // No next arrow on the last page.
        if (page + 1 < totalPages)
            inv.setItem(53, createItem(Material.ARROW, "&e&lNext Page »", "&7Page " + (page + 2) + " / " + totalPages));

        inv.setItem(46, createItem(Material.COMPASS, "&a&lReturn to Market", "&7View all active listings."));
        inv.setItem(47, createItem(Material.PLAYER_HEAD, "&d&lMy Listings", "&7View your active listings."));
        inv.setItem(48, createItem(Material.CHEST, "&6&lExpired Items", "&7Claim your expired items."));
        inv.setItem(50, createItem(Material.GOLD_NUGGET, "&e&lCollect Revenue", "&7Collect money from sales."));
        inv.setItem(51, createItem(Material.SPYGLASS, "&f&lSearch",
            "&7Type a search term on the sign,", "&7results will be listed."));
        inv.setItem(52, createItem(Material.BARRIER, "&c&lClose", "&7Close the window."));
    }

    /**
     * Shows every active listing in the order AuctionManager returns them.
     */
    public static void openBrowse(Player player, AuctionManager mgr, int page) {
        openListing(player, mgr, page, mgr.getActiveListings(), "BROWSE", null,
            ChatColor.DARK_PURPLE + "✶ Auction House ✶");
    }

    /**
     * Instead of all items, a list of unique Material types matching the search term is shown.
     * Selecting a Material leads to openMaterialListings.
     */
    public static void openTypeSelect(Player player, AuctionManager mgr, String term) {
        // Results are grouped by the type of the listed item, not shown one by one.
        List<AuctionManager.AuctionListing> results = mgr.search(term);

        // Collect unique Material-to-listing groups
        LinkedHashMap<Material, List<AuctionManager.AuctionListing>> byMat = new LinkedHashMap<>();
        for (AuctionManager.AuctionListing l : results) {
            // LinkedHashMap keeps materials in the order they first appear in the results, which
            // sets the icon order; each group gets at least one listing here.
            byMat.computeIfAbsent(l.item.getType(), k -> new ArrayList<>()).add(l);
        }

        // The search term is kept as the holder parameter; this view is never paged.
        AuctionGui holder = new AuctionGui("TYPE_SELECT", 0, term);
        Inventory inv = Bukkit.createInventory(holder, 54,
            ChatColor.DARK_PURPLE + "AH » Result: " + ChatColor.YELLOW + term);
        holder.setInventory(inv);

        // Bottom row control
        ItemStack glass = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta gm = glass.getItemMeta();
        if (gm != null) { gm.setDisplayName(" "); glass.setItemMeta(gm); }
        for (int i = 45; i < 54; i++) inv.setItem(i, glass);

        // Show unique Materials as clickable icons (max 45 slot)
        int slot = 0;
        for (var entry : byMat.entrySet()) {
            // At most 45 material icons fill slots 0–44; further materials get no icon and there
            // is no next page.
            if (slot >= 45) break;
            Material mat = entry.getKey();
            List<AuctionManager.AuctionListing> matListings = entry.getValue();

            // Min/max price range of matching ads
            double minPrice = matListings.stream().mapToDouble(l -> l.price).min().orElse(0);
            double maxPrice = matListings.stream().mapToDouble(l -> l.price).max().orElse(0);

            ItemStack typeItem = new ItemStack(mat);
            ItemMeta tm = typeItem.getItemMeta();
            if (tm != null) {
                // Turns the enum name into a label, e.g. DIAMOND_SWORD becomes "Diamond sword".
                String name = mat.name().charAt(0)
                    + mat.name().substring(1).toLowerCase().replace("_", " ");
                tm.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + name);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "──────────────────");
                lore.add(ChatColor.YELLOW + "Listings: " + ChatColor.WHITE + matListings.size() + " items");
                // A single listing has one price, so one line replaces the cheapest/most-expensive
                // pair.
                if (matListings.size() == 1) {
                    lore.add(ChatColor.YELLOW + "Price     : " + ChatColor.GREEN
                        + String.format("%.2f", minPrice) + " TL");
                } else {
                    lore.add(ChatColor.YELLOW + "Cheapest  : " + ChatColor.GREEN + String.format("%.2f", minPrice) + " TL");
                    lore.add(ChatColor.YELLOW + "Most Exp. : " + ChatColor.RED + String.format("%.2f", maxPrice) + " TL");
                }
                lore.add(ChatColor.GRAY + "──────────────────");
                lore.add(ChatColor.GREEN + "» Click: View all listings");
                tm.setLore(lore);
                typeItem.setItemMeta(tm);
            }
            inv.setItem(slot++, typeItem);
        }

        // Slot 22 is the centre of the upper five rows.
        if (byMat.isEmpty()) {
            inv.setItem(22, createItem(Material.BARRIER, "&7No results found.",
                "&7Try a different term.", "&7(English material names work too)"));
        }

        // Bottom row
        inv.setItem(49, createItem(Material.ARROW, "&c&lGo Back", "&7Return to market."));

        player.openInventory(inv);
    }

    public static void openMaterialListings(Player player, AuctionManager mgr, String matName, int page) {
        // matchMaterial returns null for an unknown name; the view then opens empty and uses the
        // raw name as its title.
        Material mat = Material.matchMaterial(matName);
        List<AuctionManager.AuctionListing> filtered = mat != null
            ? mgr.getListingsForMaterial(mat) : new ArrayList<>();
        // Cheapest first, e.g. prices 5, 2, 9 are shown as 2, 5, 9.
        filtered.sort(Comparator.comparingDouble(l -> l.price));
        String label = mat != null
            ? mat.name().charAt(0) + mat.name().substring(1).toLowerCase().replace("_", " ")
            : matName;
        // The material name is passed as the holder parameter, so the view can be rebuilt for
        // another page.
        openListing(player, mgr, page, filtered, "MAT_LISTINGS", matName,
            ChatColor.GOLD + "✦ " + label + " ✦");
    }

    // Delegates to the type selection; the page argument is ignored
    public static void openSearch(Player player, AuctionManager mgr, String term, int page) {
        openTypeSelect(player, mgr, term);
    }

    /**
     * Shared by the browse and material views; param is stored in the holder and title becomes the
     * window title.
     */
    private static void openListing(Player player, AuctionManager mgr, int page,
            List<AuctionManager.AuctionListing> listings, String viewType, String param, String title) {
        // At least one page, so an empty list still shows page 1 of 1; e.g. 73 listings give
        // ceil(2.03) = 3 pages.
        int total = Math.max(1, (int) Math.ceil(listings.size() / (double) ITEMS_PER_PAGE));
        // Out-of-range pages are clamped, e.g. page 5 of 3 becomes 2 and -1 becomes 0.
        page = Math.max(0, Math.min(page, total - 1));

        AuctionGui holder = new AuctionGui(viewType, page, param);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        // Listings start..end-1 go to slots 0..35, e.g. page 1 shows indices 36–71.
        int start = page * ITEMS_PER_PAGE;
        int end   = Math.min(start + ITEMS_PER_PAGE, listings.size());
        for (int i = start; i < end; i++) {
            AuctionManager.AuctionListing l = listings.get(i);
            // A listing counts as the viewer's own when its seller UUID equals the player's UUID.
            inv.setItem(i - start, buildListingItem(l, l.sellerUUID.equals(player.getUniqueId())));
        }

        if (listings.isEmpty())
            inv.setItem(22, createItem(Material.BARRIER, "&7No listings found in this category.",
                "&7Look at another category."));

        // The control row is added after the items; only slots 45–53 are touched.
        buildControlRow(inv, page, total, viewType);
        player.openInventory(inv);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  CATEGORY MENU
    // ═══════════════════════════════════════════════════════════════════

    public static class Category {
        /**
         * Holds '&' colour codes, which are translated when the menu item is built.
         */
        public final String displayName;
        public final Material icon;
        public final String keyword; // Searched word for matching

        /**
         * Package-private constructor, so entries are created only inside this package.
         */
        Category(String displayName, Material icon, String keyword) {
            this.displayName = displayName;
            this.icon = icon;
            this.keyword = keyword;
        }
    }

    // Category list
    public static final List<Category> CATEGORIES = Arrays.asList(
        new Category("&6&lAll Listings",     Material.COMPASS,        ""),
        new Category("&c&lWeapons",          Material.DIAMOND_SWORD,  "sword"),
        new Category("&b&lTools",            Material.DIAMOND_PICKAXE,"pickaxe"),
        new Category("&a&lArmor",            Material.DIAMOND_CHESTPLATE, "helmet chestplate leggings boots"),
        new Category("&e&lBlocks",           Material.GRASS_BLOCK,    "stone dirt sand gravel planks log cobblestone"),
        new Category("&d&lOres",             Material.DIAMOND,        "diamond emerald gold iron netherite coal lapis amethyst quartz"),
        new Category("&f&lFood",             Material.COOKED_BEEF,    "bread apple carrot potato beef pork chicken fish stew"),
        new Category("&5&lEnchanted Items",  Material.ENCHANTED_BOOK, "enchanted"),
        new Category("&3&lArchery",          Material.BOW,            "bow arrow crossbow"),
        new Category("&6&lMaterials",        Material.STRING,         "string wool leather feather slimeball blaze"),
        new Category("&9&lFishing",          Material.FISHING_ROD,    "fish fishing salmon trout"),
        new Category("&2&lFarming",          Material.WHEAT,          "wheat seed bone bonemeal dye"),
        new Category("&c&lExplosives",       Material.TNT,            "tnt firework"),
        new Category("&4&lNether",           Material.NETHERITE_INGOT,"nether"),
        new Category("&8&lEnd",              Material.ENDER_PEARL,    "ender end"),
        new Category("&7&lBrewing & Magic",  Material.BREWING_STAND,  "potion"),
        new Category("&e&lTransportation",   Material.MINECART,       "minecart boat elytra"),
        new Category("&f&lOthers",           Material.CHEST,          "")
    );

    /**
     * This view holds no paging state: the holder gets page 0 and no parameter.
     */
    public static void openCategoryMenu(Player player) {
        AuctionGui holder = new AuctionGui("CATEGORY", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 54,
            ChatColor.DARK_PURPLE + "✶ Select Category ✶");
        holder.setInventory(inv);

        // Decorative frame
        ItemStack border = border(Material.PURPLE_STAINED_GLASS_PANE);
        // Top and bottom rows, then the left and right columns, form the frame; corner slots are
        // simply set twice.
        for (int i = 0; i < 9; i++) inv.setItem(i, border);
        for (int i = 45; i < 54; i++) inv.setItem(i, border);
        // i % 9 is the column, so 0 and 8 are the left and right edges.
        for (int i = 0; i < 54; i++) {
            if (i % 9 == 0 || i % 9 == 8) inv.setItem(i, border);
        }

        // Positions of Categories (7x4 grid inside the frame)
        int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};

        // The bound on slots.length keeps more than 28 categories from overrunning the grid; the
        // current 18 fill 10–16, 19–25 and 28–31.
        for (int i = 0; i < CATEGORIES.size() && i < slots.length; i++) {
            Category cat = CATEGORIES.get(i);
            ItemStack item = createItem(cat.icon, cat.displayName,
                "&7Show listings in this category.", "", "&eClick!");
            inv.setItem(slots[i], item);
        }

        // Go back button
        inv.setItem(49, createItem(Material.ARROW, "&c&lGo Back", "&7Return to market."));
        player.openInventory(inv);
    }

    /**
     * Same paging as openListing, but the list is the player's own, so each item gets the cancel
     * prompt without a UUID check.
     */
    public static void openMyListings(Player player, AuctionManager mgr, int page) {
        List<AuctionManager.AuctionListing> listings = mgr.getListingsBy(player.getUniqueId());
        int total = Math.max(1, (int) Math.ceil(listings.size() / (double) ITEMS_PER_PAGE));
        page = Math.max(0, Math.min(page, total - 1));
        AuctionGui holder = new AuctionGui("MY_LISTINGS", page, null);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GREEN + "✶ My Listings ✶");
        holder.setInventory(inv);
        int start = page * ITEMS_PER_PAGE, end = Math.min(start + ITEMS_PER_PAGE, listings.size());
        for (int i = start; i < end; i++) inv.setItem(i - start, buildListingItem(listings.get(i), true));
        // The hint appears only when the player has no active listings at all.
        if (listings.isEmpty())
            inv.setItem(22, createItem(Material.PAPER, "&7You have no active listings.",
                "&7Sell items with /ah sell <price>."));
        buildControlRow(inv, page, total, "MY_LISTINGS");
        player.openInventory(inv);
    }

    /**
     * Only the first 36 expired items are placed; the holder page is always 0.
     */
    public static void openExpired(Player player, AuctionManager mgr) {
        List<ItemStack> items = mgr.getExpiredItems(player.getUniqueId());
        // totalPages counts every item, e.g. 40 items give 2, so the control row can show "Page 1
        // / 2" with a next arrow.
        int total = items.size(), totalPages = Math.max(1, (int) Math.ceil(total / (double) ITEMS_PER_PAGE));
        AuctionGui holder = new AuctionGui("EXPIRED", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.RED + "✶ Expired Items ✶");
        holder.setInventory(inv);
        for (int i = 0; i < Math.min(total, ITEMS_PER_PAGE); i++) {
            // Cloned so the stored expired items do not take on the claim lore.
            ItemStack item = items.get(i).clone();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
                lore.add(""); lore.add(ChatColor.GRAY + "──────────────────");
                lore.add(ChatColor.RED + "» Left Click: Claim");
                meta.setLore(lore); item.setItemMeta(meta);
            }
            inv.setItem(i, item);
        }
        // The control row must be built before the next step, which puts the Claim All hopper in
        // slot 49 in place of the page paper.
        buildControlRow(inv, 0, totalPages, "EXPIRED");
        // With no items, slot 49 keeps the page paper and slot 22 shows the empty notice.
        if (items.isEmpty())
            inv.setItem(22, createItem(Material.LIME_WOOL, "&aYou have no expired items!",
                "&7All your listings are active."));
        else inv.setItem(49, createItem(Material.HOPPER, "&c&lClaim All",
            "&7Claim all " + total + " items to your inventory."));
        player.openInventory(inv);
    }
}

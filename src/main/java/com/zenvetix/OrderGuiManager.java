/*
 * Builds the chest screens a player uses for buy orders: paged lists of active orders, search
 * matches, the player's own orders with a storage-collect button, order history, the order
 * creation and confirmation screens, and a material picker. Each opener works out a page count
 * from its list, clamps the requested page, creates an OrderGui holder with a type string, page
 * and optional query, and links the new inventory back to that holder. It then fills the slots and
 * opens the inventory for the player. The listing screens share the bottom control row from
 * buildControlRow. OrderCreationSetup carries the chosen material, amount and unit price between
 * the creation, confirmation and picker screens.
 */
package com.zenvetix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Build inventory UIs for buy orders.
 *
 * Normal listing GUIs use one 9x6 inventory:
 *   rows 0-3 contain the current page, row 5 contains controls.
 */
public class OrderGuiManager {

    /**
     * Four rows of nine, so entries always land in slots 0-35. Row 4 (slots 36-44) stays free for
     * extras such as the storage chest at slot 40.
     */
    static final int ITEMS_PER_PAGE = 36;
    /**
     * One formatter is shared by every lore date: day/month/year and 24-hour time. As with any
     * SimpleDateFormat, it formats in the JVM's default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    // ── Small item helpers ─────────────────────────────────────────────────

    private static ItemStack createItem(Material material, String displayName, String... loreLines) {
        // Turns '&' colour codes into real colours in the name and in each lore line. With no lore
        // lines the lore is set to an empty list. If the material has no meta, the plain stack is
        // returned without a name.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
        List<String> lore = new ArrayList<>();
        for (String line : loreLines) {
            lore.add(ChatColor.translateAlternateColorCodes('&', line));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The single-space name hides the pane's material name, so filler slots show an empty-looking
     * tooltip.
     */
    private static ItemStack border(Material material) {
        return createItem(material, " ");
    }

    private static ItemStack buildOrderItem(OrderManager.Order order, boolean isOwner) {
        ItemStack item = new ItemStack(order.material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return item;
        }

        // Keeps the first character of the enum name as it is and lowercases the rest, with
        // underscores turned into spaces. For example, DIAMOND_SWORD becomes "Diamond sword".
        String itemName = order.material.name().charAt(0)
                + order.material.name().substring(1).toLowerCase().replace("_", " ");

        meta.setDisplayName(ChatColor.GOLD.toString() + ChatColor.BOLD + itemName);

        int progressBarLength = 10;
        // The delivered fraction is scaled to ten cells, rounded, and clamped to 0..10. For
        // example, 3 of 8 delivered gives 3.75, which rounds to 4 green cells. Over-delivery caps
        // at 10, and an amountNeeded of 0 gives 0 instead of dividing by zero.
        int filledCount = Math.max(0, Math.min(progressBarLength,
                order.amountNeeded > 0
                        ? (int) Math.round((double) order.amountDelivered / order.amountNeeded * progressBarLength)
                        : 0));

        StringBuilder barText = new StringBuilder(ChatColor.DARK_GRAY + "[");
        for (int i = 0; i < progressBarLength; i++) {
            if (i < filledCount) {
                barText.append(ChatColor.GREEN).append("\u25A0");
            } else {
                barText.append(ChatColor.GRAY).append("\u25A0");
            }
        }
        barText.append(ChatColor.DARK_GRAY).append("]");

        // The totals are derived from the unit price, not stored. For example, 64 needed at 2.50
        // gives 160.00 in total, and 16 delivered gives 40.00 spent.
        double totalBudget = order.amountNeeded * order.pricePerUnit;
        double spentBudget = order.amountDelivered * order.pricePerUnit;

        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add(ChatColor.GRAY.toString() + "────────────────────────────");
        // Bukkit can return a null name for a player the server has never seen, so the lore falls
        // back to "Unknown".
        String buyerName = Bukkit.getOfflinePlayer(order.buyerUUID).getName();
        lore.add(ChatColor.YELLOW + "Buyer: " + ChatColor.WHITE + (buyerName != null ? buyerName : "Unknown"));
        lore.add(ChatColor.YELLOW + "Unit Price: " + ChatColor.GOLD + String.format("%.2f", order.pricePerUnit) + " TL");
        lore.add(ChatColor.YELLOW + "Progress: " + ChatColor.GREEN
                + order.amountDelivered + " / " + order.amountNeeded + " items " + barText.toString());
        lore.add(ChatColor.YELLOW + "Budget Spent: " + ChatColor.GREEN
                + String.format("%.2f", spentBudget) + " / " + String.format("%.2f", totalBudget) + " TL");
        // createdAt is read as epoch milliseconds, the unit the Date constructor expects.
        lore.add(ChatColor.YELLOW + "Date: " + ChatColor.AQUA + DATE_FORMAT.format(new Date(order.createdAt)));
        lore.add(ChatColor.GRAY.toString() + "────────────────────────────");

        // Only the closing lore lines differ between owner and non-owner. The icon, name and stats
        // are the same for both.
        if (isOwner) {
            lore.add(ChatColor.RED + "» Left click: Cancel Order");
            lore.add(ChatColor.GRAY + "(Remaining budget is refunded)");
        } else {
            lore.add(ChatColor.GREEN + "» Left click: Deliver Order");
            lore.add(ChatColor.GRAY + "(Delivers items from your inventory)");
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // ── Shared bottom row ──────────────────────────────────────────────────

    static void buildControlRow(Inventory inv, int page, int totalPages, String type) {
        // The whole bottom row is filled first, and the buttons then overwrite single slots. Slot
        // 45 on the first page and slot 53 on the last page keep their filler pane.
        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int slot = 45; slot <= 53; slot++) {
            inv.setItem(slot, filler);
        }

        // page is zero-based, so the lore's "page" value is the previous page's one-based number.
        // On page index 2 (the third page) it reads "Page 2 / N".
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, "&e&l« Previous Page",
                    "&7Page " + page + " / " + totalPages));
        }

        // Math.max keeps the indicator from reading "1 / 0" if a caller passes zero total pages.
        inv.setItem(49, createItem(Material.PAPER, "&b&lPage " + (page + 1) + " / " + Math.max(1, totalPages),
                "&7Total pages"));

        // The button appears only when another page exists. page + 2 is the next page's one-based
        // number, so index 0 of 3 pages shows "Page 2 / 3".
        if (page + 1 < totalPages) {
            inv.setItem(53, createItem(Material.ARROW, "&e&lNext Page »",
                    "&7Page " + (page + 2) + " / " + totalPages));
        }

        // Slots 46-52 hold the same navigation and action buttons on every listing screen,
        // whatever the page.
        inv.setItem(46, createItem(Material.COMPASS, "&a&lAll Orders", "&7View active orders on the server."));
        inv.setItem(47, createItem(Material.PLAYER_HEAD, "&d&lMy Orders",
                "&7View your own orders and", "&7items you have received."));

        inv.setItem(48, createItem(Material.BOOK, "&6&lOrder History",
                "&7List your completed and cancelled", "&7order history."));

        inv.setItem(50, createItem(Material.LIME_WOOL, "&a&lPlace Order",
                "&7Create a new buy order for", "&7materials you need."));
        inv.setItem(51, createItem(Material.SPYGLASS, "&f&lSearch",
                "&7Search orders by item name."));
        inv.setItem(52, createItem(Material.BARRIER, "&c&lClose",
                "&7Close the interface."));
    }

    // ── Order listing pages ────────────────────────────────────────────────

    public static void openBrowse(Player player, OrderManager manager, int page) {
        // Browsing has no search text, so the holder's query is null.
        openListing(
                player,
                manager,
                page,
                manager.getActiveOrders(),
                "BROWSE",
                null,
                ChatColor.DARK_AQUA.toString() + "✦ Active Buy Orders ✦"
        );
    }

    public static void openSearch(Player player, OrderManager manager, String query, int page) {
        // The query is kept in the holder and also shown in the window title.
        openListing(
                player,
                manager,
                page,
                manager.search(query),
                "SEARCH",
                query,
                ChatColor.DARK_AQUA + "Order Search: " + ChatColor.WHITE + query
        );
    }

    private static void openListing(Player player, OrderManager manager, int requestedPage, List<OrderManager.Order> orders,
                                    String type, String query, String title) {
        // At least one page always exists, so an empty list still gets a screen. For example, 37
        // orders gives ceil(37/36) = 2 pages.
        int pages = Math.max(1, (int) Math.ceil(orders.size() / (double) ITEMS_PER_PAGE));
        // Clamps the request into 0..pages-1. Asking for page 5 when there are 2 pages opens index
        // 1, and a negative request opens index 0.
        int page = Math.max(0, Math.min(requestedPage, pages - 1));
        // The holder must exist before createInventory, which takes it as owner. setInventory then
        // stores the created inventory back on the holder, so the two refer to each other.
        OrderGui holder = new OrderGui(type, page, query);
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        // For example, page index 1 shows list entries 36 up to min(72, size). Subtracting start
        // maps them to slots 0-35.
        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, orders.size());
        for (int i = start; i < end; i++) {
            OrderManager.Order order = orders.get(i);
            // Ownership compares the order's buyer UUID with the viewer's UUID. The result only
            // selects which lore appears on the item.
            boolean isOwner = order.buyerUUID.equals(player.getUniqueId());
            inv.setItem(i - start, buildOrderItem(order, isOwner));
        }

        // Slot 22 sits near the centre of the upper area, so the empty-state notice is visible
        // when no entries are drawn.
        if (orders.isEmpty()) {
            inv.setItem(22, createItem(Material.BARRIER,
                    "&7No active orders found.",
                    "&7To create a new order:",
                    "&e/order create <item> <amount> <unit_price>"));
        }

        buildControlRow(inv, page, pages, type);
        player.openInventory(inv);
    }

    public static void openMyOrders(Player player, OrderManager manager, int requestedPage) {
        // Only the player's orders set the page count. Stored items are not paged and are summed
        // into a single chest button.
        List<OrderManager.Order> myOrders = manager.getOrdersBy(player.getUniqueId());
        List<ItemStack> items = manager.getCollections(player.getUniqueId());

        int pages = Math.max(1, (int) Math.ceil(myOrders.size() / (double) ITEMS_PER_PAGE));
        int page = Math.max(0, Math.min(requestedPage, pages - 1));
        OrderGui holder = new OrderGui("MY_ORDERS", page, null);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GREEN.toString() + "✦ My Orders & Storage ✦");
        holder.setInventory(inv);

        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, myOrders.size());
        for (int i = start; i < end; i++) {
            OrderManager.Order order = myOrders.get(i);
            inv.setItem(i - start, buildOrderItem(order, true));
        }

        if (!items.isEmpty()) {
            // Adds up the stack sizes, not the number of stacks. Stacks of 64 and 10 report 74
            // items.
            int totalItems = items.stream().mapToInt(ItemStack::getAmount).sum();
            // Slot 40 is in row 4, outside the 0-35 order area, so it never overlaps a listed
            // order.
            inv.setItem(40, createItem(Material.CHEST,
                    "&a&lCollect Storage Items",
                    "&7You have &f" + totalItems + " &7items",
                    "&7waiting from your orders.",
                    "",
                    "&eClick to Transfer to Inventory!"));
        } else if (myOrders.isEmpty()) {
            inv.setItem(22, createItem(Material.PAPER,
                    "&7You have no active orders or items in storage.",
                    "&7To create an order, type /order and", "&7click the &a&lPlace Order &7button."));
        }

        buildControlRow(inv, page, pages, "MY_ORDERS");
        player.openInventory(inv);
    }

    public static void openHistory(Player player, OrderManager manager, int requestedPage) {
        List<OrderManager.HistoryEntry> history = manager.getHistoryFor(player.getUniqueId());

        // This uses the same paging arithmetic as the order listings, applied to history entries.
        int pages = Math.max(1, (int) Math.ceil(history.size() / (double) ITEMS_PER_PAGE));
        int page = Math.max(0, Math.min(requestedPage, pages - 1));
        OrderGui holder = new OrderGui("HISTORY", page, null);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GRAY.toString() + "✦ Order History ✦");
        holder.setInventory(inv);

        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, history.size());
        for (int i = start; i < end; i++) {
            OrderManager.HistoryEntry entry = history.get(i);
            // History items are built here rather than through buildOrderItem, because an entry
            // has a supplier, total price and status instead of progress and a budget.
            ItemStack item = new ItemStack(entry.material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                String itemName = entry.material.name().charAt(0)
                        + entry.material.name().substring(1).toLowerCase().replace("_", " ");
                meta.setDisplayName(ChatColor.GOLD.toString() + itemName);
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY.toString() + "──────────────────");
                String buyerName = Bukkit.getOfflinePlayer(entry.buyerUUID).getName();
                lore.add(ChatColor.YELLOW + "Buyer: " + ChatColor.WHITE + (buyerName != null ? buyerName : "Unknown"));
                // The supplier line is added only when the entry records a supplier.
                if (entry.supplierUUID != null) {
                    String supplierName = Bukkit.getOfflinePlayer(entry.supplierUUID).getName();
                    lore.add(ChatColor.YELLOW + "Supplier: " + ChatColor.WHITE + (supplierName != null ? supplierName : "Unknown"));
                }
                lore.add(ChatColor.YELLOW + "Amount: " + ChatColor.WHITE + entry.amount + " items");
                lore.add(ChatColor.YELLOW + "Price: " + ChatColor.GREEN + String.format("%.2f", entry.totalPrice) + " TL");
                lore.add(ChatColor.YELLOW + "Date: " + ChatColor.AQUA + DATE_FORMAT.format(new Date(entry.timestamp)));
                // Any status other than COMPLETED or PARTIAL is shown as red CANCELLED.
                String statusText = ChatColor.RED + "CANCELLED";
                if (entry.status.equals("COMPLETED")) {
                    statusText = ChatColor.GREEN + "COMPLETED";
                } else if (entry.status.equals("PARTIAL")) {
                    statusText = ChatColor.BLUE + "PARTIAL DELIVERY";
                }
                lore.add(ChatColor.YELLOW + "Status: " + statusText);
                lore.add(ChatColor.GRAY.toString() + "──────────────────");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i - start, item);
        }

        if (history.isEmpty()) {
            inv.setItem(22, createItem(Material.BARRIER,
                    "&7Order history is clean.", "&7You have not made any transactions."));
        }

        buildControlRow(inv, page, pages, "HISTORY");
        player.openInventory(inv);
    }

    // ── Order creation steps ───────────────────────────────────────────────

    public static void openCreateOrderMenu(Player player, OrderCreationSetup setup) {
        // This screen has a single page and no query. All 54 slots get grey panes first, and the
        // controls then replace slots 13, 22, 31, 47, 49 and 51.
        OrderGui holder = new OrderGui("CREATE", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA.toString() + "✦ Create Order ✦");
        holder.setInventory(inv);

        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int slot = 0; slot < 54; slot++) {
            inv.setItem(slot, filler);
        }

        // With no material chosen, slot 13 shows a barrier prompt in place of the item.
        if (setup.material == null) {
            inv.setItem(13, createItem(Material.BARRIER,
                    "&f&lNo Item Selected",
                    "&7Click here to search for the item",
                    "&7you want to order, or click",
                    "&7an item in your inventory."));
        } else {
            ItemStack selectedItem = new ItemStack(setup.material);
            ItemMeta meta = selectedItem.getItemMeta();
            if (meta != null) {
                String itemName = setup.material.name().charAt(0)
                        + setup.material.name().substring(1).toLowerCase().replace("_", " ");
                meta.setDisplayName(ChatColor.GOLD.toString() + ChatColor.BOLD + itemName);
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GRAY + "Click to search and change,");
                lore.add(ChatColor.GRAY + "or select from your inventory.");
                meta.setLore(lore);
                selectedItem.setItemMeta(meta);
            }
            inv.setItem(13, selectedItem);
        }

        inv.setItem(22, createItem(Material.ANVIL,
                "&e&lSet Amount",
                "&7Current: &f" + setup.amount + " items",
                "",
                "&eClick and type amount on the sign!"));

        inv.setItem(31, createItem(Material.GOLD_INGOT,
                "&e&lSet Unit Price",
                "&7Current: &f" + String.format("%.2f", setup.pricePerUnit) + " TL",
                "",
                "&eClick and type unit price on the sign!"));

        inv.setItem(47, createItem(Material.RED_WOOL,
                "&c&lCancel",
                "&7Return to active orders."));

        // The budget shown is amount times unit price. For example, 64 items at 1.50 gives 96.00
        // TL.
        double totalBudget = setup.amount * setup.pricePerUnit;
        inv.setItem(49, createItem(Material.MAP,
                "&b&lOrder Summary",
                "&7Selected Item: &f" + (setup.material == null ? "Not Selected" : setup.material.name().toLowerCase().replace("_", " ")),
                "&7Amount: &f" + setup.amount + " items",
                "&7Unit Price: &f" + String.format("%.2f", setup.pricePerUnit) + " TL",
                "",
                "&7Total budget to lock: &e" + String.format("%.2f", totalBudget) + " TL"));

        inv.setItem(51, createItem(Material.LIME_WOOL,
                "&a&lCreate Order",
                "&7Opens the confirmation screen",
                "&7to verify order details."));

        player.openInventory(inv);
    }

    public static void openConfirmCreateMenu(Player player, OrderCreationSetup setup) {
        // This is a three-row inventory. The summary sits in the centre at slot 13, with confirm
        // at 11 to its left and cancel at 15 to its right.
        OrderGui holder = new OrderGui("CONFIRM_CREATE", 0, null);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_AQUA.toString() + "✦ Confirm Order ✦");
        holder.setInventory(inv);

        ItemStack filler = border(Material.GRAY_STAINED_GLASS_PANE);
        for (int slot = 0; slot < 27; slot++) {
            inv.setItem(slot, filler);
        }

        // A barrier stands in when no material is set, so the summary still has an icon; its name
        // then reads "Barrier".
        Material material = setup.material != null ? setup.material : Material.BARRIER;
        ItemStack summary = new ItemStack(material);
        ItemMeta meta = summary.getItemMeta();
        if (meta != null) {
            String itemName = material.name().charAt(0) + material.name().substring(1).toLowerCase().replace("_", " ");
            meta.setDisplayName(ChatColor.GOLD.toString() + ChatColor.BOLD + itemName);
            // Uses the same amount-times-price total as the creation screen, so both screens show
            // matching budgets.
            double totalBudget = setup.amount * setup.pricePerUnit;
            List<String> lore = new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.GRAY.toString() + "────────────────────────────────");
            lore.add(ChatColor.YELLOW + "Order Amount: " + ChatColor.WHITE + setup.amount + " items");
            lore.add(ChatColor.YELLOW + "Unit Price  : " + ChatColor.GOLD + String.format("%.2f", setup.pricePerUnit) + " TL");
            lore.add(ChatColor.YELLOW + "Total Budget: " + ChatColor.GREEN + String.format("%.2f", totalBudget) + " TL");
            lore.add(ChatColor.GRAY.toString() + "────────────────────────────────");
            lore.add(ChatColor.YELLOW + "This amount will be locked from your account");
            lore.add(ChatColor.YELLOW + "and paid out as deliveries are made.");
            lore.add("");
            lore.add(ChatColor.AQUA + "Do you confirm?");
            meta.setLore(lore);
            summary.setItemMeta(meta);
        }
        inv.setItem(13, summary);

        inv.setItem(11, createItem(Material.LIME_WOOL,
                "&a&lCONFIRM",
                "&7Creates the order and locks the budget."));
        inv.setItem(15, createItem(Material.RED_WOOL,
                "&c&lCANCEL / GO BACK",
                "&7Returns to the order creation screen."));

        player.openInventory(inv);
    }

    public static void openItemSelectResults(Player player, String query, int requestedPage) {
        // Locale.ROOT keeps the lowercasing independent of the server locale, so letters like 'I'
        // always lowercase to 'i' when matching.
        String searchText = query.toLowerCase(Locale.ROOT);
        List<Material> results = new ArrayList<>();

        for (Material material : Material.values()) {
            // Air and materials that cannot exist as items are skipped, so every result can be
            // placed in an inventory slot.
            if (material.isAir() || !material.isItem()) {
                continue;
            }
            // Matching runs against the lowercased name with spaces. The query "iron" matches both
            // "iron ingot" and "iron sword".
            String materialName = material.name().toLowerCase(Locale.ROOT).replace("_", " ");
            if (materialName.contains(searchText)) {
                results.add(material);
            }
        }

        // Uses the same page count and clamping as the order listings, applied to matching
        // materials.
        int pages = Math.max(1, (int) Math.ceil(results.size() / (double) ITEMS_PER_PAGE));
        int page = Math.max(0, Math.min(requestedPage, pages - 1));
        // The query is kept in the holder so the same search can be reopened at another page.
        OrderGui holder = new OrderGui("ITEM_SELECT_RESULTS", page, query);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_AQUA.toString() + "Search Results: " + query);
        holder.setInventory(inv);

        int start = page * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, results.size());
        for (int i = start; i < end; i++) {
            Material material = results.get(i);
            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                String itemName = material.name().charAt(0)
                        + material.name().substring(1).toLowerCase().replace("_", " ");
                meta.setDisplayName(ChatColor.GOLD.toString() + itemName);
                List<String> lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.GREEN + "» Click to Select as Order Item");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            inv.setItem(i - start, item);
        }

        if (results.isEmpty()) {
            inv.setItem(22, createItem(Material.BARRIER,
                    "&7No matching Minecraft item found.",
                    "&7Please search again with an English word.",
                    "&7Ex: diamond, iron, sword"));
        }

        // This screen builds its own bottom row instead of using buildControlRow: slot 49 is a Go
        // Back button, not a page indicator, and there are no other action buttons.
        ItemStack filler = border(Material.BLACK_STAINED_GLASS_PANE);
        for (int slot = 45; slot <= 53; slot++) {
            inv.setItem(slot, filler);
        }

        // Previous and next follow the same zero-based page rules as buildControlRow.
        if (page > 0) {
            inv.setItem(45, createItem(Material.ARROW, "&e&l« Previous Page",
                    "&7Page " + page + " / " + pages));
        }

        inv.setItem(49, createItem(Material.ARROW, "&c&lGo Back",
                "&7Return to the order screen."));

        if (page + 1 < pages) {
            inv.setItem(53, createItem(Material.ARROW, "&e&lNext Page »",
                    "&7Page " + (page + 2) + " / " + pages));
        }

        player.openInventory(inv);
    }

    /**
     * A mutable holder for the values being edited during order creation. It starts at 1 item and
     * 1.0 per unit, and material stays null until one is chosen.
     */
    public static class OrderCreationSetup {
        public Material material;
        public int amount = 1;
        public double pricePerUnit = 1.0;
    }
}

/*
 * Drives the player-facing buy-order market. It intercepts clicks in any inventory whose holder is
 * an OrderGui and routes them by the holder's type string to paging, browsing, cancelling,
 * delivering, collecting and the multi-step order creation flow. Text input is taken by placing a
 * temporary oak sign at the player's feet, opening its editor and reading the lines in
 * onSignChange; the replaced block is remembered and put back one tick later, or on quit.
 * Per-player state lives in UUID-keyed maps: one pending-sign map per input kind, plus one
 * OrderCreationSetup holding material, amount and unit price until the confirm screen publishes
 * the order.
 */
package com.zenvetix;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class OrderListener implements Listener {

    /**
     * All maps below are plain HashMaps, read and written from Bukkit event handlers and from
     * tasks scheduled with runTask, both of which run on the main server thread.
     */
    private final ZenveTix plugin;

    // Pending Sign sor requests mapping
    private final Map<UUID, Location> pendingOrderSearchSigns = new HashMap<>();
    /**
     * Each pending map stores where that kind of sign was placed: the player's location with Y
     * floored, so X and Z keep their fractions. restorePendingSign converts it to a block location
     * before looking up originalSignBlocks.
     */
    private final Map<UUID, Location> pendingItemSearchSigns = new HashMap<>();
    private final Map<UUID, Location> pendingQuantitySigns = new HashMap<>();
    private final Map<UUID, Location> pendingPriceSigns = new HashMap<>();

    // Blocks that were in place before a temporary sign was put down
    private final Map<Location, BlockState> originalSignBlocks = new HashMap<>();

    // Active order creation setups
    private final Map<UUID, OrderGuiManager.OrderCreationSetup> activeSetups = new HashMap<>();

    public OrderListener(ZenveTix plugin) {
        // Managers are fetched from the plugin on each click rather than cached here.
        this.plugin = plugin;
    }

    /**
     * Only clicks whose top inventory is held by an OrderGui are handled; getInventory returns the
     * top inventory, so clicks in the player's own inventory while such a menu is open also pass
     * and are cancelled.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        if (!(event.getInventory().getHolder() instanceof OrderGui)) return;

        // Cancelling every click stops items moving into or out of the menu. The create menu still
        // reads bottom-inventory clicks after this, so picking an item there never moves it.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        OrderGui holder = (OrderGui) event.getInventory().getHolder();
        int slot = event.getRawSlot();

        OrderManager orderManager = plugin.getOrderManager();
        String type = holder.getType();

        // ─── Creation Menus ──────────────────────────────────────────────────────────────
        if (type.equals("CREATE")) {
            // Creation-related types are dispatched before the range check below because the
            // create menu also reacts to clicks in the player's own inventory, whose raw slots lie
            // at or beyond the top inventory size.
            handleCreateMenuClick(player, orderManager, event, slot);
            return;
        }
        if (type.equals("CONFIRM_CREATE")) {
            handleConfirmCreateClick(player, orderManager, slot);
            return;
        }
        if (type.equals("ITEM_SELECT_RESULTS")) {
            handleItemSelectResultsClick(player, orderManager, holder, slot);
            return;
        }

        // ─── Handle page navigation & global interface ──────
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        // Raw slots outside the top inventory were rejected just above. Slots 45 to 53 form the
        // shared bottom bar of the remaining views, except 49, which is not matched here and falls
        // through to the checks below.
        switch (slot) {
            case SLOT_PREV:
                navigatePage(player, orderManager, holder, holder.getPage() - 1);
                return;
            case SLOT_BROWSE:
                // Tab buttons always open their view at page 0.
                OrderGuiManager.openBrowse(player, orderManager, 0);
                return;
            case SLOT_MY:
                OrderGuiManager.openMyOrders(player, orderManager, 0);
                return;
            case SLOT_HISTORY:
                OrderGuiManager.openHistory(player, orderManager, 0);
                return;
            case SLOT_CREATE_BTN:
                // Starting a new order replaces any earlier setup for this player. A real item in
                // the main hand pre-fills the material so the player can skip the item search.
                OrderGuiManager.OrderCreationSetup setup = new OrderGuiManager.OrderCreationSetup();
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                if (heldItem != null && !heldItem.getType().isAir() && heldItem.getType().isItem()) {
                    setup.material = heldItem.getType();
                }
                activeSetups.put(player.getUniqueId(), setup);
                OrderGuiManager.openCreateOrderMenu(player, setup);
                return;
            case SLOT_SEARCH:
                openSignSearch(player);
                return;
            case SLOT_CLOSE:
                player.closeInventory();
                return;
            case SLOT_NEXT:
                navigatePage(player, orderManager, holder, holder.getPage() + 1);
                return;
        }

        // ─── Handle Depo Collect button in My Orders GUI ──────────────
        if (type.equals("MY_ORDERS") && slot == SLOT_COLLECT_DEPOT) {
            // The collect button is tested before the list-slot bound below, so it is handled even
            // though it is not an order entry.
            List<ItemStack> pendingCollects = orderManager.getCollections(player.getUniqueId());
            if (pendingCollects.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "[Order] There are no items to collect in your storage.");
                return;
            }

            int totalCollected = 0;
            for (ItemStack item : pendingCollects) {
                // addItem returns the parts that did not fit; those are dropped at the player's
                // feet so nothing is lost. Example: a 64-stack with room for 40 leaves a 24-stack
                // that is dropped.
                HashMap<Integer, ItemStack> left = player.getInventory().addItem(item);
                if (!left.isEmpty()) {
                    // Oyuncunun envanteri doldu, eşyaları yere düşür
                    for (ItemStack dropped : left.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), dropped);
                    }
                }
                // The total includes dropped items, so the message reports everything taken out of
                // storage, not only what reached the inventory.
                totalCollected += item.getAmount();
            }

            // Storage is cleared only after every item has been added or dropped.
            orderManager.clearCollections(player.getUniqueId());
            player.sendMessage(ChatColor.GREEN + "[Order] " + totalCollected + " items from your storage have been transferred to your inventory.");
            
            // Refresh panel
            OrderGuiManager.openMyOrders(player, orderManager, holder.getPage());
            return;
        }

        // Interaction with item list slots (top inventory slots index < 36)
        if (slot >= OrderGuiManager.ITEMS_PER_PAGE) return;

        // Empty list slots are ignored; the order itself is found by position, not by reading the
        // clicked item.
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType().isAir()) return;

        if (type.equals("BROWSE") || type.equals("SEARCH")) {
            handleBrowseClick(player, orderManager, holder, slot);
        } else if (type.equals("MY_ORDERS")) {
            // In MY_ORDERS any filled list slot cancels that order.
            handleMyOrdersClick(player, orderManager, holder, slot);
        }

    }

    // ─── CREATE MENU CLICK ──────────────────────────────────────────────────────────
    private void handleCreateMenuClick(Player player, OrderManager orderManager, InventoryClickEvent event, int slot) {
        // With no setup for this player there is nothing to edit, so the menu is just closed.
        OrderGuiManager.OrderCreationSetup setup = activeSetups.get(player.getUniqueId());
        if (setup == null) {
            player.closeInventory();
            return;
        }

        // If user clicked items from their own inventory (bottom inventory)
        if (event.getClickedInventory() == player.getInventory()) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked != null && !clicked.getType().isAir() && clicked.getType().isItem()) {
                setup.material = clicked.getType();
                // Material names are shown lowercased with spaces, e.g. DIAMOND_SWORD as "diamond
                // sword".
                player.sendMessage(ChatColor.GREEN + "[Order] Selected item: " + ChatColor.GOLD + clicked.getType().name().toLowerCase().replace("_", " "));
                OrderGuiManager.openCreateOrderMenu(player, setup);
            }
            return;
        }

        // Handling Top Panel Slots
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        // Slots 13, 22 and 31 each close the menu and open a sign editor; the typed value is
        // applied by the matching sign handler, which then reopens this menu.
        if (slot == 13) { // Item selection Sign trigger
            openItemSelectionSignSearch(player);
            return;
        }
        if (slot == 22) { // Quantity Sign trigger
            openQuantitySignInput(player);
            return;
        }
        if (slot == 31) { // Price Sign trigger
            openPriceSignInput(player);
            return;
        }
        if (slot == 47) { // Browse back
            // Going back discards the setup, so the next create button starts fresh.
            activeSetups.remove(player.getUniqueId());
            OrderGuiManager.openBrowse(player, orderManager, 0);
            return;
        }
        // All three fields are checked before confirmation. The sign handlers already refuse
        // values of 0 or less, so these checks catch fields still at a non-positive value.
        if (slot == 51) { // Proceed to confirmation
            if (setup.material == null) {
                player.sendMessage(ChatColor.RED + "[Order] Please click the center slot to search for an item or click an item in your inventory first.");
                return;
            }
            if (setup.amount <= 0) {
                player.sendMessage(ChatColor.RED + "[Order] Order amount must be at least 1.");
                return;
            }
            if (setup.pricePerUnit <= 0) {
                player.sendMessage(ChatColor.RED + "[Order] Unit price must be greater than 0.");
                return;
            }
            OrderGuiManager.openConfirmCreateMenu(player, setup);
            return;
        }
    }

    // ─── CONFIRM CREATE CLICK ──────────────────────────────────────────────────────────
    private void handleConfirmCreateClick(Player player, OrderManager orderManager, int slot) {
        // A missing setup means there is nothing to publish, so the menu just closes.
        OrderGuiManager.OrderCreationSetup setup = activeSetups.get(player.getUniqueId());
        if (setup == null) {
            player.closeInventory();
            return;
        }

        // Slot 11 publishes the order; slot 15 returns to the create menu with the setup intact;
        // other slots do nothing.
        if (slot == 11) { // Live economy transaction
            // Validate active order limit
            int active = orderManager.getOrdersBy(player.getUniqueId()).size();
            int limit = 5; // general limit
            // The limit rises from 5 to 10 only when the player's main job is MERCHANT and their
            // MERCHANT level is 25 or more; with no job manager the base limit stands. Example: a
            // level-30 merchant with 7 orders may create another, a level-24 merchant with 5 may
            // not.
            if (plugin.getJobManager() != null && plugin.getJobManager().getPlayerData(player.getUniqueId()).mainJob == JobManager.JobType.MERCHANT) {
                if (plugin.getJobManager().getLevel(player.getUniqueId(), JobManager.JobType.MERCHANT) >= 25) {
                    limit = 10;
                }
            }

            if (active >= limit) {
                player.sendMessage(ChatColor.RED + "[Order] You have reached the maximum active order limit (" + limit + ").");
                player.closeInventory();
                return;
            }

            // The whole budget is taken up front: amount times unit price, computed as a double
            // because pricePerUnit is a double. Example: 64 units at 2.5 gives 160.0.
            double budget = setup.amount * setup.pricePerUnit;
            EconomyManager eco = plugin.getEconomyManager();
            if (!eco.has(player.getUniqueId(), budget)) {
                player.sendMessage(ChatColor.RED + "[Order] Insufficient balance! Required budget: " + budget + " TL");
                player.closeInventory();
                return;
            }

            // Deduct balance
            eco.withdraw(player.getUniqueId(), budget);

            // Open buy order
            orderManager.createOrder(player.getUniqueId(), setup.material, setup.amount, setup.pricePerUnit);

            // The setup is removed only after the order is created, so a failed limit or balance
            // check leaves it in place for another attempt.
            player.sendMessage(ChatColor.GREEN + "[Order] Your buy order has been successfully published!");
            activeSetups.remove(player.getUniqueId());
            OrderGuiManager.openBrowse(player, orderManager, 0);
            return;
        }

        if (slot == 15) { // Back
            OrderGuiManager.openCreateOrderMenu(player, setup);
            return;
        }
    }

    // ─── ITEM SELECT RESULTS CLICK ──────────────────────────────────────────────────────────
    private void handleItemSelectResultsClick(Player player, OrderManager orderManager, OrderGui holder, int slot) {
        // Back works even if the setup was lost, by creating a fresh one, so the player always
        // lands in the create menu.
        if (slot == SLOT_BACK) { // 49 Back
            OrderGuiManager.OrderCreationSetup setup = activeSetups.get(player.getUniqueId());
            if (setup == null) {
                setup = new OrderGuiManager.OrderCreationSetup();
                activeSetups.put(player.getUniqueId(), setup);
            }
            OrderGuiManager.openCreateOrderMenu(player, setup);
            return;
        }
        if (slot == SLOT_PREV) { // Prev
            // Paging re-runs the item search with the query stored on the holder.
            OrderGuiManager.openItemSelectResults(player, holder.getSearchQuery(), holder.getPage() - 1);
            return;
        }
        if (slot == SLOT_NEXT) { // Next
            OrderGuiManager.openItemSelectResults(player, holder.getSearchQuery(), holder.getPage() + 1);
            return;
        }
        // Only slots below 45 hold results; the bottom bar and negative raw slots from clicks
        // outside the window stop here.
        if (slot < 0 || slot >= SLOT_PREV) return;

        // User clicked on an item result!
        ItemStack clicked = holder.getInventory().getItem(slot);
        if (clicked != null && !clicked.getType().isAir()) {
            // Ignore background panes
            if ((clicked.getType() == Material.BLACK_STAINED_GLASS_PANE || clicked.getType() == Material.GRAY_STAINED_GLASS_PANE)
                    && " ".equals(clicked.getItemMeta().getDisplayName())) return;

            // Selection needs no earlier setup; one is created on demand, the material is stored,
            // and the create menu reopens showing it.
            OrderGuiManager.OrderCreationSetup setup = activeSetups.get(player.getUniqueId());
            if (setup == null) {
                setup = new OrderGuiManager.OrderCreationSetup();
                activeSetups.put(player.getUniqueId(), setup);
            }
            setup.material = clicked.getType();
            player.sendMessage(ChatColor.GREEN + "[Order] Selected item: " + ChatColor.GOLD + clicked.getType().name().toLowerCase().replace("_", " "));
            OrderGuiManager.openCreateOrderMenu(player, setup);
        }
    }

    // ─── BROWSE & SEARCH ENTRY CLICK ──────────────────────────────────────────────────────────
    private void handleBrowseClick(Player player, OrderManager orderManager, OrderGui holder, int slot) {
        // The list is rebuilt from the manager on each click and indexed by page and slot, so it
        // must come out in the same order the open view drew it. A SEARCH view with a null query
        // uses all active orders.
        String query = holder.getSearchQuery();
        List<OrderManager.Order> orders;
        if (holder.getType().equals("SEARCH") && query != null) {
            orders = orderManager.search(query);
        } else {
            orders = orderManager.getActiveOrders();
        }

        // Example with 36 entries per page: page 2, slot 5 maps to index 77. Indices past the end
        // of the list are ignored.
        int absIdx = holder.getPage() * OrderGuiManager.ITEMS_PER_PAGE + slot;
        if (absIdx < 0 || absIdx >= orders.size()) return;

        OrderManager.Order clickedOrder = orders.get(absIdx);

        // Order owner managing orders
        if (clickedOrder.buyerUUID.equals(player.getUniqueId())) {
            orderManager.cancelOrder(clickedOrder);
            player.sendMessage(ChatColor.RED + "[Order] Your order has been cancelled. Remaining locked budget has been refunded.");
            refreshListing(player, orderManager, holder);
            return;
        }

        // Seller delivering the item
        int needed = clickedOrder.amountNeeded - clickedOrder.amountDelivered;
        int count = getMaterialCount(player, clickedOrder.material);
        if (count == 0) {
            player.sendMessage(ChatColor.RED + "[Order] You don't have this item in your inventory!");
            return;
        }

        // Example: carrying 64 with 20 still needed hands over 20; carrying 5 with 20 needed hands
        // over 5.
        int handled = Math.min(count, needed);
        // Items are removed from the inventory before deliverToOrder records the delivery.
        withdrawMaterial(player, clickedOrder.material, handled);

        // Record the delivery
        orderManager.deliverToOrder(clickedOrder, player.getUniqueId(), handled);

        // This profit figure is only used in the message below, formatted to two decimals.
        double profit = handled * clickedOrder.pricePerUnit;
        String matName = clickedOrder.material.name().toLowerCase().replace("_", " ");
        player.sendMessage(ChatColor.GREEN + "[Order] You delivered " + handled + " " + matName + "! " + ChatColor.GOLD + "+" + String.format("%.2f", profit) + " TL" + ChatColor.GREEN + " earned.");

        // Inform original buyer
        Player buyer = Bukkit.getPlayer(clickedOrder.buyerUUID);
        if (buyer != null) {
            buyer.sendMessage(ChatColor.GREEN + "[Order] Player " + player.getName() + " delivered " + handled + " " + matName + " to your order! You can collect it from your storage.");
        }

        // Reopens the same view and page so the delivered amount is reflected.
        refreshListing(player, orderManager, holder);
    }

    // ─── MY ORDERS CLICK ──────────────────────────────────────────────────────────
    private void handleMyOrdersClick(Player player, OrderManager orderManager, OrderGui holder, int slot) {
        // Cancels by position in getOrdersBy, using the same page-and-slot index as the browse
        // list, so the My Orders view must list orders in this order.
        List<OrderManager.Order> myOrders = orderManager.getOrdersBy(player.getUniqueId());
        int absIdx = holder.getPage() * OrderGuiManager.ITEMS_PER_PAGE + slot;
        if (absIdx < 0 || absIdx >= myOrders.size()) return;

        OrderManager.Order order = myOrders.get(absIdx);
        orderManager.cancelOrder(order);
        player.sendMessage(ChatColor.RED + "[Order] Your order has been cancelled. Remaining locked budget has been refunded.");
        OrderGuiManager.openMyOrders(player, orderManager, holder.getPage());
    }

    // ─── UTIL ──────────────────────────────────────────────────────────────────────────
    private void refreshListing(Player player, OrderManager orderManager, OrderGui holder) {
        // Keeps the player in the view type and page they were on; a SEARCH view re-runs its
        // stored query.
        if (holder.getType().equals("SEARCH")) {
            OrderGuiManager.openSearch(player, orderManager, holder.getSearchQuery(), holder.getPage());
        } else {
            OrderGuiManager.openBrowse(player, orderManager, holder.getPage());
        }
    }

    private void navigatePage(Player player, OrderManager orderManager, OrderGui holder, int targetPage) {
        // The target page is passed on as computed, so a request for page -1 or past the end is
        // left to OrderGuiManager; view types not listed here do nothing.
        switch (holder.getType()) {
            case "BROWSE":          OrderGuiManager.openBrowse(player, orderManager, targetPage); break;
            case "SEARCH":          OrderGuiManager.openSearch(player, orderManager, holder.getSearchQuery(), targetPage); break;
            case "MY_ORDERS":       OrderGuiManager.openMyOrders(player, orderManager, targetPage); break;
            case "HISTORY":         OrderGuiManager.openHistory(player, orderManager, targetPage); break;
            case "ITEM_SELECT_RESULTS": OrderGuiManager.openItemSelectResults(player, holder.getSearchQuery(), targetPage); break;
        }
    }

    /**
     * Counts by material alone across the main storage slots, so stacks with different names or
     * enchantments all count; armor and off-hand slots are not part of storage contents.
     */
    private int getMaterialCount(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getStorageContents()) {
            if (item != null && item.getType() == material) count += item.getAmount();
        }
        return count;
    }

    private void withdrawMaterial(Player player, Material material, int amount) {
        // Takes amount items from storage slots in index order, clearing whole stacks while they
        // fit in what remains and trimming the first larger one. Example: stacks of 64 and 10 with
        // 70 requested: the 64 is cleared leaving 6, then the 10 becomes 4.
        int remaining = amount;
        ItemStack[] contents = player.getInventory().getStorageContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType() != material) continue;
            if (item.getAmount() <= remaining) {
                remaining -= item.getAmount();
                // getStorageContents indices match inventory slot numbers, so setItem(i) writes
                // the same slot that was read.
                player.getInventory().setItem(i, null);
            } else {
                item.setAmount(item.getAmount() - remaining);
                remaining = 0;
                player.getInventory().setItem(i, item);
            }
            // Stops once the request is met so later stacks are untouched.
            if (remaining <= 0) break;
        }
    }

    // ─── SIGN OPENING HELPER METHODS ──────────────────────────────────────────────────────────
    private void restorePendingSign(Location signLoc) {
        // Null means no sign of that kind was pending, so there is nothing to put back.
        if (signLoc == null) return;
        // The map key is the block location, while callers hold the player-derived location with
        // fractional X and Z; getBlock().getLocation() normalises it. remove makes each saved
        // block restore at most once.
        BlockState original = originalSignBlocks.remove(signLoc.getBlock().getLocation());
        // update(true, false) forces the saved type back without physics, so the temporary sign
        // disappears and the old block returns as it was.
        if (original != null) original.update(true, false);
    }

    /**
     * Clears every kind of pending sign for this player and restores each placed block. It runs
     * before any new sign is opened and on quit, so a player has at most one pending sign at a
     * time.
     */
    private void cancelPendingSigns(UUID uuid) {
        restorePendingSign(pendingOrderSearchSigns.remove(uuid));
        restorePendingSign(pendingItemSearchSigns.remove(uuid));
        restorePendingSign(pendingQuantitySigns.remove(uuid));
        restorePendingSign(pendingPriceSigns.remove(uuid));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Without this, a player leaving mid-input would leave the temporary sign in the world.
        cancelPendingSigns(event.getPlayer().getUniqueId());
    }

    private void openSignSearch(Player player) {
        // The menu is closed so the sign editor can show, and any earlier pending sign is restored
        // before a new one is placed, possibly on the same block.
        player.closeInventory();
        cancelPendingSigns(player.getUniqueId());
        Location signLoc = player.getLocation().clone();
        // Y is floored to the block the player stands in; X and Z keep their fractions, which
        // getBlock resolves to the containing block.
        signLoc.setY(Math.floor(signLoc.getY()));
        Block signBlock = signLoc.getBlock();
        // The state is captured before the block changes so it can be put back later.
        BlockState originalState = signBlock.getState();

        // The type is set with physics off to avoid neighbour updates. If the block still does not
        // yield a Sign state, the original is restored and the form is abandoned.
        signBlock.setType(Material.OAK_SIGN, false);
        if (!(signBlock.getState() instanceof Sign)) {
            originalState.update(true, false);
            player.sendMessage(ChatColor.RED + "[Order] Search form could not be opened at this location.");
            return;
        }

        Sign sign = (Sign) signBlock.getState();
        // All four lines are blanked and pushed with a forced update before the editor opens, so
        // the player starts with an empty form.
        sign.setLine(0, "");
        sign.setLine(1, "");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true, false);

        // putIfAbsent keeps the earliest saved state when the block is already recorded, for
        // example when two players stand on the same block, so a temporary sign is never saved as
        // the original.
        originalSignBlocks.putIfAbsent(signBlock.getLocation(), originalState);
        // This entry decides which handler onSignChange runs when the editor is closed.
        pendingOrderSearchSigns.put(player.getUniqueId(), signLoc);
        player.openSign(sign);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "[Order] " + ChatColor.YELLOW + "Type the name of the item you want to search for on the sign, then say 'Done'.");
    }

    /**
     * Same placement steps as openSignSearch, but the entry goes to pendingItemSearchSigns, so the
     * text becomes a material search for the create flow.
     */
    private void openItemSelectionSignSearch(Player player) {
        player.closeInventory();
        cancelPendingSigns(player.getUniqueId());
        Location signLoc = player.getLocation().clone();
        signLoc.setY(Math.floor(signLoc.getY()));
        Block signBlock = signLoc.getBlock();
        BlockState originalState = signBlock.getState();

        signBlock.setType(Material.OAK_SIGN, false);
        if (!(signBlock.getState() instanceof Sign)) {
            originalState.update(true, false);
            player.sendMessage(ChatColor.RED + "[Order] Search form could not be opened at this location.");
            return;
        }

        Sign sign = (Sign) signBlock.getState();
        sign.setLine(0, "");
        sign.setLine(1, "");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true, false);

        originalSignBlocks.putIfAbsent(signBlock.getLocation(), originalState);
        pendingItemSearchSigns.put(player.getUniqueId(), signLoc);
        player.openSign(sign);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "[Order] " + ChatColor.YELLOW + "Type the English name of the Minecraft item you want to order, then say 'Done'.");
    }

    /**
     * Same placement steps; the entry in pendingQuantitySigns makes the text be parsed as the
     * order amount.
     */
    private void openQuantitySignInput(Player player) {
        player.closeInventory();
        cancelPendingSigns(player.getUniqueId());
        Location signLoc = player.getLocation().clone();
        signLoc.setY(Math.floor(signLoc.getY()));
        Block signBlock = signLoc.getBlock();
        BlockState originalState = signBlock.getState();

        signBlock.setType(Material.OAK_SIGN, false);
        if (!(signBlock.getState() instanceof Sign)) {
            originalState.update(true, false);
            player.sendMessage(ChatColor.RED + "[Order] Sign form could not be opened at this location.");
            return;
        }

        Sign sign = (Sign) signBlock.getState();
        sign.setLine(0, "");
        sign.setLine(1, "");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true, false);

        originalSignBlocks.putIfAbsent(signBlock.getLocation(), originalState);
        pendingQuantitySigns.put(player.getUniqueId(), signLoc);
        player.openSign(sign);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "[Order] " + ChatColor.YELLOW + "Type the order amount as a number on the sign, then say 'Done'.");
    }

    /**
     * Same placement steps; the entry in pendingPriceSigns makes the text be parsed as the unit
     * price.
     */
    private void openPriceSignInput(Player player) {
        player.closeInventory();
        cancelPendingSigns(player.getUniqueId());
        Location signLoc = player.getLocation().clone();
        signLoc.setY(Math.floor(signLoc.getY()));
        Block signBlock = signLoc.getBlock();
        BlockState originalState = signBlock.getState();

        signBlock.setType(Material.OAK_SIGN, false);
        if (!(signBlock.getState() instanceof Sign)) {
            originalState.update(true, false);
            player.sendMessage(ChatColor.RED + "[Order] Sign form could not be opened at this location.");
            return;
        }

        Sign sign = (Sign) signBlock.getState();
        sign.setLine(0, "");
        sign.setLine(1, "");
        sign.setLine(2, "");
        sign.setLine(3, "");
        sign.update(true, false);

        originalSignBlocks.putIfAbsent(signBlock.getLocation(), originalState);
        pendingPriceSigns.put(player.getUniqueId(), signLoc);
        player.openSign(sign);
        player.sendMessage(ChatColor.LIGHT_PURPLE + "[Order] " + ChatColor.YELLOW + "Type the unit price as a number on the sign, then say 'Done'.");
    }

    // ─── SIGN CHANGE LISTENERS ──────────────────────────────────────────────────────────
    @EventHandler(priority = EventPriority.LOWEST)
    public void onSignChange(SignChangeEvent event) {
        // LOWEST priority runs this before other handlers, so the edit is cancelled early. The
        // maps are tried in a fixed order, and cancelPendingSigns keeps a player in at most one of
        // them.
        UUID uuid = event.getPlayer().getUniqueId();

        if (pendingOrderSearchSigns.containsKey(uuid)) {
            handleOrderSearchSignChange(event, uuid);
            return;
        }
        if (pendingItemSearchSigns.containsKey(uuid)) {
            handleItemSearchSignChange(event, uuid);
            return;
        }
        if (pendingQuantitySigns.containsKey(uuid)) {
            handleQuantitySignChange(event, uuid);
            return;
        }
        if (pendingPriceSigns.containsKey(uuid)) {
            handlePriceSignChange(event, uuid);
            return;
        }
    }

    private void handleOrderSearchSignChange(SignChangeEvent event, UUID uuid) {
        // Cancelling keeps the typed text off the block. The pending entry is removed at once so
        // later sign edits by this player are not captured, and the block is swapped back on the
        // next tick through the scheduler rather than inside the event.
        event.setCancelled(true);
        Location signLoc = pendingOrderSearchSigns.remove(uuid);
        Bukkit.getScheduler().runTask(plugin, () -> restorePendingSign(signLoc));

        StringBuilder input = new StringBuilder();
        // Non-blank lines are colour-stripped, trimmed and joined with single spaces, then
        // lowercased with Locale.ROOT. Example: "Diamond", "", " Sword ", "" becomes "diamond
        // sword".
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null) {
                String cleaned = ChatColor.stripColor(line).trim();
                if (!cleaned.isEmpty()) input.append(cleaned).append(" ");
            }
        }
        String query = input.toString().trim().toLowerCase(Locale.ROOT);
        Player p = event.getPlayer();

        // Empty input returns the player to browse page 0; like every other reopen here, the GUI
        // is opened in a task on the next tick.
        if (query.isEmpty()) {
            p.sendMessage(ChatColor.RED + "[Order] Search term cannot be empty.");
            Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openBrowse(p, plugin.getOrderManager(), 0));
            return;
        }

        Bukkit.getScheduler().runTask(plugin, () -> {
            // The search runs here only to count hits for the message; openSearch is given the
            // query, not these results.
            List<OrderManager.Order> found = plugin.getOrderManager().search(query);
            if (found.isEmpty()) {
                p.sendMessage(ChatColor.RED + "[Order] No buy orders found matching '" + query + "'.");
                OrderGuiManager.openBrowse(p, plugin.getOrderManager(), 0);
                return;
            }
            p.sendMessage(ChatColor.LIGHT_PURPLE + "[Order] " + ChatColor.WHITE + found.size() + ChatColor.LIGHT_PURPLE + " orders found: " + ChatColor.YELLOW + query);
            OrderGuiManager.openSearch(p, plugin.getOrderManager(), query, 0);
        });
    }

    private void handleItemSearchSignChange(SignChangeEvent event, UUID uuid) {
        event.setCancelled(true);
        Location signLoc = pendingItemSearchSigns.remove(uuid);
        Bukkit.getScheduler().runTask(plugin, () -> restorePendingSign(signLoc));

        StringBuilder input = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null) {
                String cleaned = ChatColor.stripColor(line).trim();
                if (!cleaned.isEmpty()) input.append(cleaned).append(" ");
            }
        }
        String query = input.toString().trim().toLowerCase(Locale.ROOT);
        Player p = event.getPlayer();
        // A setup is ensured before the empty check so either outcome can reopen the create menu
        // with it.
        OrderGuiManager.OrderCreationSetup setup = activeSetups.get(p.getUniqueId());
        if (setup == null) {
            setup = new OrderGuiManager.OrderCreationSetup();
            activeSetups.put(p.getUniqueId(), setup);
        }

        if (query.isEmpty()) {
            p.sendMessage(ChatColor.RED + "[Order] Search term cannot be empty.");
            final OrderGuiManager.OrderCreationSetup finalSetup = setup;
            Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openCreateOrderMenu(p, finalSetup));
            return;
        }

        final OrderGuiManager.OrderCreationSetup finalSetup = setup;
        // Counts Material values that are real items and whose lowercased name, with underscores
        // as spaces, contains the query. Only the count is used, and openItemSelectResults gets
        // the query itself. Example: "iron ingot" matches IRON_INGOT.
        Bukkit.getScheduler().runTask(plugin, () -> {
            String lower = query.toLowerCase(Locale.ROOT);
            int found = 0;
            for (Material mat : Material.values()) {
                if (mat.isAir() || !mat.isItem()) continue;
                String keyName = mat.name().toLowerCase(Locale.ROOT).replace("_", " ");
                if (keyName.contains(lower)) {
                    found++;
                }
            }

            if (found == 0) {
                p.sendMessage(ChatColor.RED + "[Order] No matching Minecraft item found.");
                OrderGuiManager.openCreateOrderMenu(p, finalSetup);
                return;
            }
            p.sendMessage(ChatColor.GREEN + "[Order] " + found + " items found. Select from the list.");
            OrderGuiManager.openItemSelectResults(p, query, 0);
        });
    }

    private void handleQuantitySignChange(SignChangeEvent event, UUID uuid) {
        event.setCancelled(true);
        Location signLoc = pendingQuantitySigns.remove(uuid);
        Bukkit.getScheduler().runTask(plugin, () -> restorePendingSign(signLoc));

        String input = "";
        // Only the first non-blank line is read, trimmed; later lines are ignored and colour codes
        // are not stripped here.
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null && !line.trim().isEmpty()) {
                input = line.trim();
                break;
            }
        }
        Player p = event.getPlayer();
        OrderGuiManager.OrderCreationSetup setup = activeSetups.get(p.getUniqueId());
        if (setup == null) {
            setup = new OrderGuiManager.OrderCreationSetup();
            activeSetups.put(p.getUniqueId(), setup);
        }

        int parsed = 0;
        // Text that is not a plain integer, including decimals and values beyond the int range,
        // leaves parsed at 0, which is rejected below. Example: "12" sets 12, "12.5" is refused.
        try { parsed = Integer.parseInt(input); } catch (NumberFormatException e) {}

        final OrderGuiManager.OrderCreationSetup finalSetup = setup;
        if (parsed <= 0) {
            p.sendMessage(ChatColor.RED + "[Order] You entered an invalid amount! Please enter an integer greater than 0.");
            Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openCreateOrderMenu(p, finalSetup));
            return;
        }

        // finalSetup refers to this same object, so the reopened menu shows the new amount.
        setup.amount = parsed;
        Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openCreateOrderMenu(p, finalSetup));
    }

    private void handlePriceSignChange(SignChangeEvent event, UUID uuid) {
        event.setCancelled(true);
        Location signLoc = pendingPriceSigns.remove(uuid);
        Bukkit.getScheduler().runTask(plugin, () -> restorePendingSign(signLoc));

        String input = "";
        // As for quantity, only the first non-blank line is read.
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null && !line.trim().isEmpty()) {
                input = line.trim();
                break;
            }
        }
        Player p = event.getPlayer();
        OrderGuiManager.OrderCreationSetup setup = activeSetups.get(p.getUniqueId());
        if (setup == null) {
            setup = new OrderGuiManager.OrderCreationSetup();
            activeSetups.put(p.getUniqueId(), setup);
        }

        double parsed = 0;
        // parseDouble also accepts forms such as "1e3" (1000.0), "NaN" and "Infinity".
        try { parsed = Double.parseDouble(input); } catch (NumberFormatException e) {}

        final OrderGuiManager.OrderCreationSetup finalSetup = setup;
        // NaN fails every comparison, so parsed <= 0 alone would let it through; the explicit NaN
        // and infinity checks reject those inputs.
        if (parsed <= 0 || Double.isNaN(parsed) || Double.isInfinite(parsed)) {
            p.sendMessage(ChatColor.RED + "[Order] You entered an invalid unit price! Please enter a number greater than 0.");
            Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openCreateOrderMenu(p, finalSetup));
            return;
        }

        setup.pricePerUnit = parsed;
        Bukkit.getScheduler().runTask(plugin, () -> OrderGuiManager.openCreateOrderMenu(p, finalSetup));
    }

    // Slots constants
    private static final int SLOT_PREV = 45;
    private static final int SLOT_BROWSE = 46;
    private static final int SLOT_MY = 47;
    private static final int SLOT_HISTORY = 48;
    private static final int SLOT_INDICATOR = 49;
    private static final int SLOT_CREATE_BTN = 50;
    /**
     * The collect button sits inside the top area rather than the bar, and is acted on only in the
     * MY_ORDERS view.
     */
    private static final int SLOT_COLLECT_DEPOT = 40;
    private static final int SLOT_SEARCH = 51;
    private static final int SLOT_CLOSE = 52;
    private static final int SLOT_NEXT = 53;
    /**
     * SLOT_BACK shares slot 49 with SLOT_INDICATOR. The main bar switch does not handle 49; only
     * the item-select results view treats it as a back button.
     */
    private static final int SLOT_BACK = 49;
}

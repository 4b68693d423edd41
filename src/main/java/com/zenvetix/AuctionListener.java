/*
 * Handles clicks in the auction house inventories and a sign-based text search. Each click on an
 * AuctionGui inventory is cancelled and then routed by the holder's type. The control row (slots
 * 45–53) switches views or pages. Item slots below 36 either claim an expired item, cancel the
 * player's own listing or buy another seller's listing. A listing click rebuilds the list the view
 * was drawn from and checks that the clicked item still matches, so a stale view is redrawn
 * instead of acting on a different listing. The search places a temporary oak sign in the player's
 * feet block and records the block it replaced, then puts that block back when the sign is
 * submitted or the player quits.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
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

public class AuctionListener implements Listener {

    /**
     * Every message this listener sends starts with this prefix.
     */
    private static final String PREFIX = ChatColor.DARK_PURPLE + "[" +
            ChatColor.LIGHT_PURPLE + "AH" + ChatColor.DARK_PURPLE + "] " + ChatColor.RESET;
    /**
     * Listing slots per page are 0–35, so page p starts at absolute index p*36; for example, slot
     * 5 on page 2 is listing 77.
     */
    private static final int ITEMS_PER_PAGE = 36;

    private final ZenveTix plugin;

    // Pending sign searches and the blocks that stood where the temporary sign was put
    private final Map<UUID, Location> pendingSearchSigns = new HashMap<>();
    /**
     * Keys here are block-aligned locations from Block.getLocation, while pendingSearchSigns holds
     * the player's fractional location, so lookups go through getBlock().getLocation() first.
     */
    private final Map<Location, BlockState> originalSignBlocks = new HashMap<>();

    public AuctionListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        // Any inventory whose holder is not an AuctionGui is left to other listeners.
        if (!(event.getInventory().getHolder() instanceof AuctionGui)) return;

        // Cancelled before any routing, so no click can move items in or out of an auction view,
        // even one that ends up doing nothing.
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        AuctionGui holder = (AuctionGui) event.getInventory().getHolder();
        int slot = event.getRawSlot();
        // Raw slots at or past the top inventory's size belong to the player's own inventory and
        // are ignored.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        AuctionManager ah = plugin.getAuctionManager();
        String type = holder.getType();

        // ─── Type selection of a search ──────────────────────────────────
        if (type.equals("TYPE_SELECT")) {
            // In the type-selection view, slot 49 returns to browsing, the rest of the bottom row
            // does nothing, and slot n opens the n-th distinct material in the order the search
            // results are returned. For example, results of DIAMOND, DIAMOND and DIAMOND_SWORD
            // give [DIAMOND, DIAMOND_SWORD], so slot 1 opens sword listings.
            if (slot == 49) {
                AuctionGuiManager.openBrowse(player, ah, 0);
                return;
            }
            if (slot >= 45) return;
            List<Material> materials = new ArrayList<>();
            for (AuctionManager.AuctionListing l : ah.search(holder.getSearchQuery())) {
                if (!materials.contains(l.item.getType())) materials.add(l.item.getType());
            }
            if (slot < materials.size()) {
                AuctionGuiManager.openMaterialListings(player, ah, materials.get(slot).name(), 0);
            }
            return;
        }

        // ─── Control row ─────────────────────────────────────────────────
        switch (slot) {
            case 45 -> { navigate(player, ah, holder, holder.getPage() - 1); return; }
            case 53 -> { navigate(player, ah, holder, holder.getPage() + 1); return; }
            case 46 -> { AuctionGuiManager.openBrowse(player, ah, 0); return; }
            case 47 -> { AuctionGuiManager.openMyListings(player, ah, 0); return; }
            case 48 -> { AuctionGuiManager.openExpired(player, ah); return; }
            // Claim All only acts in the expired view; in every other view the click on 49 is
            // swallowed.
            case 49 -> { if (type.equals("EXPIRED")) claimAll(player, ah); return; }
            case 50 -> { collect(player, ah); return; }
            case 51 -> { openSignSearch(player); return; }
            case 52 -> { player.closeInventory(); return; }
            default -> { }
        }

        // Slots 36–44 between the listings and the control row are not actionable.
        if (slot >= ITEMS_PER_PAGE) return;

        if (type.equals("EXPIRED")) {
            // In the expired view the slot is used directly as an index into the player's expired
            // items, and null means there is nothing at that index.
            ItemStack item = ah.claimExpired(player.getUniqueId(), slot);
            if (item == null) return;
            give(player, item);
            player.sendMessage(PREFIX + ChatColor.GREEN + "You claimed " + item.getAmount() + "x " + itemName(item) + ".");
            AuctionGuiManager.openExpired(player, ah);
            return;
        }

        List<AuctionManager.AuctionListing> list = viewList(player, ah, holder);
        // Converts the page-relative slot into an index in the full list, e.g. page 1, slot 3 →
        // 39.
        int absIdx = holder.getPage() * ITEMS_PER_PAGE + slot;
        if (absIdx >= list.size()) return;
        AuctionManager.AuctionListing listing = list.get(absIdx);

        // The clicked item must still show this listing: its material, seller and price
        ItemStack clicked = event.getCurrentItem();
        // A missing item or missing lore fails the check below, so an empty or foreign slot never
        // acts on a listing.
        List<String> lore = clicked == null || !clicked.hasItemMeta() ? null : clicked.getItemMeta().getLore();
        if (clicked == null || clicked.getType() != listing.item.getType() || lore == null
                || !lore.contains(AuctionGuiManager.sellerLine(listing)) || !lore.contains(AuctionGuiManager.priceLine(listing))) {
            // The list changed since the view was built
            navigate(player, ah, holder, holder.getPage());
            return;
        }

        // Clicking your own listing cancels it with no charge or tax, and the item goes back to
        // you.
        if (listing.sellerUUID.equals(player.getUniqueId())) {
            ah.removeListing(listing);
            give(player, listing.item.clone());
            player.sendMessage(PREFIX + ChatColor.RED + "Your listing has been cancelled and the item returned to you.");
        } else {
            buy(player, ah, listing);
        }
        // Redraws on the same page so the removed listing disappears from the view.
        navigate(player, ah, holder, holder.getPage());
    }

    // The expired view's Claim All button
    private void claimAll(Player player, AuctionManager ah) {
        if (ah.getExpiredItems(player.getUniqueId()).isEmpty()) return;
        ItemStack item;
        while ((item = ah.claimExpired(player.getUniqueId(), 0)) != null) give(player, item);
        player.sendMessage(PREFIX + ChatColor.GREEN + "You claimed all your expired items.");
        AuctionGuiManager.openExpired(player, ah);
    }

    private void buy(Player buyer, AuctionManager ah, AuctionManager.AuctionListing listing) {
        EconomyManager eco = plugin.getEconomyManager();
        // The balance is checked before anything changes, so a refused purchase leaves the listing
        // in place.
        if (!eco.has(buyer.getUniqueId(), listing.price)) {
            buyer.sendMessage(PREFIX + ChatColor.RED + "Insufficient balance! Price: " + String.format("%.2f", listing.price) + " TL");
            return;
        }
        // The listing is removed before money or items move, so the same listing can't be bought
        // twice.
        ah.removeListing(listing);
        eco.withdraw(buyer.getUniqueId(), listing.price);
        give(buyer, listing.item.clone());

        // The seller receives the price less their tax rate; for example, 100 at a rate of 0.05
        // nets 95.
        double net = listing.price * (1 - ah.getTaxRate(listing.sellerUUID));
        // The seller is not paid directly; the net amount waits as a payout until they collect it.
        ah.addPayout(listing.sellerUUID, net);

        String name = listing.item.getAmount() + "x " + itemName(listing.item);
        buyer.sendMessage(PREFIX + ChatColor.GREEN + "You bought " + name + " for " + ChatColor.YELLOW
                + String.format("%.2f", listing.price) + " TL" + ChatColor.GREEN + ".");
        // Only an online seller is notified; an offline one still has the payout waiting.
        Player seller = Bukkit.getPlayer(listing.sellerUUID);
        if (seller != null) {
            seller.sendMessage(PREFIX + ChatColor.GREEN + buyer.getName() + " bought your " + name + "! "
                    + ChatColor.YELLOW + "+" + String.format("%.2f", net) + " TL" + ChatColor.GREEN
                    + " is waiting for you (/ah collect).");
        }
    }

    private void collect(Player player, AuctionManager ah) {
        // A zero or negative pending payout is refused with a message, and collectPayout is not
        // called.
        if (ah.getPendingPayout(player.getUniqueId()) <= 0) {
            player.sendMessage(PREFIX + ChatColor.GRAY + "You have no sales revenue to collect.");
            return;
        }
        double collected = ah.collectPayout(player.getUniqueId());
        player.sendMessage(PREFIX + ChatColor.GREEN + "Sales revenue transferred to your account: "
                + ChatColor.YELLOW + "+" + String.format("%.2f", collected) + " TL");
    }

    // The same list AuctionGuiManager built the view from
    private List<AuctionManager.AuctionListing> viewList(Player player, AuctionManager ah, AuctionGui holder) {
        // This must rebuild the list the view was drawn from in the same order, or absIdx would
        // point at the wrong listing. Material views are sorted cheapest first, and an unknown
        // material name yields an empty list, so every click in that view is ignored.
        switch (holder.getType()) {
            case "MY_LISTINGS":
                return ah.getListingsBy(player.getUniqueId());
            case "MAT_LISTINGS":
                Material mat = Material.matchMaterial(holder.getSearchQuery());
                List<AuctionManager.AuctionListing> filtered = mat != null
                        ? ah.getListingsForMaterial(mat) : new ArrayList<>();
                filtered.sort(Comparator.comparingDouble(l -> l.price));
                return filtered;
            default:
                return ah.getActiveListings();
        }
    }

    private void navigate(Player player, AuctionManager ah, AuctionGui holder, int page) {
        switch (holder.getType()) {
            case "MY_LISTINGS" -> AuctionGuiManager.openMyListings(player, ah, page);
            case "MAT_LISTINGS" -> AuctionGuiManager.openMaterialListings(player, ah, holder.getSearchQuery(), page);
            // The expired view has a single page, so the requested page is dropped.
            case "EXPIRED" -> AuctionGuiManager.openExpired(player, ah);
            default -> AuctionGuiManager.openBrowse(player, ah, page);
        }
    }

    private void give(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit, and those are dropped at the player's feet
        // so nothing is lost when the inventory is full.
        for (ItemStack left : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), left);
        }
    }

    private String itemName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) return item.getItemMeta().getDisplayName();
        // Without a display name the material name is lower-cased with spaces, e.g. GOLD_INGOT →
        // "gold ingot".
        return item.getType().name().toLowerCase().replace("_", " ");
    }

    // ─── Sign search ─────────────────────────────────────────────────────
    private void restorePendingSign(Location signLoc) {
        if (signLoc == null) return;
        // Removing the entry means a second restore of the same spot does nothing.
        BlockState original = originalSignBlocks.remove(signLoc.getBlock().getLocation());
        // update(true, false) forces the old block type back without a physics update.
        if (original != null) original.update(true, false);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // A player who quits mid-search gets their temporary sign replaced with the original
        // block.
        restorePendingSign(pendingSearchSigns.remove(event.getPlayer().getUniqueId()));
    }

    private void openSignSearch(Player player) {
        player.closeInventory();
        // Any earlier unfinished search sign is restored first, so one player never leaves two
        // signs.
        restorePendingSign(pendingSearchSigns.remove(player.getUniqueId()));
        Location signLoc = player.getLocation().clone();
        // Flooring Y picks the block at the player's feet.
        signLoc.setY(Math.floor(signLoc.getY()));
        Block signBlock = signLoc.getBlock();
        BlockState originalState = signBlock.getState();

        // The sign is placed without physics so it does not pop off its spot.
        signBlock.setType(Material.OAK_SIGN, false);
        // If the block did not become a sign, the original state is put back and the search is
        // abandoned.
        if (!(signBlock.getState() instanceof Sign)) {
            originalState.update(true, false);
            player.sendMessage(PREFIX + ChatColor.RED + "Search form could not be opened at this location.");
            return;
        }

        Sign sign = (Sign) signBlock.getState();
        // Blank lines give the editor an empty sign to type on.
        for (int i = 0; i < 4; i++) sign.setLine(i, "");
        sign.update(true, false);

        // putIfAbsent keeps the first recorded block if searches overlap on the same spot, so a
        // sign is never stored as the "original".
        originalSignBlocks.putIfAbsent(signBlock.getLocation(), originalState);
        pendingSearchSigns.put(player.getUniqueId(), signLoc);
        player.openSign(sign);
        player.sendMessage(PREFIX + ChatColor.YELLOW + "Type the name of the item you want to search for on the sign, then say 'Done'.");
    }

    /**
     * LOWEST priority lets this handler cancel the edit before later listeners see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onSignChange(SignChangeEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (!pendingSearchSigns.containsKey(uuid)) return;

        // Cancelling keeps the typed text from being written to the temporary sign.
        event.setCancelled(true);
        Location signLoc = pendingSearchSigns.remove(uuid);
        // The block is restored on the next tick, after the event has finished.
        Bukkit.getScheduler().runTask(plugin, () -> restorePendingSign(signLoc));

        // Non-blank lines are colour-stripped, trimmed and joined with single spaces, e.g.
        // "diamond", "", " sword ", "" → "diamond sword".
        StringBuilder input = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null) {
                String cleaned = ChatColor.stripColor(line).trim();
                if (!cleaned.isEmpty()) input.append(cleaned).append(" ");
            }
        }
        String query = input.toString().trim();
        Player p = event.getPlayer();
        AuctionManager ah = plugin.getAuctionManager();

        if (query.isEmpty()) {
            p.sendMessage(PREFIX + ChatColor.RED + "Search term cannot be empty.");
            Bukkit.getScheduler().runTask(plugin, () -> AuctionGuiManager.openBrowse(p, ah, 0));
            return;
        }

        // The search and the inventory opening run on the next tick rather than inside the sign
        // event.
        Bukkit.getScheduler().runTask(plugin, () -> {
            List<AuctionManager.AuctionListing> found = ah.search(query);
            if (found.isEmpty()) {
                p.sendMessage(PREFIX + ChatColor.RED + "No listings found matching '" + query + "'.");
                AuctionGuiManager.openBrowse(p, ah, 0);
                return;
            }
            p.sendMessage(PREFIX + ChatColor.AQUA + found.size() + ChatColor.GRAY + " results found: " + ChatColor.WHITE + query);
            AuctionGuiManager.openSearch(p, ah, query, 0);
        });
    }
}

/*
 * Runs the player-only /ah command. With no arguments it opens page 0 of the browse GUI. The
 * subcommands list items from the player's inventory, open the listings or expired GUIs, pay out
 * pending sales revenue, or search by name. Selling checks the price, then works out a per-player
 * listing cap from config, which is replaced for players whose main job is Merchant. It removes
 * the items from the inventory before passing the copies to addListing. The manager is fetched
 * through the plugin on each use, and tab completion suggests only the first-word subcommands.
 */
package com.zenvetix;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AuctionCommand implements CommandExecutor, TabCompleter {

    private final ZenveTix plugin;

    public AuctionCommand(ZenveTix plugin) { this.plugin = plugin; }
    /**
     * Looked up on every call instead of cached, so the command always uses whatever manager the
     * plugin holds at that moment.
     */
    private AuctionManager ah() { return plugin.getAuctionManager(); }

    /**
     * Colour tag put before every msg output; the trailing RESET stops its colours from running
     * into the message body.
     */
    private static final String PREFIX = ChatColor.DARK_PURPLE + "[" +
            ChatColor.LIGHT_PURPLE + "AH" + ChatColor.DARK_PURPLE + "] " + ChatColor.RESET;

    /**
     * Only the message body has its '&' codes turned into colours; PREFIX already uses ChatColor
     * constants.
     */
    private void msg(CommandSender s, String m) { s.sendMessage(PREFIX + ChatColor.translateAlternateColorCodes('&', m)); }

    private void sendHelp(Player p) {
        p.sendMessage(ChatColor.DARK_PURPLE + "▬▬▬▬▬▬▬▬ Auction House ▬▬▬▬▬▬▬▬");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah" + ChatColor.GRAY + " — Opens the auction house.");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah sell <price> [amount]" + ChatColor.GRAY + " — Sells the item in hand.");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah listings" + ChatColor.GRAY + " — Views your active listings.");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah expired" + ChatColor.GRAY + " — Claims expired items.");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah collect" + ChatColor.GRAY + " — Collects sales revenue.");
        p.sendMessage(ChatColor.LIGHT_PURPLE + "/ah search <name>" + ChatColor.GRAY + " — Searches for an item.");
        p.sendMessage(ChatColor.DARK_PURPLE + "▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬▬");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true after refusing non-players stops Bukkit from printing the command's usage
        // string.
        if (!(sender instanceof Player p)) { sender.sendMessage("This command can only be used by players."); return true; }

        if (args.length == 0) { AuctionGuiManager.openBrowse(p, ah(), 0); return true; }

        // The subcommand match ignores case, and any unknown word falls through to the help
        // screen.
        switch (args[0].toLowerCase()) {
            case "sell" -> {
                if (args.length < 2) { msg(p, "&cUsage: /ah sell <price> [amount]"); return true; }
                double price;
                // NaN is tested on its own because it fails the <= 0 comparison. Zero, negatives,
                // NaN and infinities all throw into the same catch as unparsable text, so every
                // bad price gets one message.
                try { price = Double.parseDouble(args[1]); if (price <= 0 || Double.isNaN(price) || Double.isInfinite(price)) throw new NumberFormatException(); }
                catch (NumberFormatException ex) { msg(p, "&cEnter a valid price. (e.g. 500)"); return true; }

                ItemStack item = p.getInventory().getItemInMainHand();
                // An empty hand is reported as air, so the type check is what catches it.
                if (item == null || item.getType().isAir()) { msg(p, "&cYou need to hold an item in your hand to sell."); return true; }

                // The cap defaults to 10 when the key is missing. A Merchant main job replaces it
                // outright: level 3 to 29 gives 11, and level 30 or more gives 15.
                int maxListings = plugin.getConfig().getInt("ah-max-listings-per-player", 10);
                if (plugin.getJobManager() != null) {
                    if (plugin.getJobManager().getPlayerData(p.getUniqueId()).mainJob == JobManager.JobType.MERCHANT) {
                        int lvl = plugin.getJobManager().getLevel(p.getUniqueId(), JobManager.JobType.MERCHANT);
                        if (lvl >= 30) maxListings = 15;
                        else if (lvl >= 3) maxListings = 11;
                    }
                }

                // Bulk sell ("all") requires Merchant Level 10
                if (args.length >= 3 && args[2].equalsIgnoreCase("all")) {
                    // Only the player's main job counts toward the level 10 gate, not Merchant
                    // levels held as a secondary job.
                    boolean isMerchantLv10 = false;
                    if (plugin.getJobManager() != null) {
                        if (plugin.getJobManager().getPlayerData(p.getUniqueId()).mainJob == JobManager.JobType.MERCHANT) {
                            int lvl = plugin.getJobManager().getLevel(p.getUniqueId(), JobManager.JobType.MERCHANT);
                            if (lvl >= 10) isMerchantLv10 = true;
                        }
                    }
                    if (!isMerchantLv10) {
                        msg(p, "&cYou must be at least Merchant Level 10 to bulk sell.");
                        return true;
                    }

                    // Each matching stack uses one slot, so a cap of 11 with 8 active listings
                    // leaves 3 stacks that can be listed.
                    int activeListings = ah().getListingsBy(p.getUniqueId()).size();
                    int remainingSlots = maxListings - activeListings;
                    if (remainingSlots <= 0) {
                        msg(p, "&cYou have reached the maximum active listing limit.");
                        return true;
                    }

                    // Stacks are matched on Material alone, so every stack of that type is listed
                    // separately at the same price, including the held one.
                    Material targetMat = item.getType();
                    int successfulListings = 0;
                    // Storage-content indices match PlayerInventory slot numbers, so setItem(i,
                    // null) clears exactly the stack that was copied.
                    ItemStack[] storage = p.getInventory().getStorageContents();
                    for (int i = 0; i < storage.length; i++) {
                        ItemStack slotItem = storage[i];
                        if (slotItem == null || slotItem.getType() != targetMat) continue;

                        if (remainingSlots <= 0) break;

                        // The stack is cloned before its slot is emptied, so the listing keeps the
                        // full amount and meta.
                        ItemStack listingItem = slotItem.clone();
                        p.getInventory().setItem(i, null);

                        ah().addListing(p.getUniqueId(), listingItem, price);
                        successfulListings++;
                        remainingSlots--;
                    }

                    if (successfulListings == 0) {
                        msg(p, "&cNo items found in your inventory to sell.");
                    } else {
                        // The price applies to each stack, not to the whole group.
                        msg(p, "&a&l" + successfulListings + " groups of items listed for bulk sale at &e" + price + " TL &aeach!");
                    }
                    return true;
                }

                int amount;
                if (args.length >= 3) {
                    // A given amount must be positive and no larger than the held stack; without
                    // one, the whole stack is sold.
                    try { amount = Integer.parseInt(args[2]); if (amount <= 0) throw new NumberFormatException(); }
                    catch (NumberFormatException ex) { msg(p, "&cEnter a valid amount."); return true; }
                    if (amount > item.getAmount()) { msg(p, "&cYou only have &e" + item.getAmount() + " &cin your hand."); return true; }
                } else { amount = item.getAmount(); }

                // The cap is checked before the hand changes, so a refusal leaves the inventory
                // untouched.
                int active = ah().getListingsBy(p.getUniqueId()).size();
                if (active >= maxListings) {
                    msg(p, "&cYou have reached the maximum &e" + maxListings + " &cactive listing limit.");
                    return true;
                }

                // Cloning keeps the item's meta, and only the count changes: holding 64 and
                // selling 16 lists 16 and leaves 48 in hand.
                ItemStack listing = item.clone();
                listing.setAmount(amount);

                // Update hand
                item.setAmount(item.getAmount() - amount);
                // A count of zero clears the slot instead of leaving a zero-sized stack.
                if (item.getAmount() == 0) p.getInventory().setItemInMainHand(null);
                else p.getInventory().setItemInMainHand(item);

                // The rate is multiplied by 100 and shown with no decimals, so 0.05 displays as 5.
                double taxRate = ah().getTaxRate(p.getUniqueId());
                String taxStr = String.format("%.0f", taxRate * 100);
                // Integer division rounds down to whole hours: 36 hours shows 36, while 90 minutes
                // shows 1.
                long hours = ah().getListingDurationMs() / (60 * 60 * 1000);

                ah().addListing(p.getUniqueId(), listing, price);

                msg(p, "&aYour item has been listed for &e" + price + " TL &afor &b" + hours + " hours&a.");
                msg(p, "&7Tax: &c%" + taxStr + " &7will be deducted when sold.");
            }

            case "listings", "myitems" -> AuctionGuiManager.openMyListings(p, ah(), 0);

            case "expired" -> AuctionGuiManager.openExpired(p, ah());

            case "collect" -> {
                // Stops early when there is nothing to pay; otherwise collectPayout returns the
                // amount, shown to two decimals.
                if (ah().getPendingPayout(p.getUniqueId()) <= 0) { msg(p, "&7You have no sales revenue to collect."); return true; }
                double collected = ah().collectPayout(p.getUniqueId());
                msg(p, "&aSales revenue transferred to your account: &e+" + String.format("%.2f", collected) + " TL");
            }

            case "search" -> {
                if (args.length < 2) { msg(p, "&cUsage: /ah search <item_name>"); return true; }
                // The remaining words are joined with spaces, so "/ah search diamond sword" gives
                // the query "diamond sword".
                String query = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                // Here the results are only checked for emptiness and counted; the GUI is then
                // opened from page 0 with the query.
                List<?> res = ah().search(query);
                if (res.isEmpty()) { msg(p, "&cNo listings found matching '" + query + "'."); return true; }
                msg(p, "&b" + res.size() + " &7results found: &f" + query);
                AuctionGuiManager.openSearch(p, ah(), query, 0);
            }

            case "help" -> sendHelp(p);
            default -> sendHelp(p);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender s, Command c, String l, String[] args) {
        // Suggestions are offered only for the first argument; later arguments get an empty
        // immutable list.
        if (args.length == 1) return Arrays.asList("sell", "listings", "expired", "collect", "search", "help");
        return List.of();
    }
}

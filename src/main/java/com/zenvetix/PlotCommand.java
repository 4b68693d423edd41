/*
 * Runs the in-game /tplot command for town plots. Each call resolves the player's current chunk
 * and the town that holds it, then dispatches on the first argument to a handler: an info panel, a
 * claim request, approval of a request, buying a plot at its sale price, or opening confirmation
 * and permission menus for unclaiming, listing, delisting and permissions. Pending requests, plot
 * ownership and sale prices live in the plot manager, and money moves through the economy manager.
 * Tab completion offers the subcommand names.
 */
package com.zenvetix;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the /tplot command and its subcommands.
 */
public class PlotCommand implements CommandExecutor, TabCompleter {
    private final ZenveTix plugin;

    public PlotCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Handlers need a location and a chunk, so console senders are refused.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be executed in game.");
            return true;
        }

        Player player = (Player) sender;
        // Refuses the command in worlds the plugin has not enabled, before any plot lookup
        // happens.
        if (!plugin.isWorldEnabled(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "Plot commands are disabled in this world (" + player.getWorld().getName() + ")!");
            return true;
        }

        // The chunk and town are looked up once here and passed to the handlers that need them.
        Location loc = player.getLocation();
        Chunk chunk = loc.getChunk();
        Town town = plugin.getTownManager().getTownAt(chunk);

        if (args.length == 0) {
            handleInfoCommand(player, chunk, town);
            return true;
        }

        // Subcommands are matched case-insensitively; unknown ones get an error but the method
        // still returns true.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "claim":
                handleClaimCommand(player, chunk, town);
                break;
            case "approve":
                handleApproveCommand(player, args, town);
                break;
            case "unclaim":
                handleUnclaimCommand(player, chunk);
                break;
            case "forsale":
                handleForsaleCommand(player, args);
                break;
            case "notforsale":
                handleNotForsaleCommand(player);
                break;
            // "perms" is accepted as an alias, though tab completion suggests only "perm".
            case "perm":
            case "perms":
                handlePermCommand(player, chunk);
                break;
            case "buy":
                handleBuyCommand(player, chunk, town);
                break;
            default:
                player.sendMessage(ChatColor.RED + "Unknown plot command. For help type: /tplot");
                break;
        }

        return true;
    }

    /**
     * The panel has three cases: no town at this chunk, town land with no plot, or an owned plot
     * with its sale status.
     */
    private void handleInfoCommand(Player player, Chunk chunk, Town town) {
        player.sendMessage(ChatColor.GOLD + "=== PLOT INFO PANEL ===");
        if (town == null) {
            player.sendMessage(ChatColor.RED + "Your current location does not belong to any town.");
            player.sendMessage(ChatColor.GOLD + "=======================");
            return;
        }

        player.sendMessage(ChatColor.YELLOW + "Town: " + ChatColor.WHITE + town.getName());
        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunk);

        if (plot == null) {
            player.sendMessage(ChatColor.YELLOW + "Ownership: " + ChatColor.GRAY + "Town Land (Unassigned)");
            player.sendMessage(ChatColor.GOLD + "To claim: " + ChatColor.YELLOW + "/tplot claim");
        } else {
            OfflinePlayer owner = Bukkit.getOfflinePlayer(plot.owner);
            // Owners the server has never resolved a name for are shown as "Unknown".
            player.sendMessage(ChatColor.YELLOW + "Owner: " + ChatColor.GREEN + (owner.getName() != null ? owner.getName() : "Unknown"));
            
            // A sale price of zero or more means the plot is listed; a negative price means it is
            // not.
            if (plot.salePrice >= 0) {
                player.sendMessage(ChatColor.YELLOW + "Status: " + ChatColor.GOLD + "FOR SALE");
                player.sendMessage(ChatColor.YELLOW + "Price: " + ChatColor.GREEN + "$" + plot.salePrice);
                player.sendMessage(ChatColor.GOLD + "To purchase: " + ChatColor.YELLOW + "/tplot buy");
            } else {
                player.sendMessage(ChatColor.YELLOW + "Status: " + ChatColor.GRAY + "Not For Sale");
            }
        }
        player.sendMessage(ChatColor.GOLD + "=======================");
    }

    /**
     * A claim is only a request: the player must stand in their own town, hold the request_plot
     * permission and pick an unowned chunk, and ownership changes only after approval.
     */
    private void handleClaimCommand(Player player, Chunk chunk, Town town) {
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not inside any town borders!");
            return;
        }

        Town playerTown = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        // Towns are compared by name, ignoring case.
        if (playerTown == null || !playerTown.getName().equalsIgnoreCase(town.getName())) {
            player.sendMessage(ChatColor.RED + "You can only claim plots within your own town!");
            return;
        }

        if (!playerTown.hasPermission(player.getUniqueId(), "request_plot")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to request plots!");
            return;
        }

        PlotManager.TownPlot existingPlot = plugin.getPlotManager().getPlot(chunk);
        if (existingPlot != null) {
            player.sendMessage(ChatColor.RED + "This plot already has an owner!");
            return;
        }

        // Add pending request
        String key = plugin.getTownManager().getChunkKey(chunk);
        // The request is stored under the chunk key, linking this chunk to the requesting player.
        plugin.getPlotManager().addPendingRequest(key, player.getUniqueId());
        player.sendMessage(ChatColor.GREEN + "Plot claim request sent to town officials.");

        // Notify officials
        for (UUID memberUUID : playerTown.getMembers()) {
            if (playerTown.hasPermission(memberUUID, "approve_plot")) {
                Player official = Bukkit.getPlayer(memberUUID);
                if (official != null && official.isOnline()) {
                    official.sendMessage(ChatColor.GOLD + "[PLOT REQUEST] " + ChatColor.YELLOW + player.getName() + " wants to claim this plot.");
                    official.sendMessage(ChatColor.GOLD + "To approve: " + ChatColor.YELLOW + "/tplot approve " + player.getName());
                }
            }
        }
    }

    /**
     * The approver must be standing inside their own town and hold approve_plot, but the request
     * being approved can be for any chunk of that town.
     */
    private void handleApproveCommand(Player player, String[] args, Town town) {
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not within town borders!");
            return;
        }

        Town playerTown = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        if (playerTown == null || !playerTown.getName().equalsIgnoreCase(town.getName())) {
            player.sendMessage(ChatColor.RED + "You must belong to this town!");
            return;
        }

        if (!playerTown.hasPermission(player.getUniqueId(), "approve_plot")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to approve plots!");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /tplot approve <player>");
            return;
        }

        // The target is looked up by exact online name, so requests from offline players cannot be
        // approved.
        Player targetPlayer = Bukkit.getPlayer(args[1]);
        if (targetPlayer == null) {
            player.sendMessage(ChatColor.RED + "Target player is not online.");
            return;
        }

        UUID targetUUID = targetPlayer.getUniqueId();
        // The lookup is limited to the approver's town by name, so one town's officials cannot
        // approve another town's requests.
        String targetChunkKey = plugin.getPlotManager().getPendingRequestChunkByPlayer(targetUUID, playerTown.getName());
        if (targetChunkKey == null) {
            player.sendMessage(ChatColor.RED + "No pending plot requests found for this player.");
            return;
        }

        // The request is cleared before the claim is made, so it cannot be approved twice.
        plugin.getPlotManager().clearPendingRequest(targetChunkKey);
        plugin.getPlotManager().claimPlot(targetChunkKey, targetUUID, playerTown.getName());
        player.sendMessage(ChatColor.GREEN + targetPlayer.getName() + "'s plot request has been approved!");
        targetPlayer.sendMessage(ChatColor.GREEN + "Congratulations! Your town plot request has been approved and you now own the plot.");
    }

    private void handleUnclaimCommand(Player player, Chunk chunk) {
        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunk);
        // Only the plot's owner may open the unclaim menu; the actual removal is left to that
        // menu's confirmation.
        if (plot == null || !plot.owner.equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are not the owner of this plot!");
            return;
        }

        PlotGuiManager.openUnclaimConfirmMenu(player, plot.chunkKey);
    }

    private void handleForsaleCommand(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /tplot forsale <price>");
            return;
        }

        double price;
        try {
            price = Double.parseDouble(args[1]);
            // Negative values are sent into the same catch as unparsable text, so both "-5" and
            // "abc" produce "Invalid price", while "0" is accepted.
            if (price < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid price.");
            return;
        }

        // The parsed price is handed to a menu, which decides what happens to it.
        PlotGuiManager.openForsaleMenu(player, plugin, price);
    }

    private void handleNotForsaleCommand(Player player) {
        PlotGuiManager.openNotForsaleMenu(player, plugin);
    }

    private void handlePermCommand(Player player, Chunk chunk) {
        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunk);
        if (plot == null || !plot.owner.equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You are not the owner of this plot!");
            return;
        }

        PlotGuiManager.openPermsMenu(player, plugin, plot.chunkKey);
    }

    /**
     * Buying needs a listed plot inside a town that is owned by someone else, and the buyer must
     * have enough funds.
     */
    private void handleBuyCommand(Player player, Chunk chunk, Town town) {
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not inside town borders.");
            return;
        }

        PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunk);
        if (plot == null || plot.salePrice < 0) {
            player.sendMessage(ChatColor.RED + "This plot is not for sale.");
            return;
        }

        if (plot.owner.equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot purchase your own plot!");
            return;
        }

        double price = plot.salePrice;
        EconomyManager economy = plugin.getEconomyManager();
        // Funds are checked before any money moves, so a failed check leaves both balances
        // untouched.
        if (!economy.has(player.getUniqueId(), price)) {
            player.sendMessage(ChatColor.RED + "Insufficient funds to buy this plot! Required: $" + price);
            return;
        }

        // Transfer funds
        economy.withdraw(player.getUniqueId(), price);
        // The full price goes to the current owner before ownership changes.
        economy.deposit(plot.owner, price);
        
        Player onlineOwner = Bukkit.getPlayer(plot.owner);
        if (onlineOwner != null && onlineOwner.isOnline()) {
            onlineOwner.sendMessage(ChatColor.GREEN + player.getName() + " purchased your plot for $" + price + "!");
        }

        // Transfer ownership
        plot.owner = player.getUniqueId();
        plot.salePrice = -1.0;
        plugin.getPlotManager().save();

        player.sendMessage(ChatColor.GREEN + "Congratulations! You purchased the plot for $" + price + "!");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions are given only for the first argument, filtered by a case-insensitive
        // prefix, so "ap" yields "approve".
        if (args.length == 1) {
            List<String> cmds = Arrays.asList("claim", "approve", "unclaim", "forsale", "notforsale", "perm", "buy");
            return cmds.stream().filter(c -> c.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}

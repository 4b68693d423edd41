/*
 * Handles /order. With no arguments it opens the buy-order browser at page 0; with create it
 * checks an item, an amount and a unit price, then the player's active-order limit and funds. It
 * then withdraws the full budget and creates the order. Any other first argument prints help. The
 * money leaves the balance before createOrder runs, so the budget is held from the moment the
 * order is published.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class OrderCommand implements CommandExecutor, TabCompleter {

    private final ZenveTix plugin;

    public OrderCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player p)) { sender.sendMessage("This command can only be used by players."); return true; }

        OrderManager orderManager = plugin.getOrderManager();
        if (args.length == 0) {
            OrderGuiManager.openBrowse(p, orderManager, 0);
            return true;
        }

        if (!args[0].equalsIgnoreCase("create")) {
            p.sendMessage(ChatColor.DARK_AQUA + "/order" + ChatColor.GRAY + " — Opens the buy order menu.");
            p.sendMessage(ChatColor.DARK_AQUA + "/order create <item> <amount> <unit_price>" + ChatColor.GRAY + " — Places a buy order.");
            return true;
        }

        if (args.length < 4) {
            p.sendMessage(ChatColor.RED + "[Order] Usage: /order create <item> <amount> <unit_price>");
            return true;
        }

        // Air and materials that are not items are refused along with unknown names.
        Material material = Material.matchMaterial(args[1]);
        if (material == null || material.isAir() || !material.isItem()) {
            p.sendMessage(ChatColor.RED + "[Order] Unknown item: " + args[1]);
            return true;
        }

        int amount;
        // Unparsable text becomes 0 so it gets the same at-least-1 message.
        try { amount = Integer.parseInt(args[2]); } catch (NumberFormatException e) { amount = 0; }
        if (amount <= 0) {
            p.sendMessage(ChatColor.RED + "[Order] Order amount must be at least 1.");
            return true;
        }

        double pricePerUnit;
        try { pricePerUnit = Double.parseDouble(args[3]); } catch (NumberFormatException e) { pricePerUnit = 0; }
        // NaN needs its own test because NaN <= 0 is false, so "NaN" would otherwise pass.
        if (pricePerUnit <= 0 || Double.isNaN(pricePerUnit) || Double.isInfinite(pricePerUnit)) {
            p.sendMessage(ChatColor.RED + "[Order] Unit price must be greater than 0.");
            return true;
        }

        // Same checks as the confirm button of the create menu
        int active = orderManager.getOrdersBy(p.getUniqueId()).size();
        // Base limit of 5 active orders, raised to 10 only when Merchant is the main job at level
        // 25 or more.
        int limit = 5;
        if (plugin.getJobManager() != null && plugin.getJobManager().getPlayerData(p.getUniqueId()).mainJob == JobManager.JobType.MERCHANT) {
            if (plugin.getJobManager().getLevel(p.getUniqueId(), JobManager.JobType.MERCHANT) >= 25) {
                limit = 10;
            }
        }
        if (active >= limit) {
            p.sendMessage(ChatColor.RED + "[Order] You have reached the maximum active order limit (" + limit + ").");
            return true;
        }

        // Total cost held up front: 64 items at 2.5 each gives a budget of 160.0.
        double budget = amount * pricePerUnit;
        EconomyManager eco = plugin.getEconomyManager();
        if (!eco.has(p.getUniqueId(), budget)) {
            p.sendMessage(ChatColor.RED + "[Order] Insufficient balance! Required budget: " + String.format("%.2f", budget) + " TL");
            return true;
        }

        eco.withdraw(p.getUniqueId(), budget);
        orderManager.createOrder(p.getUniqueId(), material, amount, pricePerUnit);
        p.sendMessage(ChatColor.GREEN + "[Order] Your buy order has been successfully published! "
                + ChatColor.GOLD + amount + " " + material.name().toLowerCase().replace("_", " ")
                + ChatColor.GREEN + " at " + ChatColor.GOLD + String.format("%.2f", pricePerUnit) + " TL" + ChatColor.GREEN
                + " each (" + String.format("%.2f", budget) + " TL locked).");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Suggests create first, then lower-case names of item materials that start with what
            // has been typed; an empty prefix lists them all.
            return "create".startsWith(args[0].toLowerCase(Locale.ROOT)) ? List.of("create") : Collections.emptyList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            String typed = args[1].toLowerCase(Locale.ROOT);
            List<String> names = new ArrayList<>();
            for (Material material : Material.values()) {
                if (material.isAir() || !material.isItem()) continue;
                String name = material.name().toLowerCase(Locale.ROOT);
                if (name.startsWith(typed)) names.add(name);
            }
            return names;
        }
        return Collections.emptyList();
    }
}

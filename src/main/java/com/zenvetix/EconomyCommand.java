/*
 * Handles the money commands over the shared economy manager: a player checks their own balance,
 * pays another online player, admins give, take or set any player's balance by name, and anyone
 * can list the ten richest. The case is chosen by the registered command name, so aliases reach
 * the same branch. Amounts go through parseAmount, which rejects bad input and tells the sender
 * why. onCommand returns true on every path, so the server never adds its own usage message.
 */
package com.zenvetix;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class EconomyCommand implements CommandExecutor, TabCompleter {
    private final ZenveTix plugin;

    public EconomyCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    /**
     * Two decimals plus the TL suffix; 1234.5 shows as "1234.50 TL".
     */
    private static String money(double amount) {
        return String.format("%.2f", amount) + " TL";
    }

    /**
     * Uses the UUID text when the server has no stored name for that player.
     */
    private static String nameOf(UUID uuid) {
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : uuid.toString();
    }

    // Returns the amount, or -1 after telling the sender it is not valid.
    private static double parseAmount(CommandSender sender, String arg, boolean allowZero) {
        double amount;
        // A parse failure becomes NaN, so one check covers both unparsable text and a literal
        // "NaN".
        try { amount = Double.parseDouble(arg); }
        catch (NumberFormatException e) { amount = Double.NaN; }
        // allowZero is true only for tset, so "0" is refused for tpay, tgive and ttake but
        // accepted for tset. "-5" and "Infinity" are refused for all four. -1 works as the failure
        // signal because a valid amount is never negative.
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount < 0 || (amount == 0 && !allowZero)) {
            sender.sendMessage(ChatColor.RED + "Enter a valid " + (allowZero ? "non-negative" : "positive") + " amount.");
            return -1;
        }
        return amount;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        EconomyManager eco = plugin.getEconomyManager();
        String cmd = command.getName().toLowerCase();

        switch (cmd) {
            case "tbalance", "tbal" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage("This command can only be used by players.");
                    return true;
                }
                p.sendMessage(ChatColor.YELLOW + "Your Balance: " + ChatColor.GREEN + money(eco.getBalance(p.getUniqueId())));
            }
            case "tpay" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage("This command can only be used by players.");
                    return true;
                }
                if (args.length < 2) {
                    p.sendMessage(ChatColor.RED + "Usage: /tpay <player> <amount>");
                    return true;
                }
                // A payment needs the target to be online; the admin commands below look players
                // up offline instead.
                Player target = Bukkit.getPlayer(args[0]);
                if (target == null) {
                    p.sendMessage(ChatColor.RED + "Player not found or not online!");
                    return true;
                }
                // Compared by UUID, so a different spelling of the player's own name is still
                // caught.
                if (target.getUniqueId().equals(p.getUniqueId())) {
                    p.sendMessage(ChatColor.RED + "You cannot pay yourself!");
                    return true;
                }
                double amount = parseAmount(p, args[1], false);
                if (amount < 0) return true;
                // The balance check has to come first because withdraw does not check funds
                // itself.
                if (!eco.has(p.getUniqueId(), amount)) {
                    p.sendMessage(ChatColor.RED + "Insufficient balance! You have " + money(eco.getBalance(p.getUniqueId())) + ".");
                    return true;
                }
                // Withdraw runs before deposit, and each call saves the balance file on its own.
                eco.withdraw(p.getUniqueId(), amount);
                eco.deposit(target.getUniqueId(), amount);
                p.sendMessage(ChatColor.GREEN + "You sent " + ChatColor.GOLD + money(amount) + ChatColor.GREEN + " to " + target.getName() + ".");
                target.sendMessage(ChatColor.GREEN + "You received " + ChatColor.GOLD + money(amount) + ChatColor.GREEN + " from " + p.getName() + ".");
            }
            case "tgive", "ttake", "tset" -> {
                // tgive, ttake and tset all share this one permission check.
                if (!sender.hasPermission("zenvetix.admin")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to use this command!");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.RED + "Usage: /" + cmd + " <player> <amount>");
                    return true;
                }
                // Looked up by name, so the target does not need to be online.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
                UUID uuid = target.getUniqueId();
                double amount = parseAmount(sender, args[1], cmd.equals("tset"));
                if (amount < 0) return true;
                if (cmd.equals("tgive")) {
                    eco.deposit(uuid, amount);
                } else if (cmd.equals("ttake")) {
                    // Clamped at zero: taking 50 from a balance of 30 leaves 0, not -20.
                    eco.setBalance(uuid, Math.max(0.0, eco.getBalance(uuid) - amount));
                } else {
                    eco.setBalance(uuid, amount);
                }
                sender.sendMessage(ChatColor.GREEN + nameOf(uuid) + "'s balance is now " + ChatColor.GOLD + money(eco.getBalance(uuid)) + ChatColor.GREEN + ".");
            }
            case "ttop" -> {
                // At most ten entries, highest balance first.
                List<Map.Entry<UUID, Double>> top = eco.getTopBalances(10);
                sender.sendMessage(ChatColor.GOLD + "▬▬▬▬▬▬▬▬ Richest Players ▬▬▬▬▬▬▬▬");
                if (top.isEmpty()) {
                    sender.sendMessage(ChatColor.GRAY + "No balances yet.");
                }
                int rank = 1;
                for (Map.Entry<UUID, Double> entry : top) {
                    sender.sendMessage(ChatColor.YELLOW + "#" + rank + " " + ChatColor.WHITE + nameOf(entry.getKey()) + ChatColor.GRAY + " - " + ChatColor.GREEN + money(entry.getValue()));
                    rank++;
                }
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String cmd = command.getName().toLowerCase();
        // Only the first argument is completed, and only for commands that take a player name; the
        // startsWith test excludes both tbalance and tbal. Matching is a case-insensitive prefix
        // check against online players.
        if (args.length == 1 && !cmd.equals("ttop") && !cmd.startsWith("tbal")) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }
}

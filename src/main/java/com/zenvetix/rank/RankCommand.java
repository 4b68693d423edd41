/*
 * Handles the rank command: admins can set an online player's rank level from 1 to 15, anyone can
 * ask for help, and every other use by a player opens the rank menu built by RankGuiManager. The
 * rank manager is looked up from the plugin on each call, and if it is missing the command stops
 * with an error. Tab completion offers the same subcommands, gating "set", player names and levels
 * behind the same admin permission.
 */
package com.zenvetix.rank;

import com.zenvetix.ZenveTix;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class RankCommand implements CommandExecutor, TabCompleter {

    /**
     * Holds the plugin only, so the rank manager is fetched fresh each time and the null check
     * below covers the case where it is not available.
     */
    private final ZenveTix plugin;

    public RankCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        RankManager rankManager = plugin.getRankManager();
        if (rankManager == null) {
            sender.sendMessage(ChatColor.RED + "Rank manager is not available.");
            // Returning true even on failure tells Bukkit the command was handled, so it does not
            // print the plugin.yml usage line as well.
            return true;
        }

        // Subcommands: set (admin) and help
        if (args.length >= 1) {
            // Subcommand names match case-insensitively, so "SET" and "Help" work too.
            if (args[0].equalsIgnoreCase("set")) {
                // Permission is checked before the argument count, so a non-admin typing "set"
                // with no arguments gets the permission message, not the usage line.
                if (!sender.hasPermission("zenvetix.admin")) {
                    sender.sendMessage(ChatColor.RED + "You do not have permission to use admin rank commands.");
                    return true;
                }
                if (args.length < 3) {
                    sender.sendMessage(ChatColor.RED + "Usage: /" + label + " set <player> <level 1-15>");
                    return true;
                }
                // Bukkit.getPlayer resolves only online players, so an offline name ends here and
                // cannot be set.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage(ChatColor.RED + "Player not found or offline.");
                    return true;
                }
                try {
                    // Non-numeric text such as "abc" throws and lands in the catch below; the 1 to
                    // 15 range is fixed here and does not depend on how many ranks the manager
                    // holds.
                    int level = Integer.parseInt(args[2]);
                    if (level < 1 || level > 15) {
                        sender.sendMessage(ChatColor.RED + "Rank level must be between 1 and 15.");
                        return true;
                    }
                    rankManager.setPlayerRank(target.getUniqueId(), level);
                    // The definition is read after the set only to build the two messages; the
                    // prefix has its '&' codes translated for the target.
                    RankDefinition r = rankManager.getRankByLevel(level);
                    sender.sendMessage(ChatColor.GREEN + "Set " + target.getName() + "'s rank to " + r.getName() + " (Level " + level + ").");
                    target.sendMessage(ChatColor.GREEN + "Your rank has been set to " + ChatColor.translateAlternateColorCodes('&', r.getPrefix()) + ChatColor.GREEN + " by an administrator.");
                } catch (NumberFormatException e) {
                    sender.sendMessage(ChatColor.RED + "Invalid level number.");
                }
                return true;
            } else if (args[0].equalsIgnoreCase("help")) {
                sender.sendMessage(ChatColor.GOLD + "=== Rank Progression System ===");
                sender.sendMessage(ChatColor.YELLOW + "/" + label + ChatColor.GRAY + " - Open the ranks GUI");
                if (sender.hasPermission("zenvetix.admin")) {
                    sender.sendMessage(ChatColor.YELLOW + "/" + label + " set <player> <level 1-15>" + ChatColor.GRAY + " - Set a player's rank directly");
                }
                return true;
            }
        }

        // Reached with no arguments or with any unrecognised first argument, so "/rank foo" also
        // opens the menu; the console cannot open a GUI and gets the usage hint instead.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players. Usage: /" + label + " set <player> <level>");
            return true;
        }

        Player player = (Player) sender;
        RankGuiManager.openRankMenu(player, plugin);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            if (sender.hasPermission("zenvetix.admin")) {
                completions.add("set");
            }
            completions.add("help");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set") && sender.hasPermission("zenvetix.admin")) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                completions.add(p.getName());
            }
        } else if (args.length == 3 && args[0].equalsIgnoreCase("set") && sender.hasPermission("zenvetix.admin")) {
            for (int i = 1; i <= 15; i++) {
                completions.add(String.valueOf(i));
            }
        }
        return completions;
    }
}

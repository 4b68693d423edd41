/*
 * Puts the calling player into shop removal mode by adding their UUID to the plugin's
 * pending-deletion collection, then tells them how to choose a shop or cancel. Nothing is removed
 * here.
 */
package com.zenvetix;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MarketCommand implements CommandExecutor, TabCompleter {
    private final ZenveTix plugin;

    public MarketCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }
        plugin.getPendingShopDeletions().add(player.getUniqueId());
        player.sendMessage(ChatColor.YELLOW + "Shop removal mode: left click the chest or sign of the shop you want to remove.");
        player.sendMessage(ChatColor.GRAY + "Type 'cancel' in chat to cancel.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The command takes no arguments, so nothing is suggested.
        return Collections.emptyList();
    }
}

package com.zenvetix;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
        UUID uuid = player.getUniqueId();
        if (plugin.getPendingShopDeletions().remove(uuid)) {
            player.sendMessage(ChatColor.RED + "Shop removal cancelled.");
            return true;
        }
        plugin.getPendingShopDeletions().add(uuid);
        player.sendMessage(ChatColor.YELLOW + "Shop removal mode: left click the chest or sign of the shop you want to remove.");
        player.sendMessage(ChatColor.GRAY + "Type 'cancel' in chat or use /tmarket again to cancel.");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return Collections.emptyList();
    }
}

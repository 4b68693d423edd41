/*
 * With no arguments, opens the jobs menu; with caravan, lets a Merchant save a personal warp point
 * and later teleport back to it, with the location kept by the job manager. Console senders are
 * refused because every path needs a player. The main-job and level checks run before both setting
 * and travelling, so a player who loses Merchant as the main job can no longer use a warp saved
 * earlier.
 */
package com.zenvetix;

import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles /job (jobs menu) and the Merchant caravan warp (/job caravan [set]).
 */
public class JobCommand implements CommandExecutor, TabCompleter {
    /**
     * Minimum Merchant level for both setting and using the caravan.
     */
    private static final int CARAVAN_LEVEL = 20;

    private final ZenveTix plugin;

    public JobCommand(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }
        Player player = (Player) sender;
        JobManager jobManager = plugin.getJobManager();

        if (args.length == 0) {
            JobGuiManager.openJobsMenu(player, jobManager);
            return true;
        }

        if (!args[0].equalsIgnoreCase("caravan")) {
            player.sendMessage(ChatColor.YELLOW + "Usage: " + ChatColor.WHITE + "/job" + ChatColor.GRAY + " (jobs menu), "
                    + ChatColor.WHITE + "/job caravan" + ChatColor.GRAY + ", " + ChatColor.WHITE + "/job caravan set");
            return true;
        }

        // Like every Merchant milestone, the caravan needs Merchant as the main job
        int level = jobManager.getLevel(player.getUniqueId(), JobManager.JobType.MERCHANT);
        // The level is read before the check so the refusal can show it; Merchant level 25 with
        // Miner as the main job is still refused.
        if (jobManager.getPlayerData(player.getUniqueId()).mainJob != JobManager.JobType.MERCHANT || level < CARAVAN_LEVEL) {
            player.sendMessage(ChatColor.RED + "[Caravan] Global Caravan requires Merchant Level " + CARAVAN_LEVEL
                    + " as your main job. (Your level: " + level + ")");
            return true;
        }

        // Any second argument other than set falls through to travelling.
        if (args.length >= 2 && args[1].equalsIgnoreCase("set")) {
            Location loc = player.getLocation();
            // Saves the player's current position and facing, replacing any earlier warp.
            jobManager.setCaravan(player.getUniqueId(), loc);
            player.sendMessage(ChatColor.GREEN + "[Caravan] Your caravan warp has been set at "
                    + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " (" + loc.getWorld().getName() + ").");
            player.playSound(loc, Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.5f);
            return true;
        }

        Location caravan = jobManager.getCaravan(player.getUniqueId());
        // A warp whose world is null cannot be teleported to, so it gets the same message as
        // having no warp.
        if (caravan == null || caravan.getWorld() == null) {
            player.sendMessage(ChatColor.RED + "[Caravan] You have no caravan warp. Set one with /job caravan set.");
            return true;
        }
        player.teleport(caravan);
        player.sendMessage(ChatColor.GREEN + "[Caravan] You travelled to your caravan warp.");
        player.playSound(caravan, Sound.ENTITY_ENDERMAN_TELEPORT, 0.6f, 1.0f);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            // Case-insensitive prefix match on the two fixed words; deeper arguments get nothing.
            return "caravan".startsWith(args[0].toLowerCase()) ? Collections.singletonList("caravan") : Collections.emptyList();
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("caravan")) {
            return "set".startsWith(args[1].toLowerCase()) ? Collections.singletonList("set") : Collections.emptyList();
        }
        return Collections.emptyList();
    }
}

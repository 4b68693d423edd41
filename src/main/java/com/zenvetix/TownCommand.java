/*
 * Handles the /t player command for the town system. onCommand turns away non-players and players
 * in disabled worlds, opens the player's own town menu when no argument is given, and otherwise
 * sends the lower-cased first argument through a switch of aliases to a private handler or
 * straight to a GUI. Handlers find the sender's town through the TownManager held since
 * construction, check ownership or a named town permission, validate arguments, then change town,
 * economy or manager state and call save where they change stored town data. A first word that
 * matches no sub-command is tried as a town name. onTabComplete suggests sub-commands and later
 * arguments by prefix.
 */
package com.zenvetix;

import com.zenvetix.cases.CaseDefinition;
import com.zenvetix.cases.CaseGuiManager;
import com.zenvetix.cases.CaseManager;
import com.zenvetix.rank.RankKit;
import com.zenvetix.rank.RankManager;
import com.zenvetix.skills.SkillGuiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both executor and tab completer, but the accepted sub-commands live in the switch of
 * onCommand and the suggested ones in a separate list in onTabComplete. Adding a sub-command means
 * editing the switch and, if it should be suggested, that list too.
 */
public class TownCommand implements CommandExecutor, TabCompleter {
    /**
     * Source of the world filter, the creation and claim costs, and the economy, raid, rank and
     * case managers, which are fetched from it on each use rather than cached.
     */
    private final ZenveTix plugin;
    /**
     * Read once from the plugin in the constructor, so the plugin's TownManager must already exist
     * when this command is built; every town lookup, invitation and save in this class goes
     * through this reference.
     */
    private final TownManager manager;

    public TownCommand(ZenveTix plugin) {
        this.plugin = plugin;
        this.manager = plugin.getTownManager();
    }




    /**
     * Returns true on every path, so Bukkit never prints the command's usage line and each error
     * is reported by its own message. Checks run in a fixed order: the sender must be a player,
     * the player's world must be enabled, and an empty argument list opens the own-town menu
     * before any sub-command is parsed.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks stop here because every handler below casts to Player and
        // uses its UUID, location or inventory.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be executed by players.");
            return true;
        }

        Player player = (Player) sender;
        
        // This check comes before the switch, so in a disabled world even help and the admin-only
        // sub-commands are refused.
        if (!plugin.isWorldEnabled(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "TownGenesis commands are disabled in this world (" + player.getWorld().getName() + ")!");
            return true;
        }

        // Bare /t: a member gets their town's main menu, a player without a town gets the same
        // hint that showTownInfo prints.
        if (args.length == 0) {
            Town playerTown = manager.getPlayerTown(player.getUniqueId());
            if (playerTown == null) {
                player.sendMessage(ChatColor.RED + "You are not in a town. To create one: /t new <town_name>");
            } else {
                TownGuiManager.openMainMenu(player, playerTown);
            }
            return true;
        }

        // Only the switch key is lower-cased; the default branch passes the untouched args[0] to
        // getTown, so the town-name lookup receives the case the player typed.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "?":
            case "help":
                showHelp(player);
                break;
            case "new":
            case "create":
                handleNew(player, args);
                break;
            case "leave":
                handleLeave(player);
                break;
            case "invite":
                handleInvite(player, args);
                break;
            case "accept":
            case "join":
                handleAccept(player);
                break;
            case "kick":
                handleKick(player, args);
                break;
            case "go":
            case "spawn":
                handleSpawn(player);
                break;
            case "perm":
            case "perms":
            case "permissions":
                handlePerm(player);
                break;
            case "claim":
                handleClaim(player);
                break;
            case "unclaim":
                handleUnclaim(player);
                break;
            case "deposit":
                handleDeposit(player, args);
                break;
            case "withdraw":
                handleWithdraw(player, args);
                break;
            case "board":
                handleBoard(player, args);
                break;
            case "set":
                handleSet(player, args);
                break;
            case "show":
                handleShow(player);
                break;
            case "settings":
                handleSettingsCommand(player);
                break;
            case "title":
            case "titles":
                // Unlike the town-bound menus around it, no town lookup is done before the title
                // menu opens, so players outside a town can reach it.
                TitleGuiManager.openTitleMenu(player, plugin, 1);
                break;
            case "görev":
            case "gorev":
            case "mission":
            case "missions":
            case "quest":
            case "quests":
                // The mission menu is opened with the town's name, so a town must be found first;
                // players without one only get an error.
                Town pTown = manager.getPlayerTown(player.getUniqueId());
                if (pTown == null) {
                    player.sendMessage(ChatColor.RED + "You are not in a town!");
                } else {
                    TownMissionGuiManager.openMenu(player, plugin, 1, pTown.getName());
                }
                break;
            case "level":
                handleLevelCommand(player);
                break;
            case "kasababaskini":
            case "baskin":
            case "raid":
            case "raids":
                handleRaid(player, args);
                break;
            case "calendar":
            case "takvim":
                // Calendar management is limited to holders of zenvetix.admin, and a new
                // CalendarGui is built for each opening.
                if (!player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to manage the calendar!");
                } else {
                    player.openInventory(new com.zenvetix.calendar.CalendarGui(plugin).getInventory());
                }
                break;
            case "war":
            case "savas":
            case "warsearch":
                Town warTown = manager.getPlayerTown(player.getUniqueId());
                if (warTown == null) {
                    player.sendMessage(ChatColor.RED + "You are not in a town!");
                } else {
                    // The optional second word becomes the search text, e.g. /t war north searches
                    // for north; without it an empty string is passed.
                    String search = (args.length > 1) ? args[1] : "";
                    player.openInventory(new com.zenvetix.war.WarSearchGui(warTown, search).getInventory());
                }
                break;
            case "yakit":
            case "fuel":
                // The fuel and machine shop GUIs need no town, so any player in an enabled world
                // can open them.
                player.openInventory(new com.zenvetix.machine.FuelGui().getInventory());
                break;
            case "firin":
            case "fırın":
            case "makine":
            case "makina":
            case "machine":
            case "machines":
                player.openInventory(new com.zenvetix.machine.MachineShopGui().getInventory());
                break;
            case "enemies":
            case "dusmanlar":
                Town enemyTown = manager.getPlayerTown(player.getUniqueId());
                if (enemyTown == null) {
                    player.sendMessage(ChatColor.RED + "You are not in a town!");
                } else {
                    // Built for the sender's own town, so the enemies list shown is always that
                    // town's.
                    player.openInventory(new com.zenvetix.war.WarEnemiesGui(enemyTown).getInventory());
                }
                break;
            case "schematics":
            case "schematic":
                Town schematicTown = manager.getPlayerTown(player.getUniqueId());
                if (schematicTown == null) {
                    player.sendMessage(ChatColor.RED + "You are not in a town!");
                } else {
                    player.openInventory(new com.zenvetix.schematic.TownSchematicGui(schematicTown, null).getInventory());
                }
                break;
            case "kits":
            case "kit":
                // Kit handling checks its own manager and permissions; see handleKitCommand.
                handleKitCommand(player, args);
                break;
            case "cases":
            case "case":
            case "kasa":
            case "kasalar":
                // All case sub-commands, including the bare form, end up admin-only inside
                // handleCaseCommand.
                handleCaseCommand(player, args);
                break;
            case "skills":
            case "skill":
            case "tree":
            case "yeteneek":
            case "yetenekler":
                // Any further words after skills are ignored by handleSkillsCommand.
                handleSkillsCommand(player, args);
                break;
            case "levelup":
                handleLevelUpCommand(player);
                break;
            case "test":
                // Admin-only item grant: with the word loki as second argument it gives one
                // decorated diamond helmet and plays a level-up sound; any other second word, or
                // none, prints the usage line.
                if (!player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to use test commands!");
                } else if (args.length > 1 && args[1].equalsIgnoreCase("loki")) {
                    org.bukkit.inventory.ItemStack lokiHelmet = new org.bukkit.inventory.ItemStack(org.bukkit.Material.DIAMOND_HELMET);
                    org.bukkit.inventory.meta.ItemMeta meta = lokiHelmet.getItemMeta();
                    // getItemMeta may return null, so the name, lore and flags are only applied
                    // when meta exists; the plain helmet is still given either way.
                    if (meta != null) {
                        meta.setDisplayName(ChatColor.GOLD + "" + ChatColor.BOLD + "👑 Loki's Horned Crown 👑");
                        java.util.List<String> lore = new java.util.ArrayList<>();
                        lore.add(ChatColor.GRAY + "Type: " + ChatColor.YELLOW + "Mythic Asgardian Artifact");
                        lore.add(ChatColor.DARK_GREEN + "Embodiment of Trickery and Illusion.");
                        lore.add("");
                        lore.add(ChatColor.AQUA + "✦ Unbreakable: " + ChatColor.GREEN + "INFINITY");
                        lore.add(ChatColor.AQUA + "✦ Custom Model ID: 20001");
                        meta.setLore(lore);
                        // The custom model data value is repeated in the lore line above, so both
                        // must be changed together to stay consistent.
                        meta.setCustomModelData(20001);
                        meta.setUnbreakable(true);
                        lokiHelmet.setItemMeta(meta);
                    }
                    player.getInventory().addItem(lokiHelmet);
                    player.sendMessage(ChatColor.GREEN + "✔ Given 1x " + ChatColor.GOLD + "👑 Loki's Horned Crown (Unbreakable + 20001)!");
                    player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
                } else {
                    player.sendMessage(ChatColor.YELLOW + "Usage: /t test loki");
                }
                break;
            default:
                // Check if there's a town with that name
                Town townByName = manager.getTown(args[0]);
                // Any other first word is treated as a town name, which gives /t <town> its
                // meaning; only when no town matches does the player see the invalid-command
                // message.
                if (townByName != null) {
                    TownGuiManager.openMainMenu(player, townByName);
                } else {
                    player.sendMessage(ChatColor.RED + "Town not found or invalid command. For help type: /t help");
                }
                break;
        }

        return true;
    }

    /**
     * Prints a fixed list of the main sub-commands; not every alias or sub-command accepted by the
     * switch appears here, and the admin ones are left out. The creation and claim costs are read
     * from the plugin on each call rather than stored.
     */
    private void showHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "=== ZenveTix Help Menu ===");
        player.sendMessage(ChatColor.YELLOW + "/t " + ChatColor.WHITE + "- Opens town main menu.");
        player.sendMessage(ChatColor.YELLOW + "/t <town> " + ChatColor.WHITE + "- View info of another town.");
        player.sendMessage(ChatColor.YELLOW + "/t new <name> " + ChatColor.WHITE + "- Establish a town on your chunk (Cost: $" + plugin.getTownCreationCost() + ").");
        player.sendMessage(ChatColor.YELLOW + "/t leave " + ChatColor.WHITE + "- Leave your current town.");
        player.sendMessage(ChatColor.YELLOW + "/t invite <player> " + ChatColor.WHITE + "- Invite a player to your town.");
        player.sendMessage(ChatColor.YELLOW + "/t accept " + ChatColor.WHITE + "- Accept an invitation to join a town.");
        player.sendMessage(ChatColor.YELLOW + "/t kick <player> " + ChatColor.WHITE + "- Kick a player from the town.");
        player.sendMessage(ChatColor.YELLOW + "/t spawn " + ChatColor.WHITE + "- Teleport to town spawn point.");
        player.sendMessage(ChatColor.YELLOW + "/t claim " + ChatColor.WHITE + "- Claim chunk for town (Cost: $" + plugin.getTownClaimCost() + ").");
        player.sendMessage(ChatColor.YELLOW + "/t unclaim " + ChatColor.WHITE + "- Remove town claim from this chunk.");
        player.sendMessage(ChatColor.YELLOW + "/t deposit <amount> " + ChatColor.WHITE + "- Deposit money into town bank.");
        player.sendMessage(ChatColor.YELLOW + "/t withdraw <amount> " + ChatColor.WHITE + "- Withdraw money from town bank.");
        player.sendMessage(ChatColor.YELLOW + "/t board <message> " + ChatColor.WHITE + "- Set town greeting message.");
        player.sendMessage(ChatColor.YELLOW + "/t set spawn " + ChatColor.WHITE + "- Set town spawn location.");
        player.sendMessage(ChatColor.YELLOW + "/t set homeblock " + ChatColor.WHITE + "- Set town homeblock chunk.");
        player.sendMessage(ChatColor.YELLOW + "/t show " + ChatColor.WHITE + "- Show town boundaries for 5 seconds.");
        player.sendMessage(ChatColor.YELLOW + "/t machines " + ChatColor.WHITE + "- Open town machine shop.");
        player.sendMessage(ChatColor.YELLOW + "/t raid " + ChatColor.WHITE + "- Open town raid management.");
        player.sendMessage(ChatColor.YELLOW + "/t schematics " + ChatColor.WHITE + "- Open town schematics and blueprints.");

        player.sendMessage(ChatColor.YELLOW + "/t war " + ChatColor.WHITE + "- Open town war panel.");
    }

    /**
     * Prints a chat summary of one town: name, level and level name, ruin countdown or healthy
     * status, mayor, bank balance, board, claim usage against the level's limit, and resident
     * names. A null town gets the same hint as bare /t.
     */
    private void showTownInfo(Player player, Town town) {
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town. To create one: /t new <town_name>");
            return;
        }
        player.sendMessage(ChatColor.DARK_AQUA + "========================================");
        player.sendMessage(ChatColor.GOLD + "Town Name: " + ChatColor.YELLOW + town.getName());
        player.sendMessage(ChatColor.GOLD + "Level: " + ChatColor.YELLOW + town.getLevel() + " (" + com.zenvetix.TownLevelHelper.getLevelName(town.getLevel()) + ")");
        // getRuinedSince is compared against System.currentTimeMillis, so it is a millisecond
        // timestamp; zero or less means the town is not ruined.
        if (town.getRuinedSince() > 0) {
            long elapsed = System.currentTimeMillis() - town.getRuinedSince();
            long ruinsLimitMillis = 172800000L; // 2 days
            // Remaining time is clamped at zero and then floored to whole hours, e.g. ruined 30
            // hours ago gives 48 - 30 = 18 hours, ruined 47.5 hours ago leaves half an hour which
            // prints as 0, and past 48 hours it stays 0.
            long remainingMillis = Math.max(0, ruinsLimitMillis - elapsed);
            long hoursLeft = remainingMillis / (1000 * 3600);
            player.sendMessage(ChatColor.RED + "STATUS: RUINED (Unpaid upkeep taxes!)");
            player.sendMessage(ChatColor.RED + "Time remaining until collapse: " + hoursLeft + " hours.");
        } else {
            player.sendMessage(ChatColor.GOLD + "Status: " + ChatColor.GREEN + "Healthy");
        }
        // getOfflinePlayer also resolves members who are not online; a null name, for a player the
        // server has no name for, prints as Unknown.
        OfflinePlayer owner = Bukkit.getOfflinePlayer(town.getOwner());
        player.sendMessage(ChatColor.GOLD + "Mayor: " + ChatColor.GREEN + (owner.getName() != null ? owner.getName() : "Unknown"));
        player.sendMessage(ChatColor.GOLD + "Bank Balance: " + ChatColor.GREEN + "$" + town.getBankBalance());
        // The board is stored with & colour codes and translated only for display.
        player.sendMessage(ChatColor.GOLD + "Town Board: " + ChatColor.WHITE + ChatColor.translateAlternateColorCodes('&', town.getBoardMessage()));
        player.sendMessage(ChatColor.GOLD + "Claimed Chunks: " + ChatColor.YELLOW + town.getClaimedChunks().size() + " / " + com.zenvetix.TownLevelHelper.getMaxClaims(town.getLevel()) + " chunks");
        
        // Members whose name cannot be resolved are left out of the list rather than shown as
        // Unknown, so the printed count can be lower than the member count.
        List<String> memberNames = new ArrayList<>();
        for (java.util.UUID memberId : town.getMembers()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(memberId);
            if (op.getName() != null) {
                memberNames.add(op.getName());
            }
        }
        player.sendMessage(ChatColor.GOLD + "Residents: " + ChatColor.GRAY + String.join(", ", memberNames));
        player.sendMessage(ChatColor.DARK_AQUA + "========================================");
    }

    /**
     * Founds a town at the sender's current chunk. Checks run in order: argument present, not
     * already in a town, world enabled, name format, name not taken, chunk unclaimed, funds; the
     * fee is withdrawn only after all of them pass, and on success the spawn is set to the
     * founder's exact position before save.
     */
    private void handleNew(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t new <town_name>");
            return;
        }

        if (manager.getPlayerTown(player.getUniqueId()) != null) {
            player.sendMessage(ChatColor.RED + "You are already in a town!");
            return;
        }

        if (!plugin.isWorldEnabled(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "TownGenesis is disabled in this world (" + player.getWorld().getName() + ")!");
            return;
        }
        
        String name = args[1];
        // The name must be 3 to 16 letters, digits or underscores, e.g. Old_Oak passes while ab is
        // too short and my-town fails on the hyphen. Only args[1] is used, so a name typed with
        // spaces keeps just its first word.
        if (!name.matches("^[a-zA-Z0-9_]{3,16}$")) {
            player.sendMessage(ChatColor.RED + "Town name must be alphanumeric/underscores and between 3-16 characters.");
            return;
        }

        // Uniqueness goes through getTown, the same lookup that /t <town> and handleAccept use.
        if (manager.getTown(name) != null) {
            player.sendMessage(ChatColor.RED + "A town with this name already exists!");
            return;
        }

        // The founder's current chunk must be free; it is the chunk passed to createTown below.
        Chunk chunk = player.getLocation().getChunk();
        if (manager.getTownAt(chunk) != null) {
            player.sendMessage(ChatColor.RED + "This chunk is already claimed by another town!");
            return;
        }

        double cost = plugin.getTownCreationCost();
        EconomyManager econ = plugin.getEconomyManager();
        if (!econ.has(player.getUniqueId(), cost)) {
            player.sendMessage(ChatColor.RED + "Insufficient funds! Creating a town costs $" + cost + ".");
            return;
        }

        // The has check above confirms the funds, and the fee is taken before createTown runs.
        econ.withdraw(player.getUniqueId(), cost);

        // createTown returns null on failure; on success setSpawn runs before save so the new
        // spawn is included in what is saved.
        Town town = manager.createTown(name, player.getUniqueId(), chunk);
        if (town != null) {
            town.setSpawn(player.getLocation());
            manager.save();
            player.sendMessage(ChatColor.GREEN + "Town " + name + " has been successfully established!");
            Bukkit.broadcastMessage(ChatColor.GOLD + player.getName() + " has founded a new town: " + ChatColor.YELLOW + name);
            
            // Play visual effects
            TownVisualizer.playExplosion(player, chunk);
            // The border is shown with 3 as its last argument, while /t show passes 5 to
            // showAllBorders.
            TownVisualizer.showBorder(player, chunk, town, 3);
        } else {
            player.sendMessage(ChatColor.RED + "An error occurred while creating the town.");
        }
    }

    /**
     * Removes the sender from their town, then messages the online players listed as members at
     * that point.
     */
    private void handleLeave(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        manager.removePlayerFromTown(player.getUniqueId(), town);
        player.sendMessage(ChatColor.GREEN + "You left the town " + town.getName() + ".");
        
        // Notify other town members
        for (java.util.UUID memberId : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberId);
            if (memberPlayer != null) {
                memberPlayer.sendMessage(ChatColor.RED + player.getName() + " has left the town.");
            }
        }
    }

    /**
     * Requires the mayor or the invite town permission, checked before the argument count, so an
     * unauthorised player sees the permission error even without a name. The target must be online
     * and in no town; the invitation is stored by town name for handleAccept to read.
     */
    private void handleInvite(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "invite")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to invite players!");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t invite <player_name>");
            return;
        }

        // Bukkit.getPlayer by name resolves online players only, so offline names are turned away.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            player.sendMessage(ChatColor.RED + "Target player is not online.");
            return;
        }

        if (manager.getPlayerTown(target.getUniqueId()) != null) {
            player.sendMessage(ChatColor.RED + "This player is already in a town.");
            return;
        }

        // The invite holds the town's name, not the Town object, so if that town is gone by accept
        // time handleAccept's getTown lookup returns null and the invite is cleared there.
        manager.invitePlayer(target.getUniqueId(), town.getName());
        player.sendMessage(ChatColor.GREEN + "Invitation sent to " + target.getName() + ".");
        target.sendMessage(ChatColor.GOLD + "You have been invited to join " + town.getName() + "! Type: " + ChatColor.YELLOW + "/t accept");
    }

    /**
     * Reads the pending invitation and clears it whether or not the town still exists, then joins
     * the town if it does and tells the other online members.
     */
    private void handleAccept(Player player) {
        String townName = manager.getInvitation(player.getUniqueId());
        if (townName == null) {
            player.sendMessage(ChatColor.RED + "You do not have any pending town invitations.");
            return;
        }
        Town town = manager.getTown(townName);
        if (town == null) {
            player.sendMessage(ChatColor.RED + "The town you were invited to no longer exists.");
            manager.clearInvitation(player.getUniqueId());
            return;
        }

        // Clearing the invitation before joining means the same invite cannot be accepted a second
        // time.
        manager.clearInvitation(player.getUniqueId());
        manager.addPlayerToTown(player.getUniqueId(), town);
        player.sendMessage(ChatColor.GREEN + "You successfully joined " + town.getName() + "!");
        
        // Notify town members
        for (java.util.UUID memberId : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberId);
            if (memberPlayer != null && !memberPlayer.equals(player)) {
                memberPlayer.sendMessage(ChatColor.GREEN + player.getName() + " has joined our town!");
            }
        }
    }

    /**
     * Requires the mayor or the kick town permission. The target is looked up by name among the
     * town's members, so offline members can be kicked too; the sender and the mayor cannot be
     * kicked.
     */
    private void handleKick(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "kick")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to kick town members!");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t kick <player_name>");
            return;
        }

        String targetName = args[1];
        java.util.UUID targetId = null;
        // Matching is case-insensitive against each member's last known name; a member whose name
        // is null never matches because equalsIgnoreCase(null) returns false. The first matching
        // member is taken.
        for (java.util.UUID memberId : town.getMembers()) {
            if (targetName.equalsIgnoreCase(Bukkit.getOfflinePlayer(memberId).getName())) {
                targetId = memberId;
                break;
            }
        }

        if (targetId == null) {
            player.sendMessage(ChatColor.RED + "This player is not a member of your town.");
            return;
        }

        // The self check comes before the mayor check, so a mayor naming themselves gets the
        // self-kick message.
        if (targetId.equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot kick yourself from the town.");
            return;
        }

        if (town.isOwner(targetId)) {
            player.sendMessage(ChatColor.RED + "You cannot kick the town mayor.");
            return;
        }

        manager.removePlayerFromTown(targetId, town);
        player.sendMessage(ChatColor.GREEN + targetName + " has been kicked from the town.");
        
        // The kicked player is only told if online at the moment of the kick.
        Player targetPlayer = Bukkit.getPlayer(targetId);
        if (targetPlayer != null) {
            targetPlayer.sendMessage(ChatColor.RED + "You have been kicked from " + town.getName() + ".");
        }
    }

    /**
     * Teleports the member straight to the stored spawn; a town without one gets an error instead.
     */
    private void handleSpawn(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        org.bukkit.Location spawnLoc = town.getSpawn();
        if (spawnLoc == null) {
            player.sendMessage(ChatColor.RED + "Your town does not have a spawn point set.");
            return;
        }
        player.teleport(spawnLoc);
        player.sendMessage(ChatColor.GREEN + "Teleported to town spawn point!");
    }

    /**
     * Claims the sender's current chunk. Checks run in order: membership, mayor or claim
     * permission, world enabled, optional probation, funds; the fee is withdrawn before claimChunk
     * and deposited back if claimChunk returns false.
     */
    private void handleClaim(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "claim")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to claim land for the town!");
            return;
        }

        if (!plugin.isWorldEnabled(player.getWorld())) {
            player.sendMessage(ChatColor.RED + "Town claiming is disabled in this world (" + player.getWorld().getName() + ")!");
            return;
        }

        // Probation only applies when the town's probation-period setting is true; with the
        // default of false new members can claim at once.
        if (town.getSettingBoolean("probation-period", false)) {
            long joinTime = town.getJoinTime(player.getUniqueId());
            long elapsed = System.currentTimeMillis() - joinTime;
            // Probation lasts 24 hours, 86,400,000 ms. Example: joined 20.5 hours ago leaves 3.5
            // hours, printed as 3 hours 30 minutes, since minutes come from the remainder after
            // whole hours.
            long probationMillis = 24 * 3600000L;
            if (elapsed < probationMillis) {
                long rem = probationMillis - elapsed;
                long hrs = rem / 3600000L;
                long mins = (rem % 3600000L) / 60000L;
                player.sendMessage(ChatColor.RED + "You are on resident probation! Land claiming disabled. Time left: " + hrs + " hours " + mins + " minutes.");
                return;
            }
        }

        Chunk chunk = player.getLocation().getChunk();
        double cost = plugin.getTownClaimCost();
        EconomyManager econ = plugin.getEconomyManager();

        if (!econ.has(player.getUniqueId(), cost)) {
            player.sendMessage(ChatColor.RED + "Insufficient funds! Claiming land costs $" + cost + ".");
            return;
        }

        // Payment is taken before the claim so the refund below can undo it; the result of
        // claimChunk decides whether the money stays spent.
        econ.withdraw(player.getUniqueId(), cost);

        if (manager.claimChunk(town, chunk)) {
            player.sendMessage(ChatColor.GREEN + "Chunk claimed successfully for your town!");
            TownVisualizer.playExplosion(player, chunk);
            TownVisualizer.showBorder(player, chunk, town, 3);
        } else {
            player.sendMessage(ChatColor.RED + "This chunk is already claimed or exceeds town limits.");
            econ.deposit(player.getUniqueId(), cost); // Refund if claim failed
        }
    }

    /**
     * Unclaims the current chunk with no refund of the claim fee. A false result covers both cases
     * named in the failure message: the chunk is not the town's, or it is the homeblock.
     */
    private void handleUnclaim(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "unclaim")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to unclaim town land!");
            return;
        }

        Chunk chunk = player.getLocation().getChunk();
        if (manager.unclaimChunk(town, chunk)) {
            player.sendMessage(ChatColor.GREEN + "Chunk protection removed from your town.");
        } else {
            player.sendMessage(ChatColor.RED + "This chunk is not part of your town or is the town homeblock.");
        }
    }

    /**
     * Any member may deposit; no town permission is consulted. Money moves from the player's
     * wallet into the town bank, save is called, and the other online members are told.
     */
    private void handleDeposit(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t deposit <amount>");
            return;
        }

        double amount;
        try {
            // Non-numeric text and amounts of zero or less both end in NumberFormatException, so
            // one catch prints Invalid amount, e.g. abc and -5 both fail.
            amount = Double.parseDouble(args[1]);
            if (amount <= 0) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid amount.");
            return;
        }

        EconomyManager econ = plugin.getEconomyManager();
        if (!econ.has(player.getUniqueId(), amount)) {
            player.sendMessage(ChatColor.RED + "You do not have enough money in your wallet.");
            return;
        }

        // The player is charged before the bank is credited, after the has check confirmed the
        // funds.
        econ.withdraw(player.getUniqueId(), amount);
        town.setBankBalance(town.getBankBalance() + amount);
        manager.save();
        player.sendMessage(ChatColor.GREEN + "Deposited $" + amount + " into the town bank.");

        for (java.util.UUID memberId : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberId);
            if (memberPlayer != null && !memberPlayer.equals(player)) {
                memberPlayer.sendMessage(ChatColor.GOLD + player.getName() + " deposited $" + amount + " into the town bank.");
            }
        }
    }

    /**
     * Requires the mayor or the withdraw town permission; the bank must hold at least the amount,
     * e.g. with a balance of 100 a request for 100 succeeds and 100.01 fails.
     */
    private void handleWithdraw(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "withdraw")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to withdraw from the town bank!");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t withdraw <amount>");
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[1]);
            // Written as !(amount > 0) so NaN, which compares false with everything, is rejected
            // along with zero and negatives.
            if (!(amount > 0)) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + "Invalid amount.");
            return;
        }

        if (town.getBankBalance() < amount) {
            player.sendMessage(ChatColor.RED + "Not enough money in the town bank.");
            return;
        }

        EconomyManager econ = plugin.getEconomyManager();
        // The bank is debited before the player is paid, and save is called once afterwards for
        // the change.
        town.setBankBalance(town.getBankBalance() - amount);
        econ.deposit(player.getUniqueId(), amount);
        manager.save();
        player.sendMessage(ChatColor.GREEN + "Withdrew $" + amount + " from the town bank.");

        for (java.util.UUID memberId : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberId);
            if (memberPlayer != null && !memberPlayer.equals(player)) {
                memberPlayer.sendMessage(ChatColor.RED + player.getName() + " withdrew $" + amount + " from the town bank.");
            }
        }
    }

    /**
     * Mayor only; town permissions are not consulted here. All words after board are joined with
     * single spaces, e.g. /t board Welcome to &ahome stores Welcome to &ahome with the & codes
     * kept raw and translated only when shown.
     */
    private void handleBoard(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the town mayor can change the town board message.");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t board <message>");
            return;
        }

        StringBuilder msgBuilder = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            msgBuilder.append(args[i]).append(" ");
        }
        // trim drops the space appended after the last word.
        String msg = msgBuilder.toString().trim();
        town.setBoardMessage(msg);
        manager.save();
        player.sendMessage(ChatColor.GREEN + "Town board message updated: " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', msg));
    }

    /**
     * Both spawn and homeblock are governed by the single set_spawn permission. Each option
     * requires the current chunk to be one of the town's claims, with the key built by
     * manager.getChunkKey so its format matches the stored claim keys.
     */
    private void handleSet(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "set_spawn")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to set spawn/homeblock!");
            return;
        }

        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /t set <spawn/homeblock>");
            return;
        }

        String type = args[1].toLowerCase();
        if (type.equals("spawn")) {
            Chunk chunk = player.getLocation().getChunk();
            String chunkKey = manager.getChunkKey(chunk);
            if (!town.getClaimedChunks().contains(chunkKey)) {
                player.sendMessage(ChatColor.RED + "Town spawn can only be set inside your town claimed land.");
                return;
            }
            // The player's full location, including facing, is stored, not just the chunk.
            town.setSpawn(player.getLocation());
            manager.save();
            player.sendMessage(ChatColor.GREEN + "Town spawn point set to your current position.");
        } else if (type.equals("homeblock")) {
            Chunk chunk = player.getLocation().getChunk();
            String chunkKey = manager.getChunkKey(chunk);
            if (!town.getClaimedChunks().contains(chunkKey)) {
                player.sendMessage(ChatColor.RED + "The homeblock chunk must be part of your town claims.");
                return;
            }
            town.setHomeblockChunk(chunkKey);
            manager.save();
            player.sendMessage(ChatColor.GREEN + "Town homeblock changed to your current chunk.");
        } else {
            player.sendMessage(ChatColor.RED + "Invalid option. Usage: /t set <spawn/homeblock>");
        }
    }

    private void handleShow(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        // 5 is passed as the last argument, matching the 5 seconds in this message and in the help
        // text.
        TownVisualizer.showAllBorders(player, town, 5);
        player.sendMessage(ChatColor.GREEN + "Showing nearby town borders for 5 seconds.");
    }

    /**
     * Membership is the only check made here before the settings menu opens.
     */
    private void handleSettingsCommand(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        TownGuiManager.openSettingsLayoutMenu(player, town);
    }

    /**
     * Read-only level panel that any member can view. Level 14 is hard-coded as the cap here and
     * in handleLevelUpCommand, so both must change together. Below the cap it shows getUpgradeCost
     * of the current level and getLevelupReward of the next one, the same pair
     * handleLevelUpCommand charges and pays.
     */
    private void handleLevelCommand(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        int currentLvl = town.getLevel();
        player.sendMessage(ChatColor.GOLD + "=== TOWN LEVEL PANEL ===");
        player.sendMessage(ChatColor.YELLOW + "Current Level: " + ChatColor.WHITE + currentLvl + " (" + com.zenvetix.TownLevelHelper.getLevelName(currentLvl) + ")");
        player.sendMessage(ChatColor.YELLOW + "Claim Capacity: " + ChatColor.WHITE + town.getClaimedChunks().size() + " / " + com.zenvetix.TownLevelHelper.getMaxClaims(currentLvl) + " chunks");
        
        if (currentLvl >= 14) {
            player.sendMessage(ChatColor.GREEN + "Your town has reached the maximum level (14)!");
        } else {
            double nextCost = com.zenvetix.TownLevelHelper.getUpgradeCost(currentLvl);
            double nextRewardAmt = com.zenvetix.TownLevelHelper.getLevelupReward(currentLvl + 1);
            player.sendMessage(ChatColor.YELLOW + "Next Level: " + ChatColor.WHITE + (currentLvl + 1) + " (" + com.zenvetix.TownLevelHelper.getLevelName(currentLvl + 1) + ")");
            player.sendMessage(ChatColor.YELLOW + "Upgrade Cost: " + ChatColor.RED + "$" + nextCost);
            player.sendMessage(ChatColor.YELLOW + "Next Max Claims: " + ChatColor.GREEN + com.zenvetix.TownLevelHelper.getMaxClaims(currentLvl + 1) + " chunks");
            player.sendMessage(ChatColor.YELLOW + "Levelup Reward: " + ChatColor.GREEN + "$" + nextRewardAmt);
            player.sendMessage(ChatColor.GOLD + "To upgrade type: " + ChatColor.YELLOW + "/t levelup");
        }
        player.sendMessage(ChatColor.GOLD + "========================");
    }

    /**
     * Mayor only, and paid from the town bank rather than from the mayor's wallet.
     */
    private void handleLevelUpCommand(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        if (!town.isOwner(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the town mayor can upgrade town level.");
            return;
        }
        int currentLvl = town.getLevel();
        if (currentLvl >= 14) {
            player.sendMessage(ChatColor.RED + "Your town is already at the maximum level!");
            return;
        }
        double cost = com.zenvetix.TownLevelHelper.getUpgradeCost(currentLvl);
        // The bank must hold at least the cost; an equal balance passes and drops to zero before
        // the reward is added.
        if (town.getBankBalance() < cost) {
            player.sendMessage(ChatColor.RED + "Insufficient funds in town bank! Upgrading requires $" + cost + " in the bank.");
            return;
        }
        // Order: subtract the cost, raise the level, add the reward for the new level, then save
        // once. Example: bank 5000, cost 3000, reward 500 gives 5000 - 3000 + 500 = 2500.
        town.setBankBalance(town.getBankBalance() - cost);
        
        int newLvl = currentLvl + 1;
        town.setLevel(newLvl);
        
        // Add levelup reward to town bank
        double reward = com.zenvetix.TownLevelHelper.getLevelupReward(newLvl);
        town.setBankBalance(town.getBankBalance() + reward);
        manager.save();
        
        String levelName = com.zenvetix.TownLevelHelper.getLevelName(newLvl);
        
        for (java.util.UUID memberId : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberId);
            // Every online member, the mayor included, gets the announcement and the sound.
            if (memberPlayer != null && memberPlayer.isOnline()) {
                memberPlayer.sendMessage("");
                memberPlayer.sendMessage(ChatColor.GREEN + "\u2605 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2605");
                memberPlayer.sendMessage(ChatColor.GREEN + "  Town Leveled Up! Level " + newLvl + ": " + ChatColor.GOLD + levelName);
                memberPlayer.sendMessage(ChatColor.YELLOW + "  Upgrade Cost: $" + cost + " (Town Bank)");
                memberPlayer.sendMessage(ChatColor.GREEN + "  New Max Claim Limit: " + com.zenvetix.TownLevelHelper.getMaxClaims(newLvl) + " chunks");
                memberPlayer.sendMessage(ChatColor.GOLD + "  Reward: +$" + reward + " deposited to town bank!");
                memberPlayer.sendMessage(ChatColor.GREEN + "\u2605 \u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550 \u2605");
                memberPlayer.playSound(memberPlayer.getLocation(), org.bukkit.Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            }
        }
    }

    /**
     * Mayor only; holding town permissions does not open the rank and permission editor.
     */
    private void handlePerm(Player player) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }
        if (!town.isOwner(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "Only the mayor can manage town ranks and permissions.");
            return;
        }
        TownPermGuiManager.openMainMenu(player, town);
    }

    /**
     * With no second word the raid GUI opens; otherwise start, stop, skip and clear (also purge or
     * temizle) act through the plugin's raid manager. start, stop and skip first test isRaidActive
     * so the player gets a specific message before the raid manager's own result is reported.
     */
    private void handleRaid(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You are not in a town.");
            return;
        }

        if (args.length < 2) {
            // Open raid GUI
            player.openInventory(new com.zenvetix.raid.TownRaidGui(town).getInventory());
            return;
        }

        String sub = args[1].toLowerCase();
        if (sub.equals("start")) {
            if (plugin.getRaidManager().isRaidActive(town)) {
                player.sendMessage(ChatColor.RED + "There is already an active raid in this town!");
                return;
            }
            if (plugin.getRaidManager().startRaid(town)) {
                player.sendMessage(ChatColor.GREEN + "⚡ Town raid started successfully!");
            } else {
                player.sendMessage(ChatColor.RED + "Could not start raid.");
            }
        } else if (sub.equals("stop")) {
            if (!plugin.getRaidManager().isRaidActive(town)) {
                player.sendMessage(ChatColor.RED + "There is no active raid in your town.");
                return;
            }
            if (plugin.getRaidManager().stopRaid(town)) {
                player.sendMessage(ChatColor.GREEN + "🛑 Raid stopped successfully.");
            } else {
                player.sendMessage(ChatColor.RED + "Could not stop raid.");
            }
        } else if (sub.equals("skip")) {
            if (!plugin.getRaidManager().isRaidActive(town)) {
                player.sendMessage(ChatColor.RED + "There is no active raid in your town!");
                return;
            }
            com.zenvetix.raid.TownRaid raid = plugin.getRaidManager().getActiveRaid(town);
            // If getActiveRaid returns null despite the active check, nothing is skipped and no
            // message is sent.
            if (raid != null) {
                raid.skipWave();
                player.sendMessage(ChatColor.GREEN + "⏩ Current raid wave skipped!");
            }
        } else if (sub.equals("clear") || sub.equals("purge") || sub.equals("temizle")) {
            // Works around the player's location with 100.0 as the range argument, needs no active
            // raid, and reports the count the raid manager returns.
            int removed = plugin.getRaidManager().purgeNearbyRaidMobs(player.getLocation(), 100.0);
            player.sendMessage(ChatColor.GREEN + "🧹 Purged " + removed + " remnant raid mobs nearby!");
        } else {
            player.sendMessage(ChatColor.RED + "Invalid parameter! Usage: /t raid <start|stop|skip|clear>");
        }
    }

    /**
     * A null rank manager disables the whole kit command. /t kit alone, and any unknown action,
     * opens the kit menu for any player; create and set need zenvetix.admin.
     */
    private void handleKitCommand(Player player, String[] args) {
        RankManager rankManager = plugin.getRankManager();
        if (rankManager == null) {
            player.sendMessage(ChatColor.RED + "Rank and kit system is currently not available.");
            return;
        }

        if (args.length == 1) {
            com.zenvetix.rank.RankKitGuiManager.openKitMenu(player, plugin);
            return;
        }

        String action = args[1].toLowerCase();
        if (action.equals("create") || action.equals("new")) {
            if (!player.hasPermission("zenvetix.admin")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to create kits.");
                return;
            }
            if (args.length < 3) {
                player.sendMessage(ChatColor.RED + "Usage: /t kit create <kit_name> [required_rank_level 1-15]");
                return;
            }
            // Kit ids are lower-cased, and the display name built below upper-cases only the first
            // letter, e.g. VIP becomes id vip and name Vip Kit.
            String kitId = args[2].toLowerCase();
            // The required level defaults to 1. A fourth argument overrides it, and a non-number
            // keeps 1; without a fourth argument a rank whose id equals the kit id lends its
            // level, e.g. /t kit create vip takes the vip rank's level if such a rank exists.
            int reqLevel = 1;
            if (args.length >= 4) {
                try {
                    reqLevel = Integer.parseInt(args[3]);
                } catch (NumberFormatException ignored) {}
            } else {
                // Find level matching this id if exists
                for (com.zenvetix.rank.RankDefinition r : rankManager.getRanks()) {
                    if (r.getId().equalsIgnoreCase(kitId)) {
                        reqLevel = r.getLevel();
                        break;
                    }
                }
            }

            // Default display name, one-day cooldown and chest icon
            rankManager.createKit(kitId, kitId.substring(0, 1).toUpperCase() + kitId.substring(1) + " Kit", reqLevel, 86400L, Material.CHEST);
            player.sendMessage(ChatColor.GREEN + "✔ Kit '" + kitId + "' created for Rank Level " + reqLevel + "! Now type '/t kit set " + kitId + "' with items in your inventory.");
            return;
        }

        if (action.equals("set")) {
            if (!player.hasPermission("zenvetix.admin")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to set kit items.");
                return;
            }
            if (args.length < 3) {
                player.sendMessage(ChatColor.RED + "Usage: /t kit set <kit_name>");
                return;
            }
            String kitId = args[2].toLowerCase();
            RankKit kit = rankManager.getKit(kitId);
            // An unknown kit id is created on the spot with the same defaults as create (level
            // from a matching rank or 1), so set also works as a one-step create.
            if (kit == null) {
                // auto-create default kit configuration based on that name
                int reqLevel = 1;
                for (com.zenvetix.rank.RankDefinition r : rankManager.getRanks()) {
                    if (r.getId().equalsIgnoreCase(kitId)) {
                        reqLevel = r.getLevel();
                        break;
                    }
                }
                rankManager.createKit(kitId, kitId.substring(0, 1).toUpperCase() + kitId.substring(1) + " Kit", reqLevel, 86400L, Material.CHEST);
                kit = rankManager.getKit(kitId);
            }
            
            // Overwrite the kit items with the player's current inventory
            rankManager.setKitItemsFromPlayer(kitId, player);
            
            // The item count is read from the kit object after setKitItemsFromPlayer has run.
            player.sendMessage(ChatColor.GREEN + "✔ Kit '" + kitId + "' items have been completely synchronised and set to your current inventory (" + kit.getItems().size() + " items)!");
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            return;
        }

        // Just open the menu
        com.zenvetix.rank.RankKitGuiManager.openKitMenu(player, plugin);
    }

    /**
     * Everything here needs zenvetix.admin: the bare form opens the case list, key gives key
     * items, delete arms deletion mode, a case id gives that case's placeable block, and an
     * unmatched word reopens the list.
     */
    private void handleCaseCommand(Player player, String[] args) {
        com.zenvetix.cases.CaseManager caseManager = plugin.getCaseManager();
        if (caseManager == null) {
            player.sendMessage(ChatColor.RED + "Case system is currently not available.");
            return;
        }

        if (args.length == 1) {
            if (!player.hasPermission("zenvetix.admin")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to access the cases management panel.");
                return;
            }
            CaseGuiManager.openCasesListMenu(player, plugin);
            return;
        }

        // Any other case subcommands are strictly for staff/operators
        if (!player.hasPermission("zenvetix.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use case management commands.");
            return;
        }

        String action = args[1].toLowerCase();
        if (action.equals("key") || action.equals("keys") || action.equals("anahtar")) {
            if (args.length < 3) {
                player.sendMessage(ChatColor.RED + "Usage: /t case key <case_id> [amount]");
                return;
            }
            // Case ids are looked up lower-cased; on a miss the error lists every key of getCases.
            String id = args[2].toLowerCase();
            CaseDefinition def = caseManager.getCase(id);
            if (def == null) {
                player.sendMessage(ChatColor.RED + "Case '" + id + "' not found! Available cases: " + String.join(", ", caseManager.getCases().keySet()));
                return;
            }
            int amount = 1;
            if (args.length >= 4) {
                try {
                    // The amount is clamped to 1..64, one stack, e.g. 100 gives 64, 0 or -3 give
                    // 1, and text such as ten keeps the default 1.
                    amount = Math.max(1, Math.min(64, Integer.parseInt(args[3])));
                } catch (NumberFormatException ignored) {}
            }

            player.getInventory().addItem(caseManager.createCaseKeyItem(def, amount));
            player.sendMessage(ChatColor.GREEN + "✔ Given " + amount + "x " + ChatColor.translateAlternateColorCodes('&', def.getKeyName()) + " to your inventory.");
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ITEM_PICKUP, 0.8f, 1.2f);
            return;
        }

        if (action.equals("delete") || action.equals("remove") || action.equals("sil") || action.equals("kir")) {
            // Only flags the player in the case manager's pending-delete set; nothing is removed
            // here, and the message tells the player to left-click the case block next.
            caseManager.getPendingDeletePlayers().add(player.getUniqueId());
            player.sendMessage(ChatColor.GOLD + "⛏ " + ChatColor.YELLOW + "Case Deletion Mode Enabled!");
            player.sendMessage(ChatColor.AQUA + "▶ Now LEFT-CLICK the placed case block you want to break and remove from the world.");
            player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 1.5f);
            return;
        }

        // Handle case_id directly: /t case <case_id> -> gives the physical CASE BLOCK
        CaseDefinition def = caseManager.getCase(action);
        // action is already lower-cased, so case ids are matched in lower case, as in the key
        // branch.
        if (def != null) {
            player.getInventory().addItem(caseManager.createCaseBlockItem(def));
            player.sendMessage(ChatColor.GREEN + "✔ Given 1x " + ChatColor.translateAlternateColorCodes('&', def.getDisplayName()) + " Block. Place it in the world to deploy!");
            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ITEM_PICKUP, 0.8f, 1.2f);
            return;
        }

        // If we get here, case id was not found
        CaseGuiManager.openCasesListMenu(player, plugin);
    }

    /**
     * The arguments are not used; any form of the command opens the category menu for the sender's
     * town by name.
     */
    private void handleSkillsCommand(Player player, String[] args) {
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) {
            player.sendMessage(ChatColor.RED + "You must be a member of a town to access the town skill tree!");
            return;
        }
        SkillGuiManager.openCategoryMenu(player, plugin, town.getName());
    }

    /**
     * Each candidate list is lower-case and the typed word is lower-cased, so matching is a
     * case-insensitive prefix test. Only some aliases are offered; create, join, perms, titles,
     * quest, enemies and the Turkish aliases still work in onCommand but are not suggested.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> subs = Arrays.asList("?", "help", "new", "leave", "invite", "accept", "kick", "spawn", "go", "perm", "claim", "unclaim", "deposit", "withdraw", "board", "set", "show", "settings", "level", "levelup", "mission", "raid", "machines", "fuel", "war", "calendar", "kits", "kit", "cases", "case", "skills", "skill", "tree", "schematics");
            return subs.stream().filter(s -> s.startsWith(args[0].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("kasababaskini") || args[0].equalsIgnoreCase("baskin") || args[0].equalsIgnoreCase("raid"))) {
            List<String> subs = Arrays.asList("start", "stop", "skip", "clear");
            return subs.stream().filter(s -> s.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("set")) {
            List<String> subs = Arrays.asList("spawn", "homeblock");
            return subs.stream().filter(s -> s.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("kit") || args[0].equalsIgnoreCase("kits")) && sender.hasPermission("zenvetix.admin")) {
            List<String> subs = Arrays.asList("create", "set");
            return subs.stream().filter(s -> s.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("kit") || args[0].equalsIgnoreCase("kits")) && sender.hasPermission("zenvetix.admin")) {
            RankManager rankManager = plugin.getRankManager();
            if (rankManager != null) {
                List<String> kitNames = new ArrayList<>(rankManager.getKits().keySet());
                return kitNames.stream().filter(s -> s.startsWith(args[2].toLowerCase())).collect(Collectors.toList());
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("case") || args[0].equalsIgnoreCase("cases")) && sender.hasPermission("zenvetix.admin")) {
            CaseManager caseManager = plugin.getCaseManager();
            List<String> subs = new ArrayList<>();
            subs.add("key");
            subs.add("delete");
            if (caseManager != null) {
                subs.addAll(caseManager.getCases().keySet());
            }
            return subs.stream().filter(s -> s.startsWith(args[1].toLowerCase())).collect(Collectors.toList());
        } else if (args.length == 3 && (args[0].equalsIgnoreCase("case") || args[0].equalsIgnoreCase("cases")) && args[1].equalsIgnoreCase("key") && sender.hasPermission("zenvetix.admin")) {
            CaseManager caseManager = plugin.getCaseManager();
            if (caseManager != null) {
                List<String> caseNames = new ArrayList<>(caseManager.getCases().keySet());
                return caseNames.stream().filter(s -> s.startsWith(args[2].toLowerCase())).collect(Collectors.toList());
            }
        }
        // Returning an empty list rather than null stops Bukkit from falling back to suggesting
        // online player names.
        return Collections.emptyList();
    }
}

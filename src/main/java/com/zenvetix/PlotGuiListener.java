/*
 * Handles clicks inside the plugin's custom chest menus for town rank permissions and for plot
 * sales and plot permissions. Each handler recognizes its own menus by the holder type of the top
 * inventory, cancels the click so items cannot be moved, and ignores clicks outside that
 * inventory. It then branches on the menu's type string and the clicked slot. Most actions change
 * Town or plot state, save through the town or plot manager, and reopen the same menu so it
 * redraws with the new values. A few actions close the menu and put a marker into
 * TownListener.chatCapture so the player's next chat message is taken as input.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Both handlers run for every inventory click on the server and return early unless the top
 * inventory's holder is their own menu type, so neither handles the other's menus.
 */
public class PlotGuiListener implements Listener {
    /**
     * Used only to reach the town and plot managers, whose save() is called after each change.
     */
    private final ZenveTix plugin;

    public PlotGuiListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPermGuiClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Inventory topInv = event.getInventory();
        // The holder object carries the menu type, the town and the target rank or page, so no
        // other lookup is needed to know which menu is open.
        if (topInv == null || !(topInv.getHolder() instanceof TownPermGuiManager.PermGui)) return;

        // Cancelling comes before any slot checks, so clicks on empty or unhandled slots also
        // cannot take or place items.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        TownPermGuiManager.PermGui gui = (TownPermGuiManager.PermGui) topInv.getHolder();
        int rawSlot = event.getRawSlot();
        // A raw slot at or above the top inventory's size is in the player's own inventory, and a
        // negative one is outside the window; both are ignored after the cancel.
        if (rawSlot < 0 || rawSlot >= topInv.getSize()) return;
        Town town = gui.getTown();

        // In the main menu, slots 10, 13 and 16 open submenus and slot 18 goes back to the general
        // town menu; every other slot does nothing.
        if (gui.getMenuType().equals("MAIN")) {
            if (rawSlot == 10) {
                TownPermGuiManager.openRanksListMenu(player, town);
            } else if (rawSlot == 13) {
                TownPermGuiManager.openMembersAssignMenu(player, town, 0);
            } else if (rawSlot == 16) {
                TownPermGuiManager.openHierarchyMenu(player, town);
            } else if (rawSlot == 18) {
                TownGuiManager.openMainMenu(player, town);
            }

        } else if (gui.getMenuType().equals("RANKS_LIST")) {
            if (rawSlot == 36) {
                TownPermGuiManager.openMainMenu(player, town);
                return;
            }
            if (rawSlot == 40) {
                // Create New Rank
                player.closeInventory();
                // The pending action is keyed by the player's UUID in the shared chatCapture map,
                // and the menu is closed first so the player can type in chat.
                TownListener.chatCapture.put(player.getUniqueId(), "CREATE_RANK");
                player.sendMessage(ChatColor.YELLOW + "Type the name of the new rank in chat. Cancel: 'cancel'");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.0f);
                return;
            }

            ItemStack clicked = event.getCurrentItem();
            if (clicked != null && clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()) {
                // The rank name comes from the item's display name with colour codes stripped and
                // spaces trimmed, and the ranks map is looked up by the lowercase form of that
                // name.
                String rankName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName()).trim();
                // A right click deletes the rank; any other click type opens its editor.
                if (event.getClick() == ClickType.RIGHT) {
                    // Delete rank (built-in mayor, assistant and resident ranks are protected)
                    if (rankName.equalsIgnoreCase("Mayor") || rankName.equalsIgnoreCase("Başkan") || 
                        rankName.equalsIgnoreCase("Assistant") || rankName.equalsIgnoreCase("Yardımcı") || 
                        rankName.equalsIgnoreCase("Resident") || rankName.equalsIgnoreCase("Sakin")) {
                        // Protected names are checked without regard to case, and a right click on
                        // one of them does nothing, with no message.
                        return;
                    }
                    town.getRanks().remove(rankName.toLowerCase());
                    // Reassign players who had this rank to resident
                    for (Map.Entry<UUID, String> entry : town.getMemberRanks().entrySet()) {
                        if (entry.getValue().equalsIgnoreCase(rankName)) {
                            town.setMemberRank(entry.getKey(), "Resident");
                        }
                    }
                    plugin.getTownManager().save();
                    player.sendMessage(ChatColor.RED + "Rank " + rankName + " deleted.");
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.7f, 1.0f);
                    // Reopening the list after saving makes the deleted rank disappear from the
                    // menu.
                    TownPermGuiManager.openRanksListMenu(player, town);
                } else {
                    // Open edit menu
                    TownPermGuiManager.openRankEditMenu(player, town, rankName);
                }
            }

        } else if (gui.getMenuType().equals("RANK_EDIT")) {
            String targetRank = gui.getTargetRank();
            Town.TownRank rank = town.getRanks().get(targetRank.toLowerCase());
            // If the rank is no longer in the map, the click does nothing and the menu is not
            // refreshed.
            if (rank == null) return;
            Set<String> perms = rank.getPermissions();

            if (rawSlot == 36) {
                TownPermGuiManager.openRanksListMenu(player, town);
                return;
            }

            // Toggle global perms
            if (rawSlot == 10) {
                togglePerm(perms, "invite");
            } else if (rawSlot == 11) {
                togglePerm(perms, "kick");
            } else if (rawSlot == 12) {
                togglePerm(perms, "claim");
            } else if (rawSlot == 13) {
                togglePerm(perms, "unclaim");
            } else if (rawSlot == 14) {
                togglePerm(perms, "set_spawn");
            } else if (rawSlot == 15) {
                togglePerm(perms, "manage_settings");
            } else if (rawSlot == 19) {
                togglePerm(perms, "withdraw");
            } else if (rawSlot == 20) {
                togglePerm(perms, "missions");
            } else if (rawSlot == 28) {
                togglePerm(perms, "request_plot");
            } else if (rawSlot == 29) {
                togglePerm(perms, "approve_plot");
            } else if (rawSlot == 30) {
                togglePerm(perms, "manage_plots");
            }

            // Save and redraw run for any slot other than 36, including slots that toggle nothing.
            plugin.getTownManager().save();
            TownPermGuiManager.openRankEditMenu(player, town, targetRank);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);

        } else if (gui.getMenuType().equals("HIERARCHY")) {
            if (rawSlot == 27) {
                TownPermGuiManager.openMainMenu(player, town);
                return;
            }
            ItemStack clicked = event.getCurrentItem();
            // Only gold ingot items stand for ranks here; clicks on other items are ignored.
            if (clicked != null && clicked.getType() == Material.GOLD_INGOT) {
                String rankName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName()).trim();
                Town.TownRank rank = town.getRanks().get(rankName.toLowerCase());
                if (rank != null) {
                    int prio = rank.getPriority();
                    // A left click raises priority by 5, capped at 99; any other click lowers it
                    // by 5, floored at 1. For example 97 goes to min(99, 102) = 99 on a left
                    // click, and 3 goes to max(1, -2) = 1 on a right click.
                    if (event.getClick() == ClickType.LEFT) {
                        rank.setPriority(Math.min(99, prio + 5));
                    } else {
                        rank.setPriority(Math.max(1, prio - 5));
                    }
                    plugin.getTownManager().save();
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.2f);
                    TownPermGuiManager.openHierarchyMenu(player, town);
                }
            }

        } else if (gui.getMenuType().equals("MEMBERS_ASSIGN")) {
            if (rawSlot == 49) {
                TownPermGuiManager.openMainMenu(player, town);
                return;
            }
            ItemStack clicked = event.getCurrentItem();
            // Slot 53 moves to the next page and slot 45 to the previous one, but only when an
            // arrow item is in that slot.
            if ((rawSlot == 45 || rawSlot == 53) && clicked != null && clicked.getType() == Material.ARROW) {
                TownPermGuiManager.openMembersAssignMenu(player, town, gui.getPage() + (rawSlot == 53 ? 1 : -1));
                return;
            }
            if (clicked != null && clicked.getType() == Material.PLAYER_HEAD) {
                SkullMeta meta = (SkullMeta) clicked.getItemMeta();
                if (meta != null && meta.getOwningPlayer() != null) {
                    // The member is identified by the head's owning player, not by the item's
                    // name.
                    UUID memberUuid = meta.getOwningPlayer().getUniqueId();
                    String currentRank = town.getMemberRank(memberUuid);

                    // Cycle ranks
                    List<String> rankNames = new ArrayList<>();
                    // Rank names are gathered in the order the ranks map returns its values,
                    // skipping "Mayor" and "Başkan" and any name already added.
                    for (Town.TownRank r : town.getRanks().values()) {
                        if (!r.getName().equalsIgnoreCase("Mayor") && !r.getName().equalsIgnoreCase("Başkan") && !rankNames.contains(r.getName())) {
                            rankNames.add(r.getName());
                        }
                    }
                    // indexOf is case-sensitive and gives -1 when the current rank is not in the
                    // list, so (-1 + 1) % size picks the first rank. With [Assistant, Resident]
                    // and current "Resident", index 1 gives (1 + 1) % 2 = 0, so the next rank is
                    // Assistant.
                    int currentIdx = rankNames.indexOf(currentRank);
                    // "Resident" is used only when the list is empty, which also keeps the modulo
                    // from dividing by zero.
                    String nextRank = "Resident";
                    if (!rankNames.isEmpty()) {
                        nextRank = rankNames.get((currentIdx + 1) % rankNames.size());
                    }

                    town.setMemberRank(memberUuid, nextRank);
                    plugin.getTownManager().save();

                    player.sendMessage(ChatColor.GREEN + meta.getOwningPlayer().getName() + "'s rank changed to " + nextRank + ".");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 0.7f, 1.0f);
                    // The same page is reopened so the admin stays where they were in the member
                    // list.
                    TownPermGuiManager.openMembersAssignMenu(player, town, gui.getPage());
                }
            }
        }
    }

    @EventHandler
    public void onPlotGuiClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;

        Inventory topInv = event.getInventory();
        if (topInv == null || !(topInv.getHolder() instanceof PlotGuiManager.PlotGui)) return;

        // As in the rank handler, cancelling comes first so no item in these menus can be moved.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        PlotGuiManager.PlotGui activeGui = (PlotGuiManager.PlotGui) topInv.getHolder();
        int rawSlot = event.getRawSlot();
        if (rawSlot < 0 || rawSlot >= topInv.getSize()) return;

        if (activeGui.getType().equals("UNCLAIM_CONFIRM")) {
            // Slot 11 removes the claim for the chunk key stored in the menu; slot 15 only closes
            // the menu.
            if (rawSlot == 11) { // Confirm Unclaim
                plugin.getPlotManager().unclaimPlot(activeGui.getTargetChunkKey());
                player.sendMessage(ChatColor.YELLOW + "Plot claim protection removed.");
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.7f, 1.0f);
                player.closeInventory();
            } else if (rawSlot == 15) { // Cancel
                player.closeInventory();
            }

        } else if (activeGui.getType().equals("FORSALE")) {
            if (rawSlot == 49) { // Submit for sale
                // An empty selection is rejected before the division below, which would otherwise
                // divide by a size of zero.
                if (activeGui.getSelectedChunks().isEmpty()) {
                    player.sendMessage(ChatColor.RED + "Please select at least one plot to put up for sale.");
                    return;
                }
                double totalPrice = activeGui.getPrice();
                // The total price is split evenly, so a total of 300 over 3 selected plots gives
                // 100 per plot.
                double pricePerPlot = totalPrice / activeGui.getSelectedChunks().size();
                for (String key : activeGui.getSelectedChunks()) {
                    PlotManager.TownPlot p = plugin.getPlotManager().getPlot(key);
                    // Selected keys with no plot are skipped, but the message below still counts
                    // every selected key.
                    if (p != null) {
                        p.salePrice = pricePerPlot;
                    }
                }
                plugin.getPlotManager().save();
                player.sendMessage(ChatColor.GREEN + "" + activeGui.getSelectedChunks().size() + " plots listed for sale for a total of $" + totalPrice + "!");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_CELEBRATE, 0.7f, 1.0f);
                player.closeInventory();
            } else {
                ItemStack clicked = event.getCurrentItem();
                // Only grass and dirt items stand for plots; the chunk key is read back from the
                // display name after its prefix.
                if (clicked != null && (clicked.getType() == Material.GRASS_BLOCK || clicked.getType() == Material.DIRT)) {
                    String dispName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
                    if (dispName.startsWith("Plot: ") || dispName.startsWith("Arsa: ")) {
                        // Both prefixes are removed, so "Plot: k1" and "Arsa: k1" both give "k1".
                        String chunkKey = dispName.replace("Plot: ", "").replace("Arsa: ", "").trim();
                        // Clicking a plot adds it to the selection or removes it if already
                        // selected; the menu is then rebuilt with the same price and selection
                        // set.
                        if (activeGui.getSelectedChunks().contains(chunkKey)) {
                            activeGui.getSelectedChunks().remove(chunkKey);
                        } else {
                            activeGui.getSelectedChunks().add(chunkKey);
                        }
                        PlotGuiManager.openForsaleMenu(player, plugin, activeGui.getPrice(), activeGui.getSelectedChunks());
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                    }
                }
            }

        } else if (activeGui.getType().equals("NOT_FORSALE")) {
            ItemStack clicked = event.getCurrentItem();
            if (clicked != null && clicked.getType() == Material.REDSTONE_BLOCK) {
                String dispName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
                if (dispName.startsWith("Plot: ") || dispName.startsWith("Arsa: ")) {
                    String chunkKey = dispName.replace("Plot: ", "").replace("Arsa: ", "").trim();
                    PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);
                    if (plot != null) {
                        // -1.0 is the sale price this branch sets when a plot is taken off sale.
                        plot.salePrice = -1.0;
                        plugin.getPlotManager().save();
                        player.sendMessage(ChatColor.GREEN + "Plot removed from sale.");
                        player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.5f, 1.0f);
                    }
                    // The list is reopened even when no plot was found for the key, so the menu
                    // reflects current data.
                    PlotGuiManager.openNotForsaleMenu(player, plugin);
                }
            }

        } else if (activeGui.getType().equals("PERMS")) {
            PlotManager.TownPlot tp = plugin.getPlotManager().getPlot(activeGui.getTargetChunkKey());
            // Without a plot for the stored chunk key, every click here does nothing.
            if (tp == null) return;

            // Slot 27 closes the menu and slot 31 opens the per-player override list; neither
            // saves.
            if (rawSlot == 27) {
                player.closeInventory();
                return;
            }
            if (rawSlot == 31) { // Custom Player Overrides
                PlotGuiManager.openOverrideListMenu(player, plugin, tp.chunkKey);
                return;
            }

            // Town Member buttons
            if (rawSlot == 10) {
                tp.buildMember = !tp.buildMember;
            } else if (rawSlot == 11) {
                tp.destroyMember = !tp.destroyMember;
            } else if (rawSlot == 12) {
                tp.switchMember = !tp.switchMember;
            } else if (rawSlot == 13) {
                tp.useMember = !tp.useMember;
            } else if (rawSlot == 14) {
                tp.interactMember = !tp.interactMember;
            }

            // Outsider buttons
            else if (rawSlot == 19) {
                tp.buildOutsider = !tp.buildOutsider;
            } else if (rawSlot == 20) {
                tp.destroyOutsider = !tp.destroyOutsider;
            } else if (rawSlot == 21) {
                tp.switchOutsider = !tp.switchOutsider;
            } else if (rawSlot == 22) {
                tp.useOutsider = !tp.useOutsider;
            } else if (rawSlot == 23) {
                tp.interactOutsider = !tp.interactOutsider;
            }

            // Save and redraw happen for any other slot too, even when no flag changed.
            plugin.getPlotManager().save();
            PlotGuiManager.openPermsMenu(player, plugin, tp.chunkKey);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);

        } else if (activeGui.getType().equals("OVERRIDE_LIST")) {
            PlotManager.TownPlot tp = plugin.getPlotManager().getPlot(activeGui.getTargetChunkKey());
            if (tp == null) return;

            if (rawSlot == 27) {
                PlotGuiManager.openPermsMenu(player, plugin, tp.chunkKey);
                return;
            }
            if (rawSlot == 31) { // Add Player Custom
                player.closeInventory();
                // The pending marker carries the plot's chunk key after the colon, so the chat
                // input can be tied to this plot.
                TownListener.chatCapture.put(player.getUniqueId(), "ADD_PLOT_OVERRIDE:" + tp.chunkKey);
                player.sendMessage(ChatColor.YELLOW + "Type the player name to assign custom permissions. Cancel: 'cancel'");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.0f);
                return;
            }

            ItemStack clicked = event.getCurrentItem();
            if (clicked != null && clicked.getType() == Material.PLAYER_HEAD) {
                SkullMeta meta = (SkullMeta) clicked.getItemMeta();
                if (meta != null && meta.getOwningPlayer() != null) {
                    UUID targetUuid = meta.getOwningPlayer().getUniqueId();
                    // A right click on a head removes that player's override; any other click
                    // opens the override editor.
                    if (event.getClick() == ClickType.RIGHT) {
                        // Delete override
                        tp.playerPermissions.remove(targetUuid);
                        plugin.getPlotManager().save();
                        player.sendMessage(ChatColor.RED + "Custom permissions removed for " + meta.getOwningPlayer().getName() + ".");
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.7f, 1.0f);
                        PlotGuiManager.openOverrideListMenu(player, plugin, tp.chunkKey);
                    } else {
                        // Open override editor
                        PlotGuiManager.openOverrideEditMenu(player, plugin, tp.chunkKey, targetUuid);
                    }
                }
            }

        } else if (activeGui.getType().equals("OVERRIDE_EDIT")) {
            PlotManager.TownPlot tp = plugin.getPlotManager().getPlot(activeGui.getTargetChunkKey());
            if (tp == null) return;
            // The editor needs a target player and an existing override entry; if either is
            // missing, clicks are ignored.
            UUID targetUuid = activeGui.getTargetPlayerUuid();
            if (targetUuid == null) return;
            PlotManager.PlotPerms overrides = tp.playerPermissions.get(targetUuid);
            if (overrides == null) return;

            if (rawSlot == 18) {
                PlotGuiManager.openOverrideListMenu(player, plugin, tp.chunkKey);
                return;
            }
            // Slot 16 removes the whole override entry and returns to the list instead of changing
            // single flags.
            if (rawSlot == 16) {
                tp.playerPermissions.remove(targetUuid);
                plugin.getPlotManager().save();
                player.sendMessage(ChatColor.RED + "Custom permissions removed.");
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.7f, 1.0f);
                PlotGuiManager.openOverrideListMenu(player, plugin, tp.chunkKey);
                return;
            }

            // Each slot from 10 to 14 flips one flag of the player's override entry.
            if (rawSlot == 10) {
                overrides.build = !overrides.build;
            } else if (rawSlot == 11) {
                overrides.destroy = !overrides.destroy;
            } else if (rawSlot == 12) {
                overrides.switchPerm = !overrides.switchPerm;
            } else if (rawSlot == 13) {
                overrides.container = !overrides.container;
            } else if (rawSlot == 14) {
                overrides.interact = !overrides.interact;
            }

            plugin.getPlotManager().save();
            PlotGuiManager.openOverrideEditMenu(player, plugin, tp.chunkKey, targetUuid);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);
        }
    }

    /**
     * Adds the key if absent and removes it if present; for example {"kick"} with "kick" becomes
     * {}, and with "claim" becomes {"kick", "claim"}.
     */
    private void togglePerm(Set<String> set, String perm) {
        if (set.contains(perm)) set.remove(perm);
        else set.add(perm);
    }
}

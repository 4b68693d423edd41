/*
 * Reacts to clicks in the two menus whose inventory holder is a RankGui, telling them apart by
 * view title, and puts the player's rank prefix in front of their chat messages. In the overview
 * menu, a click on the next rank's icon or the info slot checks the requirements, calls rankUp,
 * announces the result and reopens the overview. In the kits menu, a click is mapped back to a
 * rank kit or a custom kit through the same slot layout RankKitGuiManager draws, then checked for
 * rank level, cooldown and empty contents before the items are given and the claim is recorded.
 */
package com.zenvetix.rank;

import com.zenvetix.ZenveTix;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * RankListener: Listens for GUI clicks to handle rank-up actions,
 * claiming kits, and modifying chat prefixes.
 */
public class RankListener implements Listener {

    private final ZenveTix plugin;
    /**
     * Formats reward amounts with thousands separators, e.g. 50000 becomes "50,000".
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,###");

    public RankListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Inventory clickedInv = event.getInventory(); // the menu on top, also for clicks in the player's own inventory below
        if (clickedInv == null) return;

        // Only menus built with a RankGui holder are handled; every other inventory is left alone.
        if (!(clickedInv.getHolder() instanceof RankGui)) return;

        // Cancelling every click in these menus, even in the player's own inventory below, stops
        // items from being taken out of or moved into the menu.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        // Raw slots 0 to 53 belong to the 54-slot menu, so clicks in the player's inventory never
        // match a button.
        int slot = event.getRawSlot();
        RankManager rm = plugin.getRankManager();
        if (rm == null) return;

        // Both menus share the RankGui holder, so the title alone tells which one is open.
        String title = event.getView().getTitle();

        // 1. Handling clicks in the primary Ranks Overview GUI
        if (title.contains("Rank Progression System")) {
            if (slot == 53) {
                // Close button
                player.closeInventory();
                return;
            }
            if (slot == 47) {
                // Open Kits menu
                RankKitGuiManager.openKitMenu(player, plugin);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                return;
            }

            // Check if clicked slot corresponds to the next rank or the info slot
            int[] slots = {
                11, 12, 13, 14, 15,
                20, 21, 22, 23, 24,
                29, 30, 31, 32, 33
            };

            int currentLevel = rm.getPlayerRankLevel(player.getUniqueId());
            // The next rank's icon sits at slots[currentLevel], e.g. level 3 maps to slot 14, the
            // fourth icon; the bounds checks stop the array lookup from going out of range at the
            // top rank.
            boolean isNextRankClicked = (currentLevel < slots.length && currentLevel < rm.getRanks().size()) && (slot == slots[currentLevel]);
            boolean isInfoSlotClicked = (slot == 49);

            if (isInfoSlotClicked || isNextRankClicked) {
                // The player clicked the next rank icon or the info slot
                if (currentLevel >= rm.getRanks().size()) {
                    player.sendMessage(ChatColor.GOLD + "⭐ You have already achieved the maximum rank!");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                    return;
                }

                // Perform the rank up check
                if (rm.canRankUp(player)) {
                    // canRankUp is checked first, but a false result from rankUp still leaves the
                    // player with no message.
                    boolean success = rm.rankUp(player);
                    if (success) {
                        RankDefinition newRank = rm.getPlayerRank(player.getUniqueId());
                        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
                        player.sendTitle(
                            ChatColor.GREEN + "⭐ RANK UP! ⭐",
                            ChatColor.YELLOW + newRank.getName(),
                            10, 50, 15
                        );

                        // Announce globally
                        String globalMsg = ChatColor.GOLD + "✦ " + ChatColor.YELLOW + player.getName() + ChatColor.WHITE + " has achieved the rank of " + ChatColor.translateAlternateColorCodes('&', newRank.getPrefix()) + ChatColor.WHITE + "!";
                        plugin.getServer().broadcastMessage(globalMsg);

                        player.sendMessage("");
                        player.sendMessage(ChatColor.GREEN + "========================================");
                        player.sendMessage(ChatColor.GOLD + "🎉 CONGRATULATIONS! RANKUP SUCCESSFUL! 🎉");
                        player.sendMessage(ChatColor.YELLOW + "New Rank: " + ChatColor.translateAlternateColorCodes('&', newRank.getPrefix()));
                        if (newRank.getRewardMoney() > 0) {
                            player.sendMessage(ChatColor.GREEN + "Cash Reward: +" + MONEY_FORMAT.format(newRank.getRewardMoney()) + " TL (Deposited to wallet)");
                        }
                        player.sendMessage(ChatColor.GRAY + "Your requirements and funds were completely kept!");
                        player.sendMessage(ChatColor.GREEN + "========================================");
                        player.sendMessage("");

                        // Re-open the GUI to show the new player rank status
                        RankGuiManager.openRankMenu(player, plugin);
                    }
                } else {
                    // Requirements not met
                    RankDefinition nextRank = rm.getRankByLevel(currentLevel + 1);
                    player.sendMessage(ChatColor.RED + "❌ You have not completed all requirements for " + nextRank.getName() + " yet!");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                }
                return;
            }
        }

        // 2. Handling clicks in the Rank Kits menu
        if (title.contains("Rank Kits System")) {
            if (slot == 53) {
                // Close
                player.closeInventory();
                return;
            }
            if (slot == 45) {
                // Back to overview
                RankGuiManager.openRankMenu(player, plugin);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
                return;
            }

            // Handle kit clicking
            int[] kitSlots = {
                11, 12, 13, 14, 15,
                20, 21, 22, 23, 24,
                29, 30, 31, 32, 33
            };

            // clickedIdx stays -1 for slots outside the rank grid, and the custom-kit row is tried
            // instead.
            int clickedIdx = -1;
            for (int i = 0; i < kitSlots.length; i++) {
                if (kitSlots[i] == slot) {
                    clickedIdx = i;
                    break;
                }
            }

            List<RankKit> customKits = RankKitGuiManager.getCustomKits(rm);
            RankKit kit = null;
            // Grid index i maps to the i-th rank, matching how openKitMenu placed the icons.
            if (clickedIdx != -1 && clickedIdx < rm.getRanks().size()) {
                kit = rm.getKit(rm.getRanks().get(clickedIdx).getId());
            } else if (slot >= 37 && slot - 37 < customKits.size()) {
                kit = customKits.get(slot - 37);
            }
            if (kit != null) {
                RankDefinition clickedRank = rm.getRankByLevel(kit.getRequiredRankLevel());

                int playerLevel = rm.getPlayerRankLevel(player.getUniqueId());
                // The level is read fresh at click time, so a stale menu cannot grant a kit above
                // the player's rank.
                if (playerLevel < kit.getRequiredRankLevel()) {
                    player.sendMessage(ChatColor.RED + "❌ You must reach Rank Level " + kit.getRequiredRankLevel() + " (" + clickedRank.getName() + ") to claim this kit!");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                    return;
                }

                // Check cooldown
                long cooldown = rm.getKitCooldownRemaining(player.getUniqueId(), kit.getId());
                if (cooldown > 0) {
                    long h = cooldown / 3600;
                    long m = (cooldown % 3600) / 60;
                    long s = cooldown % 60;
                    player.sendMessage(ChatColor.RED + "⏳ This kit is on cooldown! Please wait " + String.format("%02dh %02dm %02ds", h, m, s) + ".");
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
                    return;
                }

                // An empty kit is refused before recordKitClaim runs, so no cooldown starts for
                // it.
                if (kit.getItems().isEmpty()) {
                    player.sendMessage(ChatColor.YELLOW + "⚠️ This kit has no items configured yet.");
                    return;
                }

                // Give each item, dropping whatever does not fit
                for (ItemStack item : kit.getItems()) {
                    if (item != null) {
                        // addItem returns the stacks that did not fit; the clone keeps the kit's
                        // own stacks out of the player's inventory.
                        HashMap<Integer, ItemStack> left = player.getInventory().addItem(item.clone());
                        if (!left.isEmpty()) {
                            for (ItemStack dropped : left.values()) {
                                player.getWorld().dropItemNaturally(player.getLocation(), dropped);
                            }
                        }
                    }
                }

                // The claim is recorded only after every item is handed out, which starts the
                // cooldown the menu shows.
                rm.recordKitClaim(player.getUniqueId(), kit.getId());
                player.sendMessage(ChatColor.GREEN + "🎁 You successfully claimed the " + ChatColor.YELLOW + kit.getDisplayName() + ChatColor.GREEN + "!");
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.8f, 1.2f);

                // Refresh the menu
                RankKitGuiManager.openKitMenu(player, plugin);
            }
        }
    }

    /**
     * Prepends the player's rank prefix to the chat format.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        RankManager rm = plugin.getRankManager();
        if (rm == null) return;

        RankDefinition rank = rm.getPlayerRank(player.getUniqueId());
        if (rank != null) {
            String prefix = ChatColor.translateAlternateColorCodes('&', rank.getPrefix());
            String baseFormat = event.getFormat();

            // Prepend the colorized rank prefix
            event.setFormat(prefix + " " + baseFormat);
        }
    }
}

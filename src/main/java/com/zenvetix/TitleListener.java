/*
 * Handles clicks in the title menu, counts block placements toward title stats and puts the active
 * title in front of chat messages. A menu click is recognized by its TitleGui holder and
 * cancelled, then turned into a tier switch, a close, or a mission action by slot number. A
 * mission action toggles a claimed title on or off, or, for a completed unclaimed mission, records
 * the claim, pays the reward and wears the title. After each change the menu is rebuilt through
 * TitleGuiManager, so the icons always reflect the new state.
 */
package com.zenvetix;

import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;

public class TitleListener implements Listener {
    /**
     * Gives access to the title manager and the economy manager used by each handler.
     */
    private final ZenveTix plugin;
    
    // Mission slots: three rows of seven, must match TitleGuiManager
    private static final int[] MISSION_SLOTS = {
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    public TitleListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Inventory inv = e.getInventory();
        // Only inventories built by TitleGuiManager have a TitleGui holder, so other inventories
        // pass through untouched.
        if (inv == null || !(inv.getHolder() instanceof TitleGui)) return;
        // Cancelling here, before any slot checks, stops items being taken or moved anywhere in
        // the menu, including clicks in the player's own inventory below it.
        e.setCancelled(true);
        
        Player p = (Player) e.getWhoClicked();
        TitleGui gui = (TitleGui) inv.getHolder();
        // Raw slots 0 to 53 are the menu itself; clicks in the player's inventory give higher
        // numbers and match none of the checks below.
        int slot = e.getRawSlot();
        TitleManager titleManager = plugin.getTitleManager();

        // Tier filters (Slots 10 to 16)
        if (slot >= 10 && slot <= 16) {
            // For example, slot 12 gives tier 3, the reverse of the slot formula used when drawing
            // the tabs.
            int selectedTier = slot - 9;
            TitleGuiManager.openTitleMenu(p, plugin, selectedTier);
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            return;
        }

        // Close menu (Slot 49)
        if (slot == 49) {
            p.closeInventory();
            return;
        }

        // Mission clicks
        int missionIdx = -1;
        // The position in this array is the index into the tier's mission list, so it only lines
        // up while both classes keep the same slot order.
        for (int i = 0; i < MISSION_SLOTS.length; i++) {
            if (MISSION_SLOTS[i] == slot) {
                missionIdx = i;
                break;
            }
        }

        if (missionIdx != -1) {
            // The tier comes from the holder, because the slots alone do not say which tier's
            // missions are shown.
            int selectedTier = gui.getSelectedTier();
            List<TitleManager.Mission> missions = titleManager.getMissionsByTier(selectedTier);
            // A mission slot past the end of the list holds only filler, so the click does
            // nothing.
            if (missionIdx >= missions.size()) return;

            TitleManager.Mission m = missions.get(missionIdx);
            UUID playerUUID = p.getUniqueId();
            // The state is worked out again from the title manager rather than read from the icon,
            // so the action follows the current data.
            boolean isClaimed = titleManager.isMissionClaimed(playerUUID, m.id);
            int progress = titleManager.getPlayerStat(p, m.type);
            boolean isCompleted = (progress >= m.requirement);
            String formattedTitle = ChatColor.translateAlternateColorCodes('&', m.title);
            String activeTitle = titleManager.getPlayerActiveTitle(playerUUID);

            if (isClaimed) {
                // Clicking the title already worn turns it off; clicking any other claimed title
                // makes it the active one.
                if (activeTitle != null && activeTitle.equals(formattedTitle)) {
                    titleManager.setPlayerActiveTitle(playerUUID, null);
                    p.sendMessage(ChatColor.RED + "Title deactivated.");
                } else {
                    titleManager.setPlayerActiveTitle(playerUUID, formattedTitle);
                    p.sendMessage(ChatColor.GREEN + "Your new active title is: " + formattedTitle);
                }
                p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.6f, 1.2f);
                TitleGuiManager.openTitleMenu(p, plugin, gui.getSelectedTier());
            } else if (isCompleted) {
                // The claim is recorded before the payout and the title is worn right away, so the
                // rebuilt menu shows it as the active title.
                titleManager.claimMission(playerUUID, m.id);
                plugin.getEconomyManager().deposit(playerUUID, m.reward);
                titleManager.setPlayerActiveTitle(playerUUID, formattedTitle);
                
                p.sendMessage("");
                p.sendMessage(ChatColor.GREEN + "=== MISSION COMPLETED ===");
                p.sendMessage(ChatColor.YELLOW + m.name + " mission rewards claimed:");
                p.sendMessage(ChatColor.GREEN + "+ " + (int) m.reward + " TL");
                p.sendMessage(ChatColor.AQUA + "+ Title: " + formattedTitle);
                p.sendMessage(ChatColor.GREEN + "========================");
                p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
                TitleGuiManager.openTitleMenu(p, plugin, gui.getSelectedTier());
            } else {
                p.sendMessage(ChatColor.RED + "You haven't completed this mission yet!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            }
        }
    }

    /**
     * MONITOR with ignoreCancelled counts only placements that no other handler has cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        plugin.getTitleManager().incrementBlocksPlaced(p.getUniqueId());
    }

    /**
     * The title is put in front of the chat format string, so it comes before the sender's name;
     * an empty or null title leaves the format unchanged.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        String activeTitle = plugin.getTitleManager().getPlayerActiveTitle(p.getUniqueId());
        if (activeTitle != null && !activeTitle.isEmpty()) {
            e.setFormat(activeTitle + " " + e.getFormat());
        }
    }
}

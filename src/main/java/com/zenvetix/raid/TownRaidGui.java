/*
 * Builds a 54-slot chest view of one town's raid state, filled once in the constructor and kept in
 * the inventory field. buildGui covers every slot with a blank pane, then overwrites chosen slots:
 * slot 4 shows either the active raid's gang or a countdown to the town's next raid, slots 19 to
 * 30 show up to ten past raids, slot 40 holds a test button and slot 49 a close button. Because
 * this object is the inventory's holder, code that has the inventory can reach the town through
 * getTown.
 */
package com.zenvetix.raid;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TownRaidGui implements InventoryHolder {

    private final Town town;
    private final Inventory inventory;

    public TownRaidGui(Town town) {
        this.town = town;
        // The inventory is created with this object as holder and assigned before buildGui runs,
        // since buildGui writes straight into it.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_RED + "⚔ Town Raid Command Center");
        buildGui();
    }

    @Override
    public Inventory getInventory() { return inventory; }

    public Town getTown() { return town; }

    private void buildGui() {
        ItemStack border = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // One shared pane fills all 54 slots so unused positions read as border; every later
        // setItem overwrites one of these.
        for (int i = 0; i < 54; i++) inventory.setItem(i, border);

        ZenveTix plugin = ZenveTix.getInstance();
        // A missing raid manager counts as not raiding, so activeRaid stays null and only the
        // branch that never reads it is taken.
        boolean isRaiding = plugin.getRaidManager() != null && plugin.getRaidManager().isRaidActive(town);
        TownRaid activeRaid = isRaiding ? plugin.getRaidManager().getActiveRaid(town) : null;

        ItemStack statusItem;
        if (isRaiding) {
            statusItem = createItem(Material.RED_BANNER, ChatColor.RED + "" + ChatColor.BOLD + "⚠️ ACTIVE RAID IN PROGRESS!");
            ItemMeta meta = statusItem.getItemMeta();
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Your town is currently under attack!");
            lore.add(ChatColor.YELLOW + "Gang: " + ChatColor.WHITE + activeRaid.getFaction().getDisplayName());
            lore.add(ChatColor.AQUA + "Gang Type: " + ChatColor.GOLD + activeRaid.getFaction().getSubtitle());
            lore.add("");
            lore.add(ChatColor.GREEN + "🛡️ Town death protection (KeepInventory) is ACTIVE!");
            meta.setLore(lore);
            statusItem.setItemMeta(meta);
        } else {
            statusItem = createItem(Material.SHIELD, ChatColor.GOLD + "" + ChatColor.BOLD + "🛡️ TOWN RAID CALENDAR");
            ItemMeta meta = statusItem.getItemMeta();
            List<String> lore = new ArrayList<>();
            long nextRaidTime = town.getNextRaidTime();
            long now = System.currentTimeMillis();
            // Any time not in the future, including zero, shows the raid-period text instead of a
            // countdown.
            if (nextRaidTime > now) {
                long diff = nextRaidTime - now;
                // Seconds are dropped; for example a diff of 5,400,000 ms gives 1 hour and
                // (5,400,000 % 3,600,000) / 60,000 = 30 minutes.
                long hours = diff / (1000 * 60 * 60);
                long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
                lore.add(ChatColor.GRAY + "Time remaining until the next automatic raid:");
                lore.add(ChatColor.YELLOW + "⌛ " + hours + " Hours " + minutes + " Minutes");
            } else {
                lore.add(ChatColor.GREEN + "⚔ Your town has entered the raid period!");
                lore.add(ChatColor.GRAY + "Enemies will attack when the first active member logs in.");
            }
            meta.setLore(lore);
            statusItem.setItemMeta(meta);
        }
        inventory.setItem(4, statusItem);

        List<RaidHistoryRecord> history = town.getRaidHistory();
        // Only ten slots exist, so at most the first ten entries of the history list are shown,
        // numbered #1 onward from index 0.
        int[] historySlots = {19, 20, 21, 22, 23, 24, 25, 28, 29, 30};
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        // With no records a single paper sits in the centre slot 22 and the other history slots
        // keep the border.
        if (history.isEmpty()) {
            ItemStack emptyHistory = createItem(Material.PAPER, ChatColor.GRAY + "No Past Raid Records Yet");
            inventory.setItem(22, emptyHistory);
        } else {
            for (int i = 0; i < Math.min(history.size(), historySlots.length); i++) {
                RaidHistoryRecord record = history.get(i);
                ItemStack block = createItem(
                        record.isVictory() ? Material.EMERALD_BLOCK : Material.REDSTONE_BLOCK,
                        (record.isVictory() ? ChatColor.GREEN + "🏆 VICTORY ACHIEVED" : ChatColor.RED + "❌ RAID LOST") + ChatColor.GRAY + " (#" + (i + 1) + ")"
                );
                ItemMeta meta = block.getItemMeta();
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Date: " + ChatColor.WHITE + sdf.format(new Date(record.getTimestamp())));
                lore.add(ChatColor.GRAY + "Attacking Gang: " + ChatColor.YELLOW + record.getFactionName());
                lore.add(ChatColor.GRAY + "Repelled Waves: " + ChatColor.AQUA + record.getTotalWaves() + " Waves");
                lore.add("");

                // A null entry means the record has no damage data, which gets its own lore line.
                Map.Entry<UUID, Double> topDmg = record.getTopDamageDealer();
                if (topDmg != null) {
                    OfflinePlayer defender = Bukkit.getOfflinePlayer(topDmg.getKey());
                    // getName can be null for a player this server has no name for, hence the
                    // Unknown fallback.
                    String name = defender.getName() != null ? defender.getName() : "Unknown";
                    lore.add(ChatColor.GOLD + "⚔️ Top Damage Dealer:");
                    // Damage is truncated, not rounded: 152.9 shows as 152 HP.
                    lore.add(ChatColor.YELLOW + "   • " + name + ChatColor.GRAY + " (" + (int)topDmg.getValue().doubleValue() + " HP)");
                } else {
                    lore.add(ChatColor.GRAY + "⚔️ No Damage Record Found");
                }
                meta.setLore(lore);
                block.setItemMeta(meta);
                inventory.setItem(historySlots[i], block);
            }
        }

        ItemStack testBtn;
        // The button reflects the raid state captured when this GUI was built.
        if (isRaiding) {
            testBtn = createItem(Material.ANVIL, ChatColor.GOLD + "⏩ Skip Current Wave (Test)");
        } else {
            testBtn = createItem(Material.NETHER_STAR, ChatColor.GREEN + "⚡ Start Raid Immediately (Test)");
        }
        inventory.setItem(40, testBtn);

        ItemStack closeBtn = createItem(Material.BARRIER, ChatColor.RED + "Close");
        inventory.setItem(49, closeBtn);
    }

    /**
     * The name is applied only when the item has meta; callers that add lore fetch and set the
     * meta again themselves.
     */
    private ItemStack createItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

/*
 * Two jobs share this listener: handling clicks in the town mission menu, and counting player
 * actions toward town mission stats. Menu clicks select a tier, or pay a completed tier's reward
 * or a finished mission's reward into the town bank. The town is read on each click, and progress
 * is checked before the claim is recorded. Every progress event goes through count(), which
 * credits the acting player's town and ignores players without one. Walking is tallied per player
 * in memory and written in batches of ten, or on quit. Brewed potions count only when taken from a
 * bottle slot that onBrew recorded, so potions put in and taken out unbrewed are not counted.
 */
package com.zenvetix;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class TownMissionListener implements Listener {
    private final ZenveTix plugin;

    // Mission slots: three rows of seven, must match TownMissionGuiManager
    private static final int[] MISSION_SLOTS = {
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34,
        37, 38, 39, 40, 41, 42, 43
    };

    // Walked blocks are gathered per player and written to the mission stats in batches
    private static final int WALK_BATCH = 10;
    /**
     * Boundary crossings not yet written to the stats; an entry is removed when flushed, so a
     * missing entry means zero.
     */
    private final Map<UUID, Integer> pendingWalk = new HashMap<>();

    // Bottle slots holding a potion their brewing stand brewed that nobody has taken out yet, by the stand's location
    private final Map<Location, Set<Integer>> brewedSlots = new HashMap<>();

    public TownMissionListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------
    // MISSION MENU CLICKS
    // -------------------------------------------------------------
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        // Only the mission menu is handled here; this same event type is also handled by
        // onBrewingTake and onVillagerTrade below.
        if (!(e.getInventory().getHolder() instanceof TownMissionGui)) return;
        e.setCancelled(true);

        Player p = (Player) e.getWhoClicked();
        TownMissionGui gui = (TownMissionGui) e.getInventory().getHolder();
        int slot = e.getRawSlot();
        if (slot < 0 || slot >= e.getInventory().getSize()) return;

        // The close button is checked before the town lookup, so it works even for a player who
        // has no town.
        if (slot == 49) {
            p.closeInventory();
            return;
        }

        // The town is looked up on every click, so a player who left their town while the menu was
        // open is turned away.
        Town town = plugin.getTownManager().getPlayerTown(p.getUniqueId());
        if (town == null) {
            p.sendMessage(ChatColor.RED + "You are not in a town!");
            p.closeInventory();
            return;
        }
        String townName = town.getName();
        TownMissionManager missionManager = plugin.getTownMissionManager();
        int tier = gui.getSelectedTier();

        // Tier selector (Slots 10 to 16)
        if (slot >= 10 && slot <= 16) {
            // Tier buttons sit in slots 10–16, so slot - 9 gives tiers 1–7; for example, slot 12
            // opens tier 3.
            TownMissionGuiManager.openMenu(p, plugin, slot - 9, townName);
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 0.5f, 1.0f);
            return;
        }

        // Tier completion reward (Slot 4)
        if (slot == 4) {
            // The checks run in order: the tier must be complete, its reward unclaimed, and the
            // player permitted. The reward is marked claimed before the deposit.
            if (!missionManager.isTierComplete(townName, tier)) return;
            if (missionManager.isTierRewardClaimed(townName, tier)) {
                p.sendMessage(ChatColor.RED + "This tier reward has already been claimed.");
                return;
            }
            if (!canClaim(p, town)) return;
            double reward = missionManager.getTierCompletionReward(tier);
            missionManager.claimTierReward(townName, tier);
            depositToBank(town, reward);
            p.sendMessage(ChatColor.GREEN + "=== TIER " + tier + " COMPLETED ===");
            // The amount shown is truncated by the int cast, e.g. 1250.75 shows as 1250, while the
            // full amount is deposited.
            p.sendMessage(ChatColor.YELLOW + "+" + (int) reward + " TL " + ChatColor.GRAY + "was deposited into the town bank.");
            p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
            TownMissionGuiManager.openMenu(p, plugin, tier, townName);
            return;
        }

        // Mission clicks
        int missionIdx = -1;
        // Finds the slot's index in MISSION_SLOTS, which is the mission's index in the tier list;
        // slot 28, the first of the second row, gives index 7.
        for (int i = 0; i < MISSION_SLOTS.length; i++) {
            if (MISSION_SLOTS[i] == slot) {
                missionIdx = i;
                break;
            }
        }
        if (missionIdx == -1) return;

        List<TownMissionManager.Mission> missions = missionManager.getMissionsByTier(tier);
        // Slots beyond the tier's mission count are empty and ignored.
        if (missionIdx >= missions.size()) return;
        TownMissionManager.Mission m = missions.get(missionIdx);

        if (!missionManager.canAccessTier(townName, tier)) {
            p.sendMessage(ChatColor.RED + "Complete the previous tier first!");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            return;
        }
        if (missionManager.isMissionClaimed(townName, m.id)) {
            p.sendMessage(ChatColor.GRAY + "This mission reward has already been claimed.");
            return;
        }
        // The refusal shows the town's current stat against the requirement, e.g. "(37 / 100)".
        if (!missionManager.canClaimMission(townName, m)) {
            p.sendMessage(ChatColor.RED + "This mission is not completed yet! ("
                    + missionManager.getTownStat(townName, m.type) + " / " + m.requirement + ")");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            return;
        }
        if (!canClaim(p, town)) return;

        // The claim is recorded before the bank is credited.
        missionManager.claimMission(townName, m.id);
        depositToBank(town, m.reward);
        p.sendMessage(ChatColor.GREEN + "=== TOWN MISSION COMPLETED ===");
        p.sendMessage(ChatColor.YELLOW + m.name + ": " + ChatColor.GREEN + "+" + (int) m.reward + " TL "
                + ChatColor.GRAY + "was deposited into the town bank.");
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 0.8f, 1.0f);
        TownMissionGuiManager.openMenu(p, plugin, tier, townName);
    }

    private boolean canClaim(Player p, Town town) {
        // Claiming needs the town's "missions" permission; viewing the menu and switching tiers do
        // not.
        if (!town.hasPermission(p.getUniqueId(), "missions")) {
            p.sendMessage(ChatColor.RED + "Only the mayor or ranks with the 'missions' permission can claim mission rewards.");
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.5f, 1.0f);
            return false;
        }
        return true;
    }

    private void depositToBank(Town town, double amount) {
        // Adds to the balance and then saves all towns through the town manager.
        town.setBankBalance(town.getBankBalance() + amount);
        plugin.getTownManager().save();
    }

    // -------------------------------------------------------------
    // MISSION PROGRESS COUNTING
    // -------------------------------------------------------------
    private void count(Player player, TownMissionManager.MissionType type, long amount) {
        // Players without a town contribute nothing; stats are keyed by town name and the mission
        // type's enum name.
        Town town = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        if (town == null) return;
        plugin.getTownMissionManager().incrementStat(town.getName(), type.name(), amount);
    }

    // Mining (stone and ores), chopping logs and harvesting ripe crops
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        // MONITOR with ignoreCancelled counts only breaks that still stand after every other
        // listener.
        TownMissionManager.MissionType type = getBreakType(e.getBlock());
        if (type != null) {
            count(e.getPlayer(), type, 1);
        }
    }

    private TownMissionManager.MissionType getBreakType(Block block) {
        Material mat = block.getType();
        // The explicit cases are matched first; materials with no case fall through to the log
        // name test.
        switch (mat) {
            case STONE: case COBBLESTONE: case DEEPSLATE: case COBBLED_DEEPSLATE:
                return TownMissionManager.MissionType.MINE_STONE;
            case COAL_ORE: case DEEPSLATE_COAL_ORE:
                return TownMissionManager.MissionType.MINE_COAL;
            case IRON_ORE: case DEEPSLATE_IRON_ORE:
                return TownMissionManager.MissionType.MINE_IRON;
            case GOLD_ORE: case DEEPSLATE_GOLD_ORE:
                return TownMissionManager.MissionType.MINE_GOLD;
            case DIAMOND_ORE: case DEEPSLATE_DIAMOND_ORE:
                return TownMissionManager.MissionType.MINE_DIAMOND;
            case ANCIENT_DEBRIS:
                return TownMissionManager.MissionType.MINE_NETHERITE;
            case WHEAT: case CARROTS: case POTATOES: case BEETROOTS: case NETHER_WART: case COCOA:
                // A crop counts only at full age, e.g. wheat at age 7 of 7. An unripe crop returns
                // null here and never reaches the log test.
                if (block.getBlockData() instanceof Ageable) {
                    Ageable ageable = (Ageable) block.getBlockData();
                    if (ageable.getAge() == ageable.getMaximumAge()) {
                        return TownMissionManager.MissionType.HARVEST_CROP;
                    }
                }
                return null;
            default:
                break;
        }
        String name = mat.name();
        // OAK_LOG counts as a log, but STRIPPED_OAK_LOG does not.
        if (name.contains("LOG") && !name.contains("STRIPPED")) {
            return TownMissionManager.MissionType.CHOP_LOG;
        }
        return null;
    }

    // Mob kills by type
    @EventHandler(priority = EventPriority.MONITOR)
    public void onEntityDeath(EntityDeathEvent e) {
        Player killer = e.getEntity().getKiller();
        // Only deaths with a killing player count; other deaths are skipped.
        if (killer == null) return;
        TownMissionManager.MissionType type;
        switch (e.getEntity().getType()) {
            case ZOMBIE: type = TownMissionManager.MissionType.KILL_ZOMBIE; break;
            case SKELETON: type = TownMissionManager.MissionType.KILL_SKELETON; break;
            case SPIDER: type = TownMissionManager.MissionType.KILL_SPIDER; break;
            case CREEPER: type = TownMissionManager.MissionType.KILL_CREEPER; break;
            case ENDERMAN: type = TownMissionManager.MissionType.KILL_ENDERMAN; break;
            case WITHER_SKELETON: type = TownMissionManager.MissionType.KILL_WITHER_SKELETON; break;
            // Mobs not listed above add nothing.
            default: return;
        }
        count(killer, type, 1);
    }

    // Fish caught
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent e) {
        // Only the CAUGHT_FISH state counts, not casting, bites or empty reels.
        if (e.getState() == PlayerFishEvent.State.CAUGHT_FISH) {
            count(e.getPlayer(), TownMissionManager.MissionType.FISH_CAUGHT, 1);
        }
    }

    // Animals bred
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityBreed(EntityBreedEvent e) {
        // The breeder is checked, so breeding without a player credits no one.
        if (e.getBreeder() instanceof Player) {
            count((Player) e.getBreeder(), TownMissionManager.MissionType.ANIMALS_BRED, 1);
        }
    }

    // Blocks placed
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent e) {
        // Every placed block counts, whatever its material.
        count(e.getPlayer(), TownMissionManager.MissionType.BLOCKS_PLACED, 1);
    }

    // Distance walked: one per block boundary crossed horizontally
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent e) {
        Location from = e.getFrom();
        Location to = e.getTo();
        // Only a change in block X or Z counts; moving within a block or vertically does not, and
        // a diagonal step across a corner counts once.
        if (to == null || (from.getBlockX() == to.getBlockX() && from.getBlockZ() == to.getBlockZ())) return;
        UUID uuid = e.getPlayer().getUniqueId();
        // The ninth crossing stores 9, and the tenth flushes 10 and clears the entry.
        int walked = pendingWalk.getOrDefault(uuid, 0) + 1;
        if (walked >= WALK_BATCH) {
            pendingWalk.remove(uuid);
            count(e.getPlayer(), TownMissionManager.MissionType.WALK_DISTANCE, walked);
        } else {
            pendingWalk.put(uuid, walked);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        // A leftover count below the batch size, e.g. 7, is written on quit instead of being lost.
        Integer walked = pendingWalk.remove(e.getPlayer().getUniqueId());
        if (walked != null) {
            count(e.getPlayer(), TownMissionManager.MissionType.WALK_DISTANCE, walked);
        }
    }

    // Items enchanted
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent e) {
        // Each completed enchant counts once, whatever the levels spent.
        count(e.getEnchanter(), TownMissionManager.MissionType.ENCHANT_ITEM, 1);
    }

    // A finished brew: the filled bottle slots now hold brewed potions
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(BrewEvent e) {
        // The brewed slots are kept per stand location, created on the stand's first brew.
        Set<Integer> slots = brewedSlots.computeIfAbsent(e.getBlock().getLocation(), k -> new HashSet<>());
        for (int slot = 0; slot < 3; slot++) {
            // Bottle slots 0–2 that held an item when the brew finished are marked; since this is
            // a set, brewing twice before emptying a slot still counts it once.
            if (e.getContents().getItem(slot) != null) slots.add(slot);
        }
    }

    // Potions brewed: brewed potions taken out of a brewing stand's bottle slots
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrewingTake(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (e.getInventory().getType() != InventoryType.BREWING) return;
        // Raw slots 0–2 are the stand's bottle slots; the ingredient, fuel and player-inventory
        // slots are ignored.
        if (e.getRawSlot() < 0 || e.getRawSlot() > 2) return;
        ItemStack stack = e.getCurrentItem();
        if (stack == null) return;
        Material type = stack.getType();
        if (type == Material.POTION || type == Material.SPLASH_POTION || type == Material.LINGERING_POTION) {
            Set<Integer> brewed = brewedSlots.get(e.getInventory().getLocation());
            // remove returns false for a slot with no recorded brew, so a potion counts only once
            // per brew, and an unbrewed potion put in and taken out counts nothing.
            if (brewed == null || !brewed.remove(e.getRawSlot())) return;
            // The count uses the stack's amount.
            count((Player) e.getWhoClicked(), TownMissionManager.MissionType.BREW_POTION, stack.getAmount());
        }
    }

    // Villager trades: taking the result of a merchant trade
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVillagerTrade(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        if (e.getInventory().getType() != InventoryType.MERCHANT) return;
        // Raw slot 2 is the merchant result slot.
        if (e.getRawSlot() != 2) return;
        ItemStack result = e.getCurrentItem();
        // An empty result means no trade was available, so nothing counts.
        if (result == null || result.getType().isAir()) return;
        // Each click counts one trade, whatever the result stack size.
        count((Player) e.getWhoClicked(), TownMissionManager.MissionType.VILLAGER_TRADE, 1);
    }
}

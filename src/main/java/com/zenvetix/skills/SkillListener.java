/*
 * Applies a town's skill tree to gameplay through Bukkit events. Clicks in skill menus (marked by
 * a SkillGuiHolder) either move between menu pages or unlock a node through TownSkillManager.
 * Crafting an item the town has not unlocked is blocked twice: the preview result is cleared, and
 * the actual craft is cancelled. Placing a named machine item is capped by a per-town quota,
 * counted from the machine manager's map, and ripe crops and ores may roll a bonus drop. Each
 * handler re-fetches the skill manager and does nothing if it is null.
 */
package com.zenvetix.skills;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;
import com.zenvetix.machine.TownMachine;

import java.util.Collection;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Holds only the plugin reference; managers are looked up through it on every event, so each
 * handler reads their current state.
 */
public class SkillListener implements Listener {

    private final ZenveTix plugin;

    public SkillListener(ZenveTix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onSkillGuiClick(InventoryClickEvent event) {
        // Every click in a skill menu is cancelled before any other check, so items can't be moved
        // even when the slot maps to no action.
        if (!(event.getInventory().getHolder() instanceof SkillGuiHolder)) return;
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        SkillGuiHolder holder = (SkillGuiHolder) event.getInventory().getHolder();
        int slot = event.getRawSlot();

        // Raw slots span the menu and the player's own inventory below it. A slot at or past the
        // menu size is a click in the player's inventory, and a negative slot is a click outside
        // the window; both are ignored.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;
        TownSkillManager sm = plugin.getSkillManager();
        if (sm == null) return;

        String guiType = holder.getGuiType();

        // Category menu: slots 11 to 15 open page 1 of the five trees in left-to-right order, and
        // slot 31 closes the menu.
        if (guiType.equals("CATEGORIES")) {
            if (slot == 11) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), "AGRICULTURE", 1);
            } else if (slot == 12) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), "HUSBANDRY", 1);
            } else if (slot == 13) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), "FORESTRY", 1);
            } else if (slot == 14) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), "MINING", 1);
            } else if (slot == 15) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), "TRADE", 1);
            } else if (slot == 31) {
                player.closeInventory();
            }
        } else if (guiType.equals("TREE_VIEW")) {
            // Tree view: slot 49 returns to the categories and slots 46 to 48 jump to pages 1 to 3
            // of the current category. Any other slot is looked up in the holder's slot-to-node
            // map.
            if (slot == 49) {
                SkillGuiManager.openCategoryMenu(player, plugin, holder.getTownName());
            } else if (slot == 46) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), holder.getCategory(), 1);
            } else if (slot == 47) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), holder.getCategory(), 2);
            } else if (slot == 48) {
                SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), holder.getCategory(), 3);
            } else if (holder.getSlotToNodeId() != null && holder.getSlotToNodeId().containsKey(slot)) {
                String nodeId = holder.getSlotToNodeId().get(slot);
                Town town = plugin.getTownManager().getTown(holder.getTownName());
                // The town may have been removed while the menu was open; in that case the click
                // is dropped silently.
                if (town == null) return;

                // Only the owner or members with the manage_settings permission can unlock nodes
                if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_settings")) {
                    player.sendMessage(ChatColor.RED + "Only the Mayor or Co-Mayors with management permissions can unlock town skills!");
                    return;
                }

                // On success the view reopens on the same page, so the node is drawn with its new
                // unlocked state.
                if (sm.unlockNode(player, holder.getTownName(), nodeId)) {
                    // Redraw GUI to show updated state
                    SkillGuiManager.openTreeView(player, plugin, holder.getTownName(), holder.getCategory(), holder.getPage());
                } else {
                    // unlockNode reports only true or false, so the reason is worked out here in a
                    // fixed order: already unlocked, then too few points, otherwise missing
                    // parents. With a cost of 3 and 2 points held, the points message shows. A
                    // node id missing from getAllNodes is treated as costing 1.
                    TownSkillData data = sm.getTownSkills(holder.getTownName());
                    SkillNode node = sm.getAllNodes().get(nodeId);
                    if (data.isUnlocked(nodeId)) {
                        player.sendMessage(ChatColor.YELLOW + "This skill is already unlocked and active!");
                    } else if (data.getSkillPoints() < (node != null ? node.getCostSkillPoints() : 1)) {
                        player.sendMessage(ChatColor.RED + "Your town does not have enough TSP (Town Skill Points)!");
                    } else {
                        player.sendMessage(ChatColor.RED + "You must unlock the pre-requisite parent skills first!");
                    }
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.2f, 0.8f);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        if (event.getViewers().isEmpty()) return;
        if (!(event.getViewers().get(0) instanceof Player)) return;
        Player player = (Player) event.getViewers().get(0);

        if (event.getRecipe() == null) return;
        ItemStack result = event.getRecipe().getResult();
        if (result == null || result.getType() == Material.AIR) return;

        // Find which town the player belongs to
        Town town = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        // Membership wins; a player with no town falls back to the town owning the chunk they
        // stand in, so outsiders crafting inside a claim are held to that town's unlocks.
        if (town == null) {
            town = plugin.getTownManager().getTownAt(player.getLocation().getChunk());
        }

        if (town == null) return; // Not in a town zone or not a citizen -> allow normal crafting

        TownSkillManager sm = plugin.getSkillManager();
        if (sm == null) return;

        // Check if town has recipe unlocked
        if (!sm.isCraftAllowed(town.getName(), result.getType())) {
            // Clearing the preview hides the output. onCraftItem checks again when the item is
            // actually taken.
            event.getInventory().setResult(null);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        ItemStack result = null;
        if (event.getRecipe() != null) {
            result = event.getRecipe().getResult();
        }
        // When the recipe is absent or yields air, the item in the clicked result slot is checked
        // instead.
        if (result == null || result.getType() == Material.AIR) {
            result = event.getCurrentItem(); // fallback to result slot item
        }

        if (result == null || result.getType() == Material.AIR) return;

        // Find which town the player belongs to
        Town town = plugin.getTownManager().getPlayerTown(player.getUniqueId());
        if (town == null) {
            town = plugin.getTownManager().getTownAt(player.getLocation().getChunk());
        }

        if (town == null) return;

        TownSkillManager sm = plugin.getSkillManager();
        if (sm == null) return;

        if (!sm.isCraftAllowed(town.getName(), result.getType())) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "🚫 Your town has not unlocked the skill to craft " + ChatColor.YELLOW + result.getType().name() + ChatColor.RED + " yet!");
            player.sendMessage(ChatColor.GRAY + "💡 Unlock the recipe in your town's skill tree via " + ChatColor.AQUA + "/t skills" + ChatColor.GRAY + " or trade it from specialized towns.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.6f);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onMachinePlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // Players with the bypass permission skip all machine rules, including the territory and
        // quota checks.
        if (player.hasPermission("zenvetix.bypass")) return;

        ItemStack item = event.getItemInHand();
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;

        String displayName = item.getItemMeta().getDisplayName();
        String machineType = null;

        // Matching is a substring test on the display name, and the first match in this order
        // wins. The bakery item counts as type FURNACE.
        if (displayName.contains("Auto Bread Bakery")) {
            machineType = "FURNACE";
        } else if (displayName.contains("Auto Butcher Machine")) {
            machineType = "BUTCHER";
        } else if (displayName.contains("Auto Rancher & Dairy")) {
            machineType = "RANCHER";
        } else if (displayName.contains("Auto Animal Breeder")) {
            machineType = "BREEDER";
        } else if (displayName.contains("Auto Lumberjack")) {
            machineType = "LUMBERJACK";
        } else if (displayName.contains("Auto Item Collector")) {
            machineType = "COLLECTOR";
        }

        if (machineType == null) return; // Not an advanced automation machine

        // The town comes from the chunk of the placed block, not from the player's membership, so
        // the quota charged is that of the land's owner.
        Town town = plugin.getTownManager().getTownAt(event.getBlock().getChunk());
        if (town == null) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "⚠️ Town machines can only be placed inside claimed town territory!");
            return;
        }

        TownSkillManager sm = plugin.getSkillManager();
        if (sm == null) return;

        int quota = sm.getMachineQuota(town.getName(), machineType);

        // Count machines already placed in this town
        int currentCount = 0;
        // Walks every machine of every town and matches the town name and type case-insensitively.
        // The block being placed is not counted, because it is compared against the existing
        // total.
        for (TownMachine machine : plugin.getMachineManager().getMachineMap().values()) {
            if (town.getName().equalsIgnoreCase(machine.getTownName()) && machineType.equalsIgnoreCase(machine.getMachineType())) {
                currentCount++;
            }
        }

        // With a quota of 2 and 2 machines already placed, the third is cancelled. A quota of 0
        // means the machine's skill is not unlocked at all, which gets its own hint.
        if (currentCount >= quota) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "🚫 Machine placement limit reached for your town! (Current: " + currentCount + " / Quota: " + quota + ")");
            if (quota == 0) {
                player.sendMessage(ChatColor.YELLOW + "💡 Your town has not unlocked the skill for this machine yet. Unlock it via " + ChatColor.AQUA + "/t skills" + ChatColor.YELLOW + ".");
            } else {
                player.sendMessage(ChatColor.YELLOW + "💡 Research +1 machine quota nodes in " + ChatColor.AQUA + "/t skills" + ChatColor.YELLOW + " to increase capacity.");
            }
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.2f, 0.8f);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Town town = plugin.getTownManager().getTownAt(event.getBlock().getChunk());
        if (town == null) return;

        TownSkillManager sm = plugin.getSkillManager();
        if (sm == null) return;

        Material type = event.getBlock().getType();
        // Only the four listed crops count, and only when their growth age equals the maximum, so
        // breaking unripe crops never rolls.
        boolean isCrop = (type == Material.WHEAT || type == Material.CARROTS || type == Material.POTATOES || type == Material.BEETROOTS)
                && event.getBlock().getBlockData() instanceof org.bukkit.block.data.Ageable crop && crop.getAge() == crop.getMaximumAge(); // ripe crops only
        // Any material whose name ends in _ORE counts, so every ore variant with that suffix rolls
        // with the MINING chance.
        boolean isOre = type.name().endsWith("_ORE");

        if (isCrop) {
            double chance = sm.getDoubleYieldChance(town.getName(), "AGRICULTURE");
            // A chance of 0.15 makes Math.random() fall below it on about 15% of breaks. A chance
            // of 0 or less never fires.
            if (chance > 0 && Math.random() < chance) {
                // Double yield going off!
                for (ItemStack drop : event.getBlock().getDrops(player.getInventory().getItemInMainHand())) {
                    event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), drop);
                }
                player.sendMessage(ChatColor.GOLD + "✦ [Agronomy Double Yield] " + ChatColor.YELLOW + "+100% Crop Harvest!");
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.2f, 1.4f);
            }
        } else if (isOre) {
            double chance = sm.getDoubleYieldChance(town.getName(), "MINING");
            if (chance > 0 && Math.random() < chance) {
                // Double yield going off!
                for (ItemStack drop : event.getBlock().getDrops(player.getInventory().getItemInMainHand())) {
                    event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), drop);
                }
                player.sendMessage(ChatColor.GOLD + "✦ [Metallurgy Double Drop] " + ChatColor.YELLOW + "+100% Ore Extracted!");
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.2f, 1.4f);
            }
        }
    }
}

/*
 * Builds and holds a six-row chest menu for one TownMachine. The class is the inventory's own
 * holder, so code that receives the inventory can use getHolder to get back to this object and
 * reach the machine through getMachine. The constructor picks a title from the machine type and
 * creates the inventory. buildGui then fills every slot from the machine's current state, and
 * calling it again redraws the same inventory in place. Type checks ignore case, and any type not
 * listed falls back to the collector title and icon.
 */
package com.zenvetix.machine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Menu view bound to a single machine; it reads the machine's state but never changes it.
 */
public class CollectorGui implements InventoryHolder {

    private final Inventory inventory;
    /**
     * Source of every value shown; buildGui reads it again on each rebuild, so the view matches
     * the machine only as of the last build.
     */
    private final TownMachine machine;

    /**
     * Chooses a title from the machine type before creating the inventory, because a Bukkit
     * inventory title is fixed once it is created.
     */
    public CollectorGui(TownMachine machine) {
        this.machine = machine;
        
        // Default title, kept for COLLECTOR, FURNACE and any other type not matched below.
        String title = ChatColor.DARK_BLUE + "🧹 Auto Item Collector Menu";
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
            title = ChatColor.DARK_RED + "🥩 Auto Butcher Menu";
        } else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            title = ChatColor.DARK_GREEN + "🌾 Auto Breeder Menu";
        } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            title = ChatColor.DARK_GREEN + "🪓 Auto Lumberjack Menu";
        } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
            title = ChatColor.GOLD + "🚜 Auto Rancher & Dairy Menu";
        }
        
        // Passes this as holder so the menu can be identified later; 54 slots is six rows of nine.
        // buildGui must run after this assignment because it writes into the inventory.
        this.inventory = Bukkit.createInventory(this, 54, title);
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    /**
     * Clears everything first, so a slot this pass leaves unset never keeps an item from an
     * earlier build. Buttons are then placed by fixed slot numbers, and later writes override
     * earlier ones.
     */
    public void buildGui() {
        inventory.clear();

        // 1. Background Filler
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // The loop covers all slot numbers 0 to 53 of the six-row grid.
        for (int i = 0; i < 54; i++) {
            // Marks the outer ring: rows 0 and 5 (slots below 9 or from 45), plus columns 0 and 8.
            // For example, 18 % 9 == 0 and 26 % 9 == 8 are border slots, while 19 is inner. Slots
            // 4 and 49 are filled here and overwritten later by the info and close buttons.
            if (i < 9 || i >= 45 || i % 9 == 0 || i % 9 == 8) {
                inventory.setItem(i, filler);
            }
        }

        // Owner Name
        OfflinePlayer owner = Bukkit.getOfflinePlayer(machine.getOwnerUuid());
        // getName can be null for a player the server has no name for, so the lore shows "Unknown"
        // instead of "null".
        String ownerName = owner.getName() != null ? owner.getName() : "Unknown";

        // 2. Top Center Slot (Slot 4): Machine Information
        Material infoMat = Material.HOPPER;
        // Hopper and collector wording are the fallback; every type not matched below keeps them,
        // including COLLECTOR and FURNACE.
        String guiInfoName = ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ COLLECTOR INFORMATION";
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
            infoMat = Material.SMOKER;
            guiInfoName = ChatColor.RED + "" + ChatColor.BOLD + "ℹ️ BUTCHER INFORMATION";
        } else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            infoMat = Material.HAY_BLOCK;
            guiInfoName = ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "ℹ️ BREEDER INFORMATION";
        } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            infoMat = Material.STONECUTTER;
            guiInfoName = ChatColor.GREEN + "" + ChatColor.BOLD + "ℹ️ LUMBERJACK INFORMATION";
        } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
            infoMat = Material.BARREL;
            guiInfoName = ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ RANCHER & DAIRY INFORMATION";
        }
        ItemStack infoItem = createItem(infoMat, guiInfoName);
        // The meta is read after createItem has set the display name, so adding lore keeps that
        // name. Edits take effect only once written back with setItemMeta.
        ItemMeta infoMeta = infoItem.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "👑 Owner: " + ChatColor.WHITE + ownerName);
        infoLore.add(ChatColor.GRAY + "🏰 Town: " + ChatColor.YELLOW + machine.getTownName());
        infoLore.add(ChatColor.GRAY + "⭐ Level: " + ChatColor.GREEN + machine.getLevel());
        infoLore.add(ChatColor.GRAY + "🧭 Facing Direction: " + ChatColor.GOLD + machine.getFacingDirection());
        // One chunk is 16 blocks wide, so a range of 2 shows as "2 Chunk (32 Blocks)".
        infoLore.add(ChatColor.GRAY + "📏 Operating Range: " + ChatColor.AQUA + machine.getChunkRange() + " Chunk (" + (machine.getChunkRange() * 16) + " Blocks)");
        // Breeders get no transfer-rate line, matching the filter button that is also hidden for
        // them further down.
        if (!machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            infoLore.add(ChatColor.GRAY + "⚡ Chest Transfer Rate: " + ChatColor.LIGHT_PURPLE + machine.getCollectorTransferRate() + " Items/sec");
        }
        infoMeta.setLore(infoLore);
        infoItem.setItemMeta(infoMeta);
        inventory.setItem(4, infoItem);

        // 3. Row 3 Slot 1 (Slot 19): Item Storage (qty/capacity)
        ItemStack storageItem = createItem(Material.CHEST, ChatColor.GREEN + "" + ChatColor.BOLD + "📦 ITEM STORAGE");
        ItemMeta storageMeta = storageItem.getItemMeta();
        List<String> storageLore = new ArrayList<>();
        // Shows the machine's total stored count against its capacity, for example "340 / 1000";
        // neither value is computed here.
        storageLore.add(ChatColor.GRAY + "📦 Stored Items: " + ChatColor.GREEN + machine.getTotalCollectorStorageCount() + " / " + machine.getMaxStorage());
        storageLore.add("");
        storageLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Withdraw stored items");
        storageMeta.setLore(storageLore);
        storageItem.setItemMeta(storageMeta);
        inventory.setItem(19, storageItem);

        // 4. Row 3 Slot 3 (Slot 21): Fuel Status
        long fuelTimeMs = machine.getFuelTimeRemainingMs();
        // Used only in the out-of-fuel title. Types without a match read just "Machine".
        String machineName = "Machine";
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) machineName = "Butcher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) machineName = "Breeder Machine";
        else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) machineName = "Lumberjack Machine";
        else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) machineName = "Rancher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) machineName = "Collector Machine";
        else if (machine.getMachineType().equalsIgnoreCase("FURNACE")) machineName = "Bakery Furnace";
        ItemStack fuelItem;
        // Any value of zero or less counts as out of fuel and switches the icon to coal with a red
        // stopped message.
        if (fuelTimeMs > 0) {
            // Splits milliseconds into whole hours, minutes and seconds, dropping the leftover
            // milliseconds. For 5,025,000 ms: hours = 1, the remainder 1,425,000 gives 23 minutes,
            // and 5,025,000 % 60,000 = 45,000 gives 45 s.
            long hours = fuelTimeMs / 3600000;
            long minutes = (fuelTimeMs % 3600000) / 60000;
            // Seconds can take the remainder by a minute straight from the total, because an hour
            // divides evenly into minutes.
            long seconds = (fuelTimeMs % 60000) / 1000;
            fuelItem = createItem(Material.BLAZE_POWDER, ChatColor.GOLD + "" + ChatColor.BOLD + "🔥 FUEL STATUS: " + ChatColor.GREEN + hours + "h " + minutes + "m " + seconds + "s");
        } else {
            fuelItem = createItem(Material.COAL, ChatColor.RED + "" + ChatColor.BOLD + "🔥 OUT OF FUEL (" + machineName + " Stopped)");
        }
        ItemMeta fuelMeta = fuelItem.getItemMeta();
        List<String> fuelLore = new ArrayList<>();
        // The fuel values in these lines are fixed text and are not read from the machine.
        fuelLore.add(ChatColor.GRAY + "Charcoal: " + ChatColor.WHITE + "+3 Hours Fuel");
        fuelLore.add(ChatColor.GRAY + "Coal: " + ChatColor.WHITE + "+6 Hours Fuel");
        fuelLore.add(ChatColor.GRAY + "Coal Block: " + ChatColor.WHITE + "+12 Hours Fuel");
        fuelLore.add("");
        fuelLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Open fuel deposit hopper");
        fuelMeta.setLore(fuelLore);
        fuelItem.setItemMeta(fuelMeta);
        inventory.setItem(21, fuelItem);

        // 5. Row 3 Slot 5 (Slot 23): Access Management
        ItemStack accessItem = createItem(Material.PLAYER_HEAD, ChatColor.AQUA + "" + ChatColor.BOLD + "👥 ACCESS MANAGEMENT");
        ItemMeta accessMeta = accessItem.getItemMeta();
        List<String> accessLore = new ArrayList<>();
        accessLore.add(ChatColor.GRAY + "Members with machine access:");
        // Adds one lore line per trusted member, resolving each name the same way as the owner. An
        // empty collection leaves only the header and the click hint.
        for (UUID tm : machine.getTrustedMembers()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(tm);
            accessLore.add(ChatColor.YELLOW + "  • " + (op.getName() != null ? op.getName() : "Unknown"));
        }
        accessLore.add("");
        accessLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Manage trusted members");
        accessMeta.setLore(accessLore);
        accessItem.setItemMeta(accessMeta);
        inventory.setItem(23, accessItem);

        // 6. Row 3 Slot 7 (Slot 25): Upgrade Level
        ItemStack upgradeItem = createItem(Material.ANVIL, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "⭐ UPGRADE LEVEL");
        ItemMeta upgradeMeta = upgradeItem.getItemMeta();
        List<String> upgradeLore = new ArrayList<>();
        // The preview always shows the current level and the current level plus one.
        upgradeLore.add(ChatColor.GRAY + "Current Level: " + ChatColor.GREEN + "Lvl " + machine.getLevel() + " ➔ " + ChatColor.LIGHT_PURPLE + "Lvl " + (machine.getLevel() + 1));
        if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            // Chop interval in seconds is 70 minus 10 per level, never below 20: level 1 gives 60,
            // level 4 gives 30, and level 5 or higher gives 20.
            int currentInterval = Math.max(20, 70 - (machine.getLevel() * 10));
            int nextInterval = Math.max(20, 70 - ((machine.getLevel() + 1) * 10));
            // Bone meal needed is 13 minus the level, never below 8: level 1 gives 12, and level 5
            // or higher gives 8.
            int currentBoneMealNeeded = Math.max(8, 13 - machine.getLevel());
            int nextBoneMealNeeded = Math.max(8, 13 - (machine.getLevel() + 1));
            upgradeLore.add(ChatColor.GRAY + "Chop Interval: " + ChatColor.GREEN + currentInterval + "s ➔ " + ChatColor.LIGHT_PURPLE + nextInterval + "s");
            upgradeLore.add(ChatColor.GRAY + "Bone Meal Req: " + ChatColor.GREEN + currentBoneMealNeeded + " pcs ➔ " + ChatColor.LIGHT_PURPLE + nextBoneMealNeeded + " pcs");
        } else {
            // Current figures come from the machine's limit getters. The next-level figures show
            // the next level number directly as the new filter count and chest limit.
            upgradeLore.add(ChatColor.GRAY + "Filter Slots: " + ChatColor.GREEN + machine.getMaxFilterLimit() + " ➔ " + ChatColor.LIGHT_PURPLE + (machine.getLevel() + 1));
            upgradeLore.add(ChatColor.GRAY + "Chest Link Limit: " + ChatColor.GREEN + machine.getMaxChestLinksLimit() + " Chests ➔ " + ChatColor.LIGHT_PURPLE + (machine.getLevel() + 1) + " Chests");
        }
        // Cost grows linearly at 500 per current level, so level 3 costs 1500.0. Because the value
        // is a double, it prints as "$1500.0".
        double cost = machine.getLevel() * 500.0;
        upgradeLore.add("");
        upgradeLore.add(ChatColor.GOLD + "Upgrade Cost: " + ChatColor.YELLOW + "$" + cost);
        upgradeLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Upgrade to next Level");
        upgradeMeta.setLore(upgradeLore);
        upgradeItem.setItemMeta(upgradeMeta);
        inventory.setItem(25, upgradeItem);

        // 7. Row 4 Slot 0 (Slot 27): Stored XP
        ItemStack xpItem = createItem(Material.EXPERIENCE_BOTTLE, ChatColor.GREEN + "" + ChatColor.BOLD + "✨ XP STORAGE: " + ChatColor.YELLOW + machine.getStoredXp() + " XP");
        ItemMeta xpMeta = xpItem.getItemMeta();
        List<String> xpLore = new ArrayList<>();
        xpLore.add(ChatColor.GRAY + "Experience accumulated by the machine.");
        xpLore.add(ChatColor.GRAY + "Stored XP: " + ChatColor.GREEN + machine.getStoredXp() + " XP Points");
        xpLore.add("");
        xpLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Claim all accumulated XP!");
        xpMeta.setLore(xpLore);
        xpItem.setItemMeta(xpMeta);
        inventory.setItem(27, xpItem);

        // 8. Row 4 Slot 2 (Slot 29): Show Operating Area
        ItemStack areaItem = createItem(Material.BEACON, ChatColor.YELLOW + "" + ChatColor.BOLD + "🌐 SHOW OPERATING AREA");
        ItemMeta areaMeta = areaItem.getItemMeta();
        List<String> areaLore = new ArrayList<>();
        areaLore.add(ChatColor.GRAY + "Visually highlights the machine chunk");
        areaLore.add(ChatColor.GRAY + "boundary with green particle walls.");
        areaLore.add("");
        areaLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Show Area (10 Seconds)");
        areaMeta.setLore(areaLore);
        areaItem.setItemMeta(areaMeta);
        inventory.setItem(29, areaItem);

        // 10. Item Filters (Slot: 33, for the Butcher 34 beside its Harvest Now) - Hide for Breeder
        if (!machine.getMachineType().equalsIgnoreCase("BREEDER")) {
            ItemStack filterItem = createItem(Material.ITEM_FRAME, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🔍 ITEM FILTERS");
            ItemMeta filterMeta = filterItem.getItemMeta();
            List<String> filterLore = new ArrayList<>();
            filterLore.add(ChatColor.GRAY + "Configure items to be collected/harvested.");
            // Shows the number of configured filter entries against the limit the machine reports.
            filterLore.add(ChatColor.GRAY + "Active Filters: " + ChatColor.YELLOW + machine.getFilterItems().size() + " / " + machine.getMaxFilterLimit());
            filterLore.add("");
            filterLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Open Filter Settings & Search");
            filterMeta.setLore(filterLore);
            filterItem.setItemMeta(filterMeta);
            inventory.setItem(machine.getMachineType().equalsIgnoreCase("BUTCHER") ? 34 : 33, filterItem);
        }

        // 11. Other Machines (Breeder, Lumberjack, Rancher)
        if (machine.getMachineType().equalsIgnoreCase("BREEDER") || machine.getMachineType().equalsIgnoreCase("LUMBERJACK") || machine.getMachineType().equalsIgnoreCase("RANCHER")) {
            // Link Input Chest (Slot 31)
            String chestType = "Input Chest";
            String suppliesName = "Supplies";
            if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
                chestType = "Breeding Food Chest";
                suppliesName = "Wheat, Seeds, and Carrots";
            } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
                chestType = "Bone Meal Chest";
                suppliesName = "Bone Meal";
            } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
                chestType = "Bucket Chest";
                suppliesName = "Empty Buckets (BUCKET)";
            }

            ItemStack linkItem = createItem(Material.HOPPER_MINECART, ChatColor.GOLD + "" + ChatColor.BOLD + "📥 LINK INPUT CHEST (" + chestType.toUpperCase() + ")");
            ItemMeta linkMeta = linkItem.getItemMeta();
            List<String> linkLore = new ArrayList<>();
            // A null location means no input chest is linked. Otherwise the block coordinates are
            // shown as x, y, z.
            if (machine.getLinkedChestLocation() != null) {
                linkLore.add(ChatColor.GREEN + "✔ Linked Input Chest: " + ChatColor.WHITE + machine.getLinkedChestLocation().getBlockX() + ", " + machine.getLinkedChestLocation().getBlockY() + ", " + machine.getLinkedChestLocation().getBlockZ());
            } else {
                linkLore.add(ChatColor.RED + "❌ No input chest linked yet!");
            }
            linkLore.add(ChatColor.GRAY + "Machine pulls " + suppliesName + " automatically from this chest.");
            linkLore.add("");
            linkLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Start Input Chest Link Mode");
            linkMeta.setLore(linkLore);
            linkItem.setItemMeta(linkMeta);
            inventory.setItem(31, linkItem);
        }

        // Output chest routing (Slot: 32)
        ItemStack routerItem = createItem(Material.CHEST_MINECART, ChatColor.AQUA + "" + ChatColor.BOLD + "📤 OUTPUT CHESTS ROUTING");
        ItemMeta routerMeta = routerItem.getItemMeta();
        List<String> routerLore = new ArrayList<>();
        routerLore.add(ChatColor.GRAY + "Manage destination output chests and");
        routerLore.add(ChatColor.GRAY + "item routing distribution rules.");
        routerLore.add(ChatColor.GRAY + "Linked Output Chests: " + ChatColor.YELLOW + machine.getChestRules().size() + " / " + machine.getMaxChestLinksLimit());
        routerLore.add("");
        routerLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Open Output Chest Routing Menu");
        routerMeta.setLore(routerLore);
        routerItem.setItemMeta(routerMeta);
        inventory.setItem(32, routerItem);

        // 11. Butcher Specific items (Min Stock, Harvest Now)
        if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
            // Min Breeding Stock control (Slot: 22)
            ItemStack stockItem = createItem(Material.LEAD, ChatColor.GOLD + "" + ChatColor.BOLD + "🐮 MINIMUM BREEDING STOCK: " + ChatColor.YELLOW + machine.getMinBreedingStock());
            ItemMeta stockMeta = stockItem.getItemMeta();
            List<String> stockLore = new ArrayList<>();
            stockLore.add(ChatColor.GRAY + "Minimum number of adult livestock preserved");
            stockLore.add(ChatColor.GRAY + "per animal type for breeding.");
            // The limit is shown twice, in the title and in the lore; both read the same getter at
            // build time.
            stockLore.add(ChatColor.GRAY + "Current Limit: " + ChatColor.GREEN + machine.getMinBreedingStock() + " Animals");
            stockLore.add("");
            stockLore.add(ChatColor.YELLOW + "Left Click: " + ChatColor.WHITE + "+1 Increase");
            stockLore.add(ChatColor.RED + "Right Click: " + ChatColor.WHITE + "-1 Decrease (Min: 2)");
            stockMeta.setLore(stockLore);
            stockItem.setItemMeta(stockMeta);
            inventory.setItem(22, stockItem);

            // Harvest Now button (Slot: 33)
            ItemStack harvestItem = createItem(Material.NETHERITE_SWORD, ChatColor.RED + "" + ChatColor.BOLD + "⚔️ HARVEST NOW (INSTANT CULL)");
            ItemMeta harvestMeta = harvestItem.getItemMeta();
            List<String> harvestLore = new ArrayList<>();
            harvestLore.add(ChatColor.GRAY + "Instantly harvest adult livestock exceeding stock");
            harvestLore.add(ChatColor.GRAY + "without waiting for the 5-minute cycle.");
            harvestLore.add("");
            harvestLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Trigger Instant Harvest!");
            harvestMeta.setLore(harvestLore);
            harvestItem.setItemMeta(harvestMeta);
            inventory.setItem(33, harvestItem);
        }

        // Lumberjack Sapling selection (Slot: 22)
        if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
            Material currentSapling = machine.getSelectedSapling();
            // The chosen sapling's material is used as the icon, and its enum constant name is
            // shown as text.
            ItemStack saplingItem = createItem(currentSapling, ChatColor.GREEN + "" + ChatColor.BOLD + "🌱 SELECTED SAPLING: " + ChatColor.YELLOW + currentSapling.name());
            ItemMeta saplingMeta = saplingItem.getItemMeta();
            List<String> saplingLore = new ArrayList<>();
            saplingLore.add(ChatColor.GRAY + "Sapling type planted automatically by the machine.");
            saplingLore.add(ChatColor.GRAY + "Current Sapling: " + ChatColor.GREEN + currentSapling.name());
            saplingLore.add("");
            saplingLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Cycle to Next Sapling Type");
            saplingMeta.setLore(saplingLore);
            saplingItem.setItemMeta(saplingMeta);
            inventory.setItem(22, saplingItem);

            // Lumberjack Axe Durability & Refill (Slot: 33)
            int durability = machine.getAxeDurability();
            // A durability of zero or less is shown as no axe. The "/ 1000" is display text only,
            // not a value read from the machine.
            String durabilityStr = durability > 0 ? ChatColor.GREEN + "" + durability + " / 1000 Uses" : ChatColor.RED + "NO AXE!";
            ItemStack axeItem = createItem(Material.IRON_AXE, ChatColor.GOLD + "" + ChatColor.BOLD + "🪓 MACHINE AXE STATUS: " + durabilityStr);
            ItemMeta axeMeta = axeItem.getItemMeta();
            List<String> axeLore = new ArrayList<>();
            axeLore.add(ChatColor.GRAY + "Required tool for the Lumberjack to chop wood.");
            // Uses the same zero-or-less rule as the title, showing the halted state in red.
            axeLore.add(ChatColor.GRAY + "Durability Remaining: " + (durability > 0 ? ChatColor.GREEN + "" + durability + " Logs" : ChatColor.RED + "0 (Halted!)"));
            axeLore.add("");
            axeLore.add(ChatColor.YELLOW + "Left Click: " + ChatColor.WHITE + "Insert 'Machine Axe' from Inventory");
            axeLore.add(ChatColor.GOLD + "Right Click: " + ChatColor.WHITE + "Purchase 1x Machine Axe ($500)");
            axeMeta.setLore(axeLore);
            axeItem.setItemMeta(axeMeta);
            inventory.setItem(33, axeItem);
        }

        // Close Button (Slot 49)
        inventory.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close"));
    }

    /**
     * Builds a single-item stack with the given display name. When getItemMeta returns null, as
     * Bukkit does for AIR, the stack is returned without a name.
     */
    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

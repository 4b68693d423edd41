/*
 * Builds a 54-slot chest menu for a bakery machine, showing owner and town, storage, fuel, trusted
 * members, the next upgrade, stored XP, the linked input chest and a close button. Because the
 * class is the inventory's holder, click handlers can get back to the machine through getMachine.
 * buildGui reads the machine's current values and writes fixed slots, so the contents are a
 * snapshot. Calling buildGui again refreshes them but leaves the title unchanged.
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

public class TownMachineGui implements InventoryHolder {

    private final Inventory inventory;
    private final TownMachine machine;

    public TownMachineGui(TownMachine machine) {
        this.machine = machine;
        // The title embeds the level at creation; buildGui refreshes slots but not the title, so
        // only a new GUI object shows a changed level in the title.
        this.inventory = Bukkit.createInventory(this, 54, ChatColor.GOLD + "🏭 Bread Bakery Furnace (Level " + machine.getLevel() + ")");
        // Filling slots in the constructor means getInventory always returns a complete menu.
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    public void buildGui() {
        // Create decorative background
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot gets a blank pane first. The sections below then overwrite their own slots
        // (4, 19, 21, 23, 25, 29, 31, 49), so unset slots stay filler and a rebuild clears stale
        // items.
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, filler);
        }

        // 1. Machine Information (Position 4)
        OfflinePlayer owner = Bukkit.getOfflinePlayer(machine.getOwnerUuid());
        // getName can return null for a UUID the server has no name for, so it falls back to
        // "Unknown"; the access list below does the same.
        String ownerName = owner.getName() != null ? owner.getName() : "Unknown";

        ItemStack info = createItem(Material.FURNACE, ChatColor.GOLD + "" + ChatColor.BOLD + "ℹ️ BAKERY INFORMATION");
        ItemMeta infoMeta = info.getItemMeta();
        List<String> infoLore = new ArrayList<>();
        infoLore.add(ChatColor.GRAY + "👑 Owner: " + ChatColor.WHITE + ownerName);
        infoLore.add(ChatColor.GRAY + "🏰 Town: " + ChatColor.YELLOW + machine.getTownName());
        infoLore.add(ChatColor.GRAY + "⭐ Level: " + ChatColor.GREEN + machine.getLevel());
        // Rate is level × 720, e.g. 1440 Bread/Hour at level 2.
        infoLore.add(ChatColor.GRAY + "⚡ Production Rate: " + ChatColor.AQUA + machine.getHourlyProductionRate() + " Bread/Hour");
        infoMeta.setLore(infoLore);
        info.setItemMeta(infoMeta);
        inventory.setItem(4, info);

        // 2. Storage Status (Position 19)
        ItemStack storage = createItem(Material.CHEST, ChatColor.GREEN + "" + ChatColor.BOLD + "📦 BAKERY STORAGE (5,000 Capacity)");
        ItemMeta storageMeta = storage.getItemMeta();
        List<String> storageLore = new ArrayList<>();
        storageLore.add(ChatColor.GRAY + "🌾 Wheat Input: " + ChatColor.YELLOW + machine.getWheatInput() + " pcs");
        // Bread is shown against getMaxStorage, which is level × 5000, e.g. 120 / 10000 at level
        // 2.
        storageLore.add(ChatColor.GRAY + "🍞 Baked Bread: " + ChatColor.GREEN + machine.getBreadOutput() + " / " + machine.getMaxStorage() + " Bread");
        storageLore.add("");
        storageLore.add(ChatColor.YELLOW + "Left Click: " + ChatColor.WHITE + "Deposit ALL Wheat from inventory");
        storageLore.add(ChatColor.YELLOW + "Right Click: " + ChatColor.WHITE + "Withdraw ALL Bread into inventory");
        storageLore.add(ChatColor.AQUA + "Shift + Left Click: " + ChatColor.WHITE + "Open Deposit / Withdraw Chest");
        storageMeta.setLore(storageLore);
        storage.setItemMeta(storageMeta);
        inventory.setItem(19, storage);

        // 3. Fuel State (Position 21)
        long remaining = machine.getFuelTimeRemainingMs();
        ItemStack fuel;
        if (remaining > 0) {
            // Splits milliseconds into whole hours, minutes and seconds and drops the leftover
            // milliseconds. For example, 5,025,000 ms gives 1h, then 1,425,000 / 60,000 = 23m,
            // then 45,000 / 1000 = 45s.
            long hours = remaining / (3600000L);
            long mins = (remaining % 3600000L) / (60000L);
            long secs = (remaining % 60000L) / 1000L;
            fuel = createItem(Material.BLAZE_POWDER, ChatColor.GOLD + "" + ChatColor.BOLD + "🔥 FUEL STATUS: " + ChatColor.GREEN + hours + "h " + mins + "m " + secs + "s");
        } else {
            // Zero or negative time shows coal and the halted title, matching isFuelActive.
            fuel = createItem(Material.COAL, ChatColor.RED + "" + ChatColor.BOLD + "🔥 OUT OF FUEL (Baking Halted)");
        }
        ItemMeta fuelMeta = fuel.getItemMeta();
        List<String> fuelLore = new ArrayList<>();
        fuelLore.add(ChatColor.GRAY + "Charcoal: " + ChatColor.WHITE + "+3 Hours Fuel");
        fuelLore.add(ChatColor.GRAY + "Coal: " + ChatColor.WHITE + "+6 Hours Fuel");
        fuelLore.add(ChatColor.GRAY + "Coal Block: " + ChatColor.WHITE + "+12 Hours Fuel");
        fuelLore.add("");
        fuelLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Open fuel deposit hopper");
        fuelMeta.setLore(fuelLore);
        fuel.setItemMeta(fuelMeta);
        inventory.setItem(21, fuel);

        // 4. Access Management (Position 23)
        ItemStack access = createItem(Material.PLAYER_HEAD, ChatColor.AQUA + "" + ChatColor.BOLD + "👥 ACCESS MANAGEMENT");
        ItemMeta accessMeta = access.getItemMeta();
        List<String> accessLore = new ArrayList<>();
        accessLore.add(ChatColor.GRAY + "Members with access to this bakery:");
        // Names every entry in the machine's trusted list, which includes the owner added by the
        // constructor.
        for (UUID trusted : machine.getTrustedMembers()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(trusted);
            accessLore.add(ChatColor.YELLOW + "  • " + (op.getName() != null ? op.getName() : "Unknown"));
        }
        accessLore.add("");
        accessLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Add / Remove trusted members");
        accessMeta.setLore(accessLore);
        access.setItemMeta(accessMeta);
        inventory.setItem(23, access);

        // 5. Upgrades (Position 25)
        ItemStack upgrade = createItem(Material.ANVIL, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "⭐ UPGRADE LEVEL");
        ItemMeta upgradeMeta = upgrade.getItemMeta();
        List<String> upgradeLore = new ArrayList<>();
        upgradeLore.add(ChatColor.GRAY + "Current Level: " + ChatColor.GREEN + "Lvl " + machine.getLevel() + " ➔ " + ChatColor.LIGHT_PURPLE + "Lvl " + (machine.getLevel() + 1));
        // Next-level values repeat the getMaxStorage and getHourlyProductionRate formulas with
        // level + 1, e.g. level 2 shows 10000 ➔ 15000 and 1440/h ➔ 2160/h.
        upgradeLore.add(ChatColor.GRAY + "Storage Capacity: " + ChatColor.GREEN + machine.getMaxStorage() + " ➔ " + ChatColor.LIGHT_PURPLE + (machine.getLevel() + 1) * 5000);
        upgradeLore.add(ChatColor.GRAY + "Production Speed: " + ChatColor.GREEN + machine.getHourlyProductionRate() + "/h ➔ " + ChatColor.LIGHT_PURPLE + (machine.getLevel() + 1) * 720 + "/h");
        
        // Cost is level × 500 as a double, so string concatenation prints a decimal, e.g. level 2
        // shows $1000.0.
        double upgradeCost = machine.getLevel() * 500.0;
        upgradeLore.add("");
        upgradeLore.add(ChatColor.GOLD + "Upgrade Cost: " + ChatColor.YELLOW + "$" + upgradeCost);
        upgradeLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Upgrade Bakery Level");
        upgradeMeta.setLore(upgradeLore);
        upgrade.setItemMeta(upgradeMeta);
        inventory.setItem(25, upgrade);

        // 6. XP Storage Details (Position 29)
        ItemStack xpStatus = createItem(Material.EXPERIENCE_BOTTLE, ChatColor.GREEN + "" + ChatColor.BOLD + "✨ XP STORAGE: " + ChatColor.YELLOW + machine.getStoredXp() + " XP");
        ItemMeta xpMeta = xpStatus.getItemMeta();
        List<String> xpLore = new ArrayList<>();
        xpLore.add(ChatColor.GRAY + "Experience accumulated by baking bread.");
        xpLore.add(ChatColor.GRAY + "Stored XP: " + ChatColor.GREEN + machine.getStoredXp() + " XP Points");
        xpLore.add("");
        xpLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Claim all accumulated XP!");
        xpMeta.setLore(xpLore);
        xpStatus.setItemMeta(xpMeta);
        inventory.setItem(29, xpStatus);

        // 7. Linked Input Container Status & Instructions (Position 31)
        ItemStack linkChest = createItem(Material.CHEST_MINECART, ChatColor.GOLD + "" + ChatColor.BOLD + "🔗 LINK INPUT CHEST (WHEAT PULL)");
        ItemMeta linkMeta = linkChest.getItemMeta();
        List<String> linkLore = new ArrayList<>();
        // Shows the integer block coordinates of the linked chest; a null location gets the
        // not-linked line instead.
        if (machine.getLinkedChestLocation() != null) {
            linkLore.add(ChatColor.GREEN + "✔ Linked Input Chest: " + ChatColor.WHITE + 
                machine.getLinkedChestLocation().getBlockX() + ", " + 
                machine.getLinkedChestLocation().getBlockY() + ", " + 
                machine.getLinkedChestLocation().getBlockZ());
        } else {
            linkLore.add(ChatColor.RED + "❌ No input chest linked yet!");
        }
        linkLore.add(ChatColor.GRAY + "Bakery automatically pulls Wheat from this chest.");
        linkLore.add("");
        linkLore.add(ChatColor.YELLOW + "Click: " + ChatColor.WHITE + "Right-click a chest to link");
        linkMeta.setLore(linkLore);
        linkChest.setItemMeta(linkMeta);
        inventory.setItem(31, linkChest);

        // 8. Close Button (Position 49)
        inventory.setItem(49, createItem(Material.BARRIER, ChatColor.RED + "Close"));
    }

    /**
     * Sets only the display name; if the item has no meta, the stack is returned unnamed.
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

/*
 * Builds a 54-slot menu for granting and revoking access to one machine: each member of the
 * machine's town appears as a player head labelled owner, trusted or untrusted, and slot 45 holds
 * a back arrow. The town is looked up by the machine's town name through the plugin's town
 * manager, and trust state comes from the machine's trusted list, so only town members are shown
 * even if others are trusted. Because this class is the inventory holder, click handling can get
 * the machine back through getMachine; the menu is a snapshot built once in the constructor.
 */
package com.zenvetix.machine;

import com.zenvetix.ZenveTix;
import com.zenvetix.Town;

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
import org.bukkit.inventory.meta.SkullMeta;

public class TownMachineMembersGui implements InventoryHolder {

    private final Inventory inventory;
    private final TownMachine machine;

    public TownMachineMembersGui(TownMachine machine) {
        this.machine = machine;
        String machineName = "Machine";
        // Maps the type to a title name ignoring case, and unknown types keep "Machine". buildGui
        // uses a shorter, separate mapping for its labels.
        if (machine.getMachineType().equalsIgnoreCase("FURNACE")) machineName = "Bakery Furnace";
        else if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) machineName = "Butcher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) machineName = "Breeder Machine";
        else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) machineName = "Lumberjack Machine";
        else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) machineName = "Rancher Machine";
        else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) machineName = "Collector Machine";

        this.inventory = Bukkit.createInventory(this, 54, ChatColor.DARK_AQUA + "👥 " + machineName + " Access Management");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public TownMachine getMachine() {
        return machine;
    }

    private void buildGui() {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < 54; i++) {
            inventory.setItem(i, filler);
        }

        String machineName = "Machine";
        if (machine.getMachineType().equalsIgnoreCase("FURNACE")) machineName = "Bakery";
        else if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) machineName = "Butcher";
        else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) machineName = "Breeder";
        else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) machineName = "Lumberjack";
        else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) machineName = "Rancher";
        else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) machineName = "Collector";

        // Back Button
        inventory.setItem(45, createItem(Material.ARROW, ChatColor.YELLOW + "⬅ Back (" + machineName + " Menu)"));

        // Retrieve town members dynamically
        Town town = ZenveTix.getInstance().getTownManager().getTown(machine.getTownName());
        // With no matching town, the menu holds only filler and the back arrow.
        if (town == null) return;

        // 21 slots cover columns 1–7 of rows 1–3 in the 9-wide grid, e.g. slot 10 is row 1 column
        // 1, leaving a filler border.
        int[] slots = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
        };

        int idx = 0;
        for (UUID member : town.getMembers()) {
            // Members beyond the 21st are not shown.
            if (idx >= slots.length) break; // Stop once all member slots are filled

            OfflinePlayer op = Bukkit.getOfflinePlayer(member);
            boolean trusted = machine.getTrustedMembers().contains(member);
            // Owner is tested before trusted below. The owner is normally also in the trusted list
            // and would otherwise be labelled Trusted.
            boolean isOwner = machine.getOwnerUuid().equals(member);

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // If no skull meta is available, the bare head is still placed without name or lore.
            if (meta != null) {
                meta.setOwningPlayer(op);
                String name = op.getName() != null ? op.getName() : "Unknown";
                
                if (isOwner) {
                    meta.setDisplayName(ChatColor.GOLD + "👑 " + name + ChatColor.YELLOW + " (" + machineName + " Owner)");
                } else if (trusted) {
                    meta.setDisplayName(ChatColor.GREEN + "✔ " + name + ChatColor.AQUA + " (Trusted)");
                } else {
                    meta.setDisplayName(ChatColor.GRAY + "❌ " + name + ChatColor.RED + " (Untrusted)");
                }

                List<String> lore = new ArrayList<>();
                if (isOwner) {
                    lore.add(ChatColor.GRAY + "This player is the machine owner.");
                    lore.add(ChatColor.GRAY + "Owner permissions cannot be removed.");
                } else if (trusted) {
                    lore.add(ChatColor.GRAY + "Status: " + ChatColor.GREEN + "Access GRANTED");
                    lore.add("");
                    lore.add(ChatColor.RED + "Click: " + ChatColor.WHITE + "Revoke access");
                } else {
                    lore.add(ChatColor.GRAY + "Status: " + ChatColor.RED + "Access DENIED");
                    lore.add("");
                    lore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Grant access");
                }
                meta.setLore(lore);
                head.setItemMeta(meta);
            }
            // idx advances once per member, so heads fill slots in the order the town's member
            // collection iterates.
            inventory.setItem(slots[idx++], head);
        }
    }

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

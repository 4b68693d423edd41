/*
 * Builds a three-row confirmation menu for a war declaration against a target town, in one of two
 * wordings chosen by the stage string. The menu object is also the inventory's holder, so code
 * that handles a click can recover the attacker, the target and the stage from the inventory
 * through getHolder().
 */
package com.zenvetix.war;

import com.zenvetix.Town;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarConfirmGui implements InventoryHolder {
    private final Inventory inventory;
    private final Town attackerTown;
    private final Town targetTown;
    /**
     * Compared case-sensitively with equals, so it must not be null; any value other than exactly
     * "FIRST_CONFIRM" produces the final-approval title and lore.
     */
    private final String confirmStage; // "FIRST_CONFIRM", any other value means final approval

    public WarConfirmGui(Town attackerTown, Town targetTown, String confirmStage) {
        this.attackerTown = attackerTown;
        this.targetTown = targetTown;
        this.confirmStage = confirmStage;
        // 27 slots make three rows of nine.
        this.inventory = Bukkit.createInventory(this, 27, confirmStage.equals("FIRST_CONFIRM") 
                ? ChatColor.DARK_RED + "⚠️ War Declaration Pre-Approval" 
                : ChatColor.DARK_RED + "⚔️ Finalize War Declaration!");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public Town getAttackerTown() {
        return attackerTown;
    }

    public Town getTargetTown() {
        return targetTown;
    }

    public String getConfirmStage() {
        return confirmStage;
    }

    private void buildGui() {
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Every slot is filled first, so the calls below only overwrite slots 13, 11 and 15 and
        // the rest stay as filler.
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, filler);
        }

        // Center Showcase
        ItemStack showcase = createItem(Material.SHIELD, ChatColor.GOLD + "" + ChatColor.BOLD + targetTown.getName() + " Town");
        ItemMeta meta = showcase.getItemMeta();
        List<String> lore = new ArrayList<>();
        if (confirmStage.equals("FIRST_CONFIRM")) {
            lore.add(ChatColor.YELLOW + "Are you sure you want to declare war on this town?");
            lore.add(ChatColor.GRAY + "If you approve, a vote will be started among authorized ranks in your town.");
        } else {
            lore.add(ChatColor.RED + "" + ChatColor.BOLD + "FINAL APPROVAL!");
            lore.add(ChatColor.YELLOW + "Voting is complete. You will OFFICIALLY declare war!");
            lore.add(ChatColor.GRAY + "The siege will begin during tomorrow's war hours.");
        }
        meta.setLore(lore);
        showcase.setItemMeta(meta);
        // Slot 13 is the centre of the middle row; the approve and decline buttons at 11 and 15
        // sit two slots to either side of it.
        inventory.setItem(13, showcase);

        // Approve Button
        ItemStack approve = createItem(Material.LIME_WOOL, ChatColor.GREEN + "" + ChatColor.BOLD + "YES, I APPROVE!");
        inventory.setItem(11, approve);

        // Decline Button
        ItemStack decline = createItem(Material.RED_WOOL, ChatColor.RED + "" + ChatColor.BOLD + "NO, CANCEL!");
        inventory.setItem(15, decline);
    }

    private ItemStack createItem(Material mat, String name) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // getItemMeta can return null, for example for air, and in that case the item keeps its
        // default name.
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }
}

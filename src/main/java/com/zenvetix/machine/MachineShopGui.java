/*
 * Builds a fixed 36-slot shop menu showing one icon for each kind of town machine, plus a
 * replacement axe and a close button. Every slot is filled with a pane first, and then the shop
 * entries replace panes in chosen slots. The class holds only the inventory, so code reacting to
 * this menu can tell it apart only by its holder type and the slot or item clicked. All lore
 * lines, including the axe price and the durability, are display text. No machine logic or pricing
 * is done here.
 */
package com.zenvetix.machine;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MachineShopGui implements InventoryHolder {
    private final Inventory inventory;

    public MachineShopGui() {
        this.inventory = Bukkit.createInventory(this, 36, ChatColor.DARK_BLUE + "🏭 Town Machine Shop");
        buildGui();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void buildGui() {
        // Clearing before refilling lets buildGui be called again without leaving stale items
        // behind.
        inventory.clear();

        // Fill frame structure with dark panes
        ItemStack filler = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        // Filling all 36 slots means any slot not set below shows a pane, for example slot 11
        // between the bakery and the butcher.
        for (int i = 0; i < 36; i++) {
            inventory.setItem(i, filler);
        }

        // Slot 10: Bakery Automation Machine Block
        ItemStack bakery = createItem(Material.FURNACE, ChatColor.GOLD + "" + ChatColor.BOLD + "🏭 Auto Bread Bakery");
        // The icon material is only a display choice. Here a furnace stands for the bakery
        // machine.
        ItemMeta bakeryMeta = bakery.getItemMeta();
        List<String> bakeryLore = new ArrayList<>();
        bakeryLore.add(ChatColor.YELLOW + "Automatically bakes wheat into fresh bread.");
        bakeryLore.add(ChatColor.GRAY + "• Upgradeable level capacity & speed.");
        bakeryLore.add(ChatColor.GRAY + "• Powered by solid fuel.");
        bakeryLore.add("");
        bakeryLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        bakeryMeta.setLore(bakeryLore);
        bakery.setItemMeta(bakeryMeta);
        // Slot 10 is row 1, column 1. Slot 11 stays a pane, which separates the bakery from the
        // five animal and field machines in slots 12–16.
        inventory.setItem(10, bakery);

        // Slot 12: Butcher Machine
        ItemStack butcher = createItem(Material.SMOKER, ChatColor.RED + "" + ChatColor.BOLD + "🥩 Auto Butcher Machine");
        ItemMeta butcherMeta = butcher.getItemMeta();
        List<String> butcherLore = new ArrayList<>();
        butcherLore.add(ChatColor.YELLOW + "Automatically butchers adult livestock exceeding breeding limits.");
        butcherLore.add(ChatColor.GRAY + "• Produces raw meats, leather, and feathers.");
        butcherLore.add(ChatColor.GRAY + "• Configurable minimum breeding stock limit.");
        butcherLore.add(ChatColor.GRAY + "• Automatic multi-chest output routing.");
        butcherLore.add("");
        butcherLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        butcherMeta.setLore(butcherLore);
        butcher.setItemMeta(butcherMeta);
        // Slot 12 is row 1, column 3, the first of the block of machines that runs across to slot
        // 16.
        inventory.setItem(12, butcher);

        // Slot 13: Rancher & Dairy Machine
        ItemStack rancher = createItem(Material.BARREL, ChatColor.GOLD + "" + ChatColor.BOLD + "🚜 Auto Rancher & Dairy");
        ItemMeta rancherMeta = rancher.getItemMeta();
        List<String> rancherLore = new ArrayList<>();
        rancherLore.add(ChatColor.YELLOW + "Shears sheep, milks cows, and collects eggs.");
        rancherLore.add(ChatColor.GRAY + "• Put empty Buckets in input chest for Milk Buckets.");
        rancherLore.add(ChatColor.GRAY + "• Range: " + ChatColor.GREEN + "Level 1 (1 Chunk) ➔ Level 5 (5 Chunks)");
        rancherLore.add("");
        rancherLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        rancherMeta.setLore(rancherLore);
        rancher.setItemMeta(rancherMeta);
        // Slot 13 is the centre column of row 1, directly above the close button in slot 22.
        inventory.setItem(13, rancher);

        // Slot 14: Animal Breeder Machine
        ItemStack breeder = createItem(Material.HAY_BLOCK, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "🌾 Auto Animal Breeder");
        ItemMeta breederMeta = breeder.getItemMeta();
        List<String> breederLore = new ArrayList<>();
        breederLore.add(ChatColor.YELLOW + "Automatically feeds and breeds nearby farm animals.");
        breederLore.add(ChatColor.GRAY + "• Pulls food (Wheat, Seeds, Carrots) from input chest.");
        breederLore.add(ChatColor.GRAY + "• Multiplies livestock population effortlessly.");
        breederLore.add("");
        breederLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        breederMeta.setLore(breederLore);
        breeder.setItemMeta(breederMeta);
        // Slot 14 is row 1, column 5.
        inventory.setItem(14, breeder);

        // Slot 15: Lumberjack Machine
        ItemStack lumberjack = createItem(Material.STONECUTTER, ChatColor.GREEN + "" + ChatColor.BOLD + "🪓 Auto Lumberjack & Forestry");
        ItemMeta lumberjackMeta = lumberjack.getItemMeta();
        List<String> lumberjackLore = new ArrayList<>();
        lumberjackLore.add(ChatColor.YELLOW + "Automatically plants, grows, and chops trees.");
        lumberjackLore.add(ChatColor.GRAY + "• Automatically plants chosen sapling type.");
        lumberjackLore.add(ChatColor.GRAY + "• Chops logs and harvests saplings, apples & sticks.");
        lumberjackLore.add(ChatColor.GRAY + "• Uses Bone Meal from input chest to instantly grow trees.");
        lumberjackLore.add("");
        lumberjackLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        lumberjackMeta.setLore(lumberjackLore);
        lumberjack.setItemMeta(lumberjackMeta);
        // Slot 15 is row 1, column 6. The axe entry in row 3 is described as a replacement part
        // for this machine.
        inventory.setItem(15, lumberjack);

        // Slot 16: Auto Item Collector Machine
        ItemStack collector = createItem(Material.HOPPER, ChatColor.AQUA + "" + ChatColor.BOLD + "🧹 Auto Item Collector");
        ItemMeta collectorMeta = collector.getItemMeta();
        List<String> collectorLore = new ArrayList<>();
        collectorLore.add(ChatColor.YELLOW + "Automatically collects dropped ground items & harvests ripe crops.");
        collectorLore.add(ChatColor.GRAY + "• Multi-chest routing and customizable filters.");
        collectorLore.add(ChatColor.GRAY + "• Visual border boundary display.");
        collectorLore.add("");
        collectorLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Receive 1x in your Inventory");
        collectorMeta.setLore(collectorLore);
        collector.setItemMeta(collectorMeta);
        // Slot 16 is row 1, column 7, the last machine entry. Column 8 stays a pane.
        inventory.setItem(16, collector);

        // Slot 31: Machine Axe
        ItemStack axe = createItem(Material.IRON_AXE, ChatColor.GOLD + "" + ChatColor.BOLD + "🪓 Machine Axe");
        ItemMeta axeMeta = axe.getItemMeta();
        List<String> axeLore = new ArrayList<>();
        axeLore.add(ChatColor.YELLOW + "Replacement axe for Auto Lumberjack machine.");
        axeLore.add(ChatColor.GRAY + "• Durability: " + ChatColor.GREEN + "1000 Wood Chops");
        axeLore.add(ChatColor.GRAY + "• Place in Lumberjack or linked input chest.");
        axeLore.add("");
        axeLore.add(ChatColor.GREEN + "Click: " + ChatColor.WHITE + "Purchase 1x for $500");
        axeMeta.setLore(axeLore);
        axe.setItemMeta(axeMeta);
        // Slot 31 is row 3, column 4, under the close button that goes in slot 22 (row 2, column
        // 4). All three sit in the centre column.
        inventory.setItem(31, axe);

        // Slot 22: Close button
        inventory.setItem(22, createItem(Material.BARRIER, ChatColor.RED + "Close"));
    }

    /**
     * Materials with no ItemMeta are returned unnamed.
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

// Part of the stand-in for the Minecraft server (see README): a player enchants an item at a table; the enchantments are added unless cancelled.
package org.bukkit.event.enchantment;

import java.util.Map;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class EnchantItemEvent extends Event implements Cancellable {
    private final Player enchanter;
    private final Block table;
    private final ItemStack item;
    private int level;
    private final Map<Enchantment, Integer> enchants;
    private boolean cancelled;

    public EnchantItemEvent(Player enchanter, Block table, ItemStack item, int level, Map<Enchantment, Integer> enchants) {
        this.enchanter = enchanter;
        this.table = table;
        this.item = item;
        this.level = level;
        this.enchants = enchants;
    }

    public Player getEnchanter() {
        return enchanter;
    }

    public Block getEnchantBlock() {
        return table;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getExpLevelCost() {
        return level;
    }

    public void setExpLevelCost(int level) {
        this.level = level;
    }

    public Map<Enchantment, Integer> getEnchantsToAdd() {
        return enchants;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

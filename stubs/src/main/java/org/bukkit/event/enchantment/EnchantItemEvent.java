// Part of the stand-in for the Minecraft server (see README): a player enchants an item at a table (the enchantments are added unless cancelled).
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EnchantItemEvent extends Event implements Cancellable {
    private final Player enchanter;
    private boolean cancelled;

    public EnchantItemEvent(Player enchanter) {
        this.enchanter = enchanter;
    }

    public Player getEnchanter() {
        return enchanter;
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

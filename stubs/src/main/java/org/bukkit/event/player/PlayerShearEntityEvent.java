// Part of the stand-in for the Minecraft server (see README): a player shears an entity (a sheep); it is sheared unless cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity what;
    private final ItemStack item;
    private boolean cancelled;

    public PlayerShearEntityEvent(Player who, Entity what, ItemStack item) {
        super(who);
        this.what = what;
        this.item = item;
    }

    public Entity getEntity() {
        return what;
    }

    public ItemStack getItem() {
        return item;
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

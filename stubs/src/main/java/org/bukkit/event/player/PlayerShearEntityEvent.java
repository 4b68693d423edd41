// Part of the stand-in for the Minecraft server (see README): a player shears an entity (a sheep); it is sheared unless cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerShearEntityEvent extends PlayerEvent implements Cancellable {
    private final Entity what;
    private boolean cancelled;

    public PlayerShearEntityEvent(Player who, Entity what) {
        super(who);
        this.what = what;
    }

    public Entity getEntity() {
        return what;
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

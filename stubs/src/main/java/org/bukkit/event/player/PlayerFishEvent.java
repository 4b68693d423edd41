// Part of the stand-in for the Minecraft server (see README): a player fishes; with CAUGHT_FISH the caught Item entity is given to the player unless cancelled.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    /**
     * Only CAUGHT_FISH here; Bukkit's State also has FISHING, CAUGHT_ENTITY and more.
     */
    public enum State {
        CAUGHT_FISH
    }

    private final Entity caught;
    private final State state;
    private boolean cancelled;

    public PlayerFishEvent(Player player, Entity caught, State state) {
        super(player);
        this.caught = caught;
        this.state = state;
    }

    public Entity getCaught() {
        return caught;
    }

    public State getState() {
        return state;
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

// Part of the stand-in for the Minecraft server (see README): a creature spawns; it is removed again when cancelled.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    public enum SpawnReason {
        /**
         * Only three reasons here; Bukkit's enum has many more.
         */
        NATURAL, BREEDING, CUSTOM
    }

    private final SpawnReason reason;
    private boolean cancelled;

    public CreatureSpawnEvent(LivingEntity entity, SpawnReason reason) {
        super(entity);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }

    public SpawnReason getSpawnReason() {
        return reason;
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

// Part of the stand-in for the Minecraft server (see README): two animals bred; the child is removed again when cancelled.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity breeder;
    private boolean cancelled;

    public EntityBreedEvent(LivingEntity child, LivingEntity breeder) {
        super(child);
        this.breeder = breeder;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public LivingEntity getBreeder() {
        return breeder;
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

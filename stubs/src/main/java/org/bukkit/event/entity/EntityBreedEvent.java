// Part of the stand-in for the Minecraft server (see README): two animals bred; the child is removed again when cancelled.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private final LivingEntity mother;
    private final LivingEntity father;
    private final LivingEntity breeder;
    private final ItemStack bredWith;
    private boolean cancelled;

    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder,
                            ItemStack bredWith) {
        super(child);
        this.mother = mother;
        this.father = father;
        this.breeder = breeder;
        this.bredWith = bredWith;
    }

    @Override
    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public LivingEntity getMother() {
        return mother;
    }

    public LivingEntity getFather() {
        return father;
    }

    public LivingEntity getBreeder() {
        return breeder;
    }

    public ItemStack getBredWith() {
        return bredWith;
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

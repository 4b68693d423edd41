// Part of the stand-in for the Minecraft server (see README): an entity (an enderman, a falling block...) changes a block.
package org.bukkit.event.entity;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityChangeBlockEvent extends EntityEvent implements Cancellable {
    private final Block block;
    private final BlockData to;
    private boolean cancelled;

    public EntityChangeBlockEvent(Entity what, Block block, BlockData to) {
        super(what);
        this.block = block;
        this.to = to;
    }

    public Block getBlock() {
        return block;
    }

    public Material getTo() {
        return to.getMaterial();
    }

    public BlockData getBlockData() {
        return to;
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

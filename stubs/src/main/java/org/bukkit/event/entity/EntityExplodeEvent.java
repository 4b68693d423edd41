// Part of the stand-in for the Minecraft server (see README): an entity explodes; blockList() holds the blocks it destroys.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
    private final List<Block> blocks;
    private boolean cancelled;

    public EntityExplodeEvent(Entity what, List<Block> blocks) {
        super(what);
        this.blocks = blocks;
    }

    public List<Block> blockList() {
        return blocks;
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

// Part of the stand-in for the Minecraft server (see README): a block grows (a crop ages); the new state is written unless cancelled.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;

public class BlockGrowEvent extends BlockEvent implements Cancellable {
    private final BlockState newState;
    private boolean cancelled;

    public BlockGrowEvent(Block block, BlockState newState) {
        super(block);
        this.newState = newState;
    }

    public BlockState getNewState() {
        return newState;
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

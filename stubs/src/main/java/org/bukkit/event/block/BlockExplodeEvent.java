// Part of the stand-in for the Minecraft server (see README): a block explodes; blockList() holds the blocks it destroys.
package org.bukkit.event.block;

import java.util.List;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {
    private final List<Block> blocks;
    private boolean cancelled;

    public BlockExplodeEvent(Block block, List<Block> blocks) {
        super(block);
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

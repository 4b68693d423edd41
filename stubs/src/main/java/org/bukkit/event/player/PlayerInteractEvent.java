// Part of the stand-in for the Minecraft server (see README): a player clicks a block or the air.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block clickedBlock;
    private final BlockFace blockFace;
    private boolean cancelled;

    public PlayerInteractEvent(Player who, Action action, Block clickedBlock, BlockFace clickedFace) {
        super(who);
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.blockFace = clickedFace;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public BlockFace getBlockFace() {
        return blockFace;
    }

    /**
     * The stub keeps only a stored flag, which starts false. Bukkit derives it from the
     * clicked-block result, so clicks on air start out cancelled there.
     */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}

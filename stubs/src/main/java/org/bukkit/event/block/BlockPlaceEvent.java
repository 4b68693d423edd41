// Part of the stand-in for the Minecraft server (see README): a player placed a block (fired with the block already set; cancelling puts the old state back).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player player) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlockPlaced() {
        return getBlock();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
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

// Part of the stand-in for the Minecraft server (see README): the state of a block with an inventory (barrel, hopper...).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {
    public Container(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        return block.getContainerInventory(this);
    }
}

// Part of the stand-in for the Minecraft server (see README): the state of a chest or trapped chest.
package org.bukkit.block;

public class Chest extends Container {
    public Chest(Block block) {
        super(block);
    }
}

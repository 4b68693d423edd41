// Part of the stand-in for the Minecraft server (see README): how an inventory slot was clicked.
package org.bukkit.event.inventory;

public enum ClickType {
    /**
     * Fewer types than Bukkit's enum.
     */
    LEFT, SHIFT_LEFT, RIGHT, SHIFT_RIGHT, DOUBLE_CLICK, DROP, CONTROL_DROP;

    public boolean isLeftClick() {
        return this == LEFT || this == SHIFT_LEFT || this == DOUBLE_CLICK;
    }

    public boolean isRightClick() {
        return this == RIGHT || this == SHIFT_RIGHT;
    }

    public boolean isShiftClick() {
        return this == SHIFT_LEFT || this == SHIFT_RIGHT;
    }
}

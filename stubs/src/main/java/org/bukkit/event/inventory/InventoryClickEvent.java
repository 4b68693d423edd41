// Part of the stand-in for the Minecraft server (see README): a player clicks a slot of an open view (raw slots: the top inventory first, then the player's).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final Inventory clicked;
    private final int slot;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
        Inventory top = view.getTopInventory();
        int i = rawSlot - top.getSize();
        if (rawSlot < 0) {
            clicked = null;
            slot = rawSlot;
        } else if (i < 0) {
            clicked = top;
            slot = rawSlot;
        } else if (top.getType() == InventoryType.CRAFTING) {
            // a player's own view: 5-8 armour (helmet first), 9-35 storage, 36-44 hotbar, 45 off hand
            clicked = i <= 40 ? view.getBottomInventory() : null;
            slot = i < 4 ? 39 - i : i < 31 ? i + 4 : i < 40 ? i - 31 : i == 40 ? 40 : -1;
        } else {
            // a menu over the player's storage: 27 slots (9-35), then the hotbar (0-8)
            clicked = i < 36 ? view.getBottomInventory() : null;
            slot = i < 27 ? i + 9 : i < 36 ? i - 27 : -1;
        }
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The slot index within the clicked inventory. */
    public int getSlot() {
        return slot;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    /** The stack in the clicked slot, or null when it is empty or outside. */
    public ItemStack getCurrentItem() {
        return clicked == null ? null : clicked.getItem(slot);
    }
}

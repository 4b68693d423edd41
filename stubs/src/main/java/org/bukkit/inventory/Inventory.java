// Part of the stand-in for the Minecraft server (see README): a grid of item slots with a holder, a title and viewers.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final InventoryType type;
    private final List<HumanEntity> viewers = new ArrayList<>();

    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, size, title, InventoryType.CHEST);
    }

    public Inventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? "Chest" : title;
        this.type = type;
    }

    /** The slots addItem/removeItem/contains work on (a player's armour and off hand are not storage). */
    protected int storageSize() {
        return items.length;
    }

    public int getSize() {
        return items.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    /** Where the block or entity that holds the inventory is; null for a plug-in's own menu. */
    public Location getLocation() {
        return holder instanceof BlockState state ? state.getLocation()
                : holder instanceof Entity entity ? entity.getLocation() : null;
    }

    /** Internal: the title the inventory was created with (shown through InventoryView.getTitle()). */
    public String getTitle() {
        return title;
    }

    /** The live list of who has this inventory open. */
    public List<HumanEntity> getViewers() {
        return viewers;
    }

    /** The stack in the slot itself (changes to it change the inventory), or null when the slot is empty. */
    public ItemStack getItem(int index) {
        ItemStack stack = items[index];
        if (stack != null && (stack.getAmount() <= 0 || stack.getType().isAir())) {
            items[index] = stack = null;
        }
        return stack;
    }

    /** Puts a copy of the stack in the slot (null or air empties it). */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(getContents(), storageSize());
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    /** Adds the stacks, first onto similar stacks then into empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            if (item == null) {
                throw new IllegalArgumentException("ItemStack cannot be null");
            }
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack s = getItem(slot);
                if (s != null && s.isSimilar(item) && s.getAmount() < max) {
                    int move = Math.min(left, max - s.getAmount());
                    s.setAmount(s.getAmount() + move);
                    left -= move;
                }
            }
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack s = item.clone();
                    s.setAmount(Math.min(left, max));
                    items[slot] = s;
                    left -= s.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** Takes the stacks' amounts from similar stacks; returns what could not be found by argument index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack item = stacks[i];
            int left = item.getAmount();
            for (int slot = 0; slot < storageSize() && left > 0; slot++) {
                ItemStack s = getItem(slot);
                if (s != null && s.isSimilar(item)) {
                    int take = Math.min(left, s.getAmount());
                    s.setAmount(s.getAmount() - take);
                    left -= take;
                    if (s.getAmount() == 0) {
                        items[slot] = null;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** True when the storage slots hold at least {@code amount} items of the material in total. */
    public boolean contains(Material material, int amount) {
        if (amount <= 0) {
            return true;
        }
        for (int slot = 0; slot < storageSize(); slot++) {
            ItemStack s = getItem(slot);
            if (s != null && s.getType() == material && (amount -= s.getAmount()) <= 0) {
                return true;
            }
        }
        return false;
    }
}

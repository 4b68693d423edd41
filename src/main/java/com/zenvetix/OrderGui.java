/*
 * Carries one view's type, page number and search query as an InventoryHolder; those three are
 * fixed at construction, while the inventory is attached afterwards through setInventory, so
 * getInventory returns null until then.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class OrderGui implements InventoryHolder {
    private final String type;
    private final int page;
    private final String searchQuery;
    private Inventory inventory;

    public OrderGui(String type, int page, String searchQuery) {
        this.type = type;
        this.page = page;
        this.searchQuery = searchQuery;
    }

    public String getType() { return type; }
    public int getPage() { return page; }
    public String getSearchQuery() { return searchQuery; }
    @Override public Inventory getInventory() { return inventory; }
    public void setInventory(Inventory inventory) { this.inventory = inventory; }
}

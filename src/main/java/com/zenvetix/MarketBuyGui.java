/*
 * Inventory holder for a purchase menu. It keeps the chest shop being bought from and the chosen
 * quantity, so click handling can recognise the menu and read its state.
 */
package com.zenvetix;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class MarketBuyGui implements InventoryHolder {
    private final ShopManager.ChestShop shop;
    private int quantity;
    private Inventory inventory;

    public MarketBuyGui(ShopManager.ChestShop shop) {
        this.shop = shop;
    }

    public ShopManager.ChestShop getShop() {
        return shop;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}

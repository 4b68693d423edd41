// Part of the stand-in for the Minecraft server (see README): a recipe appears in a crafting grid; listeners may change or clear the result.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends InventoryEvent {
    private final Recipe recipe;

    public PrepareItemCraftEvent(InventoryView view, Recipe recipe) {
        super(view);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}

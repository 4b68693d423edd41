// Part of the stand-in for the Minecraft server (see README): a player takes the result of a recipe out of a crafting grid (InventoryClickEvent listeners get it too).
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    public CraftItemEvent(Recipe recipe, InventoryView view, ClickType click) {
        super(view, 0, click);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}

/*
 * Tests blueprint construction. A Mushroom Farm picked in the schematics menu is laid out at the
 * player's spot as ghost BlockDisplay entities. Placing the right block on a ghost spot counts
 * toward progress, a wrong block is refused, and completion ends the blueprint and removes its
 * ghosts. A town holds one blueprint at a time until it is cancelled. A block that plot protection
 * refuses is not counted.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.junit.jupiter.api.Test;

import com.zenvetix.schematic.SchematicCategory;
import com.zenvetix.schematic.TownSchematic;

class SchematicTest extends TownFixture {

    /** Alice of Rivertown starts a Mushroom Farm at 4 65 4: MYCELIUM at y 65, mushroom blocks at y 66 (2x2). */
    private String startMushroomFarm() {
        found();
        run("alice tp 4 65 4", "alice give MYCELIUM 4", "alice give RED_MUSHROOM_BLOCK 2",
                "alice give BROWN_MUSHROOM_BLOCK 2");
        // The blocks are given in order, so hotbar 0 holds MYCELIUM, 1 RED_MUSHROOM_BLOCK and 2
        // BROWN_MUSHROOM_BLOCK. The build calls below depend on that. The two clicks pick a
        // category and then the farm in slot 11.
        return run("alice /t schematics", "alice click 20", "alice click 11");
    }

    /** Places the held block on the spot of a ghost block. */
    private String build(String hotbar, int x, int y, int z) {
        return run("alice hand " + hotbar, "alice place " + x + " " + y + " " + z);
    }

    /** The block that a ghost display shows at this spot, or null. */
    private Material ghost(int x, int y, int z) {
        // The first display whose block coordinates match is returned. Fractional entity positions
        // are floored by getBlockX and the related getters.
        for (BlockDisplay d : plugin.getServer().getWorlds().get(0).getEntitiesByClass(BlockDisplay.class)) {
            Location l = d.getLocation();
            if (l.getBlockX() == x && l.getBlockY() == y && l.getBlockZ() == z) return d.getBlock().getMaterial();
        }
        return null;
    }

    @Test
    void blueprintStartedFromTheMenuCountsRightBlocksRefusesWrongOnesAndCompletes() {
        String out = startMushroomFarm();
        assertTrue(out.contains("slot 11: RED_MUSHROOM_BLOCK x1 'Mushroom Farm'"), out);
        assertTrue(out.contains("[alice] ⚡ Mushroom Farm construction started at your location!"), out);
        // Starting the farm places nothing real: only a ghost marks the spot.
        assertEquals(Material.AIR, at(4, 66, 4));
        assertEquals(Material.BROWN_MUSHROOM_BLOCK, ghost(4, 66, 4));

        out = build("0", 4, 65, 4);
        // One of 8 is 12.5%, shown as 12.
        assertTrue(out.contains("[alice] ✔ [Mushroom Farm] Schematic Block Placed! (1/8 - 12%)"), out);
        out = build("1", 5, 65, 4);
        assertTrue(out.contains("[alice] ❌ Wrong block! You must place MYCELIUM here."), out);
        // A refused block is not left in the world.
        assertEquals(Material.AIR, at(5, 65, 4));

        build("0", 5, 65, 4);
        build("0", 4, 65, 5);
        build("0", 5, 65, 5);
        build("1", 5, 66, 4);
        build("1", 4, 66, 5);
        build("2", 4, 66, 4);
        out = build("2", 5, 66, 5);
        assertTrue(out.contains("(8/8 - 100%)") && out.contains("[alice] (title) 🎉 STRUCTURE COMPLETED!"), out);
        assertFalse(plugin.getBlueprintManager().hasActiveBlueprint("Rivertown"));
        assertEquals(Material.RED_MUSHROOM_BLOCK, at(4, 66, 5));
        // Completion removes the ghost displays along with the blueprint.
        assertNull(ghost(4, 66, 5));

        // Every schematic in every category is checked, so that no offset names an item that
        // cannot be placed as a block.
        for (SchematicCategory category : SchematicCategory.values()) {
            for (TownSchematic s : plugin.getBlueprintManager().getSchematicsByCategory(category)) {
                s.getBlockOffsets().values().forEach(b -> assertTrue(b.material.isBlock(), s.getName() + ": " + b.material));
            }
        }
    }

    @Test
    void theMenuIsForMembersAndHoldsOneBlueprintAtATimeUntilCancelled() {
        startMushroomFarm();
        // bob never entered Rivertown in this test, so the menu is refused to him.
        String out = run("bob /t schematics");
        assertTrue(out.contains("[bob] You are not in a town!"), out);

        out = run("alice /t schematics", "alice click 22", "alice click 48", "alice click 24", "alice click 10");
        assertTrue(out.contains("❌ You already have an active construction!"), out);
        assertTrue(out.contains("[alice] Your town already has an ongoing blueprint construction!"), out);

        build("0", 4, 65, 4);
        // 8,65,8 is off the farm's footprint, so an unrelated block is placed normally and does
        // not count.
        run("alice give DIRT", "alice hand 3", "alice place 8 65 8");
        assertEquals(Material.DIRT, at(8, 65, 8));
        // Cancelling at 1 of 8 (12%) keeps the mycelium that was already built, leaves the unbuilt
        // spots as air and removes the ghosts.
        out = run("alice /t schematic", "alice click 40");
        assertTrue(out.contains("Current Structure: Mushroom Farm | Progress: 12%"), out);
        assertTrue(out.contains("[alice] Active blueprint cancelled."), out);
        assertEquals(Material.MYCELIUM, at(4, 65, 4));
        assertEquals(Material.AIR, at(5, 65, 5));
        assertEquals(Material.AIR, at(4, 66, 4));
        assertNull(ghost(4, 66, 4));
    }

    @Test
    void aBlockThatPlotProtectionRefusesIsNotCounted() {
        startMushroomFarm();
        enter("bob");
        enter("carol");
        // 8,65,8 is in chunk 0,0, the same chunk as the farm, so bob's plot covers the farm's
        // spots. His slot-10 toggle is what refuses carol's build.
        run("bob tp 8 65 8", "bob /tplot claim", "alice /tplot approve bob", "bob /tplot perm", "bob click 10", "bob close");
        String out = run("carol give MYCELIUM", "carol place 4 65 4");
        assertTrue(out.contains("[carol] This plot owner does not have permission to build!"), out);
        assertFalse(out.contains("Schematic Block Placed"), out);
        assertEquals(Material.AIR, at(4, 65, 4));
        // The refused placement must not be recorded as a completed block.
        assertTrue(plugin.getBlueprintManager().getActiveBlueprint("Rivertown").getCompletedBlocks().isEmpty());
    }
}

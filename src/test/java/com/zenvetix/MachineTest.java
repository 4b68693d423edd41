/*
 * Covers the town machines through scripted commands: a bread bakery furnace, a collector, a
 * butcher and a lumberjack machine. The tests place them against the research quota and town land,
 * load wheat, fuel and axes, and set filters and linked chests. They also pay upgrades from the
 * balance, toggle member access and remove machines. Each test starts from town(), buys a machine
 * with machine(), and inspects it through at(x, z) or machines.yml. Menu clicks use raw slot
 * numbers, so changing a menu's layout changes which button these scripts press.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.zenvetix.machine.TownMachine;

/** Job 28: machines (bob, no op, owns Rivertown on chunk 0,0 and faces south, so a machine works on chunk 0,1). */
class MachineTest extends PluginTest {

    /**
     * Runs before each test: alice, who is op, gives bob 1000 TL, and bob founds Rivertown. That
     * money pays for the town and for later purchases and upgrades.
     */
    @BeforeEach
    void town() {
        run("join alice op", "join bob", "alice /tgive bob 1000", "bob /t new Rivertown");
    }

    /** Research the first quota node of the category (skill points come only by the day), then buy and place the item. */
    String machine(String category, int shopSlot, int x, int z) {
        // Unlocking the node directly on the town's skill tree gives the category a quota of one
        // machine, as the quota test shows with 1 / 1.
        plugin.getSkillManager().getTownSkills("Rivertown").unlock(category + "_1");
        // The shop slots used are 10 for agriculture, 12 for husbandry, 15 for forestry and 16 for
        // trade. The machine always goes at height 65, which is where at() looks.
        return run("bob /t machines", "bob click " + shopSlot, "bob close", "bob place " + x + " 65 " + z);
    }

    /**
     * Looks up the machine at height 65 in the first world and yields null where none stands,
     * which several tests assert.
     */
    TownMachine at(int x, int z) {
        return plugin.getMachineManager().getMachine(plugin.getServer().getWorlds().get(0).getBlockAt(x, 65, z).getLocation());
    }

    // ---- one test per job ----

    @Test
    void aMachineIsPlacedOnlyWithTheTownsQuota() {
        // The machine's menu header and a FURNACE entry in machines.yml show it was both placed
        // and saved.
        String out = machine("agriculture", 10, 5, 5) + run("bob right 5 65 5");
        assertTrue(out.contains("== 🏭 Bread Bakery Furnace (Level 1) =="), out);
        assertTrue(YamlConfiguration.loadConfiguration(data("machines.yml")).saveToString().contains("type: FURNACE"));
    }

    @Test
    void theBakeryTurnsDepositedWheatIntoBreadWhileItHasFuel() {
        machine("agriculture", 10, 5, 5);
        String out = run("bob /t fuel", "bob click 13", "bob give WHEAT 10", "bob right 5 65 5", "bob click 21",
                "bob click 54 shift_left", "bob click 22", "bob click 19 shift_left", "bob click 55 shift_left", "bob click 22");
        assertTrue(out.contains("1 fuel items loaded! New Fuel Time: 7 Hours"), out);
        assertTrue(out.contains("10 Wheat loaded into bakery!"), out);
        assertFalse(out.contains("You can only put Wheat") || out.contains("closed without confirmation"), out);

        // 400 ticks turn all 10 wheat into 10 bread. Right-clicking storage slot 19 collects it,
        // after which the inventory must hold neither leftover wheat nor menu filler panes.
        out = run("tick 400", "bob click 19 right");
        assertTrue(out.contains("You collected 10 Bread from the storage!"), out);
        out = run("bob inv");
        assertTrue(out.contains("BREAD x10") && !out.contains("GLASS_PANE") && !out.contains("WHEAT"), out);
    }

    @Test
    void theCollectorPicksUpTheItemsOfItsFilter() {
        machine("trade", 16, 5, 5);
        // The filter is named by the chat line "cobble". Raw slots 36 and 37 are hotbar slots 0
        // and 1 in the player's own inventory view, and control_drop throws each whole stack at
        // 8,65,20, inside the worked chunk.
        String out = run("bob right 5 65 5", "bob click 33", "bob click 10 right", "bob click 49", "bob click 49",
                "bob chat cobble", "bob click 11", "bob close", "bob give COBBLESTONE 5", "bob give WHEAT 3",
                "bob tp 8 65 20", "bob click 36 control_drop", "bob click 37 control_drop", "tick 20", "entities",
                "bob right 5 65 5");
        assertTrue(out.contains("COBBLESTONE added to collector filter!"), out);
        // Only the filtered cobblestone is picked up. The 3 wheat stay on the ground, and the 5
        // cobblestone show in storage.
        assertTrue(out.contains("DROPPED_ITEM WHEAT x3") && !out.contains("DROPPED_ITEM COBBLESTONE"), out);
        assertTrue(out.contains("Stored Items: 5 / 5000"), out);
    }

    @Test
    void theButcherCullsAdultsAboveTheBreedingStockOnItsTimer() {
        machine("husbandry", 12, 5, 5);
        // Four cows stand in the worked chunk and one stands at z 40 outside it. After 6000 ticks,
        // two of the four are culled to keep a breeding stock of two, so 3 cows remain, including
        // the far one, and at least 2 beef are stored.
        run("spawn COW 8 65 20", "spawn COW 9 65 20", "spawn COW 10 65 20", "spawn COW 11 65 20", "spawn COW 8 65 40");
        String out = run("tick 6000", "entities");
        assertEquals(3, count(out, "COW at"), out);
        assertTrue(out.contains("COW at world 8.0 65.0 40.0"), out);
        assertTrue(at(5, 5).getCollectorStorage().get(org.bukkit.Material.BEEF) >= 2);
    }

    @Test
    void anUpgradedButcherWorksItsWholeStrip() {
        machine("husbandry", 12, 5, 5);
        // The cows at z 62 lie beyond chunk 0,1, so reaching them shows the level 3 range. Of
        // three adults, one is culled and two remain.
        at(5, 5).setLevel(3);
        run("spawn COW 8 65 62", "spawn COW 9 65 62", "spawn COW 10 65 62");
        String out = run("bob right 5 65 5", "bob click 33", "entities");
        assertTrue(out.contains("Instant Harvest Completed! Total 1 adult animals processed."), out);
        assertEquals(2, count(out, "COW at"), out);
    }

    @Test
    void theButcherMenuHasItsFilterButtonBesideHarvestNow() {
        machine("husbandry", 12, 5, 5);
        // Slot 34 opens the filter menu, which is confirmed by its header appearing in the same
        // output.
        String out = run("bob right 5 65 5", "bob click 34");
        assertTrue(out.contains("slot 33: NETHERITE_SWORD x1 '⚔️ HARVEST NOW (INSTANT CULL)'"), out);
        assertTrue(out.contains("slot 34: ITEM_FRAME x1 '🔍 ITEM FILTERS'"), out);
        assertTrue(out.contains("== 🔍 Butcher Machine Item Filters =="), out);
    }

    @Test
    void anUpgradeIsPaidFromTheWallet() {
        machine("trade", 16, 5, 5);
        // Of bob's 1000 TL, 400 remain after founding the town, buying the collector and paying
        // one upgrade. The second click asks 1000 TL for the next level and fails, so the level
        // stays at 2.
        String out = run("bob right 5 65 5", "bob click 25", "bob click 25", "bob /tbal");
        assertTrue(out.contains("Collector upgraded to Level 2!"), out);
        assertTrue(out.contains("You need 1000.0 TL to upgrade Collector level!"), out);
        assertTrue(out.contains("Your Balance: 400.00 TL"), out);
        assertEquals(2, at(5, 5).getLevel());
    }

    @Test
    void theOwnerTogglesAMembersAccess() {
        machine("agriculture", 10, 5, 5);
        run("join carl", "bob /t invite carl", "carl /t accept");
        // Button 23 opens the access list, where slot 11 is carl's entry and slot 10 belongs to
        // the owner. Each click on slot 11 flips carl's access.
        String out = run("carl right 5 65 5", "bob right 5 65 5", "bob click 23", "bob click 11", "carl right 5 65 5");
        assertTrue(out.contains("[carl] You do not have permission to access this machine!"), out);
        assertTrue(out.contains("bakery access permission granted to carl!"), out);
        assertTrue(out.contains("[carl] == 🏭 Bread Bakery Furnace (Level 1) =="), out);

        out = run("bob click 11", "carl right 5 65 5");
        assertTrue(out.contains("carl's bakery access permission removed."), out);
        assertTrue(out.contains("[carl] You do not have permission to access this machine!"), out);
    }

    @Test
    void aLinkedChestReceivesTheCollectorsOutput() {
        machine("trade", 16, 5, 5);
        // Slot 32 starts linking and right-clicking the chest completes it. The 3 wheat dropped
        // near 8,65,20 then go straight to chest slot 0, leaving the collector's storage empty.
        String out = run("setblock CHEST 8 65 2", "bob right 5 65 5", "bob click 32", "bob click 49", "bob right 8 65 2",
                "bob close", "bob give WHEAT 3", "bob tp 8 65 20", "bob click 36 control_drop", "tick 40",
                "bob tp 8 65 3", "bob right 8 65 2");
        assertTrue(out.contains("New output chest successfully linked to CHEST (8, 65, 2)!"), out);
        assertTrue(out.contains("== Chest ==\n[bob]   slot 0: WHEAT x3"), out);
        assertTrue(at(5, 5).getCollectorStorage().isEmpty());
    }

    @Test
    void anInputChestIsLinkedOnlyWhereTheLinkingPlayerMayOpenIt() {
        machine("agriculture", 10, 5, 5);
        // carol founds Lakeside around 56,65,8 and fills her own chest with 20 wheat. bob cannot
        // open that chest, so his attempt to link it must be cancelled, and no wheat flows in
        // during the next 40 ticks.
        run("join carol", "alice /tgive carol 500", "carol tp 56 65 8", "carol /t new Lakeside", "setblock CHEST 56 65 2",
                "carol right 56 65 2", "carol give WHEAT 20", "carol click 54 shift_left", "carol close");
        String out = run("bob right 5 65 5", "bob click 31", "bob right 56 65 2", "tick 40");
        assertTrue(out.contains("You cannot open this container! Input chest linking cancelled."), out);
        assertEquals(null, at(5, 5).getLinkedChestLocation());
        assertEquals(0, at(5, 5).getWheatInput());
    }

    @Test
    void anItemRenamedAfterAMachineOrTheMachineAxeIsNoneOfThem() {
        plugin.getSkillManager().getTownSkills("Rivertown").unlock("trade_1");
        // A hopper merely renamed "Auto Item Collector" and then placed must not register as a
        // machine.
        renamed(org.bukkit.Material.HOPPER, "Auto Item Collector");
        run("bob place 5 65 5");
        assertEquals(null, at(5, 5));

        machine("forestry", 15, 6, 5);
        renamed(org.bukkit.Material.IRON_AXE, "Machine Axe");
        String out = run("bob right 6 65 5", "bob click 33");
        assertTrue(out.contains("'Machine Axe' not found in your inventory!"), out);
        // The renamed axe is not accepted, so axe durability stays at 0.
        assertEquals(0, at(6, 5).getAxeDurability());
    }

    /** An item named as an anvil names it (plain text, no lore), into bob's inventory. */
    void renamed(org.bukkit.Material material, String name) {
        org.bukkit.inventory.ItemStack item = new org.bukkit.inventory.ItemStack(material);
        org.bukkit.inventory.meta.ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        plugin.getServer().getPlayer("bob").getInventory().addItem(item);
    }

    @Test
    void breakingAMachineRemovesIt() {
        machine("agriculture", 10, 5, 5);
        // After the break, the right-click must not open the bakery menu, and machines.yml loses
        // its machines section.
        String out = run("bob break 5 65 5", "bob right 5 65 5");
        assertTrue(out.contains("FURNACE machine removed.") && !out.contains("Bakery Furnace"), out);
        assertEquals(null, at(5, 5));
        assertFalse(YamlConfiguration.loadConfiguration(data("machines.yml")).contains("machines"));
    }

    // ---- the rules they rest on ----

    @Test
    void placingIsRefusedOutsideTownLandAndBeyondTheQuota() {
        machine("agriculture", 10, 5, 5);
        // The repeated shop clicks run into the quota of one. Placing at z 40, outside the claimed
        // chunk, is refused, so the map still holds a single machine.
        String out = run("bob /t machines", "bob click 10", "bob click 10", "bob close", "bob place 6 65 5",
                "bob place 5 65 40");
        assertTrue(out.contains("(Current: 1 / Quota: 1)") && out.contains("Research +1 machine quota nodes"), out);
        assertTrue(out.contains("Town machines can only be placed inside claimed town territory!"), out);
        assertEquals(1, plugin.getMachineManager().getMachineMap().size());
    }

    @Test
    void theHoppersTakeOnlyWheatAndFuelAndTheBakeryStopsWithoutFuel() {
        machine("agriculture", 10, 5, 5);
        // Dirt is refused both as wheat and as fuel. Closing the fuel hopper without confirming
        // returns the 2 dirt, which the inventory listing shows.
        String out = run("bob give DIRT 2", "bob right 5 65 5", "bob click 19 shift_left", "bob click 22",
                "bob click 54 shift_left", "bob click 22", "bob right 5 65 5", "bob click 21", "bob click 54 shift_left",
                "bob click 22", "bob close", "bob inv");
        assertTrue(out.contains("Please place Wheat in the green areas and confirm!"), out);
        assertTrue(out.contains("You can only put Wheat in the storage!"), out);
        assertTrue(out.contains("Please place Charcoal, Coal, or Coal Block in the hopper and confirm!"), out);
        assertTrue(out.contains("Fuel loading was closed without confirmation") && out.contains("DIRT x2"), out);

        at(5, 5).setFuelTimeRemainingMs(0);
        // With fuel time at zero, 4 wheat loaded from the inventory by a plain click on slot 19
        // stay unbaked through 200 ticks.
        out = run("bob give WHEAT 4", "bob right 5 65 5", "bob click 19", "tick 200", "bob click 19 right");
        assertTrue(out.contains("4 Wheat from your inventory loaded into bakery!"), out);
        assertTrue(out.contains("No bread to collect in the bakery storage yet!"), out);
        assertEquals(4, at(5, 5).getWheatInput());
    }

    @Test
    void theLumberjackTakesTheMachineAxe() {
        machine("forestry", 15, 5, 5);
        // The first click fails because bob has no axe. Slot 31 of the machines shop sells one for
        // 500 TL, and loading it adds 1000 uses. A further load at the cap is refused, so
        // durability ends at 1000.
        String out = run("bob right 5 65 5", "bob click 33", "bob /t machines", "bob click 31", "bob right 5 65 5",
                "bob click 33", "bob click 33");
        assertTrue(out.contains("'Machine Axe' not found in your inventory!"), out);
        assertTrue(out.contains("1 🪓 Machine Axe purchased for 500 TL!"), out);
        assertTrue(out.contains("Machine Axe from your inventory loaded into the machine! (+1000 Uses)"), out);
        assertTrue(out.contains("Machine axe is already full (1000/1000)!"), out);
        assertEquals(1000, at(5, 5).getAxeDurability());
    }

    @Test
    void theCollectorHarvestsRipeCropsAndKeepsItsLevelLimits() {
        machine("trade", 16, 5, 5);
        // The wheat starts at age 0 and is grown seven times. The sixth grow reports 6/7, and the
        // seventh ripens it so that it is harvested at once, back to age 0, with one wheat in
        // storage. The nether wart grown three times stays at its top age, 3/3.
        String out = run("setblock FARMLAND 8 64 20", "setblock WHEAT 8 65 20", "grow 8 65 20", "grow 8 65 20",
                "grow 8 65 20", "grow 8 65 20", "grow 8 65 20", "grow 8 65 20", "grow 8 65 20");
        assertTrue(out.contains("WHEAT at 8 65 20 has age 6/7\n[server] WHEAT at 8 65 20 has age 0/7"), out);
        assertEquals(1, at(5, 5).getCollectorStorage().get(org.bukkit.Material.WHEAT));
        out = run("setblock NETHER_WART 9 65 20", "grow 9 65 20", "grow 9 65 20", "grow 9 65 20");
        assertTrue(out.contains("NETHER_WART at 9 65 20 has age 3/3"), out);

        // A level 1 collector allows one filter and one linked chest. A second filter is refused,
        // and right-clicking the non-chest block 6,64,6 cancels linking. The chest at 8,65,2 links
        // once, and the next attempt hits the limit, leaving one chest rule.
        out = run("setblock CHEST 8 65 2", "bob right 5 65 5", "bob click 33", "bob click 49", "bob click 45",
                "bob click 32", "bob click 49", "bob right 6 64 6", "bob right 5 65 5", "bob click 32", "bob click 49",
                "bob right 8 65 2", "bob right 5 65 5", "bob click 32", "bob click 49");
        assertTrue(out.contains("Level filter limit reached! (1 Items)"), out);
        assertTrue(out.contains("Output chest linking cancelled."), out);
        assertTrue(out.contains("Level chest link limit reached! (1 Chests)"), out);
        assertEquals(1, at(5, 5).getChestRules().size());
    }

    @Test
    void theButcherKeepsAtLeastTwoAndOnlyTheOwnerManagesAccess() {
        machine("husbandry", 12, 5, 5);
        run("join carl", "bob /t invite carl", "carl /t accept");
        // A right-click on slot 22 tries to lower the breeding stock below 2 and a left-click
        // raises it to 3. Harvesting finds nothing because no animals were spawned. The owner's
        // entry at slot 10 cannot be toggled, and carl, a member, is refused the access menu at
        // slot 23.
        String out = run("bob right 5 65 5", "bob click 22 right", "bob click 22", "bob click 33", "bob click 23",
                "bob click 10", "bob click 11", "carl right 5 65 5", "carl click 23");
        assertTrue(out.contains("Minimum breeding stock cannot be less than 2!"), out);
        assertTrue(out.contains("Minimum breeding stock increased to 3."), out);
        assertTrue(out.contains("No excess adult animals found to harvest in the area!"), out);
        assertTrue(out.contains("You cannot change the Butcher Machine owner's permissions!"), out);
        assertTrue(out.contains("[carl] Only the butcher machine owner can change access permissions!"), out);
    }
}

/*
 * Drives the plugin's mystery cases through scripted player commands and checks the chat output,
 * the saved case_data.yml, placed blocks and inventories. Each test joins players, then builds or
 * installs a case and opens, previews, breaks or deletes it, reading results back through saved()
 * and counts(). Some tests switch a case's open animation directly on the case manager before
 * opening. Others call restart to show that prizes and deletions survive it.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CaseTest extends PluginTest {

    /**
     * Reloads case_data.yml on every call, so each assertion sees what the last command wrote
     * rather than an earlier copy.
     */
    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(data("case_data.yml"));
    }

    /**
     * Sums amounts per material over every inventory slot and skips empty ones, so split stacks
     * add up: two stacks of 7 emeralds give EMERALD=14.
     */
    private Map<Material, Integer> counts(Player p) {
        Map<Material, Integer> n = new HashMap<>();
        for (ItemStack s : p.getInventory().getContents()) {
            if (s != null) n.merge(s.getType(), s.getAmount(), Integer::sum);
        }
        return n;
    }

    @Test
    void aCaseMadeByChatIsInstalledPreviewedAndOpenedWithItsKey() {
        // Slot 45 of the management panel starts case creation, and the next chat line becomes the
        // case ID.
        run("join alice op", "join bob", "alice /t case", "alice click 45");
        assertTrue(run("alice chat gem").contains("Case 'gem' created successfully!"));
        run("alice give EMERALD 7", "alice click 29");
        assertTrue(run("alice click 45").contains("Added EMERALD to case rewards"));
        // Reward entries sit under generated keys, so the first key is taken instead of a fixed
        // path.
        String reward = saved().getConfigurationSection("cases.gem.rewards").getKeys(false).iterator().next();
        assertEquals(Material.EMERALD, saved().getItemStack("cases.gem.rewards." + reward + ".item").getType());

        assertTrue(run("alice /t case key gem").contains("Given 1x Gem Case Key"));
        // The held hotbar slot decides the action: slot 2 holds the case block to install, and
        // slot 1 later holds the key used to open it.
        run("alice /t case gem", "alice hand 2");
        assertTrue(run("alice place 3 65 3").contains("Gem Case installed at (3, 65, 3)"));
        // Placed cases are keyed by world name and block coordinates joined by commas.
        assertEquals("gem", saved().getString("placed_cases.world,3,65,3.case_id"));
        assertTrue(run("alice left 3 65 3").matches("(?s).*Preview: Gem Case.*slot 10: EMERALD x7.*"));

        // bob holds no key, so the click must be refused before any unboxing starts.
        String locked = run("bob right 3 65 3");
        assertTrue(locked.contains("You cannot open this case without a Gem Case Key!"), locked);
        assertFalse(locked.contains("Unboxing"));

        plugin.getCaseManager().getCase("gem").setOpenAnimation("MYSTERY_BOXES");
        // Closing the pick menu and letting a tick pass must bring the menu back, because the key
        // is already committed to this opening.
        run("alice close", "alice hand 1", "alice right 3 65 3", "alice close", "tick");
        assertTrue(run("alice view").contains("Pick Your Mystery Box!"), "the pick menu reopens, the key is not lost");
        assertTrue(run("alice click 13", "tick 100").contains("You won: 7x EMERALD"));
        Player alice = plugin.getServer().getPlayer("alice");
        // 14 is the 7 emeralds alice still holds after naming them as the reward, plus the 7 she
        // won. No tripwire hook remains, so her single key was spent.
        assertEquals(14, counts(alice).get(Material.EMERALD));
        assertFalse(counts(alice).containsKey(Material.TRIPWIRE_HOOK));
    }

    /**
     * Each of three openings compares the item in the roulette's centre slot 13 after 100 ticks
     * with what the inventory gained. The tick 60 between rounds lets one roulette finish before
     * the next right-click.
     */
    @Test
    void theRouletteStopsOnThePrizeItGives() {
        run("join alice op", "alice /t case key common 3", "alice /t case common", "alice hand 1", "alice place 3 65 3",
                "alice hand 0");
        Player alice = plugin.getServer().getPlayer("alice");
        for (int i = 0; i < 3; i++) {
            Map<Material, Integer> before = counts(alice);
            run("alice right 3 65 3", "tick 100");
            ItemStack shown = alice.getOpenInventory().getTopInventory().getItem(13);
            assertTrue(alice.getOpenInventory().getTitle().contains("Unboxing: common"));
            assertEquals(before.getOrDefault(shown.getType(), 0) + shown.getAmount(), counts(alice).get(shown.getType()),
                    "prize differs from " + shown);
            run("tick 60");
        }
    }

    @Test
    void onlyAdminsManageAndRemoveCases() {
        run("join alice op", "join bob", "alice /t case common", "alice hand 0", "alice place 3 65 3");
        assertTrue(run("bob /t case").contains("You do not have permission to access the cases management panel."));
        assertTrue(run("bob /t case key common").contains("You do not have permission to use case management commands."));
        // The refused break must leave the chest block standing.
        assertTrue(run("bob break 3 65 3").contains("Only administrators can break mystery cases!"));
        assertEquals(Material.CHEST, at(3, 65, 3));

        run("alice /t case delete");
        assertTrue(run("alice left 3 65 3").contains("Successfully broke and removed Common Town Case"));
        assertEquals(Material.AIR, at(3, 65, 3));
        // Removing the only placed case drops the whole placed_cases section from the file.
        assertFalse(saved().contains("placed_cases"));

        run("alice /t case", "alice click 45");
        // 'x!' is rejected for length, and 'rare' is rejected because a built-in case already uses
        // that ID.
        assertTrue(run("alice chat x!").contains("Invalid case ID. Must be at least 2 characters."));
        run("alice click 45");
        assertTrue(run("alice chat rare").contains("A case with ID 'rare' already exists!"));
    }

    /**
     * A case with no rewards refuses to open and hands nothing out, so the key stays in the
     * inventory.
     */
    @Test
    void openingLosesNeitherTheKeyNorThePrize() throws IOException {
        run("join alice op", "alice /t case", "alice click 45", "alice chat bare", "alice close", "alice /t case key bare",
                "alice /t case bare", "alice hand 1", "alice place 3 65 3", "alice hand 0");
        assertTrue(run("alice right 3 65 3").contains("This case has no rewards configured!"));
        assertEquals(1, counts(plugin.getServer().getPlayer("alice")).get(Material.TRIPWIRE_HOOK), "the key is kept");

        // Leaving with the pick menu open, or mid-roulette and then a restart: the prize waits for the next join
        run("alice /t case key common 2", "alice /t case common", "alice hand 2", "alice place 5 65 5", "alice hand 1");
        plugin.getCaseManager().getCase("common").setOpenAnimation("MYSTERY_BOXES");
        run("alice right 5 65 5", "quit alice", "tick 60");
        assertTrue(run("join alice").contains("from the case you were opening when you left."));
        plugin.getCaseManager().getCase("common").setOpenAnimation("CSGO_ROULETTE");
        run("alice hand 1", "alice right 5 65 5", "tick 5", "quit alice", "tick 100");
        restart();
        assertTrue(run("join alice").contains("from the case you were opening when you left."));
        assertEquals(1, counts(plugin.getServer().getPlayer("alice")).size());
    }

    /**
     * Deleting from slot 11 removes rare. After that, deleting from slot 10 twice removes common
     * and then legendary, because the list closes up after each deletion. Each restart shows the
     * earlier deletions persisted, and the last one ends with an empty list.
     */
    @Test
    void deletedBuiltInCasesStayDeletedAfterARestart() throws IOException {
        run("join alice op", "alice /t case", "alice click 11", "alice click 33");
        restart();
        assertTrue(run("join alice op", "alice /t case key rare").contains("Available cases: common, legendary"));
        run("alice /t case", "alice click 10", "alice click 33", "alice click 10", "alice click 33");
        restart();
        assertTrue(run("join alice op", "alice /t case key rare").contains("Available cases: \n"));
    }

    @Test
    void theBlockSearchShowsCurrentBlocksAndKeepsTheWorldAndTheInventory() {
        run("join alice op", "alice give EMERALD 7", "alice tp 5 65 5", "setblock POPPY 5 65 5", "alice /t case",
                "alice click 10", "alice click 11", "alice click 49");
        String found = run("alice sign stone|||");
        assertTrue(found.contains("STONE x1 'STONE'"), found);
        assertFalse(found.contains("LEGACY_STONE"), found);
        assertEquals(Material.POPPY, at(5, 65, 5), "the block the sign stood in is back");
        // Raw slot 81 lies past any chest menu's 54 slots, in alice's own inventory where her
        // emeralds are. A shift-click there must not move any of them into the menu.
        run("alice click 81 shift_left");
        assertEquals(7, counts(plugin.getServer().getPlayer("alice")).get(Material.EMERALD), "nothing moved into the menu");
    }
}

/*
 * Tests wars between towns: a two-step declaration from the war menu, a siege that starts only
 * during calendar war hours, a held banner that decides vassalage and loot, a war kept over a
 * restart, and refusal of a second declaration. twoTowns founds Rivertown for alice and Hilltown
 * for bob 100 blocks away; declare clicks through the menu to finalize. setEveryHour sets the
 * calendar slot, and tick commands then move the war through its stages.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.io.IOException;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.zenvetix.calendar.CalendarTimeSlotType;
import com.zenvetix.war.TownWar;

class WarTest extends TownFixture {

    /** Rivertown (alice, at 0 0) and Hilltown (bob, at 100 100, 1000 TL in the bank). */
    private void twoTowns() {
        found();
        // bob founds Hilltown at 100, 65, 100 and deposits 1000 into its bank, the sum the loot is
        // later taken from.
        run("alice /tgive bob 1500", "bob tp 100 65 100", "bob /t new Hilltown", "bob /t deposit 1000");
    }

    private String declare() {
        // Slot 10 picks the target and the two clicks on 11 pass the pre-approval and then
        // finalize, as the first test's output shows.
        return run("alice /t war", "alice click 10", "alice click 11", "alice click 11");
    }

    @Test
    void warDeclaredInTwoStepsIsBesiegedInWarHoursAndTheHeldBannerGivesVassalAndLoot() {
        twoTowns();
        String out = declare();
        assertTrue(out.contains("War Declaration Pre-Approval") && out.contains("Finalize War Declaration!"), out);
        assertTrue(out.contains("[alice] ⚔️ War declared on town Hilltown!"), out);
        assertTrue(run("bob /t enemies").contains("'Rivertown (Ruler: alice)'"));

        setEveryHour(CalendarTimeSlotType.WAR_HOURS);
        out = run("tick 100");
        assertTrue(out.contains("[alice] ⚔️ WAR HAS STARTED!") && out.contains("[bob] (title) ⚠️ UNDER SIEGE"), out);
        // When the siege starts, a red banner is placed at Hilltown's founding spot.
        assertEquals(Material.RED_BANNER, at(100, 65, 100));

        // bob leaves the banner and alice stands beside it; 18000 ticks at 20 per second are 15
        // minutes, the 15:00 the capture bar shows as full.
        out = run("bob tp 130 65 130", "alice tp 102 65 100", "tick 18000");
        assertTrue(out.contains("[alice] ⚔️ Banner Capture: 15:00 / 15:00 (ATTACKER)"), out);
        assertTrue(out.contains("Loot: 200.0 TL transferred to the winning town."), out);
        assertTrue(run("bob /t enemies").contains("Master Town Subject To: Rivertown"));
        // Rivertown's bank started empty, so the 200 TL taken from Hilltown's 1000 is its whole
        // balance.
        assertEquals(200.0, town().getBankBalance(), 0.001);
        assertEquals("Rivertown", YamlConfiguration.loadConfiguration(data("data.yml"))
                .getString("towns.Hilltown.vassal-master-town"));

        // After the war a shield on Hilltown refuses a new declaration.
        out = run("alice /t war", "alice click 10");
        assertTrue(out.contains("WAR SHIELD ACTIVE") && out.contains("[alice] This town has an active War Shield! Cannot declare war."), out);
    }

    @Test
    void declarationNeedsATownAMatchingSearchAndTheWarVoteRight() {
        twoTowns();
        String out = run("alice /t war zzz");
        // The search 'zzz' matches no town, so no banner entry is printed.
        assertTrue(out.contains("Current Search: 'zzz'") && !out.contains("RED_BANNER"), out);
        // carol is refused outside a town and, once a resident, refused for lacking the war vote
        // right; alice's click on 15 cancels at the pre-approval step.
        out = run("carol /t war", "alice /t enemies", "alice /t invite carol", "carol /t accept",
                "carol /t war", "carol click 10", "carol click 11", "alice /t war", "alice click 10", "alice click 15");
        assertTrue(out.contains("[carol] You are not in a town!"), out);
        assertTrue(out.contains("There are no active enemy towns at the moment."), out);
        assertTrue(out.contains("[carol] You do not have permission to start a war vote!"), out);
        assertTrue(out.contains("[alice] War declaration cancelled."), out);
        assertTrue(plugin.getWarManager().getActiveWars().isEmpty());
    }

    @Test
    void aWarKeptOverARestartWaitsForWarHoursThenOpensPvpAndTheDefenderWinsTheBannerBack() throws IOException {
        twoTowns();
        declare();
        // restart() reloads the plugin from its saved files, so players rejoin and the declared
        // war must come back from disk.
        restart();
        run("join alice op", "join bob");
        setEveryHour(CalendarTimeSlotType.NORMAL_PVP);
        String out = run("tick 100", "alice tp 101 65 100", "alice attack bob");
        TownWar war = plugin.getWarManager().getWarForTown(plugin.getTownManager().getTown("Hilltown"));
        // With normal PvP hours the reloaded war stays in PREPARATION and alice's attack on bob
        // does not land.
        assertEquals(TownWar.WarStage.PREPARATION, war.getStage());
        assertFalse(out.contains("alice hit"), out);

        setEveryHour(CalendarTimeSlotType.WAR_HOURS);
        // Switching to war hours and ticking moves the war to ACTIVE_SIEGE, after which alice's
        // attack lands.
        out = run("bob tp 130 65 130", "tick 1200", "alice attack bob");
        assertEquals(TownWar.WarStage.ACTIVE_SIEGE, war.getStage());
        assertTrue(out.contains("[server] alice hit #2 PLAYER bob"), out);

        // Now the defender holds the banner while the attacker is away, so the bar counts for
        // Hilltown.
        out = run("alice tp 130 65 130", "bob tp 100 65 101", "tick 40");
        assertTrue(out.contains("[bob] 🛡️ Banner Defense: ") && out.contains(" (DEFENDER)"), out);

        out = run("tick 18000");
        // After a full 15 minutes of defense Hilltown wins and Rivertown becomes its vassal.
        assertTrue(out.contains("Winning Town: Hilltown") && out.contains("Rivertown town has become a VASSAL to Hilltown"), out);
        assertEquals(TownWar.WarStage.FINISHED, war.getStage());
    }

    @Test
    void aSecondDeclarationIsRefusedWhileTheFirstWarStands() {
        twoTowns();
        run("alice /tgive carol 500", "carol tp 200 65 200", "carol /t new Laketown");
        run("alice /t war Hilltown", "alice click 10", "alice click 11", "alice click 11");
        // Rivertown already has a war on Hilltown, so the declaration on Laketown is refused and
        // Laketown gets no enemy.
        String out = run("alice /t war Laketown", "alice click 10", "alice click 11", "alice click 11");
        assertTrue(out.contains("[alice] War could not be declared."), out);
        assertTrue(run("carol /t enemies").contains("There are no active enemy towns at the moment."));
        // The first target stays as Rivertown's declared target and as the defender of its war.
        assertEquals("Hilltown", town().getDeclaredWarTarget());
        assertEquals("Hilltown", plugin.getWarManager().getWarForTown(town()).getDefenderTown().getName());
    }
}

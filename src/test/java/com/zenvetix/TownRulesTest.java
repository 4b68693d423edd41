/*
 * Tests how a founded town is ruled: outsiders kept from building, policy effects on explosions,
 * fire, mob spawns, endermen and borders, members spared PvP and fall damage, and daily upkeep
 * that empties the bank, ruins the town and finally deletes it. aDayPasses ages the tax manager's
 * last run by reflection, and the tick commands that follow let the scheduled upkeep see a full
 * day gone. setEveryHour picks the calendar slot so PvP is on everywhere except where the town
 * blocks it.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.zenvetix.calendar.CalendarTimeSlotType;

/** Jobs 11 and 12: protection and daily upkeep; the policy, member and upkeep rules behind them. */
class TownRulesTest extends TownFixture {

    /** Moves the upkeep's last run a day and a minute back, as if a day had passed. */
    void aDayPasses() throws ReflectiveOperationException {
        // The tax manager and its last-run time are private, so reflection is the only way the
        // test can set them.
        Field manager = ZenveTix.class.getDeclaredField("townTaxManager");
        Field last = TownTaxManager.class.getDeclaredField("lastTaxRun");
        manager.setAccessible(true);
        last.setAccessible(true);
        // 86460000 ms is 86400000 (24 hours) plus 60000 (one minute), so the next check sees more
        // than a day since the last run.
        last.set(manager.get(plugin), System.currentTimeMillis() - 86460000L);
    }

    @Test
    void outsidersCannotBreakOrPlaceInTownWhileMembersCan() {
        found();
        enter("bob");
        // carol is an outsider and bob is a member; the block checks below show carol's break and
        // place were undone while bob's both took effect.
        String out = run("carol break 3 64 3", "carol give DIRT", "carol place 3 65 3", "bob give DIRT",
                "bob place 4 65 4", "bob break 5 64 5");
        assertTrue(out.contains("[carol] This area belongs to town Rivertown! You cannot break blocks here."), out);
        assertTrue(out.contains("[carol] This area belongs to town Rivertown! You cannot place blocks here."), out);
        assertEquals(Material.GRASS_BLOCK, at(3, 64, 3));
        assertEquals(Material.AIR, at(3, 65, 3));
        assertEquals(Material.DIRT, at(4, 65, 4));
        assertEquals(Material.AIR, at(5, 64, 5));
    }

    @Test
    void policiesRuleOutsiderBuildingExplosionsFireMobsEndermenAndBorders() {
        found();
        // Three votes change the outsider, panel 4 and panel 15 policies whose effects the
        // commands below exercise; alice is the only voter, so each vote ends at once.
        vote(31, 10, true);
        vote(4, 12, false);
        vote(15, 15, false);
        String out = run("carol give DIRT", "carol place 3 65 3", "explode 8 64 8", "explode 100 64 100",
                "carol ignite 6 65 6", "burn 6 64 6", "spawn ZOMBIE 5 65 5", "spawn ENDERMAN 7 65 7 CUSTOM",
                "carol tp 100 65 100", "carol tp 9 65 9");
        // The enderman's entity number is read from the output so the block-change command can
        // name it.
        Matcher enderman = Pattern.compile("spawned #(\\d+) ENDERMAN").matcher(out);
        assertTrue(enderman.find(), out);
        out += run("change " + enderman.group(1) + " 7 64 7");
        assertEquals(Material.DIRT, at(3, 65, 3));
        assertTrue(out.contains("[server] explosion at world 8.0 64.0 8.0 broke 0 blocks"), out);
        // The explosion at 100, 64, 100 is outside the claim, so it is expected not to report zero
        // broken blocks.
        assertFalse(out.contains("explosion at world 100.0 64.0 100.0 broke 0 blocks"), out);
        assertTrue(out.contains("[server] no fire at 6 65 6") && out.contains("[server] fire spared GRASS_BLOCK"), out);
        assertTrue(out.contains("[server] the spawn of ZOMBIE was cancelled"), out);
        assertTrue(out.contains("[server] kept GRASS_BLOCK at 7 64 7"), out);
        assertTrue(out.contains("[carol] Rivertown borders are closed to outsiders! Slowness effect applied."), out);
    }

    @Test
    void membersAreSparedPvpAndFallsAndRespawnAtTheTownSpawn() {
        found();
        enter("bob");
        // Every hour is set to normal PvP, so any blocked hit comes from the town's own rule.
        setEveryHour(CalendarTimeSlotType.NORMAL_PVP);
        String out = run("alice tp 5 65 5", "alice /t set spawn", "carol attack bob", "bob fall 10", "carol fall 10",
                "bob tp 100 65 100", "bob die");
        assertTrue(out.contains("[carol] Bu kasabada PvP kapalı!") && !out.contains("carol hit"), out);
        assertFalse(out.contains("bob fell"), out);
        assertTrue(out.contains("[server] carol fell 10 blocks"), out);
        assertTrue(out.contains("[server] bob respawned at world 5.0 65.0 5.0"), out);
    }

    @Test
    void dailyUpkeepTakes40FromTheBank() throws ReflectiveOperationException {
        found();
        // A bank of 100 before one day of upkeep at 40 leaves the 60 checked below.
        run("alice /t deposit 100");
        aDayPasses();
        String out = run("tick 100");
        assertTrue(out.contains("[ZenveTix] Daily town taxes collected."), out);
        assertEquals(60.0, saved().getDouble("towns.Rivertown.balance"));
        long last = YamlConfiguration.loadConfiguration(data("tax_data.yml")).getLong("last-tax-run");
        // last-tax-run in tax_data.yml must be within the last minute, so the collection also
        // saved its new run time.
        assertTrue(System.currentTimeMillis() - last < 60000L);
    }

    @Test
    void unpaidUpkeepRuinsTheTownAPaymentLiftsItAndTwoRuinedDaysDeleteIt() throws ReflectiveOperationException {
        found();
        aDayPasses();
        // The new town's bank is empty, so the first upkeep fails and ruins it, and land claims
        // are refused while ruined.
        String ruin = run("tick 100", "alice /t", "alice click 15");
        assertTrue(ruin.contains("[alice]  [WARNING] Your town couldn't pay its daily 40 TL tax!"), ruin);
        // The countdown starts at 48 hours; 47h is also accepted in case the displayed hours round
        // down.
        assertTrue(ruin.contains("STATUS: RUINED (48h until collapse)") || ruin.contains("STATUS: RUINED (47h"), ruin);
        assertTrue(ruin.contains("[alice] You cannot claim land while your town is ruined!"), ruin);
        assertTrue(saved().getLong("towns.Rivertown.ruined-since") > 0);

        // Depositing 40 covers the upkeep and lifts the ruin; withdrawing it again leaves the bank
        // empty for the next day.
        String lifted = run("alice /t deposit 40", "alice /t withdraw 40");
        assertTrue(lifted.contains("[alice] [!] Town bank balance covered upkeep costs. The RUINED status has been lifted!"));
        aDayPasses();
        run("tick 1200");
        // Backdating the ruin to 49 hours ago passes the 48-hour limit, so the next tick destroys
        // the town.
        town().setRuinedSince(System.currentTimeMillis() - 49 * 3600000L);
        String gone = run("tick 1200");
        assertTrue(gone.contains("[broadcast]  [TOWN DESTROYED] Rivertown town was destroyed"), gone);
        // saved() returns null once the town's section is gone from data.yml.
        assertNull(saved());
        assertTrue(run("alice /t").contains("[alice] You are not in a town."));
    }
}

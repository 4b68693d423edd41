/*
 * Tests town raids from start to end. A raid is started from the panel or by command, spawns guard
 * waves, and is won by skipping waves or lost when its time runs out; each result is paid from or
 * into the town bank and added to the raid history. Other tests cover the refusals of the raid
 * command, the automatic start of an overdue raid, and the keeping of items on death only inside
 * the town while its raid is active.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zenvetix.raid.TownRaid;

class RaidTest extends TownFixture {

    private Town rivertown() {
        found();
        // Alice's 400 TL left after founding plus 600 is exactly the 1000 deposited, so each raid
        // test starts with 1000 in the bank and an empty wallet.
        run("alice /tgive alice 600", "alice /t deposit 1000");
        return town();
    }

    @Test
    void raidFromThePanelSpawnsWavesKeepsInventoryIsWonBySkippingAndLostByTimeout() {
        Town town = rivertown();
        String out = run("alice /t raid", "alice click 40");
        assertTrue(out.contains("[alice] ⚡ Raid started!") && out.contains("WAVE 1/3"), out);
        TownRaid raid = plugin.getRaidManager().getActiveRaid(town);
        String gang = raid.getFaction().getDisplayName();
        // Wave 1 spawns ten entities whose names hold the gang name followed by " Guard".
        assertEquals(10, count(run("entities"), gang + " Guard"));
        out = run("alice /t raid");
        assertTrue(out.contains("Gang: " + gang + " | Gang Type: " + raid.getFaction().getSubtitle()), out);

        out = run("alice close", "alice give DIAMOND 3", "alice die", "alice inv");
        assertTrue(out.contains("Your items were protected") && out.contains("DIAMOND x3"), out);

        out = run("alice /t raid skip", "alice /t raid skip");
        assertTrue(out.contains("WAVE 3/3") && out.contains("REGION BOSS HAS ENTERED"), out);
        out = run("alice /t raid skip");
        assertTrue(out.contains("VICTORY! The town has successfully repelled the " + gang), out);
        // Victory takes the bank from 1000 to 2000, so the reward is 1000.
        assertEquals(2000.0, town.getBankBalance(), 0.001);

        // 72000 ticks are one hour at 20 ticks a second, which is enough for the raid timer to run
        // out. The bank falls from 2000 to 1700, a loss of 300.
        out = run("alice /t raid start", "tick 72000");
        assertTrue(out.contains("RAID FAILED! Time is up"), out);
        assertEquals(1700.0, town.getBankBalance(), 0.001);
        out = run("alice /t raid");
        // History numbers the newest raid #1, so the loss sits in slot 19 ahead of the earlier
        // victory, now #2.
        assertTrue(out.contains("slot 19: REDSTONE_BLOCK x1 '❌ RAID LOST (#1)'"), out);
        assertTrue(out.contains("slot 20: EMERALD_BLOCK x1 '🏆 VICTORY ACHIEVED (#2)' [Date: "), out);
        assertTrue(out.contains("Attacking Gang: " + gang + " | Repelled Waves: 3 Waves"), out);
    }

    @Test
    void raidCommandsAnswerTheRaidStateAndTheConfig() {
        Town town = rivertown();
        // The order matters: skip and stop run before any raid exists, the second start hits the
        // running raid, and the final stop should leave no guard entities behind.
        String out = run("bob /t raid", "alice tab /t raid s", "alice /t raid skip", "alice /t raid stop",
                "alice /t raid start", "alice /t raid start", "alice /t raid bogus", "alice /t raid stop", "entities");
        assertTrue(out.contains("[bob] You are not in a town."), out);
        assertTrue(out.contains("[tab] start, stop, skip"), out);
        assertTrue(out.contains("[alice] There is no active raid in your town!"), out);
        assertTrue(out.contains("[alice] There is no active raid in your town."), out);
        assertTrue(out.contains("[alice] There is already an active raid in this town!"), out);
        assertTrue(out.contains("[alice] Invalid parameter! Usage: /t raid <start|stop|skip|clear>"), out);
        assertTrue(out.contains("[alice] [!] Raid stopped: Stopped by an administrator.") && !out.contains(" Guard ["), out);
        // A stop by an administrator still pushes the next raid time more than 47 hours ahead.
        assertTrue(town.getNextRaidTime() > System.currentTimeMillis() + 47 * 3600_000L);

        // The config is changed in memory without a reload, so the start check reads the live
        // value.
        plugin.getConfig().set("raids-enabled", false);
        assertTrue(run("alice /t raid start").contains("[alice] Could not start raid."));
    }

    @Test
    void aDueRaidStartsByTheMinuteTaskWithAMemberOnlineOrWhenOneJoins() {
        Town town = rivertown();
        // A next raid time of 1 ms makes the raid overdue. With alice offline, a full minute of
        // ticks (1200) does not start it, while her joining does.
        town.setNextRaidTime(1);
        run("quit alice", "tick 1200");
        assertFalse(plugin.getRaidManager().isRaidActive(town));
        String out = run("join alice", "tick 60");
        assertTrue(out.contains("[alice] [!] It's time for your town's raid! Gangs are attacking..."), out);
        assertTrue(plugin.getRaidManager().isRaidActive(town));

        run("alice /t raid stop");
        town.setNextRaidTime(1);
        // This time alice is online, so the minute task alone starts the overdue raid.
        out = run("tick 1200");
        assertTrue(out.contains("is raiding your town!") && plugin.getRaidManager().isRaidActive(town), out);
    }

    @Test
    void deathKeepsItemsOnlyInsideTheTownDuringItsRaid() {
        rivertown();
        // With no raid running, the diamonds drop on death.
        String out = run("alice give DIAMOND 3", "alice die", "alice inv");
        assertFalse(out.contains("DIAMOND x"), out);
        // The raid is running, but 200,65,200 is outside the town, so nothing is protected.
        out = run("alice /t raid start", "alice give DIAMOND 2", "alice tp 200 65 200", "alice die", "alice inv");
        assertFalse(out.contains("protected") || out.contains("DIAMOND x"), out);
    }
}

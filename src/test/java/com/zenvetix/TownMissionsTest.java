/*
 * Checks town missions: members' actions raise town stats, a stat that reaches its target
 * completes a mission, claiming pays into the town bank, and tier rewards and later tiers stay
 * locked until the earlier tier is done. missions() and bank() read live plugin state; spawn()
 * runs a spawn command and returns the entity number parsed from "spawned #N", which later break,
 * kill and breed commands use. Outsiders and members without the needed rank are shown not to
 * count or claim.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.zenvetix.TownMissionManager.MissionType;

class TownMissionsTest extends TownFixture {

    private TownMissionManager missions() {
        return plugin.getTownMissionManager();
    }

    private double bank() {
        return town().getBankBalance();
    }

    /**
     * The entity is placed at x, 65, 4; with x below 16 it stands in Rivertown's chunk 0,0.
     */
    private String spawn(String type, int x) {
        Matcher m = Pattern.compile("spawned #(\\d+)").matcher(run("spawn " + type + " " + x + " 65 4"));
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    void memberActionCompletesAMissionClaimedIntoTheBankAndTheNextTierWaitsForTheLast() {
        found();
        enter("bob");
        // Preloading 499 means bob's one diamond ore break brings the stat to 500, the requirement
        // shown in the menu.
        missions().incrementStat("Rivertown", "MINE_DIAMOND", 499);
        String out = run("setblock DIAMOND_ORE 3 63 3", "bob break 3 63 3", "alice /t missions", "alice click 23",
                "alice click 11", "alice click 19");
        assertTrue(out.contains("slot 23: GOLD_BLOCK x1 'Diamond Mine' [[READY] | ────────────────── | Requirement: | "
                + "• Mined diamond ore: 500 | • Progress: 500 / 500"), out);
        assertTrue(out.contains("[alice] Diamond Mine: +1000 TL was deposited into the town bank."), out);
        assertTrue(out.contains("slot 23: LIME_STAINED_GLASS_PANE x1 'Diamond Mine' [[COMPLETED ✔]"), out);
        assertTrue(out.contains("[alice] Complete the previous tier first!"), out);
        assertEquals(1000.0, bank());

        for (TownMissionManager.Mission m : missions().getMissionsByTier(1)) missions().claimMission("Rivertown", m.id);
        out = run("alice /t missions", "alice click 4", "alice click 4", "alice click 11", "alice click 19");
        assertTrue(out.contains("slot 4: NETHER_STAR x1 '★ Tier I Reward ★'"), out);
        assertTrue(out.contains("[alice] +30000 TL was deposited into the town bank."), out);
        assertTrue(out.contains("[alice] This tier reward has already been claimed."), out);
        assertTrue(out.contains("[alice] This mission is not completed yet! (0 / 50000)"), out);
        assertEquals(31000.0, bank());
    }

    @Test
    void membersActionsCountByKindAndOnlyTheMayorOrMissionsRankClaims() {
        found();
        enter("bob");
        // bob, a resident, does each tracked action once; carol, an outsider, breaks coal at x
        // 300, outside the town, and kills a zombie. Every stat below is exactly 1, so carol's
        // actions were not counted.
        run("setblock COAL_ORE 3 63 3", "setblock OAK_LOG 3 65 3", "setblock WHEAT 4 65 3",
                "setblock BEETROOTS 5 65 3", "grow 5 65 3", "grow 5 65 3", "grow 5 65 3", "bob break 3 63 3",
                "bob break 3 65 3", "bob break 4 65 3", "bob break 5 65 3", "bob give STONE", "bob place 6 65 6",
                "bob kill " + spawn("ZOMBIE", 3), "bob breed " + spawn("COW", 4) + " " + spawn("COW", 5),
                "bob give FISHING_ROD", "bob fish", "bob enchant DAMAGE_ALL",
                "setblock COAL_ORE 300 63 3", "carol break 300 63 3", "carol kill " + spawn("ZOMBIE", 6));
        MissionType[] once = {MissionType.MINE_COAL, MissionType.CHOP_LOG, MissionType.HARVEST_CROP,
                MissionType.BLOCKS_PLACED, MissionType.KILL_ZOMBIE, MissionType.ANIMALS_BRED, MissionType.FISH_CAUGHT,
                MissionType.ENCHANT_ITEM};
        for (MissionType type : once) assertEquals(1, missions().getTownStat("Rivertown", type), type.name());

        // 4999 plus bob's one coal block makes 5000, so the claim fails only on bob's rank, not on
        // progress, and the bank stays at 0.
        missions().incrementStat("Rivertown", "MINE_COAL", 4999);
        String out = run("bob /t missions", "bob click 20", "carol /t missions");
        assertTrue(out.contains("[bob] Only the mayor or ranks with the 'missions' permission can claim mission rewards."), out);
        assertTrue(out.contains("[carol] You are not in a town!"), out);
        assertEquals(0.0, bank());
    }

    @Test
    void onlyPotionsTheStandBrewedCountWhenTakenOut() {
        found();
        // The potions alice brings are moved into the stand and taken out again twice before any
        // brewing, and BREW_POTION stays at 0.
        run("setblock BREWING_STAND 3 65 3", "alice give POTION 3", "alice right 3 65 3",
                "alice click 32 shift_left", "alice click 0", "alice click 32 shift_left", "alice click 0");
        assertEquals(0, missions().getTownStat("Rivertown", MissionType.BREW_POTION));
        // After the brew command, taking a potion out raises BREW_POTION to 1, so only potions the
        // stand brewed are counted.
        String out = run("alice click 32 shift_left", "alice click 33 shift_left", "alice click 34 shift_left",
                "brew 3 65 3", "alice click 0", "alice click 32 shift_left", "alice click 0");
        assertTrue(out.contains("[server] brewed at 3 65 3"), out);
        assertEquals(1, missions().getTownStat("Rivertown", MissionType.BREW_POTION));
    }
}

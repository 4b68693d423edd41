/*
 * Tests the town skill tree. A town earns Town Skill Points (TSP) daily for each member and spends
 * them on nodes whose parent nodes are already unlocked. Unlocked nodes raise the machine quota
 * and allow recipes, and an agriculture node can double crop drops. saved() reads town_skills.yml,
 * where towns are keyed by the lower-case name.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.zenvetix.skills.TownSkillData;

class SkillTest extends PluginTest {

    private YamlConfiguration saved() {
        return YamlConfiguration.loadConfiguration(data("town_skills.yml"));
    }

    @Test
    void aNodeIsResearchedWithTspAndGatesMachinesAndRecipes() {
        run("join alice op", "join bob", "alice /tgive bob 500", "bob /t new Rivertown", "bob /t machines", "bob click 10",
                "bob close");
        // Before any research the town's machine quota is 0, so the bought machine cannot be
        // placed.
        assertTrue(run("bob place 2 65 2").contains("Machine placement limit reached for your town! (Current: 0 / Quota: 0)"));

        // A new town with one member starts with 1 TSP.
        assertTrue(run("bob /t skills").contains("Town Skill Points (TSP): 1"));
        String tree = run("bob click 11");
        // The first tree page shows each level from 1 to 10 exactly once.
        for (int level = 1; level <= 10; level++) assertEquals(1, count(tree, "(Lv. " + level + ")'"), tree);
        assertTrue(run("bob click 19").contains("You must unlock the pre-requisite parent skills first!"));
        assertTrue(run("bob click 18").contains("Your town researched Bread Bakery Expansion (Lv. 1) for 1 TSP!"));
        assertEquals("[agriculture_1]", saved().getStringList("towns.rivertown.unlocked").toString());
        assertEquals(0, saved().getInt("towns.rivertown.points"));

        // Unlocking agriculture_1 raises the quota, so the same placement now succeeds.
        run("bob close", "bob place 2 65 2");
        assertEquals(1, plugin.getMachineManager().getMachineMap().size());

        assertTrue(run("bob craft MUSHROOM_STEW").contains("[server] bob cannot craft MUSHROOM_STEW"));
        // The four added points pay for the chain of nodes clicked next, up to the Lv. 5 stew
        // recipe.
        plugin.getSkillManager().getTownSkills("Rivertown").addSkillPoints(4);
        run("bob /t skills", "bob click 11", "bob click 19", "bob click 20", "bob click 22");
        assertTrue(run("bob click 24").contains("researched Recipe: Mushroom Stew (Lv. 5)"));
        assertTrue(run("bob craft MUSHROOM_STEW").contains("bob crafted MUSHROOM_STEW"));
    }

    @Test
    void dailyTspPerMemberAndOnlyManagersResearch() {
        assertTrue(run("join carol", "carol /t skills").contains("You must be a member of a town to access the town skill tree!"));
        run("join alice op", "join bob", "alice /tgive bob 500", "bob /t new Rivertown", "bob /t invite carol", "carol /t accept");
        // Two members give 2 TSP.
        assertTrue(run("bob /t skills").contains("Town Skill Points (TSP): 2"));

        TownSkillData data = plugin.getSkillManager().getTownSkills("Rivertown");
        // Moving the last payout back two days and one minute makes two daily payouts of 2 each
        // fall due: 2 + 4 = 6. The repeated call after that adds nothing.
        data.setLastDailyDistributionEpochMs(data.getLastDailyDistributionEpochMs() - 2 * 24 * 3600 * 1000L - 60000L);
        assertTrue(run("bob /t skills").contains("Town Skill Points (TSP): 6"));
        assertEquals(6, saved().getInt("towns.rivertown.points"));
        assertTrue(run("bob /t skills").contains("Town Skill Points (TSP): 6"));

        run("carol /t skills", "carol click 11");
        // Carol is a member but not a manager, so she cannot unlock.
        assertTrue(run("carol click 18").contains("Only the Mayor or Co-Mayors with management permissions can unlock town skills!"));
        run("bob click 11", "bob click 18");
        assertTrue(run("bob click 18").contains("This skill is already unlocked and active!"));
        data.setSkillPoints(1);
        run("bob click 47");
        // With one point left, the node reached at slot 18 after the slot-47 click is refused for
        // lack of TSP.
        assertTrue(run("bob click 18").contains("Your town does not have enough TSP (Town Skill Points)!"));
    }

    @Test
    void doubleYieldComesOnlyWithRipeCrops() {
        // The farmland at y 64 means the seeds are planted at y 65.
        run("join alice op", "alice /tgive alice 500", "alice /t new Rivertown", "setblock FARMLAND 3 64 3",
                "alice give WHEAT_SEEDS 64");
        TownSkillData data = plugin.getSkillManager().getTownSkills("Rivertown");
        for (int level : new int[] {2, 4, 6, 8, 12, 14, 16, 18, 22, 24, 26, 28}) data.unlock("agriculture_" + level); // 36 %
        StringBuilder unripe = new StringBuilder();
        StringBuilder ripe = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            unripe.append(run("alice place 3 65 3", "alice break 3 65 3"));
            // Seven grow steps take wheat from age 0 to its ripe age of 7. At 36% a ripe harvest
            // misses the bonus in all 30 rounds with odds 0.64^30, about 1.5 in a million.
            ripe.append(run("alice place 3 65 3", "grow 3 65 3", "grow 3 65 3", "grow 3 65 3", "grow 3 65 3",
                    "grow 3 65 3", "grow 3 65 3", "grow 3 65 3", "alice break 3 65 3"));
        }
        assertFalse(unripe.toString().contains("Agronomy Double Yield"), unripe.toString());
        assertTrue(ripe.toString().contains("[alice] ✦ [Agronomy Double Yield] +100% Crop Harvest!"), ripe.toString());
    }
}

/*
 * Drives the plugin with scripted player commands and menu clicks to check town governance: policy
 * votes in the Command Center, tax edits, rank creation and ordering, and the rank permissions
 * that gate commands. Each test first calls found(), so alice is the op mayor of Rivertown, and
 * enter() adds a resident by the mayor's invite and then the player's accept. Assertions match the
 * text returned by run() by its bracketed prefix, then read data.yml, audit.log and the live Town
 * to confirm the change was saved.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: policies and votes, town ranks; the vote and rank permission rules. */
class TownGovernanceTest extends TownFixture {

    @Test
    void commandCenterVotesAnOutsiderPolicyAndEditsTaxesIntoTheAuditLog() throws IOException {
        // With alice as the only resident, her single YES vote ends the vote at once, which is why
        // the concluded message says all residents voted.
        found();
        // The left click on slot 10 in the panel at slot 6 is the tax edit; the test expects Plot
        // Tax to read 20.0 in the menu and in the audit log.
        String out = vote(31, 12, true) + run("alice /t settings", "alice click 6", "alice click 10 left");
        assertTrue(out.contains("[alice] == Outsider Permissions =="), out);
        assertTrue(out.contains("[alice] A 6-hour vote has started in our town for the 'Outsider Destroy Permission' policy!"), out);
        assertTrue(out.contains("[alice] [POLICY VOTE CONCLUDED (ALL RESIDENTS VOTED)]"), out);
        assertTrue(out.contains("[alice] New Status: ACTIVE"), out);
        assertTrue(out.contains("'Plot Tax' [Daily tax per owned plot. |  | Current Value: $20.0"), out);
        // Policy settings are saved as strings under settings in the town's data.yml section, so
        // "true" is compared as text.
        assertEquals("true", saved().getString("towns.Rivertown.settings.outsider-destroy"));
        String audit = Files.readString(data("audit.log").toPath());
        assertTrue(audit.contains("Mayor alice started a 6-hour vote for the outsider-destroy policy."), audit);
        assertTrue(audit.contains("Mayor alice set Plot Tax to 20.0 TL."), audit);
        // The Open Border Policy is expected to be ACTIVE after founding, without any vote.
        assertTrue(run("alice /t settings", "alice click 15").contains("'Open Border Policy' [If disabled, applies slowness to unauthorized border trespassing. |  | Status: ACTIVE"));
    }

    @Test
    void aVoteOfResidentsEndsAtItsEndTimeOrWhenAllVotedAndATieIsNo() {
        found();
        enter("bob");
        enter("carol");
        // Panel 4, slot 14 starts the vote on the pvp-status setting checked at the end; carol
        // gets the start notice because she is a resident.
        String start = run("alice /t settings", "alice click 4", "alice click 14");
        // alice votes YES and bob votes NO; dave joins as an outsider and clicks the ballot too;
        // alice's second try to start a vote is refused while one is open. The 1 to 1 count at the
        // end shows dave's click was not counted and carol, who never voted, added nothing.
        String ballot = run("alice /t settings", "alice click 18", "alice click 11", "bob /t settings", "bob click 18",
                "bob click 15", "join dave", "dave /t rivertown", "dave click 14", "dave click 18", "dave click 11",
                "alice /t settings", "alice click 4", "alice click 10");
        // Moving the end time into the past lets the next settings menu open settle the vote
        // without waiting six hours.
        town().setVoteEndTime(System.currentTimeMillis() - 1);
        String tie = run("carol /t settings");
        assertTrue(start.contains("[carol] [POLICY VOTE STARTED]"), start);
        assertTrue(ballot.contains("[alice] There is already an active vote."), ballot);
        assertTrue(tie.contains("[carol] [POLICY VOTE CONCLUDED]") && tie.contains("[bob] Yes: 1 | No: 1"), tie);
        // A 1 to 1 tie is treated as NO, so pvp-status stays false.
        assertEquals("false", saved().getString("towns.Rivertown.settings.pvp-status"));

        // This time only alice votes; bob and carol stay silent until the end time passes.
        vote(4, 14, true);
        town().setVoteEndTime(System.currentTimeMillis() - 1);
        // The result is Yes 1, No 0: residents who never voted are not counted as NO, so the vote
        // passes.
        assertTrue(run("bob /t settings").contains("[alice] Yes: 1 | No: 0"));
        assertEquals("true", saved().getString("towns.Rivertown.settings.pvp-status"));
        // bob is a plain resident, so clicking the mayor-only setting is refused.
        assertTrue(run("bob click 4", "bob click 14").contains("[bob] You must be the Town Mayor to change this setting!"));
    }

    @Test
    void ranksAreCreatedEditedOrderedAndDeleted() {
        found();
        // The shift-click on slot 54 is made while alice holds five diamonds; the last assertion
        // checks that all five are still in her inventory afterwards. Clicks 10 and 40 and the
        // chat message then create a rank named Guard.
        String out = run("alice give DIAMOND 5", "alice /t perm", "alice click 54 shift_left", "alice click 10",
                "alice click 40", "alice chat Guard");
        // The Guard rank's slot is read from the printed menu instead of fixed, since slotOf
        // returns the last match, which is the most recently printed menu.
        int guard = slotOf(out, "Guard");
        // Slot 10 inside Guard's menu turns Invite Players on (checked below); the right click on
        // Guard's slot then deletes it. The new perm menu and slot 16 lead to the list where
        // Resident's priority is changed.
        out += run("alice click " + guard, "alice click 10", "alice click 36", "alice click " + guard + " right",
                "alice /t perm", "alice click 16");
        out += run("alice click " + slotOf(out, "Resident") + " left");
        assertTrue(out.contains("[alice] Rank Guard created successfully."), out);
        assertTrue(out.contains("'Invite Players' [ | Permission: ENABLED ✔"), out);
        assertTrue(out.contains("[alice] Rank Guard deleted."), out);
        assertTrue(out.contains("'Resident' [Current Priority: 15"), out);
        // The priority change of 15 is both shown in the menu and saved, while Guard's section is
        // removed from data.yml.
        assertEquals(15, saved().getInt("towns.Rivertown.ranks.Resident.priority"));
        assertEquals(null, saved().get("towns.Rivertown.ranks.Guard"));
        assertTrue(host.getServer().getPlayer("alice").getInventory().contains(org.bukkit.Material.DIAMOND, 5));
    }

    @Test
    void rankPermissionsGateCommandsAndTheAssignMenuCyclesEveryRank() {
        found();
        enter("bob");
        // bob has the default Resident rank, and each of these five commands is refused with its
        // own permission message.
        String out = run("bob /t invite carol", "bob /t withdraw 10", "bob /t set spawn", "bob /t perm", "bob /t claim");
        assertTrue(out.contains("[bob] You do not have permission to invite players!"), out);
        assertTrue(out.contains("[bob] You do not have permission to withdraw from the town bank!"), out);
        assertTrue(out.contains("[bob] You do not have permission to set spawn/homeblock!"), out);
        assertTrue(out.contains("[bob] Only the mayor can manage town ranks and permissions."), out);
        assertTrue(out.contains("[bob] You do not have permission to claim land for the town!"), out);

        // In the assign menu (slot 13), clicking bob's head at slot 10 moves him to the next rank:
        // Resident goes to Assistant, and a second click returns him to Resident.
        String ranks = run("alice /t perm", "alice click 13", "alice click 10");
        assertTrue(ranks.contains("[alice] bob's rank changed to Assistant."), ranks);
        // As Assistant, bob can now invite, which shows the rank change took effect for commands
        // at once.
        assertTrue(run("bob /t invite carol").contains("[bob] Invitation sent to carol."));
        assertTrue(run("alice click 10").contains("[alice] bob's rank changed to Resident."));
        // Member ranks are saved under member-ranks keyed by the player's id, not by name.
        assertEquals("Resident", saved().getString("towns.Rivertown.member-ranks."
                + id("bob")));
    }

    @Test
    void anAssistantCannotKickTheMayorAndAKickedAssistantRejoinsAsResident() {
        found();
        enter("bob");
        // bob is made Assistant first, so his kick on the mayor is refused by the mayor rule and
        // not by a missing permission.
        String out = run("alice /t perm", "alice click 13", "alice click 10", "bob /t kick alice", "alice /t kick bob")
                + enter("bob") + run("bob /t withdraw 1");
        assertTrue(out.contains("[alice] bob's rank changed to Assistant."), out);
        assertTrue(out.contains("[bob] You cannot kick the town mayor."), out);
        assertTrue(out.contains("[alice] bob has been kicked from the town."), out);
        // After rejoining, bob's withdraw is refused, so the kick dropped his Assistant rank and
        // he came back as Resident.
        assertTrue(out.contains("[bob] You do not have permission to withdraw from the town bank!"), out);
        assertEquals(id("alice"), town().getOwner());
    }

    @Test
    void theAssignMenuPagesThroughMoreThan28Residents() {
        found();
        // Twenty-nine extra residents are added, enough to spill past one page of the assign menu.
        for (int i = 0; i < 29; i++) {
            run("join p" + i);
            enter("p" + i);
        }
        String out = run("alice /t perm", "alice click 13");
        assertTrue(out.contains("slot 53: ARROW x1 'Next Page'"), out);
        String next = run("alice click 53");
        // Page two holds a single head at slot 10 and none at 11, so page one is full; going back
        // shows a head in slot 43, the last filled slot of page one.
        assertTrue(next.contains("slot 10: PLAYER_HEAD") && !next.contains("slot 11: PLAYER_HEAD"), next);
        assertTrue(next.contains("slot 45: ARROW x1 'Previous Page'"), next);
        assertTrue(run("alice click 45").contains("slot 43: PLAYER_HEAD"));
    }
}

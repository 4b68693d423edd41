/*
 * Tests the core of the town feature. It covers founding with its cost, members joining and
 * leaving, claiming and unclaiming chunks, the bank, spawn and homeblock, the board, the Town Hall
 * menu, levels with their claim caps, border display and help. Each action is tried both by
 * command and through the Town Hall clicks. Each check on wallets, bank, claims and data.yml
 * entries follows from the costs traced below: founding 100, claiming 25, levelling 1000 at level
 * 1.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 2-8, 13 and 14: founding, members, land, bank, spawn/board, Town Hall, levels, borders, help. */
class TownCoreTest extends TownFixture {

    @Test
    void foundingPaysTheCostClaimsTheHomeblockAndBroadcasts() {
        // Founding takes 100 of alice's 500, leaving 400, and claims only the homeblock chunk.
        String out = found() + run("alice /tbal");
        assertTrue(out.contains("[alice] Town Rivertown has been successfully established!"), out);
        assertTrue(out.contains("[broadcast] alice has founded a new town: Rivertown"), out);
        assertTrue(out.contains("[alice] Your Balance: 400.00 TL"), out);
        assertEquals("[world,0,0]", saved().getStringList("towns.Rivertown.claims").toString());
    }

    @Test
    void membersJoinByInviteOrChatAndLeaveOrAreKickedByCommandOrHead() {
        found();
        // Bob is invited once through Town Hall slot 6 and chat, and once with /t invite. slotOf
        // then finds his head in the member list opened from slot 5, and clicking it kicks him.
        String out = enter("bob") + run("bob /t leave", "alice /t", "alice click 6", "alice chat bob", "bob /t join",
                "alice /t kick bob", "alice /t invite bob", "bob /t accept", "alice /t", "alice click 5");
        assertTrue(out.contains("[bob] You left the town Rivertown."), out);
        assertTrue(out.contains("[bob] You have been invited to town Rivertown! To join: /t accept"), out);
        assertTrue(out.contains("[bob] You have been kicked from Rivertown."), out);
        assertTrue(run("alice click " + slotOf(out, "bob")).contains("[alice] bob was kicked from the town."));
        assertFalse(town().isMember(id("bob")));
        assertEquals(1, saved().getStringList("towns.Rivertown.members").size());
    }

    @Test
    void landIsClaimedAndUnclaimedByCommandAndTownHall() {
        found();
        // 20,65,0 is chunk 1,0 and 40,65,0 is chunk 2,0. Three claims at 25 each take alice from
        // 400 to 325, and the unclaim refunds nothing.
        String out = run("alice tp 20 65 0", "alice /t claim", "alice /t unclaim", "alice /t", "alice click 15",
                "alice tp 40 65 0", "alice /t claim", "alice /tbal");
        assertTrue(out.contains("[alice] Chunk claimed successfully for your town!"), out);
        assertTrue(out.contains("[alice] Chunk protection removed from your town."), out);
        assertTrue(out.contains("[alice] The land you are standing on has been claimed for your town!"), out);
        assertTrue(out.contains("[alice] Your Balance: 325.00 TL"), out);
        assertTrue(saved().getStringList("towns.Rivertown.claims").containsAll(
                java.util.List.of("world,0,0", "world,1,0", "world,2,0")));
    }

    @Test
    void bankTakesDepositsAndPaysWithdrawalsByCommandAndMenu() {
        found();
        // Wallet 400 - 200 + 50 - 100 + 100 = 250 and bank 200 - 50 + 100 - 100 = 150. The slot-12
        // click is the refused one.
        String out = run("alice /t deposit 200", "alice /t withdraw 50", "alice /t", "alice click 13", "alice click 10",
                "alice click 12", "alice click 14", "alice /tbal");
        assertTrue(out.contains("[alice] Deposited $200.0 into the town bank."), out);
        assertTrue(out.contains("[alice] Withdrew $50.0 from the town bank."), out);
        assertTrue(out.contains("[alice] You deposited 100.0 TL into the town bank."), out);
        assertTrue(out.contains("[alice] You don't have enough money."), out);
        assertTrue(out.contains("[alice] You withdrew 100.0 TL from the town bank."), out);
        assertTrue(out.contains("[alice] Your Balance: 250.00 TL"), out);
        assertEquals(150.0, saved().getDouble("towns.Rivertown.balance"));
    }

    @Test
    void spawnHomeblockAndBoardAreSetAndTheBoardGreetsOnJoin() {
        found();
        // 24,65,8 lies in the newly claimed chunk 1,0, so both spawn and homeblock move there. /t
        // spawn from 100,65,100 lands exactly on it. The rejoin and 40 ticks let the board
        // greeting arrive.
        String out = run("alice tp 20 65 0", "alice /t claim", "alice tp 24 65 8", "alice /t set spawn",
                "alice /t set homeblock", "alice tp 100 65 100", "alice /t spawn", "alice where", "alice /t board Hi all",
                "alice /t", "alice click 16", "alice click 14", "alice chat Market at noon", "quit alice", "join alice",
                "tick 40");
        assertTrue(out.contains("[server] alice is at world 24.0 65.0 8.0"), out);
        assertTrue(out.contains("[alice] Town board message updated: Hi all"), out);
        assertTrue(out.contains("[alice] Town announcement board updated: Market at noon"), out);
        assertTrue(out.contains("[alice] [Town Announcement] Market at noon"), out);
        assertEquals("world,1,0", saved().getString("towns.Rivertown.homeblock"));
    }

    @Test
    void townHallOpensForOwnAndNamedTownsAndTeleports() {
        found();
        // Without a set spawn, Town Hall slot 4 teleports to 0.5 65 0.5. Bob founds Bobtown on
        // chunk 2,0 with the 100 he was given. The lower-case name still opens Rivertown's hall,
        // and its Leave Town slot does not make bob leave his own town.
        String out = run("alice tp 100 65 100", "alice /t", "alice click 4", "alice where", "alice /tgive bob 100",
                "bob tp 40 65 0", "bob /t new Bobtown", "bob /t rivertown", "bob click 25", "bob /t Nowhere", "bob /t");
        assertTrue(out.contains("[alice] Teleported to town spawn point!"), out);
        assertTrue(out.contains("[server] alice is at world 0.5 65.0 0.5"), out);
        assertTrue(out.contains("[bob] == ⚑ Rivertown — Town Hall =="), out);
        assertTrue(out.contains("[bob]   slot 25: BARRIER x1 'Leave Town'"), out);
        assertTrue(out.contains("[bob] Town not found or invalid command. For help type: /t help"), out);
        assertTrue(out.contains("[bob] == ⚑ Bobtown — Town Hall ==") && !out.contains("[bob] You left the town."), out);
        assertTrue(run("alice /t", "alice click 25").contains("[alice] Your town was disbanded."));
        // When the mayor leaves, the town is disbanded and its saved section is gone.
        assertNull(saved());
    }

    @Test
    void levelUpIsPaidByTheBankRewardsItAndRaisesTheClaimLimit() {
        found();
        // 400 + 1000 leaves 200 in the wallet after the 1200 deposit. The level-up takes 1000 from
        // the bank, and the saved 1200 shows the same sum was paid back as its reward.
        run("alice /tgive alice 1000", "alice /t deposit 1200");
        String out = run("alice /t level", "alice /t levelup", "alice /t level");
        assertTrue(out.contains("[alice] Upgrade Cost: $1000.0"), out);
        assertTrue(out.contains("[alice]   Town Leveled Up! Level 2: Settlement"), out);
        assertTrue(out.contains("[alice] Claim Capacity: 1 / 15 chunks"), out);
        assertEquals(2, saved().getInt("towns.Rivertown.level"));
        assertEquals(1200.0, saved().getDouble("towns.Rivertown.balance"));

        run("alice /tgive alice 1000000", "alice /t deposit 1000000");
        // Eleven more level-ups take the town from 2 to 13.
        for (int level = 2; level < 13; level++) run("alice /t levelup");
        out = run("alice /t level");
        assertTrue(out.contains("[alice] Current Level: 13 (Ancient Union)"), out);
        assertTrue(out.contains("[alice] Upgrade Cost: $300000.0"), out);
    }

    @Test
    void showSpawnsBorderWallsThatAreRemovedAfterFiveSeconds() {
        found();
        // The 60 ticks let the server settle before borders are shown. After that, the 100 ticks
        // of the 5-second display remove all four walls.
        run("tick 60");
        String out = run("alice /t show", "entities");
        assertTrue(out.contains("[alice] Showing nearby town borders for 5 seconds."), out);
        assertEquals(4, count(out, "BLOCK_DISPLAY"), out);
        assertFalse(run("tick 100", "entities").contains("BLOCK_DISPLAY"));
    }

    @Test
    void helpListsTheCommandsAndTabCompletesThem() {
        found();
        String out = run("alice /t help", "alice tab /t cl", "alice tab /t set h");
        assertTrue(out.contains("[alice] === ZenveTix Help Menu ==="), out);
        assertTrue(out.contains("[alice] /t new <name> - Establish a town on your chunk (Cost: $100.0)."), out);
        assertTrue(out.contains("[tab] claim"), out);
        assertTrue(out.contains("[tab] homeblock"), out);
    }

    @Test
    void costsAndChecksRefuseWithoutChargingTheWallet() {
        // Players start at 0 TL. bob spends 100 of 120 on Bobtown, and alice 100 of 110 on
        // Alicetown in chunk 1,0, since Bobtown holds chunk 0,0. Alice's 10 left cannot pay a
        // claim (25) or the deposit of 50. Her empty bank refuses the withdrawal of 60 and the
        // level-up. "ten" and "NaN" are the two invalid amounts. carol has nothing to found with.
        String out = run("join alice op", "join bob", "alice /tgive bob 120", "bob /t new R!", "bob /t new Bobtown",
                "alice /tgive alice 110", "alice /t new Bobtown", "alice /t new Alicetown", "alice tp 20 65 0",
                "alice /t new Alicetown", "alice /t claim", "alice /t deposit ten", "alice /t deposit 50",
                "alice /t withdraw 60", "alice /t withdraw NaN", "alice /t levelup", "join carol", "carol tp 40 65 0",
                "carol /t new Caroltown", "alice /tbal", "bob /tbal", "bob /t test loki");
        assertTrue(out.contains("[bob] Town name must be alphanumeric/underscores and between 3-16 characters."), out);
        assertTrue(out.contains("[alice] A town with this name already exists!"), out);
        assertTrue(out.contains("[alice] This chunk is already claimed by another town!"), out);
        assertTrue(out.contains("[alice] Insufficient funds! Claiming land costs $25.0."), out);
        assertEquals(2, count(out, "[alice] Invalid amount."), out);
        assertTrue(out.contains("[alice] You do not have enough money in your wallet."), out);
        assertTrue(out.contains("[alice] Not enough money in the town bank."), out);
        assertTrue(out.contains("[alice] Insufficient funds in town bank! Upgrading requires $1000.0 in the bank."), out);
        assertTrue(out.contains("[carol] Insufficient funds! Creating a town costs $100.0."), out);
        assertTrue(out.contains("[alice] Your Balance: 10.00 TL"), out);
        assertTrue(out.contains("[bob] Your Balance: 20.00 TL"), out);
        assertTrue(out.contains("[bob] You do not have permission to use test commands!"), out);
        // The refused test command must not have handed out its items.
        assertFalse(host.getServer().getPlayer("bob").getInventory().contains(org.bukkit.Material.DIAMOND_HELMET, 1));
    }

    @Test
    void theLevelCapsClaimsAndTheHomeblockStaysClaimed() {
        found();
        run("alice /tgive alice 1000");
        for (int x = 1; x <= 9; x++) {
            // x = 16 * n + 1 lands in chunk n,0, so nine claims bring the town to its cap of 10 at
            // 25 each: 1400 - 225 = 1175.
            run("alice tp " + (16 * x + 1) + " 65 0", "alice /t claim");
        }
        // The 11th chunk (161 is chunk 10) is refused both by command and by Town Hall. The
        // homeblock at 0,0 refuses unclaim both ways.
        String out = run("alice tp 161 65 0", "alice /t claim", "alice /t", "alice click 15", "alice tp 0 65 0",
                "alice /t unclaim", "alice /t", "alice click 15");
        assertTrue(out.contains("[alice] This chunk is already claimed or exceeds town limits."), out);
        assertTrue(out.contains("[alice] Maximum claim limit reached! You can claim at most 10 chunks"), out);
        assertTrue(out.contains("[alice] This chunk is not part of your town or is the town homeblock."), out);
        assertTrue(out.contains("[alice] You cannot unclaim your homeblock."), out);
        assertEquals(10, saved().getStringList("towns.Rivertown.claims").size());
        assertTrue(run("alice /tbal").contains("Your Balance: 1175.00 TL"));
    }
}

/*
 * Drives the town plot feature entirely through console lines. A resident asks for a plot and the
 * mayor approves it, the owner lists it for sale through a menu, and another resident buys it; the
 * plot's permission menu then decides whether an outsider can place or break blocks. Each test
 * starts from residents(), so all of them share one town on chunk 0,0 and the same four players.
 * Checks cover chat lines, menu slot dumps and block types in the world, and after host.stop()
 * they also read the saved plots.yml.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PlotsTest extends TownFixture {

    /** alice (op) is mayor of Rivertown on chunk 0,0; bob and carol are residents, dave an outsider. */
    private void residents() {
        found();
        enter("bob");
        enter("carol");
        // dave only joins the server and never enters the town, which is what makes him the
        // outsider. Carol's 500 lets her buy bob's plot at 200 and end on 300.00 TL.
        run("join dave", "alice /tgive carol 500");
    }

    @Test
    void plotIsRequestedApprovedListedBoughtAndItsFlagsBindAnOutsider() {
        residents();
        // A claim is only a request until alice approves it, so forsale has to come after approve.
        // Slot 81 lies past the menu slots, in bob's own inventory. The diamond check at the end
        // shows that this shift-click moved none of bob's five diamonds.
        String out = run("bob /tplot claim", "alice /tplot approve bob", "bob give DIAMOND 5", "bob /tplot forsale 200",
                "bob click 81 shift_left", "bob click 10", "bob click 49", "carol /tplot", "carol /tplot buy", "carol /tbal",
                "bob /tbal");
        assertTrue(out.contains("[alice] [PLOT REQUEST] bob wants to claim this plot."), out);
        assertTrue(out.contains("[bob] Congratulations! Your town plot request has been approved and you now own the plot."), out);
        assertTrue(out.contains("[bob] 1 plots listed for sale for a total of $200.0!"), out);
        assertTrue(out.contains("[carol] Price: $200.0"), out);
        assertTrue(out.contains("[carol] Congratulations! You purchased the plot for $200.0!"), out);
        // The money goes straight across: carol has 500 - 200 = 300 and bob 0 + 200 = 200.
        assertTrue(out.contains("[carol] Your Balance: 300.00 TL") && out.contains("[bob] Your Balance: 200.00 TL"), out);
        assertTrue(host.getServer().getPlayer("bob").getInventory().contains(Material.DIAMOND, 5));

        // Block 2,65,2 lies inside chunk 0,0, so the same place and break are tried before and
        // after carol switches on only the outsider build flag in slot 19. As a result the second
        // place succeeds, leaving STONE, while the break is still refused and the grass stays.
        out = run("dave give STONE 4", "dave place 2 65 2", "dave break 2 64 2", "carol /tplot perm", "carol click 19",
                "carol close", "dave place 2 65 2", "dave break 2 64 2");
        assertTrue(out.contains("[dave] This plot owner does not have permission for outsiders to build!"), out);
        assertTrue(out.contains("[dave] This plot owner does not have permission for outsiders to break blocks!"), out);
        assertTrue(out.contains("slot 19: LIME_DYE x1 'Outsider Block Build'"), out);
        assertEquals(Material.STONE, at(2, 65, 2));
        assertEquals(Material.GRASS_BLOCK, at(2, 64, 2));
    }

    @Test
    void perPlayerOverrideByChatWinsOverTheOutsiderFlagsAndEveryToggleShows() {
        residents();
        run("bob /tplot claim", "alice /tplot approve bob");
        // Typing dave in chat after the two slot-31 clicks creates a per-player entry. Slot 11
        // then toggles that entry's destroy flag, which is why it is shown as lime afterwards.
        String out = run("bob /tplot perm", "bob click 31", "bob click 31", "bob chat dave", "bob click 11");
        assertTrue(out.contains("slot 13: LIME_DYE x1 'Resident Container/Chest'"), out);
        assertTrue(out.contains("[bob] Custom permission for dave added successfully."), out);
        assertTrue(out.contains("slot 11: LIME_DYE x1 'Block Destroy'"), out);
        out = run("bob close", "dave give STONE", "dave place 2 65 2", "dave break 2 64 2");
        assertTrue(out.contains("[dave] You do not have permission to build on this plot!"), out);
        // With dave's own entry granting destroy and not build, his place is refused and his break
        // succeeds (AIR), whatever the outsider flags say.
        assertEquals(Material.AIR, at(2, 64, 2));
        // Stopping the server writes plots.yml. Per-player flags sit under the plot key
        // "world,0,0" and dave's UUID.
        host.stop();
        String key = "plots.world,0,0.player-perms." + id("dave");
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(data("plots.yml"));
        assertTrue(saved.getBoolean(key + ".destroy") && !saved.getBoolean(key + ".build"), saved.saveToString());
    }

    @Test
    void claimsSalesAndUnclaimRefuseWhatTheyMust() {
        residents();
        // Each line hits one refusal: dave has no town, bob at 500,65,500 is outside any border,
        // and buying a plot that is not listed is refused. bob's claim leaves only a pending
        // request for bob, so approving dave finds nothing. An unclaim before approval fails
        // because bob does not own the plot yet.
        String out = run("dave /tplot claim", "bob tp 500 65 500", "bob /tplot claim", "bob tp 1 65 1",
                "bob /tplot buy", "bob /tplot claim", "alice /tplot approve dave",
                "bob /tplot forsale -5", "bob /tplot unclaim");
        assertTrue(out.contains("[dave] You can only claim plots within your own town!"), out);
        assertTrue(out.contains("[bob] You are not inside any town borders!"), out);
        assertTrue(out.contains("[bob] This plot is not for sale."), out);
        assertTrue(out.contains("[alice] No pending plot requests found for this player."), out);
        assertTrue(out.contains("[bob] Invalid price."), out);
        assertTrue(out.contains("[bob] You are not the owner of this plot!"), out);

        // The price of 900 is above carol's 500, which forces the insufficient-funds path.
        run("alice /tplot approve bob", "bob /tplot forsale 900", "bob click 10", "bob click 49");
        out = run("carol /tplot buy", "bob /tplot buy", "bob /tplot notforsale", "bob click 10", "bob close",
                "bob /tplot unclaim", "bob click 11", "bob /tplot");
        assertTrue(out.contains("[carol] Insufficient funds to buy this plot! Required: $900.0"), out);
        assertTrue(out.contains("[bob] You cannot purchase your own plot!"), out);
        assertTrue(out.contains("[bob] Plot removed from sale."), out);
        assertTrue(out.contains("[bob] Plot claim protection removed."), out);
        assertTrue(out.contains("[bob] Ownership: Town Land (Unassigned)"), out);
        // No purchase goes through anywhere in the test, so the word never appears.
        assertFalse(out.contains("purchased"), out);
    }
}

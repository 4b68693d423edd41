/*
 * Auction house tests run scripted steps through PluginTest's run: joins, commands, money
 * transfers, GUI clicks and sign input. The chat output, prefixed with each player's name, is then
 * checked along with inventories, balances and the manager's listing state. The four cases cover a
 * searched purchase with tax and collection, the listing limit with refused and cancelled
 * listings, a stale view, and expired listings.
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 17: the auction house. */
class AuctionTest extends PluginTest {

    private Player player(String name) {
        return host.getServer().getPlayer(name);
    }

    @Test
    void listingBoughtByAnotherPlayerPaysTheSellerLessTax() {
        // Alice's first sell uses price 0 and is rejected. She then lists 4 diamonds for 100. Bob
        // searches "dia" through button 51 and the sign, picks the first material, then buys the
        // cheapest listing.
        String out = run("join alice op", "join bob", "alice /tgive bob 500", "alice give DIAMOND 10",
                "alice /ah sell 0", "alice /ah sell 100 4", "alice give GOLD_INGOT 2", "alice hand 1", "alice /ah sell 30",
                "bob /ah", "bob click 51", "bob sign dia|||", "bob click 0", "bob click 0");
        assertTrue(out.contains("[alice] [AH] Enter a valid price."), out);
        assertTrue(out.contains("[alice] [AH] Tax: %5 will be deducted when sold."), out);
        assertTrue(out.contains("[bob] [AH] 1 results found: dia") && out.contains("[bob] == AH » Result: dia =="), out);
        assertTrue(out.contains("[bob] == ✦ Diamond ✦ =="), out);
        assertTrue(out.contains("[bob] [AH] You bought 4x diamond for 100.00 TL."), out);
        // The seller's 5% tax on 100 leaves 95.
        assertTrue(out.contains("[alice] [AH] bob bought your 4x diamond! +95.00 TL is waiting for you (/ah collect)."), out);
        assertTrue(player("bob").getInventory().contains(Material.DIAMOND, 4));
        // The temporary search sign's spot must be back to air.
        assertEquals(Material.AIR, at(0, 65, 0), "search sign left");

        out = run("alice /ah collect", "alice /ah collect");
        assertTrue(out.contains("[alice] [AH] Sales revenue transferred to your account: +95.00 TL"), out);
        assertTrue(out.contains("[alice] [AH] You have no sales revenue to collect."), out);
        assertEquals(95.0, balance("alice"));
        // Bob started with 500 and paid 100.
        assertEquals(400.0, balance("bob"));
    }

    @Test
    void shortBalanceRefusedOwnListingCancelledAndListingLimitHeld() {
        run("join alice", "join bob", "alice give DIAMOND 64");
        // Ten one-diamond listings reach the limit, so the eleventh is refused.
        for (int i = 0; i < 10; i++) {
            run("alice /ah sell 5 1");
        }
        String out = run("alice /ah sell 5 1", "bob /ah", "bob click 0");
        assertTrue(out.contains("[alice] [AH] You have reached the maximum 10 active listing limit."), out);
        // Bob has no money, so the 5.00 purchase is refused and the listing stays.
        assertTrue(out.contains("[bob] [AH] Insufficient balance! Price: 5.00 TL"), out);
        assertEquals(10, plugin.getAuctionManager().getListingsBy(id("alice")).size());

        out = run("alice /ah listings", "alice click 0");
        assertTrue(out.contains("[alice] [AH] Your listing has been cancelled and the item returned to you."), out);
        assertEquals(9, plugin.getAuctionManager().getListingsBy(id("alice")).size());
        // 64 given, 10 listed, 1 returned → 55.
        assertTrue(player("alice").getInventory().contains(Material.DIAMOND, 55));
    }

    @Test
    void aClickOnAViewThatNoLongerShowsTheListingRedrawsItInsteadOfBuyingAnother() {
        run("join alice op", "join bob", "join carol", "alice /tgive carol 100", "alice /tgive bob 100",
                "alice give DIAMOND 2", "alice /ah sell 10 1", "alice /ah sell 50 1", "carol /ah", "bob /ah", "bob click 0");
        // Carol's view still shows the 10 TL diamond in slot 0, which bob bought. The lore check
        // fails, so her click redraws the view with the 50 TL listing instead of buying it.
        String out = run("carol click 0");
        assertTrue(out.contains("Price : 50.00 TL") && !out.contains("You bought"), out);
        assertEquals(100.0, balance("carol"));
    }

    @Test
    void expiredListingMovesToTheSellersExpiredItems() {
        run("join alice", "join bob", "alice give EMERALD 3", "alice /ah sell 40", "alice give DIAMOND 2", "alice /ah sell 30",
                "alice give GOLD_INGOT 4", "alice /ah sell 20");
        for (AuctionManager.AuctionListing listing : plugin.getAuctionManager().getListingsBy(id("alice"))) {
            // Backdating expireAt makes all of alice's listings expired.
            listing.expireAt = System.currentTimeMillis() - 1000;
        }
        // Opening the auction house hides the expired emerald from other players.
        String out = run("bob /ah");
        assertFalse(out.contains("EMERALD"), out);
        out = run("alice /ah expired");
        assertTrue(out.contains("[alice] == ✶ Expired Items ✶ ==\n[alice]   slot 0: EMERALD x3"), out);
        assertTrue(out.contains("[alice]   slot 49: HOPPER x1 'Claim All' [Claim all 3 items to your inventory.]"), out);
        assertTrue(plugin.getAuctionManager().getListingsBy(id("alice")).isEmpty());

        // Slot 0 claims the first expired item, and Claim All on slot 49 claims the remaining two.
        out = run("alice click 0");
        assertTrue(out.contains("[alice] [AH] You claimed 3x emerald."), out);
        assertTrue(player("alice").getInventory().contains(Material.EMERALD, 3));
        out = run("alice click 49");
        assertTrue(out.contains("[alice] [AH] You claimed all your expired items."), out);
        assertTrue(player("alice").getInventory().contains(Material.DIAMOND, 2));
        assertTrue(player("alice").getInventory().contains(Material.GOLD_INGOT, 4));
        assertTrue(plugin.getAuctionManager().getExpiredItems(id("alice")).isEmpty());
    }
}

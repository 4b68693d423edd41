/*
 * Tests buy orders, where a buyer locks amount times price from their balance when publishing.
 * Other players deliver items against the order for pay, and the buyer later collects the
 * delivered items or cancels to get back what is still locked. Checks read chat output,
 * inventories and balance().
 */
package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

/** Job 18: buy orders. */
class OrderTest extends PluginTest {

    @Test
    void orderFilledPartlyThenFullyByAnotherPlayerAndCollected() {
        // An unknown item is rejected. 5 diamonds at 20 TL lock 100 TL, leaving bob with 400.
        // alice delivers her 3 diamonds for 60 TL.
        String out = run("join alice op", "join bob", "alice /tgive bob 500", "bob /order create unobtainium 5 20",
                "bob /order create diamond 5 20", "alice give DIAMOND 3", "alice /order", "alice click 0");
        assertTrue(out.contains("[bob] [Order] Unknown item: unobtainium"), out);
        assertTrue(out.contains("(100.00 TL locked)"), out);
        assertTrue(out.contains("[alice] [Order] You delivered 3 diamond! +60.00 TL earned."), out);
        assertTrue(out.contains("Progress: 3 / 5 items"), out);
        assertEquals(400.0, balance("bob"));
        assertEquals(60.0, balance("alice"));

        // Holding 4 more, alice delivers only the 2 still wanted, for 40 TL, which brings her
        // total to 100. She keeps 2, and the filled order leaves the list.
        out = run("alice give DIAMOND 4", "alice click 0");
        assertTrue(out.contains("[alice] [Order] You delivered 2 diamond! +40.00 TL earned."), out);
        assertTrue(out.contains("'No active orders found.'"), out);
        assertTrue(host.getServer().getPlayer("alice").getInventory().contains(Material.DIAMOND, 2));

        // Slot 47 opens the buyer's storage view and slot 40 moves all 5 delivered diamonds into
        // bob's inventory.
        out = run("bob /order", "bob click 47", "bob click 40");
        assertTrue(out.contains("'Collect Storage Items' [You have 5 items"), out);
        assertTrue(out.contains("[bob] [Order] 5 items from your storage have been transferred to your inventory."), out);
        assertTrue(host.getServer().getPlayer("bob").getInventory().contains(Material.DIAMOND, 5));
        assertEquals(100.0, balance("alice"));
    }

    @Test
    void createMenuBySignsThenCancelRefundsTheRestAndShortBalanceIsRefused() {
        // 6 diamonds at 10 TL need 60 TL against bob's 50, so the order is refused. In the menu,
        // "abc" is rejected as an amount, then 4 at 10 TL locks 40, leaving 10.
        String out = run("join alice op", "join bob", "alice /tgive bob 50", "bob /order create diamond 6 10",
                "bob /order", "bob click 50", "bob click 13", "bob sign diamond|||", "bob click 1",
                "bob click 22", "bob sign abc|||", "bob click 22", "bob sign 4|||", "bob click 31", "bob sign 10|||",
                "bob click 51", "bob click 11");
        assertTrue(out.contains("[bob] [Order] Insufficient balance! Required budget: 60.00 TL"), out);
        assertTrue(out.contains("[bob] [Order] Selected item: diamond"), out);
        assertTrue(out.contains("[bob] [Order] You entered an invalid amount!"), out);
        assertTrue(out.contains("Total budget to lock: 40.00 TL"), out);
        assertTrue(out.contains("[bob] [Order] Your buy order has been successfully published!"), out);
        assertEquals(10.0, balance("bob"));

        // alice's single diamond earns 10 TL. Cancelling refunds the 3 × 10 = 30 TL still locked,
        // bringing bob to 40, and the history at slot 48 shows those remaining 3 items and 30 TL.
        run("alice give DIAMOND 1", "alice /order", "alice click 0");
        out = run("bob /order", "bob click 47", "bob click 0");
        assertTrue(out.contains("[bob] [Order] Your order has been cancelled. Remaining locked budget has been refunded."), out);
        assertEquals(40.0, balance("bob"));
        assertEquals(10.0, balance("alice"));
        out = run("bob click 48");
        assertTrue(out.contains("Status: CANCELLED") && out.contains("Amount: 3 items") && out.contains("Price: 30.00 TL"), out);
    }
}

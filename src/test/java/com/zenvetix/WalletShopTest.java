package com.zenvetix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 15 (wallet) and 16 (chest shops); the restart test covers the data of jobs 15-18. */
class WalletShopTest extends PluginTest {

    /** alice (op) makes a chest shop at 5 65 5 holding `stock` diamonds, price 50 each. */
    private String openShop(int stock) {
        // The held diamond sets the shop item. Prices "0" and "NaN" are refused before 50 is
        // accepted.
        return run("join alice op", "join bob", "alice give CHEST", "alice place 5 65 5", "alice give DIAMOND " + stock,
                "alice right 5 65 5", "alice click 54 shift_left", "alice close", "alice give DIAMOND 1",
                "alice left 5 65 5", "alice chat 0", "alice chat NaN", "alice chat 50");
    }

    private Location chestAt() {
        return new Location(plugin.getServer().getWorlds().get(0), 5, 65, 5);
    }

    private int stock() {
        return plugin.getShopManager().getStock(chestAt().getBlock(), new ItemStack(Material.DIAMOND));
    }

    @Test
    void payMovesMoneyBetweenTwoPlayers() {
        String out = run("join alice op", "join bob", "alice /tgive bob 100", "bob /tpay alice 40", "bob /tbal",
                "alice /tbalance", "bob /ttop");
        assertTrue(out.contains("[bob] You sent 40.00 TL to alice."), out);
        assertTrue(out.contains("[alice] You received 40.00 TL from bob."), out);
        assertTrue(out.contains("[bob] Your Balance: 60.00 TL") && out.contains("[alice] Your Balance: 40.00 TL"), out);
        assertTrue(out.contains("[bob] #1 bob - 60.00 TL\n[bob] #2 alice - 40.00 TL"), out);
    }

    @Test
    void walletRefusesShortBalanceBadAmountsAndNonAdmins() {
        String out = run("join alice op", "join bob", "alice /tgive bob 30", "bob /tpay alice 31", "bob /tpay alice 0",
                "bob /tgive bob 100", "alice /ttake bob 50", "alice /tset alice 7");
        assertTrue(out.contains("[bob] Insufficient balance! You have 30.00 TL."), out);
        assertTrue(out.contains("[bob] Enter a valid positive amount."), out);
        assertTrue(out.contains("[bob] You do not have permission to use this command!"), out);
        assertTrue(out.contains("[alice] bob's balance is now 0.00 TL."), out);
        assertEquals(7.0, balance("alice"));
    }

    @Test
    void chestShopSellsToAnotherPlayerAndTmarketRemovesIt() {
        // bob buys 2 diamonds: 2 × 50 = 100 goes from his 500 to alice.
        String out = openShop(20) + run("alice /tgive bob 500", "bob right 5 65 5", "bob click 14", "bob click 21");
        assertEquals(2, count(out, "[alice] Invalid price!"), out);
        assertTrue(out.contains("[alice] Your shop was created successfully!"), out);
        assertTrue(out.contains("[bob] == Market: Buy Item =="), out);
        assertTrue(out.contains("[bob] Purchase Successful!") && out.contains("[alice] Shop Sale!"), out);
        assertEquals(400.0, balance("bob"));
        assertEquals(100.0, balance("alice"));
        assertEquals(18, stock());
        assertTrue(host.getServer().getPlayer("bob").getInventory().contains(Material.DIAMOND, 2));
        ShopManager.ChestShop shop = plugin.getShopManager().getShop(chestAt());
        Sign sign = (Sign) shop.signLocation.getBlock().getState();
        assertEquals("MARKET", ChatColor.stripColor(sign.getLine(0)));
        assertEquals("Stock: 18", ChatColor.stripColor(sign.getLine(2)));
        assertTrue(run("entities").contains("ITEM_DISPLAY"));

        // bob closes his menu before alice removes the shop.
        out = run("bob close", "alice /tmarket", "alice left 5 65 5", "entities");
        assertTrue(out.contains("[alice] Shop removed successfully."), out);
        assertFalse(out.contains("ITEM_DISPLAY"), out);
        // Removing the shop takes away the sign and display but leaves the chest's 18 diamonds.
        assertFalse(shop.signLocation.getBlock().getType().name().endsWith("SIGN"));
        assertTrue(((Chest) shop.chestLocation.getBlock().getState()).getInventory().contains(Material.DIAMOND, 18));
    }

    @Test
    void buyMenuKeepsQuantityWithinStockAndRefusesShortBalanceAndStrangers() {
        openShop(5);
        // 5 65 4 is the shop sign. The chosen quantity never rises above the stock of 5.
        String out = run("bob right 5 65 4", "bob click 16");
        assertTrue(out.contains("'Selected Quantity: 5'"), out);
        out = run("bob click 14", "bob click 12");
        assertTrue(out.contains("'Selected Quantity: 5'") && out.contains("'Selected Quantity: 1'"), out);
        out = run("bob click 23");
        // 250.0 is 5 × 50 against a balance of 0.
        assertTrue(out.contains("[bob] Insufficient balance! You need 250.0 TL."), out);
        // Three clicks on slot 10 take the quantity from 5 to 2, as the stock falling to 3 shows.
        // 2 × 50 uses bob's full 100.
        out = run("alice /tgive bob 100", "bob click 16", "bob click 10", "bob click 10", "bob click 10", "bob click 21");
        assertTrue(out.contains("[bob] Purchase Successful!"), out);
        assertEquals(3, stock());
        // bob can neither break alice's chest nor remove her shop with /tmarket.
        out = run("bob close", "bob break 5 65 5", "bob /tmarket", "bob left 5 65 5");
        assertTrue(out.contains("[bob] This chest shop belongs to someone else!"), out);
        assertTrue(out.contains("[bob] This shop is not yours!"), out);
        assertNotNull(plugin.getShopManager().getShop(chestAt()));
        // Breaking the sign as owner removes the shop.
        assertTrue(run("alice break 5 65 4").contains("[alice] Shop removed successfully."));
        assertNull(plugin.getShopManager().getShop(chestAt()));
    }

    @Test
    void shopIsNotMadeWhereTheSignWouldReplaceABlock() {
        // The second chest stands at 5 65 4, where the sign would go, so the shop is refused and
        // that chest keeps its 7 gold.
        String out = run("join alice op", "alice give CHEST 2", "alice place 5 65 5", "alice place 5 65 4",
                "alice right 5 65 4", "alice give GOLD_INGOT 7", "alice click 54 shift_left", "alice close",
                "alice give DIAMOND 1", "alice left 5 65 5", "alice chat 50");
        assertTrue(out.contains("[alice] Shop could not be created."), out);
        assertNull(plugin.getShopManager().getShop(chestAt()));
        assertTrue(chestAt().add(0, 0, -1).getBlock().getState() instanceof Chest chest
                && chest.getInventory().contains(Material.GOLD_INGOT, 7));
    }

    @Test
    void walletShopAuctionAndOrderDataSurviveARestart() throws IOException {
        openShop(4);
        run("alice /tgive bob 500", "alice give EMERALD 3", "alice hand 1", "alice /ah sell 70 3",
                "bob /order create diamond 2 10", "alice give DIAMOND 1", "alice /order", "alice click 0");
        restart();

        assertEquals(480.0, balance("bob"));
        assertEquals(20.0, balance("alice"));
        ShopManager.ChestShop shop = plugin.getShopManager().getShop(chestAt());
        assertNotNull(shop);
        assertEquals(50.0, shop.price);
        assertEquals(id("alice"), shop.ownerUUID);
        assertEquals(Material.EMERALD, plugin.getAuctionManager().getListingsBy(id("alice")).get(0).item.getType());
        // A completed order is no longer listed among bob's orders.
        assertTrue(plugin.getOrderManager().getOrdersBy(id("bob")).isEmpty());
        // bob must join again after the restart to take the delivered diamonds from storage.
        String out = run("join bob", "bob /order", "bob click 47", "bob click 40", "bob click 48");
        assertTrue(out.contains("[bob] [Order] 2 items from your storage have been transferred to your inventory."), out);
        assertTrue(out.contains("Supplier: alice") && out.contains("Status: COMPLETED"), out);
    }
}

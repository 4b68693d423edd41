/*
 * Builds the chest-style menus for towns (main hall, residents, bank, mayor settings, policy
 * dashboard, per-category policy pages, voting) and the market purchase screen. Each public open
 * method follows the same sequence. It creates a holder (TownGui, TownSettingsGui or MarketBuyGui)
 * tagged with a screen name plus the town or shop. It creates an inventory owned by that holder
 * and fills fixed slots with items whose '&' colour codes are translated by createItem. It then
 * hands the inventory back to the holder and opens it for the player. The only outside state read
 * is the town itself and the plugin singleton's economy and shop managers, for balances and stock.
 */
package com.zenvetix;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TownGuiManager {

    /**
     * Translates '&' colour codes in the name and in every lore line, then sets the lore to a
     * fresh list, which is empty when no lore strings are passed. For example, "&e&lTown Overview"
     * becomes a yellow bold title. If getItemMeta returns null, the bare item comes back with no
     * name or lore.
     */
    private static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> loreList = new ArrayList<>();
            for (String l : lore) {
                loreList.add(ChatColor.translateAlternateColorCodes('&', l));
            }
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Same as createItem, but on a player head whose owner is set from the UUID, so the head shows
     * that player's skin. The meta is cast to SkullMeta, which holds for PLAYER_HEAD.
     */
    private static ItemStack createSkull(UUID playerUUID, String name, String... lore) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(playerUUID));
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> loreList = new ArrayList<>();
            for (String l : lore) {
                loreList.add(ChatColor.translateAlternateColorCodes('&', l));
            }
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Puts a gray pane on every slot in the top row, the bottom row, column 0 or column 8. For a
     * 27-slot inventory that is slots 0-8, 18-26, 9 and 17. The row and column tests assume the
     * size is a multiple of 9.
     */
    private static void addBorder(Inventory inv) {
        ItemStack border = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, border);
            }
        }
    }

    /**
     * Lays out the 54-slot town hall. Text-only info cards sit on the left, and three columns of
     * action buttons sit on the right, split by gray dividers.
     */
    public static void openMainMenu(Player player, Town town) {
        TownGui holder = new TownGui("MAIN", town);
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.GOLD + "\u2691 " + town.getName() + " \u2014 Town Hall");
        
        ItemStack blackGlass = createItem(Material.BLACK_STAINED_GLASS_PANE, " ");
        ItemStack yellowGlass = createItem(Material.YELLOW_STAINED_GLASS_PANE, " ");
        
        // Border: yellow top and bottom rows, black side columns
        for (int i = 0; i < 9; i++) inv.setItem(i, yellowGlass);
        for (int i = 45; i < 54; i++) inv.setItem(i, yellowGlass);
        // Runs after the two row loops, so the four corners (0, 8, 45, 53) end up black rather
        // than yellow.
        for (int i = 0; i < 54; i++) {
            if (i % 9 == 0 || i % 9 == 8) inv.setItem(i, blackGlass);
        }

        // isOwner decides the board edit hint and the Disband versus Leave label further down.
        boolean isOwner = town.isOwner(player.getUniqueId());
        // getName can be null for a player the server has never seen, and string concatenation
        // would then print "null" as the mayor.
        String ownerName = Bukkit.getOfflinePlayer(town.getOwner()).getName();

        // Town Overview
        String statusLine;
        // A positive getRuinedSince means the town is ruined, and the countdown runs over a fixed
        // 48-hour window. For example, ruined 10.5h ago leaves 37.5h, and the integer division
        // shows 37h. Ruined 50h ago gives -2h, which the max clamps to 0.
        if (town.getRuinedSince() > 0) {
            long elapsed = System.currentTimeMillis() - town.getRuinedSince();
            long timeToDelete = 48 * 60 * 60 * 1000L - elapsed;
            long hoursLeft = Math.max(0, timeToDelete / (60 * 60 * 1000L));
            statusLine = "&c&l\u2757 STATUS: RUINED (" + hoursLeft + "h until collapse)";
        } else {
            statusLine = "&a&l\u25cf Status: Healthy";
        }

        // Slot 1 sits in the top row, so this card replaces a yellow pane. The upkeep figure is
        // fixed text, not computed from the town.
        inv.setItem(1, createItem(Material.BOOK, "&e&lTown Overview",
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                "&7 Level     : &eLvl " + town.getLevel() + " (" + TownLevelHelper.getLevelName(town.getLevel()) + ")",
                "&7 Mayor     : &f" + ownerName,
                "&7 Residents : &f" + town.getMembers().size() + " players",
                "&7 Claims    : &b" + town.getClaimedChunks().size() + " / " + TownLevelHelper.getMaxClaims(town.getLevel()) + " chunks",
                "&7 Bank      : &a$" + town.getBankBalance(),
                "&7 Upkeep    : &c$40/day",
                statusLine,
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));

        // Town Board
        inv.setItem(10, createItem(Material.OAK_SIGN, "&6&lTown Board",
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                "&f" + ChatColor.translateAlternateColorCodes('&', town.getBoardMessage()),
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                isOwner ? "&eClick to edit." : ""));

        // Location Info
        inv.setItem(19, createItem(Material.MAP, "&b&lLocation Info",
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                "&7Spawn Point : " + (town.getSpawn() != null ? "&aSet" : "&cUnset"),
                "&7Homeblock   : " + (town.getHomeblockChunk() != null ? "&aSet" : "&cUnset"),
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"));

        // Column dividers (3, 12, 21, 30)
        ItemStack grayGlass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // Places gray dividers at slots 3, 12, 21 and 30, separating the left info cards from the
        // button columns.
        for (int r = 0; r < 4; r++) {
            inv.setItem(r * 9 + 3, grayGlass);
        }

        // Column 1: Core tools
        inv.setItem(4, createItem(Material.ENDER_PEARL, "&b&lTeleport",
                "&7Teleport to town spawn point.", "", "&eClick!"));

        // This head has no owner set, so it shows the default head rather than a particular
        // resident.
        inv.setItem(5, createItem(Material.PLAYER_HEAD, "&a&lResidents",
                "&7View, manage, and", "&7kick town residents.", "", "&eClick!"));

        inv.setItem(6, createItem(Material.OAK_SIGN, "&6&lInvite Player",
                "&7Invite a new resident", "&7to your town.", "", "&eClick!"));

        // Column 2: Financial & administrative
        inv.setItem(13, createItem(Material.GOLD_BLOCK, "&6&lTown Bank",
                "&7Deposit money to bank.", "&7Mayor can withdraw funds.", "", "&eClick!"));

        inv.setItem(14, createItem(Material.DIAMOND_CHESTPLATE, "&d&lPolicy Settings",
                "&7Configure town policies,", "&7security, and war rules", "&7via democratic voting.", "", "&eClick!"));

        inv.setItem(15, createItem(Material.GRASS_BLOCK, "&e&lLand Management",
                "&7Claim current chunk or", "&7unclaim existing land.", "", "&eClick!"));

        // The last lore line depends on owner status or the "manage_settings" permission. It only
        // changes the label shown here.
        inv.setItem(16, createItem(Material.COMPASS, "&a&lMayor Panel",
                "&7Configure spawn, homeblock,", "&7and greeting board.", "",
                isOwner || town.hasPermission(player.getUniqueId(), "manage_settings") ? "&eClick!" : "&cMayor Only"));

        // Column 3: Skills, war, management
        inv.setItem(22, createItem(Material.EMERALD, "&a&l\uD83C\uDF33 Town Skill Trees",
                "&7Research technology, unlock", "&7machines, recipes & trade perks.", "", "&eClick to open /t skills!"));

        inv.setItem(23, createItem(Material.RED_BANNER, "&c&l\u2620\uFE0F Enemies",
                "&7Active enemy towns,", "&7war status and vassal", "&7tribute details.", "", "&eClick!"));

        inv.setItem(24, createItem(Material.NETHERITE_SWORD, "&d&l\u2694\uFE0F Declare War",
                "&7Declare war and start", "&7siege against a town.", "", "&eClick!"));

        // Both the title and the description switch on isOwner, so one slot serves as Disband for
        // the mayor and Leave for everyone else.
        inv.setItem(25, createItem(Material.BARRIER,
                isOwner ? "&c&lDisband Town" : "&c&lLeave Town",
                isOwner ? "&7Permanently delete town." : "&7Leave the town.", "", "&cCaution!"));

        // The holder receives its inventory before the player sees it, so the holder and the open
        // view refer to the same inventory.
        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Lists residents as player heads inside a bordered 45-slot menu, with a Back arrow at the
     * bottom.
     */
    public static void openMembersMenu(Player player, Town town) {
        TownGui holder = new TownGui("MEMBERS", town);
        Inventory inv = Bukkit.createInventory(holder, 45, ChatColor.GREEN + "Town Residents");

        addBorder(inv);

        // Heads start at slot 9 and stop before 36. That allows at most 27 residents, and later
        // members are silently not shown. Slots 9, 17, 18, 26, 27 and 35 are border slots, so
        // heads there replace the border panes.
        int slot = 9;
        for (UUID member : town.getMembers()) {
            if (slot >= 36) break;
            String memberName = Bukkit.getOfflinePlayer(member).getName();
            // isOwner here refers to the listed member, not the viewer. The viewer's ownership is
            // checked separately for the kick hint.
            boolean isOwner = town.isOwner(member);

            List<String> lore = new ArrayList<>();
            lore.add(isOwner ? "&aRank: &eMayor" : "&aRank: &7Resident");
            // The kick hint appears only when the viewer is mayor and the listed member is not, so
            // the mayor's own head never offers a kick.
            if (town.isOwner(player.getUniqueId()) && !isOwner) {
                lore.add("");
                lore.add("&cClick to kick from town.");
            }

            inv.setItem(slot, createSkull(member, "&b" + memberName, lore.toArray(new String[0])));
            slot++;
        }

        // Slot 40 is the middle of the bottom border row.
        inv.setItem(40, createItem(Material.ARROW, "&c&lBack", "&7Return to main menu."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Shows the town balance and the viewer's personal balance from the economy manager. Deposit
     * buttons of $100, $500 and $1000 sit in slots 10-12, and matching withdraw buttons sit in
     * slots 14-16.
     */
    public static void openBankMenu(Player player, Town town) {
        TownGui holder = new TownGui("BANK", town);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.GOLD + "Town Bank");

        addBorder(inv);

        // Slot 4 is in the top border row, so this summary replaces a border pane.
        inv.setItem(4, createItem(Material.GOLD_BLOCK, "&6Bank Account",
                "&7Town Balance: &a$" + town.getBankBalance(),
                "&7Your Balance: &a$" + ZenveTix.getInstance().getEconomyManager().getBalance(player.getUniqueId())));

        inv.setItem(10, createItem(Material.GOLD_NUGGET, "&aDeposit $100", "&7Donate to town bank."));
        inv.setItem(11, createItem(Material.GOLD_INGOT, "&aDeposit $500", "&7Donate to town bank."));
        inv.setItem(12, createItem(Material.EMERALD, "&aDeposit $1000", "&7Donate to town bank."));

        // Non-mayors still see the withdraw buttons, with a locked label. One description string
        // is shared by all three.
        String withdrawDesc = town.isOwner(player.getUniqueId()) ? "&7Withdraw funds." : "&c&lLocked &7(Mayor Only)";
        inv.setItem(14, createItem(Material.IRON_NUGGET, "&cWithdraw $100", withdrawDesc));
        inv.setItem(15, createItem(Material.IRON_INGOT, "&cWithdraw $500", withdrawDesc));
        inv.setItem(16, createItem(Material.DIAMOND, "&cWithdraw $1000", withdrawDesc));

        inv.setItem(22, createItem(Material.ARROW, "&c&lBack", "&7Return to main menu."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Four mayor actions sit in slots 11, 12, 14 and 15, with Back at 22. The lore only describes
     * each action.
     */
    public static void openSettingsMenu(Player player, Town town) {
        TownGui holder = new TownGui("SETTINGS", town);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "Mayor Settings");

        addBorder(inv);

        inv.setItem(11, createItem(Material.COMPASS, "&aSet Spawn Point",
                "&7Sets your current location", "&7as the town spawn point."));

        inv.setItem(12, createItem(Material.BEACON, "&bSet Homeblock",
                "&7Sets current chunk as", "&7the town homeblock."));

        inv.setItem(14, createItem(Material.WRITABLE_BOOK, "&eEdit Town Board",
                "&7Prompts chat input to", "&7change town board message."));

        inv.setItem(15, createItem(Material.OAK_SIGN, "&6Invite Resident",
                "&7Send invitation to", "&7add a new player."));

        inv.setItem(22, createItem(Material.ARROW, "&c&lBack", "&7Return to main menu."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Builds the market purchase screen for a chest shop. The holder remembers the shop and the
     * currently selected quantity.
     */
    public static void openBuyMenu(Player player, ShopManager.ChestShop shop, int quantity) {
        // setQuantity is called before the inventory exists, so the holder already carries the
        // quantity when the menu opens.
        MarketBuyGui holder = new MarketBuyGui(shop);
        holder.setQuantity(quantity);
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_BLUE + "Market: Buy Item");

        // Blue glass border
        ItemStack blueGlass = createItem(Material.BLUE_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, blueGlass);
            }
        }

        // Display the item with price lore
        ItemStack displayItem = shop.sellItem.clone();
        // The display is a clone with its amount forced to 1, so the price lore added below goes
        // onto the copy and not onto shop.sellItem.
        displayItem.setAmount(1);
        ItemMeta meta = displayItem.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            // Items without lore return null here, so an empty list is used and the seller, price
            // and stock lines become the whole lore.
            if (lore == null) lore = new ArrayList<>();
            lore.add("");
            lore.add(ChatColor.YELLOW + "Seller: " + ChatColor.GREEN + Bukkit.getOfflinePlayer(shop.ownerUUID).getName());
            lore.add(ChatColor.YELLOW + "Unit Price: " + ChatColor.GOLD + "$" + shop.price);
            
            // Stock is counted from the chest block for the shop's item. The same lookup is
            // repeated further down for the quantity and Purchase All buttons.
            int stock = ZenveTix.getInstance().getShopManager().getStock(shop.chestLocation.getBlock(), shop.sellItem);
            lore.add(ChatColor.YELLOW + "Current Stock: " + ChatColor.GREEN + stock);
            
            meta.setLore(lore);
            displayItem.setItemMeta(meta);
        }
        inv.setItem(4, displayItem);

        // Quantity buttons
        inv.setItem(10, createItem(Material.RED_WOOL, "&c-1", "&7Decrease quantity by 1."));
        inv.setItem(11, createItem(Material.RED_WOOL, "&c-10", "&7Decrease quantity by 10."));
        inv.setItem(12, createItem(Material.RED_WOOL, "&c-32", "&7Decrease quantity by 32."));

        int stock = ZenveTix.getInstance().getShopManager().getStock(shop.chestLocation.getBlock(), shop.sellItem);
        // For example, a unit price of 2.5 with quantity 10 gives a total of 25.0. The value is
        // printed as a raw double, so a trailing ".0" appears.
        double totalPrice = shop.price * quantity;
        ItemStack qtyDisplay = createItem(Material.PAPER, "&e&lSelected Quantity: &f" + quantity, 
                "&7Total Price: &a$" + totalPrice,
                "&7Stock: &b" + stock);
        // The paper's stack size mirrors the selected quantity, so the number on the icon matches
        // the title.
        qtyDisplay.setAmount(quantity);
        inv.setItem(13, qtyDisplay);

        inv.setItem(14, createItem(Material.LIME_WOOL, "&a+1", "&7Increase quantity by 1."));
        inv.setItem(15, createItem(Material.LIME_WOOL, "&a+10", "&7Increase quantity by 10."));
        inv.setItem(16, createItem(Material.LIME_WOOL, "&a+32", "&7Increase quantity by 32."));

        // Purchase buttons
        inv.setItem(21, createItem(Material.GOLD_BLOCK, "&6&lPurchase", "&7Buy &e" + quantity + " items.", "&7Total Cost: &a$" + totalPrice));
        
        // Purchase All prices the whole current stock. For example, 64 in stock at 2.5 gives
        // 160.0.
        double allPrice = shop.price * stock;
        inv.setItem(23, createItem(Material.BEACON, "&b&lPurchase All", "&7Buy all &e" + stock + " in stock.", "&7Total Cost: &a$" + allPrice));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Builds the 54-slot policy dashboard. Cyan panes fill the left three columns, the vote and
     * statistics cards overlay them, and clickable category panels sit on a gray grid to the
     * right.
     */
    public static void openSettingsLayoutMenu(Player player, Town town) {
        TownSettingsGui holder = new TownSettingsGui(town, "MAIN");
        Inventory inv = Bukkit.createInventory(holder, 54, ChatColor.DARK_GRAY + "Town Smart Command Center");

        // Analytics/Telemetry
        boolean pvp = town.getSettingBoolean("pvp-status", false);
        // These defaults must match getPolicyDefault: mob spawning, explosion protection and open
        // border default to on, while pvp and probation default to off. Otherwise the dashboard
        // and the category pages would disagree for towns that never set them.
        boolean monsterSpawning = town.getSettingBoolean("mob-spawning", true);
        boolean explosions = town.getSettingBoolean("explosion-protection", true);
        boolean probation = town.getSettingBoolean("probation-period", false);
        boolean openBorder = town.getSettingBoolean("open-border-policy", true);

        double plotTax = town.getSettingDouble("plot-tax", 10.0);
        double townTax = town.getSettingDouble("town-tax", 20.0);

        // The revenue score starts at 100 and loses points for each policy and for tax levels,
        // then is clamped to 0-100. With all defaults: 100, minus 15 for mob spawning, minus 5 for
        // plot tax 10/2, minus 5 for town tax 20/4, gives 75.
        int revenueScore = 100;
        if (pvp) revenueScore -= 10;
        if (monsterSpawning) revenueScore -= 15;
        if (!explosions) revenueScore -= 15;
        if (probation) revenueScore -= 5;
        if (!openBorder) revenueScore -= 5;
        revenueScore -= (int)(plotTax / 2);
        revenueScore -= (int)(townTax / 4);
        revenueScore = Math.max(0, Math.min(100, revenueScore));

        // Projected income is residents times town tax plus claimed chunks times plot tax. For
        // example, 4 residents and 6 chunks at default rates give 80 + 60 = 140. With mob spawning
        // off, that rises by 15% to 161.
        double citizenTaxProjected = town.getMembers().size() * townTax;
        double plotTaxProjected = town.getClaimedChunks().size() * plotTax;
        double totalTaxMaintenance = citizenTaxProjected + plotTaxProjected;
        // Disabled mob spawning raises taxes by 15%
        if (!monsterSpawning) totalTaxMaintenance *= 1.15;

        // Upkeep is 5 per claimed chunk, so 6 chunks cost 30. Turning explosion protection off
        // adds 25, giving 55.
        double maintenanceCost = town.getClaimedChunks().size() * 5.0;
        // Disabled explosion protection adds the insurance fee
        if (!explosions) maintenanceCost += 25;

        // With the figures above, net is 140 - 30 = 110 at default settings.
        double finalNet = totalTaxMaintenance - maintenanceCost;

        // The security score can reach at most 35 + 35 + 15 + 10 + 5 = 100. At defaults it is 35
        // for explosion protection, plus 15 for pvp off, plus 10 for enderman grief on (default
        // true here), giving 60.
        int securityScore = 0;
        if (explosions) securityScore += 35;
        if (!monsterSpawning) securityScore += 35;
        if (!pvp) securityScore += 15;
        if (town.getSettingBoolean("enderman-grief", true)) securityScore += 10;
        if (probation) securityScore += 5;

        // Dashboard dividers / Telemetry display
        ItemStack cyanGlass = createItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, "&bLive Telemetry");
        // Fills slots 0-2, 9-11, 18-20, 27-29 and 36-38 with cyan panes. The vote card at 18 and
        // the statistics book at 36 are placed afterwards and replace two of them.
        for (int r = 0; r < 5; r++) {
            inv.setItem(r * 9, cyanGlass);
            inv.setItem(r * 9 + 1, cyanGlass);
            inv.setItem(r * 9 + 2, cyanGlass);
        }

        // Voting Status Panel if active vote
        if (town.isActiveVote()) {
            // For example, 7,500,000 ms remaining gives 2 hours, and the 300,000 ms remainder
            // gives 5 minutes. Once the end time has passed the remainder is negative, and both
            // values clamp to 0.
            long timeRemaining = town.getVoteEndTime() - System.currentTimeMillis();
            long hoursLeft = Math.max(0, timeRemaining / (1000 * 60 * 60));
            long minsLeft = Math.max(0, (timeRemaining % (1000 * 60 * 60)) / (1000 * 60));
            
            int yes = 0, no = 0;
            // Each map value is one ballot: true counts as yes and false counts as no.
            for (boolean v : town.getVotes().values()) {
                if (v) yes++;
                else no++;
            }

            // Only "outpost-raiding" gets a friendly label here. Any other policy key is shown
            // raw, unlike the voting menu, which asks the town for a friendly name.
            inv.setItem(18, createItem(Material.WRITABLE_BOOK, "&d&lActive Policy Vote",
                    "&7Policy: &b" + (town.getVotePolicy().equals("outpost-raiding") ? "Outpost Raiding" : town.getVotePolicy()),
                    "&7Remaining: &e" + hoursLeft + "h " + minsLeft + "m",
                    "&7Yes: &a" + yes + " &7| No: &c" + no,
                    "",
                    "&eClick to cast your vote!"));
        }

        // Metrics tracker
        inv.setItem(36, createItem(Material.BOOK, "&b&lTown Statistics",
                "&7Residents: &f" + town.getMembers().size(),
                "&7Claimed Land: &f" + town.getClaimedChunks().size() + " chunks",
                "&7Bank Balance: &a$" + town.getBankBalance()));

        // Clickable setting panels
        inv.setItem(4, createItem(Material.DIAMOND_CHESTPLATE, "&c&l\uD83D\uDEE1\uFE0F Security & Protection",
                "&7Configure TNT, Creeper defense,", "&7and monster raid protection."));

        inv.setItem(6, createItem(Material.GOLD_NUGGET, "&6&l\uD83D\uDCB0 Economy & Taxes",
                "&7Configure taxes, resident dues,", "&7and automatic plot auctions."));

        inv.setItem(8, createItem(Material.IRON_SWORD, "&e&l\u2694\uFE0F Warfare & PvP Rules",
                "&7Friendly fire and war shield durations."));

        inv.setItem(13, createItem(Material.SCAFFOLDING, "&e&l\uD83C\uDFD7\uFE0F Construction & Land Rights",
                "&7Build and destroy permissions in town wilderness."));

        inv.setItem(15, createItem(Material.PLAYER_HEAD, "&b&l\uD83D\uDC65 Citizenship & Social",
                "&7Probation quarantine and rank settings."));

        inv.setItem(17, createItem(Material.COMPASS, "&3&l\uD83C\uDF10 Foreign Relations & Embassy",
                "&7Automatic alliance and embassy reception."));

        inv.setItem(22, createItem(Material.BRICKS, "&3&l\uD83C\uDFDB\uFE0F Town Center & Spawn",
                "&7Change homeblock chunk and spawn point."));

        inv.setItem(24, createItem(Material.PAPER, "&d&l\u2696\uFE0F Sales Tax & Auctions",
                "&7Plot sales tax deductions."));

        inv.setItem(26, createItem(Material.COMPARATOR, "&e&l\u2699\uFE0F System & Audit Log",
                "&7Console logs and system audit."));

        inv.setItem(31, createItem(Material.OAK_DOOR, "&e&l\uD83D\uDEAA Outsider Permissions",
                "&7What outsiders may build, break and use."));

        // Filler glass panes around the panels
        ItemStack grayGlass = createItem(Material.GRAY_STAINED_GLASS_PANE, " ");
        // These slots, together with the panels, Back and Close, cover everything right of the
        // cyan columns except slot 53, which stays empty. Slot 18 also stays empty when no vote is
        // running. Moving a panel means updating this list so the two do not collide.
        int[] fillerSlots = {3, 5, 7, 12, 14, 16, 21, 23, 25, 30, 32, 33, 34, 35, 39, 40, 41, 42, 43, 44, 46, 47, 48, 50, 51, 52};
        for (int slot : fillerSlots) {
            inv.setItem(slot, grayGlass);
        }

        inv.setItem(45, createItem(Material.ARROW, "&c&lBack", "&7Return to town main menu."));
        // Slot 49 is the middle of the bottom row, and slot 45 holds Back at the bottom-left.
        inv.setItem(49, createItem(Material.BARRIER, "&4&lClose Panel", "&7Close the interface."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Opens one policy category page: a 27-slot blue-bordered menu, with the category chosen by an
     * upper-case key.
     */
    public static void openSettingsSubmenu(Player player, Town town, String category) {
        TownSettingsGui holder = new TownSettingsGui(town, category);
        // An unrecognised category keeps the empty title and gets only the border and the Back
        // button, because none of the content branches below match it.
        String title = "";
        int size = 27;
        if (category.equals("SECURITY")) title = "Security Settings";
        else if (category.equals("OUTSIDERS")) title = "Outsider Permissions";
        else if (category.equals("ECONOMY")) title = "Economy Settings";
        else if (category.equals("WARFARE")) title = "Warfare Rules";
        else if (category.equals("BUILD")) title = "Construction Permissions";
        else if (category.equals("RANKS")) title = "Citizenship Settings";
        else if (category.equals("TAX")) title = "Tax Rules";
        else if (category.equals("FOREIGN")) title = "Foreign Relations";

        Inventory inv = Bukkit.createInventory(holder, size, ChatColor.DARK_BLUE + title);

        ItemStack blueGlass = createItem(Material.BLUE_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, blueGlass);
            }
        }

        // Each toggle goes through createPolicyItem, so its status line reflects both the stored
        // setting and any running vote on that key.
        if (category.equals("SECURITY")) {
            inv.setItem(10, createPolicyItem(Material.TNT, "&cExplosion Protection &7(Grief Shield)",
                    "&7TNT and explosions do not break blocks. If disabled, $25 insurance fee charged daily.",
                    "explosion-protection", town));
            inv.setItem(11, createPolicyItem(Material.CAMPFIRE, "&eFire Spread", "&7Fire propagation inside town borders.", "fire-spread", town));
            inv.setItem(12, createPolicyItem(Material.ZOMBIE_HEAD, "&aMob Spawning &7(Siege Engine)",
                    "&7Hostile mob spawning in town. Disabling increases plot taxes by 15%.", "mob-spawning", town));
            inv.setItem(13, createPolicyItem(Material.ENDER_PEARL, "&bEnderman Grief", "&7Endermen picking up blocks.", "enderman-grief", town));
            inv.setItem(14, createPolicyItem(Material.GOLDEN_SWORD, "&ePVP Status", "&7Player vs Player combat inside town.", "pvp-status", town));
        } else if (category.equals("OUTSIDERS")) {
            inv.setItem(10, createPolicyItem(Material.GRASS_BLOCK, "&eOutsider Build", "&7Allow outsiders to place blocks.", "outsider-build", town));
            inv.setItem(12, createPolicyItem(Material.DIAMOND_PICKAXE, "&eOutsider Destroy", "&7Allow outsiders to break blocks.", "outsider-destroy", town));
            inv.setItem(14, createPolicyItem(Material.LEVER, "&eOutsider Switch", "&7Allow outsiders to use switches/doors.", "outsider-switch", town));
            inv.setItem(16, createPolicyItem(Material.FLINT_AND_STEEL, "&eOutsider Item Use", "&7Allow outsiders to use flint & steel, buckets, etc.", "outsider-itemuse", town));
        } else if (category.equals("ECONOMY")) {
            // These defaults of 10 and 20 repeat the ones used for the dashboard's projections and
            // should be kept equal to them.
            double plotTax = town.getSettingDouble("plot-tax", 10.0);
            double citizenTax = town.getSettingDouble("town-tax", 20.0);

            // The click hints promise steps of $10, but this method only displays the current
            // value.
            inv.setItem(10, createItem(Material.GOLD_INGOT, "&6Plot Tax", "&7Daily tax per owned plot.", "", "&7Current Value: &e$" + plotTax,
                    "&aLeft Click: +$10", "&cRight Click: -$10"));
            inv.setItem(12, createItem(Material.PAPER, "&6Town Tax", "&7Daily tax per resident.", "", "&7Current Value: &e$" + citizenTax,
                    "&aLeft Click: +$10", "&cRight Click: -$10"));
            inv.setItem(14, createPolicyItem(Material.EMERALD, "&eProgressive Tax System", "&7Scales taxes based on number of owned plots.", "progressive-tax", town));
            inv.setItem(16, createPolicyItem(Material.CHEST, "&eBankrupt Liquidation", "&7Automatically auctions plots of indebted residents.", "bankrupt-liquidation", town));
        } else if (category.equals("WARFARE")) {
            inv.setItem(11, createPolicyItem(Material.SHIELD, "&eNation Friendly Fire", "&7Damage teammates and allies in combat.", "nation-friendly-fire", town));
            inv.setItem(15, createPolicyItem(Material.REDSTONE_TORCH, "&eOutpost Raiding", "&7Allow outposts to be raided by attackers.", "outpost-raiding", town));
        } else if (category.equals("BUILD")) {
            inv.setItem(11, createPolicyItem(Material.BRICKS, "&eMember Build in Unclaimed", "&7Allow residents to place blocks in unassigned town plots.", "member-build-unclaimed", town));
            inv.setItem(15, createPolicyItem(Material.IRON_PICKAXE, "&eMember Destroy in Unclaimed", "&7Allow residents to break blocks in unassigned town plots.", "member-destroy-unclaimed", town));
        } else if (category.equals("RANKS")) {
            inv.setItem(11, createPolicyItem(Material.PLAYER_HEAD, "&eProbation Period &7(Quarantine)", "&7New members cannot open containers for their first 24 hours.", "probation-period", town));
            inv.setItem(15, createPolicyItem(Material.WHITE_BANNER, "&eOpen Border Policy", "&7If disabled, applies slowness to unauthorized border trespassing.", "open-border-policy", town));
        } else if (category.equals("TAX")) {
            // Defaults to 5.0 when unset. The "%" is printed before the number, so a value of 5.0
            // appears as "%5.0".
            double taxPercent = town.getSettingDouble("plot-sale-tax-percentage", 5.0);
            inv.setItem(13, createItem(Material.GOLD_NUGGET, "&ePlot Sale Tax", "&7Percentage deducted from plot sales for town bank.", "", "&7Current Value: &e%" + taxPercent,
                    "&aLeft Click: +1%", "&cRight Click: -1%"));
        } else if (category.equals("FOREIGN")) {
            inv.setItem(11, createPolicyItem(Material.WHITE_BANNER, "&eAllow Foreign Embassy", "&7Allow allied towns to construct embassies.", "allow-foreign-embassy", town));
            inv.setItem(15, createPolicyItem(Material.HEART_OF_THE_SEA, "&eAuto-Accept Alliance", "&7Automatically accept incoming alliance requests.", "auto-accept-alliance", town));
        }

        // Slot 22 is the middle of the bottom border row and is shared by every category.
        inv.setItem(22, createItem(Material.ARROW, "&c&lBack", "&7Return to settings menu."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }

    /**
     * Builds a toggle item whose status line reads the stored boolean setting, falling back to
     * getPolicyDefault. When a vote on this same key is running, a vote notice replaces the
     * enabled or disabled status and the start-vote hint.
     */
    private static ItemStack createPolicyItem(Material mat, String name, String desc, String key, Town town) {
        boolean isEnabled = town.getSettingBoolean(key, getPolicyDefault(key));
        // The && short-circuits, so getVotePolicy is only read while a vote is active.
        boolean activeVote = town.isActiveVote() && town.getVotePolicy().equals(key);

        List<String> lore = new ArrayList<>();
        lore.add("&7" + desc);
        lore.add("");
        if (activeVote) {
            lore.add("&7Status: &d&lVOTE ACTIVE");
            lore.add("&eActive vote in progress! Click the book icon on the left.");
        } else {
            lore.add("&7Status: " + (isEnabled ? "&a&lACTIVE" : "&c&lDISABLED"));
            lore.add("&eClick to start a 6-hour democratic policy vote.");
        }
        return createItem(mat, name, lore.toArray(new String[0]));
    }

    /**
     * Seven keys default to true. Every other key, including any misspelt one, defaults to false.
     */
    private static boolean getPolicyDefault(String key) {
        if (key.equals("explosion-protection") || key.equals("mob-spawning") || key.equals("enderman-grief") ||
            key.equals("member-build-unclaimed") || key.equals("member-destroy-unclaimed") || key.equals("allow-foreign-embassy") ||
            key.equals("open-border-policy")) {
            return true;
        }
        return false;
    }

    /**
     * When a vote is running, shows yes and no buttons at 11 and 15 with the policy name and time
     * left at 13. Otherwise a single barrier at 13 says there is no vote.
     */
    public static void openVotingMenu(Player player, Town town) {
        TownSettingsGui holder = new TownSettingsGui(town, "VOTE");
        Inventory inv = Bukkit.createInventory(holder, 27, ChatColor.DARK_PURPLE + "Policy Vote");

        ItemStack purpleGlass = createItem(Material.PURPLE_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < inv.getSize(); i++) {
            if (i < 9 || i >= inv.getSize() - 9 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, purpleGlass);
            }
        }

        if (town.isActiveVote()) {
            // This uses the same hour and minute split as the dashboard vote card, with negative
            // remainders clamped to 0 after the end time.
            long timeRem = town.getVoteEndTime() - System.currentTimeMillis();
            long hoursLeft = Math.max(0, timeRem / (1000 * 60 * 60));
            long minsLeft = Math.max(0, (timeRem % (1000 * 60 * 60)) / (1000 * 60));

            inv.setItem(11, createItem(Material.LIME_WOOL, "&a&lVOTE YES", "&7Vote in favor of enacting this policy."));
            inv.setItem(13, createItem(Material.PAPER, "&b&lPolicy Information",
                    "&7Policy: &e" + town.getFriendlyPolicyName(town.getVotePolicy()),
                    "&7Time Remaining: &e" + hoursLeft + "h " + minsLeft + "m"));
            inv.setItem(15, createItem(Material.RED_WOOL, "&c&lVOTE NO", "&7Vote against enacting this policy."));
        } else {
            inv.setItem(13, createItem(Material.BARRIER, "&c&lNo Active Vote", "&7There is no active policy vote in your town."));
        }

        // Back returns to the settings dashboard. The holder's "VOTE" tag is the only thing here
        // that tells this screen apart from the category pages.
        inv.setItem(22, createItem(Material.ARROW, "&c&lBack", "&7Return to command center."));

        holder.setInventory(inv);
        player.openInventory(inv);
    }
}

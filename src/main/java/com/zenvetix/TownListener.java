/*
 * Enforces town, plot and shop rules on a Bukkit server and drives the plugin's chest-style menus
 * from one Listener. Block, interact, damage, explosion, fire, spawn and move events look up the
 * town that owns the chunk, then the plot on it, then any per-player plot override, and
 * zenvetix.bypass skips most of these checks. Menu clicks are routed by the inventory holder's
 * class to slot-based branches that change towns, machines, shops, raids or wars, and then reopen
 * a fresh menu. Multi-step actions leave per-player entries in chatCapture, pendingChestLink,
 * pendingInputChestLink or shopSetups, which a later chat line or block click consumes; changes
 * driven by chat are scheduled back onto the main thread.
 */
package com.zenvetix;

import com.zenvetix.machine.TownMachine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class TownListener implements Listener {

    /**
     * Source of every manager the handlers reach, including shops, plots, machines, economy,
     * raids, wars, calendar and blueprints, and of config and scheduler access.
     */
    private final ZenveTix plugin;
    /**
     * Town manager fetched once in the constructor; the handlers use it to map chunks to towns,
     * find a player's town, build chunk keys and save town data.
     */
    private final TownManager manager;

    // Read and changed by the async chat thread as well as the main thread
    public static final Map<UUID, String> chatCapture = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Player to machine awaiting an output-chest click. The routing menu's link button sets it,
     * and onPlayerInteract removes it on the player's next right-click of a block, whether or not
     * that block turns out to be a container.
     */
    public static final Map<UUID, TownMachine> pendingChestLink = new HashMap<>();
    /**
     * The same handshake for a machine's single input chest, set from the collector and bakery
     * menus. onPlayerInteract checks this map before pendingChestLink, so if both are pending, the
     * input link is the one made on that click.
     */
    public static final Map<UUID, TownMachine> pendingInputChestLink = new HashMap<>();

    /**
     * Holds a chest shop that is being created. It is taken on the left-click, kept until the
     * player types a valid price in chat, and then handed to ShopManager.createShop on the main
     * thread.
     */
    private static class ActiveShopSetup {
        Block chestBlock;
        BlockFace clickedFace;
        /**
         * A clone of the held stack taken at click time, so later changes to the player's hand do
         * not alter the item offered for sale.
         */
        ItemStack item;

        ActiveShopSetup(Block chestBlock, BlockFace clickedFace, ItemStack item) {
            this.chestBlock = chestBlock;
            this.clickedFace = clickedFace;
            this.item = item;
        }
    }
    /**
     * Pending price prompts keyed by player. The map is concurrent because onPlayerInteract adds
     * entries on the main thread while onPlayerChat reads and removes them on the async chat
     * thread.
     */
    private final Map<UUID, ActiveShopSetup> shopSetups = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Needs plugin.getTownManager() to be ready at construction time, since the final manager
     * field is set once here and never refreshed.
     */
    public TownListener(ZenveTix plugin) {
        this.plugin = plugin;
        this.manager = plugin.getTownManager();
    }

    // Block Break Protection
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // Checks run in a fixed order: shop chest or sign ownership, then the bypass permission,
        // then plot rules, then town-wide rules. With ignoreCancelled set, breaks already
        // cancelled by another listener never reach this handler, and onMachineBreak only sees the
        // breaks this handler lets through.
        Player player = event.getPlayer();

        Block brokenBlock = event.getBlock();
        ShopManager shopManager = plugin.getShopManager();

        // Shop Removal (Symbolic Link Removal)
        if (brokenBlock.getType() == Material.CHEST || brokenBlock.getType() == Material.TRAPPED_CHEST) {
            // A chest registered as a shop is unregistered only when its owner or a bypass holder
            // breaks it; a break by anyone else is cancelled. Both outcomes return, so shop blocks
            // never reach the town and plot checks below.
            ShopManager.ChestShop shop = shopManager.getShop(brokenBlock.getLocation());
            if (shop != null) {
                if (!shop.ownerUUID.equals(player.getUniqueId()) && !player.hasPermission("zenvetix.bypass")) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "This chest shop belongs to someone else!");
                    return;
                }
                shopManager.removeShop(shop);
                player.sendMessage(ChatColor.RED + "Shop removed successfully.");
                return;
            }
        } else if (brokenBlock.getType() == Material.OAK_SIGN || brokenBlock.getType() == Material.OAK_WALL_SIGN) {
            // Only oak signs are looked up as shop signs. Signs of any other wood fall through to
            // the normal protection checks like any other block.
            ShopManager.ChestShop shop = shopManager.getShopBySign(brokenBlock.getLocation());
            if (shop != null) {
                if (!shop.ownerUUID.equals(player.getUniqueId()) && !player.hasPermission("zenvetix.bypass")) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "This sign shop belongs to someone else!");
                    return;
                }
                shopManager.removeShop(shop);
                player.sendMessage(ChatColor.RED + "Shop removed successfully.");
                return;
            }
        }

        // The bypass check comes after the shop branch, so a bypass holder who breaks a shop block
        // still unregisters that shop instead of leaving a stale record.
        if (player.hasPermission("zenvetix.bypass")) return;

        Block block = event.getBlock();
        Chunk chunk = block.getChunk();
        // A null town means no town claims this chunk, and the break is allowed without further
        // checks.
        Town town = manager.getTownAt(chunk);

        if (town != null) {
            String chunkKey = manager.getChunkKey(chunk);
            // Plots are keyed by the same chunk key as town claims, so one plot covers a whole
            // chunk.
            com.zenvetix.PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);

            if (plot != null) {
                // The plot owner and holders of the town's manage_plots permission may always
                // break. For anyone else, a per-player override decides first, then the plot's
                // member flag, then its outsider flag. Example: a town member with no override, on
                // a plot with destroyMember false, is cancelled.
                if (!plot.owner.equals(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_plots")) {
                    com.zenvetix.PlotManager.PlotPerms perms = plot.playerPermissions.get(player.getUniqueId());
                    if (perms != null) {
                        if (!perms.destroy) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "You do not have permission to break blocks on this plot!");
                        }
                        // Every plot branch returns, so a plot's decision is final and the
                        // town-wide settings below never apply inside a plot.
                        return;
                    } else if (town.isMember(player.getUniqueId())) {
                        if (!plot.destroyMember) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "This plot owner does not have permission to break blocks!");
                        }
                        return;
                    } else {
                        if (!plot.destroyOutsider) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "This plot owner does not have permission for outsiders to break blocks!");
                        }
                        return;
                    }
                }
                // Reached by the plot owner or a manage_plots holder; the break is allowed and the
                // town rules are skipped.
                return;
            }

            // Check town permissions
            boolean isHomeblock = chunkKey.equals(town.getHomeblockChunk());

            // In unplotted town land, members may always break in the homeblock chunk; elsewhere
            // the member-destroy-unclaimed setting decides, and it defaults to true when unset.
            // Outsiders are governed by outsider-destroy, which defaults to false.
            if (town.isMember(player.getUniqueId())) {
                if (!isHomeblock) {
                    boolean allowedToBreak = town.getSettingBoolean("member-destroy-unclaimed", true);
                    if (!allowedToBreak) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "You do not have permission to break blocks in unclaimed town territory!");
                        return;
                    }
                }
            } else {
                boolean allowedToBreakOutsider = town.getSettingBoolean("outsider-destroy", false);
                if (!allowedToBreakOutsider) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "This area belongs to town " + town.getName() + "! You cannot break blocks here.");
                }
            }
        }
    }

    // Block Place Protection
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        // Mirrors onBlockBreak with the build flags (perms.build, buildMember, buildOutsider) and
        // the settings member-build-unclaimed and outsider-build. Placing has no shop branch, so
        // bypass is checked first. A placement cancelled here is not seen by onBlueprintBlockPlace
        // or onMachinePlace, which both ignore cancelled events.
        Player player = event.getPlayer();
        if (player.hasPermission("zenvetix.bypass")) return;

        Block block = event.getBlock();
        Chunk chunk = block.getChunk();
        Town town = manager.getTownAt(chunk);

        if (town != null) {
            String chunkKey = manager.getChunkKey(chunk);
            com.zenvetix.PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);

            if (plot != null) {
                // Same precedence as for breaking: owner or manage_plots first, then a per-player
                // override, then the member flag, then the outsider flag.
                if (!plot.owner.equals(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_plots")) {
                    com.zenvetix.PlotManager.PlotPerms perms = plot.playerPermissions.get(player.getUniqueId());
                    if (perms != null) {
                        if (!perms.build) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "You do not have permission to build on this plot!");
                        }
                        return;
                    } else if (town.isMember(player.getUniqueId())) {
                        if (!plot.buildMember) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "This plot owner does not have permission to build!");
                        }
                        return;
                    } else {
                        if (!plot.buildOutsider) {
                            event.setCancelled(true);
                            player.sendMessage(ChatColor.RED + "This plot owner does not have permission for outsiders to build!");
                        }
                        return;
                    }
                }
                // The plot owner or a plot manager may place, and town-wide settings are not
                // consulted inside a plot.
                return;
            }

            boolean isHomeblock = chunkKey.equals(town.getHomeblockChunk());

            // Members may always build in the homeblock; in other unplotted town chunks
            // member-build-unclaimed decides, defaulting to true, while outsiders need
            // outsider-build, which defaults to false.
            if (town.isMember(player.getUniqueId())) {
                if (!isHomeblock) {
                    boolean allowedToPlace = town.getSettingBoolean("member-build-unclaimed", true);
                    if (!allowedToPlace) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "You do not have permission to build in unclaimed town territory!");
                        return;
                    }
                }
            } else {
                boolean allowedToPlaceOutsider = town.getSettingBoolean("outsider-build", false);
                if (!allowedToPlaceOutsider) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "This area belongs to town " + town.getName() + "! You cannot place blocks here.");
                }
            }
        }
    }

    // Block Interact Protection (Containers, Mechanisms and Sign Shops)
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Handles several modes in a fixed order, each returning once it acts: a pending
        // input-chest link, a pending output-chest link, machine blocks, shop-removal mode, chest
        // and sign shops with shop setup, then bypass, then plot and town interaction rules. The
        // handler does not set ignoreCancelled, so it runs even when another listener has already
        // cancelled the interaction.
        Player player = event.getPlayer();
        Block block = event.getClickedBlock();

        // Clicks in the air carry no block and are ignored, so linking and shop modes stay pending
        // until a block is clicked.
        if (block == null) return;

        // Check chest link setup
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK && pendingInputChestLink.containsKey(player.getUniqueId())) {
            // The entry is removed before the block is checked, so a single wrong click ends
            // linking mode and the player must start again from the menu.
            TownMachine machine = pendingInputChestLink.remove(player.getUniqueId());
            // Container matches block states that hold an inventory, such as chests, barrels and
            // hoppers, so any of those can become the input.
            if (block.getState() instanceof Container) {
                // Cancelled so the container's own screen does not open on the linking click.
                event.setCancelled(true);
                // Linking is refused unless the player could open this container themselves;
                // mayLinkContainer applies the shop, town and plot rules.
                if (!mayLinkContainer(player, block)) {
                    player.sendMessage(ChatColor.RED + "⚠️ You cannot open this container! Input chest linking cancelled.");
                    return;
                }
                // A machine has one input location, so linking again replaces the previous input
                // chest.
                machine.setLinkedChestLocation(block.getLocation());
                // Saved immediately so the link survives a restart without waiting for another
                // save.
                plugin.getMachineManager().save();
                
                String linkName = "Input Chest";
                // linkName only changes the confirmation message; the stored link is the same for
                // every machine type.
                if (machine.getMachineType().equalsIgnoreCase("FURNACE")) linkName = "Bread Bakery Wheat Chest";
                else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) linkName = "Animal Feed Chest";
                else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) linkName = "Lumberjack Bone Meal Chest";
                else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) linkName = "Rancher Empty Bucket Chest";
                
                player.sendMessage(ChatColor.GREEN + "✅ " + linkName + " successfully linked to " + block.getType().name() + " (" + block.getX() + ", " + block.getY() + ", " + block.getZ() + ")!");
                // Bakery (FURNACE) machines return to TownMachineGui; every other type returns to
                // CollectorGui.
                if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
                    player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                } else {
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                }
            } else {
                player.sendMessage(ChatColor.RED + "⚠️ The block you clicked is not a valid chest or hopper! Input chest linking cancelled.");
            }
            return;
        }

        // Output linking follows the same pattern as input linking: right-click only, with the
        // entry removed before the block is checked.
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK && pendingChestLink.containsKey(player.getUniqueId())) {
            TownMachine machine = pendingChestLink.remove(player.getUniqueId());
            if (block.getState() instanceof Container) {
                event.setCancelled(true);
                if (!mayLinkContainer(player, block)) {
                    player.sendMessage(ChatColor.RED + "⚠️ You cannot open this container! Output chest linking cancelled.");
                    return;
                }
                // Each output link is appended as a new rule with an empty assigned-item list,
                // which the message calls unfiltered. The link-count limit is checked when the
                // link button is pressed in the routing menu, not here.
                machine.getChestRules().add(new TownMachine.ChestLinkRule(block.getLocation(), new ArrayList<>()));
                plugin.getMachineManager().save();
                player.sendMessage(ChatColor.GREEN + "✅ New output chest successfully linked to " + block.getType().name() + " (" + block.getX() + ", " + block.getY() + ", " + block.getZ() + ")! (All items will be transferred unfiltered)");
                // Returns the player to the routing menu so the new rule shows up as the last
                // entry.
                player.openInventory(new com.zenvetix.machine.CollectorChestRoutingGui(machine).getInventory());
            } else {
                player.sendMessage(ChatColor.RED + "⚠️ The block you clicked is not a valid chest or hopper! Output chest linking cancelled.");
            }
            return;
        }

        // Special furnace/bakery/automation machine interaction check
        if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK && (block.getType() == Material.FURNACE || block.getType() == Material.HOPPER || block.getType() == Material.SMOKER || block.getType() == Material.HAY_BLOCK || block.getType() == Material.STONECUTTER || block.getType() == Material.BARREL)) {
            TownMachine machine = plugin.getMachineManager().getMachine(block.getLocation());
            if (machine != null) {
                // Cancelled for allowed and denied players alike, so the vanilla furnace, hopper
                // or barrel screen never opens in place of the machine menu.
                event.setCancelled(true);
                // Access comes from the machine's own check or zenvetix.admin; town and plot rules
                // are not consulted for machines.
                if (!machine.isAccessAllowed(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to access this machine!");
                } else {
                    // These five types share CollectorGui; every other type, which includes
                    // FURNACE, opens TownMachineGui.
                    if (machine.getMachineType().equalsIgnoreCase("COLLECTOR") || machine.getMachineType().equalsIgnoreCase("BUTCHER") || machine.getMachineType().equalsIgnoreCase("BREEDER") || machine.getMachineType().equalsIgnoreCase("LUMBERJACK") || machine.getMachineType().equalsIgnoreCase("RANCHER")) {
                        player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                    } else {
                        player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                    }
                }
                return;
            }
        }

        // Check chest shop removal mode (pending deletion)
        com.zenvetix.ShopManager shopManager = plugin.getShopManager();
        // Shop-removal mode ends on the next block click of either hand, whether or not a shop is
        // found there, because the player is removed from the pending set before the lookup.
        if (plugin.getPendingShopDeletions().contains(player.getUniqueId())) {
            event.setCancelled(true);
            plugin.getPendingShopDeletions().remove(player.getUniqueId());

            com.zenvetix.ShopManager.ChestShop shopToRemove = null;
            // Chests are matched by chest location and oak signs by sign location; any other block
            // leaves shopToRemove null and cancels the mode.
            if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
                shopToRemove = shopManager.getShop(block.getLocation());
            } else if (block.getType() == Material.OAK_SIGN || block.getType() == Material.OAK_WALL_SIGN) {
                shopToRemove = shopManager.getShopBySign(block.getLocation());
            }

            if (shopToRemove == null) {
                player.sendMessage(ChatColor.RED + "No shop found at the clicked block. Action cancelled.");
                return;
            }

            // Here zenvetix.admin, not zenvetix.bypass, lets a player remove another player's
            // shop; breaking a shop block in onBlockBreak uses bypass instead.
            if (!shopToRemove.ownerUUID.equals(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                player.sendMessage(ChatColor.RED + "This shop is not yours!");
                return;
            }

            shopManager.removeShop(shopToRemove);
            player.sendMessage(ChatColor.GREEN + "Shop removed successfully.");
            return;
        }

        // Check if interacting with a chest or sign shop
        if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
            // The owner or an admin returns here before the plot and town checks, so access to
            // their own shop chest does not depend on those rules.
            com.zenvetix.ShopManager.ChestShop shop = shopManager.getShop(block.getLocation());
            if (shop != null) {
                if (player.getUniqueId().equals(shop.ownerUUID) || player.hasPermission("zenvetix.admin")) {
                    // Allow owner or admin to manage/access chest normally (deposit items)
                    return;
                } else {
                    // Prevent other players from opening/managing chest, suggest buying instead
                    event.setCancelled(true);
                    // Only right-clicks open the buy menu, starting at a quantity of 1; a
                    // non-owner's left-click is simply cancelled.
                    if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) {
                        com.zenvetix.TownGuiManager.openBuyMenu(player, shop, 1);
                    }
                    return;
                }
            }

            // Setup new chest shop on left-clicking an empty chest while holding an item
            if (event.getAction() == org.bukkit.event.block.Action.LEFT_CLICK_BLOCK && player.getInventory().getItemInMainHand().getType() != Material.AIR) {
                event.setCancelled(true); // Prevent opening chest
                ItemStack item = player.getInventory().getItemInMainHand();
                // The map keeps one entry per player, so a new left-click replaces any earlier
                // pending setup. The chest block and the clicked face are stored as they are for
                // createShop to use later.
                ActiveShopSetup setup = new ActiveShopSetup(block, event.getBlockFace(), item.clone());
                shopSetups.put(player.getUniqueId(), setup);
                // getItemDescription returns one string with embedded newlines, so the whole
                // preview goes out as a single message.
                player.sendMessage(getItemDescription(item));
                player.sendMessage(ChatColor.AQUA + "Please type the price you want to sell this item for (e.g., 250). Cancel: 'cancel' or 'iptal'");
                return;
            }
        } else if (block.getType() == Material.OAK_SIGN || block.getType() == Material.OAK_WALL_SIGN) {
            // Any click on a shop sign is cancelled, the owner's included; a right-click opens the
            // buy menu at quantity 1.
            com.zenvetix.ShopManager.ChestShop shop = shopManager.getShopBySign(block.getLocation());
            if (shop != null) {
                event.setCancelled(true);
                if (event.getAction() == org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK) {
                    com.zenvetix.TownGuiManager.openBuyMenu(player, shop, 1);
                }
                return;
            }
        }

        // Base town interaction checks
        if (player.hasPermission("zenvetix.bypass")) {
            // Bypass holders skip the plot and town interaction rules; the linking, machine and
            // shop handling above has already run for them.
            return;
        }

        // Only block clicks are checked below; other actions, such as physically stepping on a
        // pressure plate, pass unchecked.
        if (event.getAction() != org.bukkit.event.block.Action.RIGHT_CLICK_BLOCK && event.getAction() != org.bukkit.event.block.Action.LEFT_CLICK_BLOCK) {
            return;
        }

        Chunk chunk = block.getChunk();
        Town town = manager.getTownAt(chunk);

        if (town != null) {
            String chunkKey = manager.getChunkKey(chunk);
            com.zenvetix.PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(chunkKey);
            // Membership is computed once and shared by the plot branch and the town branch.
            boolean isMember = town.isMember(player.getUniqueId());

            if (plot != null) {
                // Precedence: plot owner or manage_plots, then a per-player override, then the
                // plot's member flags, then its outsider flags. Each of these is split three ways
                // by what was clicked.
                if (!plot.owner.equals(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_plots")) {
                    com.zenvetix.PlotManager.PlotPerms perms = plot.playerPermissions.get(player.getUniqueId());
                    if (perms != null) {
                        // Blocks fall into three classes, checked in this order: mechanisms as
                        // defined by isMechanism, storage (chest, trapped chest, barrel, shulker
                        // box), and everything else, each with its own permission flag.
                        if (isMechanism(block.getType())) {
                            if (!perms.switchPerm) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "You do not have switch/door permission on this plot!");
                            }
                        } else if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.BARREL || block.getType() == Material.SHULKER_BOX) {
                            if (!perms.container) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "You do not have chest permission on this plot!");
                            }
                        } else {
                            if (!perms.interact) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "You do not have interact permission on this plot!");
                            }
                        }
                        // A per-player override replaces the member or outsider flags completely;
                        // the method ends here whatever the result.
                        return;
                    } else if (isMember) {
                        if (isMechanism(block.getType())) {
                            if (!plot.switchMember) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow members to use switches/doors!");
                            }
                        } else if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.BARREL || block.getType() == Material.SHULKER_BOX) {
                            if (!plot.useMember) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow members to use chests!");
                            }
                        } else {
                            if (!plot.interactMember) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow members to interact!");
                            }
                        }
                        return;
                    } else {
                        if (isMechanism(block.getType())) {
                            if (!plot.switchOutsider) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow outsiders to use switches/doors!");
                            }
                        } else if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.BARREL || block.getType() == Material.SHULKER_BOX) {
                            if (!plot.useOutsider) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow outsiders to use chests!");
                            }
                        } else {
                            if (!plot.interactOutsider) {
                                event.setCancelled(true);
                                player.sendMessage(ChatColor.RED + "This plot owner does not allow outsiders to interact!");
                            }
                        }
                        return;
                    }
                }
                // The plot owner or a plot manager is allowed, and town-wide interaction rules are
                // skipped.
                return;
            }

            // In unplotted town land, members face only the probation rule, while outsiders face
            // the three outsider settings.
            if (isMember) {
                // Check Probation Period
                boolean probationEnabled = town.getSettingBoolean("probation-period", false);
                // Probation is off unless the town enables the probation-period setting.
                if (probationEnabled) {
                    // diff is how long the player has belonged to the town, in milliseconds,
                    // counted from the join time the town records.
                    long playerJoinTime = town.getJoinTime(player.getUniqueId());
                    long diff = System.currentTimeMillis() - playerJoinTime;
                    // 24*60*60*1000 = 86,400,000 fits in an int, so the int product is exact
                    // before it is widened to long.
                    long dayInMillis = 24 * 60 * 60 * 1000;

                    // During the first day only storage blocks are refused; doors, buttons and
                    // other blocks stay usable for new members.
                    if (diff < dayInMillis && (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.BARREL || block.getType() == Material.SHULKER_BOX)) {
                        event.setCancelled(true);
                        long remainingMillis = dayInMillis - diff;
                        // Example: diff = 50,000,000 ms leaves 36,400,000 ms, which is 10 whole
                        // hours with 400,000 ms over, and 400,000 / 60,000 truncates to 6 minutes,
                        // so the message reads 10 hours 6 minutes.
                        long hours = remainingMillis / (60 * 60 * 1000);
                        long minutes = (remainingMillis % (60 * 60 * 1000)) / (60 * 1000);
                        player.sendMessage(ChatColor.RED + "You are in Probation Period! You cannot open chests. Remaining time: " + hours + " hours " + minutes + " minutes.");
                    }
                }
            } else {
                if (isMechanism(block.getType())) {
                    boolean allowedSwitch = town.getSettingBoolean("outsider-switch", false);
                    if (!allowedSwitch) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "You do not have permission to use mechanisms in this town!");
                    }
                } else if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST || block.getType() == Material.BARREL || block.getType() == Material.SHULKER_BOX) {
                    // Outsiders can never open storage in unplotted town land; unlike mechanisms
                    // and other blocks, there is no setting for this.
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "You do not have permission to open chests in this town!");
                } else {
                    boolean allowedItemUse = town.getSettingBoolean("outsider-itemuse", false);
                    if (!allowedItemUse) {
                        event.setCancelled(true);
                        player.sendMessage(ChatColor.RED + "You do not have permission to interact in this town!");
                    }
                }
            }
        }
    }

    /**
     * Sells quantity items from a shop chest to the player. Stock, balance and free inventory
     * space are all checked before anything moves, so a failed check leaves money and items
     * untouched. Only then are money transferred, items taken from the chest and given to the
     * player, and both parties told. Called from the buy menu with either the selected quantity or
     * the whole stock.
     */
    private void buyItem(Player player, com.zenvetix.ShopManager.ChestShop shop, int quantity) {
        com.zenvetix.ShopManager shopManager = plugin.getShopManager();
        Block block = shop.chestLocation.getBlock();
        // Stock is counted in the chest block at the shop location against the shop's sell item.
        int stockCount = shopManager.getStock(block, shop.sellItem);

        if (stockCount < quantity) {
            player.sendMessage(ChatColor.RED + "Not enough stock for this amount of items! Current stock: " + stockCount);
            return;
        }

        // The price is per item: a price of 12.5 and a quantity of 8 costs 100.0.
        double totalCost = shop.price * quantity;
        EconomyManager economyManager = plugin.getEconomyManager();
        if (!economyManager.has(player.getUniqueId(), totalCost)) {
            player.sendMessage(ChatColor.RED + "Insufficient balance! You need " + totalCost + " TL.");
            return;
        }

        // Check if player has enough space
        ItemStack sampleItem = shop.sellItem.clone();
        int qty = quantity;
        boolean enoughSpace = true;

        // Test adding to inventory dynamically via a temporary inventory clone
        Inventory tempInv = Bukkit.createInventory(null, 36);
        tempInv.setContents(player.getInventory().getStorageContents());

        while (qty > 0) {
            // Items are tried in chunks of at most 64: a quantity of 150 tries 64, 64 and then 22.
            // Any leftover from a chunk means the real inventory would overflow, so the purchase
            // is refused.
            int stackSize = Math.min(64, qty);
            ItemStack itemToAdd = sampleItem.clone();
            itemToAdd.setAmount(stackSize);

            HashMap<Integer, ItemStack> remaining = tempInv.addItem(itemToAdd);
            if (!remaining.isEmpty()) {
                enoughSpace = false;
                break;
            }
            qty -= stackSize;
        }

        if (!enoughSpace) {
            player.sendMessage(ChatColor.RED + "Not enough free space in your inventory for these items!");
            return;
        }

        // Assess costs
        economyManager.withdraw(player.getUniqueId(), totalCost);
        economyManager.deposit(shop.ownerUUID, totalCost);

        // Remove from physical storage
        shopManager.takeItemsFromChest(block, shop.sellItem, quantity);

        // Update sign text
        shopManager.updateShopSign(shop);

        // Give items to player
        qty = quantity;
        // The same 64-item chunks are added to the real inventory; the scratch test above is why
        // the leftovers of addItem are not checked here.
        while (qty > 0) {
            int stackSize = Math.min(64, qty);
            ItemStack itemToAdd = sampleItem.clone();
            itemToAdd.setAmount(stackSize);
            player.getInventory().addItem(itemToAdd);
            qty -= stackSize;
        }

        // Construct and send success messages
        String friendlyName = shopManager.getFriendlyName(shop.sellItem);

        player.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------");
        player.sendMessage(ChatColor.GREEN + "Purchase Successful!");
        player.sendMessage(ChatColor.GREEN + "Item Bought: " + ChatColor.YELLOW + friendlyName);
        player.sendMessage(ChatColor.GREEN + "Amount: " + ChatColor.WHITE + quantity);
        player.sendMessage(ChatColor.GREEN + "Amount Paid: " + ChatColor.GOLD + totalCost + " TL");
        player.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------");

        // The owner is notified only if online; offline owners are still paid but get no message.
        org.bukkit.entity.Player owner = Bukkit.getPlayer(shop.ownerUUID);
        if (owner != null) {
            owner.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------");
            owner.sendMessage(ChatColor.GOLD + "Shop Sale!");
            owner.sendMessage(ChatColor.GREEN + "Buyer: " + ChatColor.WHITE + player.getName());
            owner.sendMessage(ChatColor.GREEN + "Item Sold: " + ChatColor.YELLOW + friendlyName);
            owner.sendMessage(ChatColor.GREEN + "Amount: " + ChatColor.WHITE + quantity);
            owner.sendMessage(ChatColor.GREEN + "Amount Earned: " + ChatColor.GOLD + totalCost + " TL");
            owner.sendMessage(ChatColor.LIGHT_PURPLE + "---------------------------------------------");
        }
    }

    /**
     * Builds the chat preview shown when a shop setup starts: friendly name, amount, durability
     * for damageable items and enchantments, framed by divider lines and joined with newlines into
     * one string.
     */
    private String getItemDescription(ItemStack item) {
        StringBuilder desc = new StringBuilder();
        String name = plugin.getShopManager().getFriendlyName(item);

        desc.append(ChatColor.LIGHT_PURPLE).append("---------------------------------------------\n");
        desc.append(ChatColor.GREEN).append("Shop Information:\n");
        desc.append(ChatColor.GREEN).append("Item: ").append(ChatColor.YELLOW).append(name).append(" ").append(ChatColor.AQUA).append("[Item Preview]\n");
        desc.append(ChatColor.GREEN).append("Quantity: ").append(ChatColor.WHITE).append(item.getAmount()).append("\n");

        // Durability is shown only for item types with a maximum durability whose meta is
        // Damageable; remaining = max − damage, so a diamond sword with max 1561 and damage 61
        // shows 1500/1561.
        if (item.getType().getMaxDurability() > 0 && item.getItemMeta() instanceof Damageable) {
            Damageable dmg = (Damageable) item.getItemMeta();
            int durability = item.getType().getMaxDurability() - dmg.getDamage();
            desc.append(ChatColor.GREEN).append("Durability: ").append(ChatColor.WHITE).append(durability).append("/").append(item.getType().getMaxDurability()).append("\n");
        }

        if (item.getItemMeta() != null && item.getItemMeta().hasEnchants()) {
            desc.append(ChatColor.GREEN).append("Enchantments: ");
            List<String> enchants = new ArrayList<>();
            // Enchantments are printed by the key part of their namespaced key plus level, such as
            // sharpness 3, not by a translated name.
            item.getItemMeta().getEnchants().forEach((enc, lvl) -> {
                enchants.add(ChatColor.AQUA + enc.getKey().getKey() + " " + lvl);
            });
            desc.append(String.join(", ", enchants)).append("\n");
        }
        desc.append(ChatColor.LIGHT_PURPLE).append("---------------------------------------------");
        return desc.toString();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerDeathDuringRaid(PlayerDeathEvent event) {
        // The death location decides the town. Anyone dying in a chunk of a town with an active
        // raid keeps items and levels, whether or not they belong to that town.
        Player player = event.getEntity();
        Town town = manager.getTownAt(player.getLocation().getChunk());
        if (town != null) {
            if (plugin.getRaidManager() != null && plugin.getRaidManager().isRaidActive(town)) {
                event.setKeepInventory(true);
                // Drops are cleared as well as keepInventory set, so the kept items are not also
                // dropped on the ground.
                event.getDrops().clear();
                event.setKeepLevel(true);
                // Levels are kept and no experience orbs drop, so experience is neither lost nor
                // duplicated.
                event.setDroppedExp(0);
                player.sendMessage(ChatColor.GREEN + "🛡️ Your items were protected because you died inside town borders during a town raid!");
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Only players who belong to a town get the board message.
        Player player = event.getPlayer();
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town != null) {
            // 40 ticks is 2 seconds at 20 ticks per second; isOnline skips players who left within
            // that time.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (player.isOnline()) {
                    String motd = town.getBoardMessage();
                    // The board text is stored raw, and & colour codes are turned into colours
                    // only when it is shown.
                    player.sendMessage(ChatColor.GOLD + "[Town Announcement] " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', motd));
                }
            }, 40L); // 2 second delay
        }
    }

    // Inventory Click Handler
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Routes each click by the class of the open inventory's holder. Every branch cancels the
        // click (the two deposit menus cancel selectively), ignores raw slots outside the top
        // inventory, acts on fixed slot numbers and returns. Branches are tested in sequence, with
        // TownGui as the final fallback.
        if (event.getInventory().getHolder() instanceof com.zenvetix.MarketBuyGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.MarketBuyGui gui = (com.zenvetix.MarketBuyGui) event.getInventory().getHolder();
            com.zenvetix.ShopManager.ChestShop shop = gui.getShop();
            int slot = event.getRawSlot();
            // Raw slots at or above the top inventory's size belong to the player's own inventory,
            // and negative values are clicks outside the window; both are ignored after the
            // cancel.
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            int currentQty = gui.getQuantity();
            // Stock is read once, before the click is handled, and the plus buttons and the
            // max-stock button use this value.
            int stockCount = plugin.getShopManager().getStock(shop.chestLocation.getBlock(), shop.sellItem);

            // The minus buttons floor the quantity at 1 without checking stock: 5 − 10 gives 1.
            // Each button reopens the buy menu rather than editing the open one.
            if (slot == 10) {
                // -1
                int next = Math.max(1, currentQty - 1);
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 11) {
                // -10
                int next = Math.max(1, currentQty - 10);
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 12) {
                // -32
                int next = Math.max(1, currentQty - 32);
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 14) {
                // +1
                int next = Math.min(64, Math.min(stockCount, currentQty + 1));
                // The plus buttons cap at both 64 and current stock, then floor at 1. With stock
                // 40 and quantity 35, +10 gives min(64, min(40, 45)) = 40; with no stock the cap
                // is 0 and the floor lifts it back to 1.
                if (next < 1) next = 1;
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 15) {
                // +10
                int next = Math.min(64, Math.min(stockCount, currentQty + 10));
                if (next < 1) next = 1;
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 16) {
                // +32
                int next = Math.min(64, Math.min(stockCount, currentQty + 32));
                if (next < 1) next = 1;
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, next);
            } else if (slot == 21) {
                // Buy selected quantity
                buyItem(player, shop, currentQty);
                // Refresh current menu
                int newQty = Math.min(currentQty, plugin.getShopManager().getStock(shop.chestLocation.getBlock(), shop.sellItem));
                // After a purchase, the quantity is clamped to the stock that is now left and
                // floored at 1 before the menu reopens.
                if (newQty < 1) newQty = 1;
                com.zenvetix.TownGuiManager.openBuyMenu(player, shop, newQty);
            } else if (slot == 23) {
                // Max stock button
                if (stockCount <= 0) {
                    player.sendMessage(ChatColor.RED + "Shop has no stock!");
                } else {
                    // Buys the whole stock in one call; buyItem still refuses it if the balance or
                    // the inventory space is short, and the menu then resets to a quantity of 1.
                    buyItem(player, shop, stockCount);
                    // Reset quantity to 1
                    com.zenvetix.TownGuiManager.openBuyMenu(player, shop, 1);
                }
            }
            return;
        }

        // Slot 40 acts by state: it skips the current wave of an active raid, or starts a raid
        // when none is active, and either way closes the menu. Nothing happens when no raid
        // manager exists.
        if (event.getInventory().getHolder() instanceof com.zenvetix.raid.TownRaidGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.raid.TownRaidGui raidGui = (com.zenvetix.raid.TownRaidGui) event.getInventory().getHolder();
            Town town = raidGui.getTown();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 40) {
                // Start raid or skip wave
                if (plugin.getRaidManager() != null) {
                    if (plugin.getRaidManager().isRaidActive(town)) {
                        com.zenvetix.raid.TownRaid activeRaid = plugin.getRaidManager().getActiveRaid(town);
                        if (activeRaid != null) {
                            activeRaid.skipWave();
                            player.sendMessage(ChatColor.GREEN + "⏩ Current raid wave skipped!");
                        }
                    } else {
                        // Trigger raid manually
                        plugin.getRaidManager().startRaid(town);
                        player.sendMessage(ChatColor.GREEN + "⚡ Raid started!");
                    }
                    player.closeInventory();
                }
            } else if (slot == 49) {
                player.closeInventory();
            }
            return;
        }

        // Edits the server-wide calendar: each of 24 slots stands for one hour, and a click cycles
        // that hour's type.
        if (event.getInventory().getHolder() instanceof com.zenvetix.calendar.CalendarGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 49) {
                player.closeInventory();
                return;
            }

            // Hours 0-23 map onto rows of seven starting at slots 10, 19 and 28, with the last row
            // at 37 holding only hours 21-23; the array index is the hour.
            int[] slots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39};
            for (int hour = 0; hour < 24; hour++) {
                if (slots[hour] == slot) {
                    com.zenvetix.calendar.CalendarManager cm = plugin.getCalendarManager();
                    com.zenvetix.calendar.CalendarTimeSlotType current = cm.getSlotForHour(hour);
                    com.zenvetix.calendar.CalendarTimeSlotType next;
                    // Each click moves the hour one step through SAFE_TIME, RAID_WINDOW, WAR_HOURS
                    // and NORMAL_PVP, then back to SAFE_TIME; any other value resets to SAFE_TIME.
                    switch (current) {
                        case SAFE_TIME: next = com.zenvetix.calendar.CalendarTimeSlotType.RAID_WINDOW; break;
                        case RAID_WINDOW: next = com.zenvetix.calendar.CalendarTimeSlotType.WAR_HOURS; break;
                        case WAR_HOURS: next = com.zenvetix.calendar.CalendarTimeSlotType.NORMAL_PVP; break;
                        case NORMAL_PVP: next = com.zenvetix.calendar.CalendarTimeSlotType.SAFE_TIME; break;
                        default: next = com.zenvetix.calendar.CalendarTimeSlotType.SAFE_TIME; break;
                    }
                    cm.setSlotForHour(hour, next);
                    // A new CalendarGui is built so the changed hour shows its new type.
                    player.openInventory(new com.zenvetix.calendar.CalendarGui(plugin).getInventory());
                    break;
                }
            }
            return;
        }

        // Lists candidate target towns as red banners; clicking one opens the first stage of the
        // war confirmation.
        if (event.getInventory().getHolder() instanceof com.zenvetix.war.WarSearchGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.war.WarSearchGui warGui = (com.zenvetix.war.WarSearchGui) event.getInventory().getHolder();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 49) {
                player.closeInventory();
                return;
            }

            ItemStack clicked = event.getInventory().getItem(slot);
            // Only red banners stand for towns; any other item in the menu is ignored.
            if (clicked == null || clicked.getType() != Material.RED_BANNER) return;

            String clickedText = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
            // The town name is the banner's display name with colours stripped, cut before the
            // first " ("; for example "Riverside (3)" gives "Riverside".
            String targetName = clickedText.split(" \\(")[0].trim();
            Town targetTown = manager.getTown(targetName);
            if (targetTown == null) return;

            // A town with an active war shield cannot be targeted, and the menu stays open.
            if (targetTown.hasWarShield()) {
                player.sendMessage(ChatColor.RED + "This town has an active War Shield! Cannot declare war.");
                return;
            }

            // The attacker is the town this search menu was built for, carried on into the
            // confirmation menu.
            player.openInventory(new com.zenvetix.war.WarConfirmGui(warGui.getAttackerTown(), targetTown, "FIRST_CONFIRM").getInventory());
            return;
        }

        // Two-stage confirmation: slot 11 in FIRST_CONFIRM checks rights and opens FINAL_CONFIRM,
        // and slot 11 in FINAL_CONFIRM declares the war. Slot 15 cancels at either stage.
        if (event.getInventory().getHolder() instanceof com.zenvetix.war.WarConfirmGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.war.WarConfirmGui confirmGui = (com.zenvetix.war.WarConfirmGui) event.getInventory().getHolder();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 15) {
                // Cancel
                player.closeInventory();
                player.sendMessage(ChatColor.RED + "War declaration cancelled.");
                return;
            }

            if (slot == 11) {
                // Confirmation
                if (confirmGui.getConfirmStage().equals("FIRST_CONFIRM")) {
                    // Second Confirm
                    Town attacker = confirmGui.getAttackerTown();
                    Town target = confirmGui.getTargetTown();
                    // Only the attacker town's founder or a holder of its vote_war permission may
                    // move on to the final stage.
                    if (!attacker.isOwner(player.getUniqueId()) && !attacker.hasPermission(player.getUniqueId(), "vote_war")) {
                        player.sendMessage(ChatColor.RED + "You do not have permission to start a war vote!");
                        player.closeInventory();
                        return;
                    }
                    player.openInventory(new com.zenvetix.war.WarConfirmGui(attacker, target, "FINAL_CONFIRM").getInventory());
                } else if (confirmGui.getConfirmStage().equals("FINAL_CONFIRM")) {
                    // Finally Declare War!
                    Town attacker = confirmGui.getAttackerTown();
                    Town target = confirmGui.getTargetTown();
                    // declareWar reports success as a boolean; on false the player gets a generic
                    // failure message.
                    if (plugin.getWarManager().declareWar(attacker, target)) {
                        player.sendMessage(ChatColor.GREEN + "⚔️ War declared on town " + target.getName() + "!");
                        player.sendMessage(ChatColor.YELLOW + "The siege will begin tomorrow during calendar war hours.");
                    } else {
                        player.sendMessage(ChatColor.RED + "War could not be declared.");
                    }
                    player.closeInventory();
                }
            }
            return;
        }

        // The enemies list is read-only; slot 35 closes it and every other click is only
        // cancelled.
        if (event.getInventory().getHolder() instanceof com.zenvetix.war.WarEnemiesGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 35) {
                player.closeInventory();
            }
            return;
        }

        // One holder class serves two views: a null category is the category picker, and otherwise
        // the menu lists the schematics of that category.
        if (event.getInventory().getHolder() instanceof com.zenvetix.schematic.TownSchematicGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.schematic.TownSchematicGui gui = (com.zenvetix.schematic.TownSchematicGui) event.getInventory().getHolder();
            com.zenvetix.Town town = gui.getTown();
            com.zenvetix.schematic.SchematicCategory category = gui.getCurrentCategory();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 49) {
                player.closeInventory();
                return;
            }

            com.zenvetix.schematic.BlueprintManager blueprintManager = plugin.getBlueprintManager();

            if (category != null) {
                if (slot == 48) {
                    player.openInventory(new com.zenvetix.schematic.TownSchematicGui(town, null).getInventory());
                    return;
                }

                // Clicking on a schematic to start its build
                int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21};
                // The first ten schematics of the category map in order onto these slots; further
                // schematics cannot be picked here, and slots beyond the list size are skipped by
                // the loop bound.
                List<com.zenvetix.schematic.TownSchematic> categorySchems = blueprintManager.getSchematicsByCategory(category);
                for (int i = 0; i < Math.min(categorySchems.size(), slots.length); i++) {
                    if (slots[i] == slot) {
                        // Found schematic. Check if active blueprint exists
                        if (blueprintManager.hasActiveBlueprint(town.getName())) {
                            player.sendMessage(ChatColor.RED + "Your town already has an ongoing blueprint construction!");
                            return;
                        }
                        // A town runs one blueprint at a time, which the check above enforces; the
                        // build is anchored at the clicking player's current location.
                        com.zenvetix.schematic.TownSchematic schem = categorySchems.get(i);
                        // Start blueprint build at their player location
                        blueprintManager.startBlueprint(town.getName(), player, schem, player.getLocation());
                        player.closeInventory();
                        player.sendMessage(ChatColor.GREEN + "⚡ " + schem.getName() + " construction started at your location!");
                        player.sendMessage(ChatColor.YELLOW + "Place the required blocks at the locations indicated by glowing ghost particles.");
                        return;
                    }
                }
            } else {
                // Selecting categories
                if (slot == 20) {
                    // Category picker: slots 20, 22 and 24 open FOOD, MILITARY and ECONOMY, and
                    // slot 40 cancels the town's active blueprint and closes the menu only when
                    // one exists.
                    player.openInventory(new com.zenvetix.schematic.TownSchematicGui(town, com.zenvetix.schematic.SchematicCategory.FOOD).getInventory());
                } else if (slot == 22) {
                    player.openInventory(new com.zenvetix.schematic.TownSchematicGui(town, com.zenvetix.schematic.SchematicCategory.MILITARY).getInventory());
                } else if (slot == 24) {
                    player.openInventory(new com.zenvetix.schematic.TownSchematicGui(town, com.zenvetix.schematic.SchematicCategory.ECONOMY).getInventory());
                } else if (slot == 40) {
                    // Cancel ongoing blueprint
                    if (blueprintManager.hasActiveBlueprint(town.getName())) {
                        blueprintManager.removeActiveBlueprint(town.getName());
                        player.sendMessage(ChatColor.RED + "Active blueprint cancelled.");
                        player.closeInventory();
                    }
                }
            }
            return;
        }

        // Each click hands out one named fuel item at no charge. FuelDepositGui credits fuel by
        // material alone, so these names are only labels, and plain charcoal, coal or coal blocks
        // count the same.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.FuelGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 11) {
                // Charcoal
                ItemStack fuelItem = new ItemStack(Material.CHARCOAL);
                ItemMeta meta = fuelItem.getItemMeta();
                meta.setDisplayName(ChatColor.GOLD + "🪵 Charcoal Fuel (3 Hours)");
                fuelItem.setItemMeta(meta);
                player.getInventory().addItem(fuelItem);
                player.sendMessage(ChatColor.GREEN + "3 Hours of Charcoal Fuel given to your inventory.");
            } else if (slot == 13) {
                // Coal
                ItemStack fuelItem = new ItemStack(Material.COAL);
                ItemMeta meta = fuelItem.getItemMeta();
                meta.setDisplayName(ChatColor.DARK_GREEN + "⛏️ Coal Fuel (6 Hours)");
                fuelItem.setItemMeta(meta);
                player.getInventory().addItem(fuelItem);
                player.sendMessage(ChatColor.GREEN + "6 Hours of Coal Fuel given to your inventory.");
            } else if (slot == 15) {
                // Coal Block
                ItemStack fuelItem = new ItemStack(Material.COAL_BLOCK);
                ItemMeta meta = fuelItem.getItemMeta();
                meta.setDisplayName(ChatColor.DARK_PURPLE + "⬛ Coal Block Fuel (12 Hours)");
                fuelItem.setItemMeta(meta);
                player.getInventory().addItem(fuelItem);
                player.sendMessage(ChatColor.GREEN + "12 Hours of Coal Block Fuel given to your inventory.");
            }
            return;
        }

        // Slots 10 and 12-16 each give one machine item at no charge; only the Machine Axe at slot
        // 31 costs money.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.MachineShopGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            // Placing one of these items creates a machine because onMachinePlace compares the
            // placed stack with the same getSpecial...Item templates using isSimilar.
            if (slot == 10) {
                // 1 FIRIN MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialFurnaceItem());
                player.sendMessage(ChatColor.GREEN + "🏭 1 Auto Bread Bakery Machine given to your inventory!");
            } else if (slot == 12) {
                // 2 KASAP MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialButcherItem());
                player.sendMessage(ChatColor.GREEN + "🥩 1 Auto Butcher Machine given to your inventory!");
            } else if (slot == 13) {
                // 3 CIFLIK MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialRancherItem());
                player.sendMessage(ChatColor.GREEN + "🚜 1 Auto Rancher & Dairy Machine given to your inventory!");
            } else if (slot == 14) {
                // 4 CIFIT MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialBreederItem());
                player.sendMessage(ChatColor.GREEN + "🌾 1 Auto Animal Breeder given to your inventory!");
            } else if (slot == 15) {
                // 5 ORMAN MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialLumberjackItem());
                player.sendMessage(ChatColor.GREEN + "🪓 1 Auto Lumberjack & Forestry Machine given to your inventory!");
            } else if (slot == 16) {
                // 6 TOPLAYICI MAKINE
                player.getInventory().addItem(plugin.getMachineManager().getSpecialCollectorItem());
                player.sendMessage(ChatColor.GREEN + "🧹 1 Auto Item Collector given to your inventory!");
            } else if (slot == 31) {
                // Machine Axe
                com.zenvetix.EconomyManager economyManager = plugin.getEconomyManager();
                // 500 TL is checked and withdrawn before the axe is handed out; it is the same
                // price as buying an axe straight into a lumberjack machine.
                if (!economyManager.has(player.getUniqueId(), 500.0)) {
                    player.sendMessage(ChatColor.RED + "⚠️ You need 500 TL to buy a Machine Axe!");
                } else {
                    economyManager.withdraw(player.getUniqueId(), 500.0);
                    player.getInventory().addItem(plugin.getMachineManager().getMachineAxeItem());
                    player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                    player.sendMessage(ChatColor.GREEN + "💰 1 🪓 Machine Axe purchased for 500 TL!");
                }
            } else if (slot == 22) {
                // CLOSE BUTTON
                player.closeInventory();
            }
            return;
        }

        // Menu for every non-bakery machine type. Some slots change meaning by type: 22 sets
        // breeding stock for BUTCHER and the sapling for LUMBERJACK, 31 links an input chest for
        // BREEDER, LUMBERJACK and RANCHER but opens routing for the rest, and 33/34 mean harvest,
        // axe or filter depending on type.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.CollectorGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.CollectorGui gui = (com.zenvetix.machine.CollectorGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 49) {
                // CLOSE
                player.closeInventory();
                return;
            }

            // machineName only feeds the messages; behaviour below keys on getMachineType
            // directly.
            String machineName = "Machine";
            if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) machineName = "Butcher Machine";
            else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) machineName = "Breeder Machine";
            else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) machineName = "Lumberjack Machine";
            else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) machineName = "Rancher & Dairy Machine";
            else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) machineName = "Collector";

            if (slot == 19) {
                // COLLECT STORAGE ITEMS
                if (machine.getCollectorStorage().isEmpty()) {
                    player.sendMessage(ChatColor.RED + machineName + " storage has no items!");
                } else {
                    // Each material is moved in stacks of up to 64 until the inventory is full;
                    // what fits leaves storage and the rest stays. Example: 150 wheat with room
                    // for 100 adds a full 64, then 36 of the next 64 with 28 left over, so
                    // remaining = 150 − 64 − 36 = 50.
                    int totalCollected = 0;
                    // Keys are copied first because the loop removes or replaces entries in the
                    // storage map.
                    java.util.List<org.bukkit.Material> keys = new java.util.ArrayList<>(machine.getCollectorStorage().keySet());
                    for (org.bukkit.Material mat : keys) {
                        int qty = machine.getCollectorStorage().get(mat);
                        // Entries with a count of zero or less are skipped and left in the map as
                        // they are.
                        if (qty <= 0) continue;

                        int remaining = qty;
                        while (remaining > 0) {
                            int stackSize = Math.min(64, remaining);
                            java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> rem = player.getInventory().addItem(new org.bukkit.inventory.ItemStack(mat, stackSize));
                            // addItem returns what did not fit; with one stack passed, there is at
                            // most one returned stack.
                            if (!rem.isEmpty()) {
                                // Inventory full
                                int leftover = rem.values().iterator().next().getAmount();
                                remaining -= (stackSize - leftover);
                                break;
                            }
                            remaining -= stackSize;
                        }

                        totalCollected += (qty - remaining);
                        if (remaining <= 0) {
                            machine.getCollectorStorage().remove(mat);
                        } else {
                            machine.getCollectorStorage().put(mat, remaining);
                        }
                    }
                    // Saved once after every material has been handled, and the menu is rebuilt to
                    // show the new counts.
                    plugin.getMachineManager().save();
                    player.sendMessage(ChatColor.GREEN + "🎉 You collected " + totalCollected + " items from the " + machineName + "!");
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                }
            } else if (slot == 21) {
                // REFUEL BUTTON
                player.openInventory(new com.zenvetix.machine.FuelDepositGui(machine).getInventory());
            } else if (slot == 22 && machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
                // CHANGE MIN BREEDING STOCK
                if (event.isRightClick()) {
                    // Right-click lowers the minimum breeding stock by 1 but not below 2; any
                    // other click raises it by 1.
                    if (machine.getMinBreedingStock() > 2) {
                        machine.setMinBreedingStock(machine.getMinBreedingStock() - 1);
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.YELLOW + "🐮 Minimum breeding stock decreased to " + machine.getMinBreedingStock() + ".");
                    } else {
                        player.sendMessage(ChatColor.RED + "Minimum breeding stock cannot be less than 2!");
                    }
                } else {
                    machine.setMinBreedingStock(machine.getMinBreedingStock() + 1);
                    plugin.getMachineManager().save();
                    player.sendMessage(ChatColor.GREEN + "🐮 Minimum breeding stock increased to " + machine.getMinBreedingStock() + ".");
                }
                player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
            } else if (slot == 22 && machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
                // CHANGE SAPLING TYPE (falls back to the first sapling if the current one is not in the list)
                org.bukkit.Material[] saplings = {
                    org.bukkit.Material.OAK_SAPLING,
                    org.bukkit.Material.SPRUCE_SAPLING,
                    org.bukkit.Material.BIRCH_SAPLING,
                    org.bukkit.Material.JUNGLE_SAPLING,
                    org.bukkit.Material.ACACIA_SAPLING,
                    org.bukkit.Material.DARK_OAK_SAPLING,
                    org.bukkit.Material.CHERRY_SAPLING
                };
                // Finds the current sapling and picks the next one: ACACIA at index 4 moves to
                // DARK_OAK at 5, and CHERRY at 6 wraps to (6 + 1) % 7 = 0, OAK.
                int nextIdx = 0;
                for (int i = 0; i < saplings.length; i++) {
                    if (saplings[i] == machine.getSelectedSapling()) {
                        nextIdx = (i + 1) % saplings.length;
                        break;
                    }
                }
                machine.setSelectedSapling(saplings[nextIdx]);
                plugin.getMachineManager().save();
                player.sendMessage(ChatColor.GREEN + "🌱 Planted Sapling Type Changed: " + ChatColor.YELLOW + saplings[nextIdx].name());
                player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
            } else if (slot == 23) {
                // ACCESS CONTROL
                if (!machine.getOwnerUuid().equals(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "Only the " + machineName.toLowerCase() + " owner can change access permissions!");
                } else {
                    player.openInventory(new com.zenvetix.machine.TownMachineMembersGui(machine).getInventory());
                }
            } else if (slot == 25) {
                // UPGRADE
                double cost = machine.getLevel() * 500.0;
                com.zenvetix.EconomyManager economyManager = plugin.getEconomyManager();
                if (!economyManager.has(player.getUniqueId(), cost)) {
                    player.sendMessage(ChatColor.RED + "You need " + cost + " TL to upgrade " + machineName + " level!");
                } else {
                    economyManager.withdraw(player.getUniqueId(), cost);
                    machine.setLevel(machine.getLevel() + 1);
                    plugin.getMachineManager().save();
                    player.sendMessage(ChatColor.GREEN + "⭐ " + machineName + " upgraded to Level " + machine.getLevel() + "!");
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                }
            } else if (slot == 27) {
                // CLAIM STORED XP
                if (!machine.getOwnerUuid().equals(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "Only the machine owner can claim stored XP!");
                    return;
                }
                // Stored XP is zeroed and saved before giveExp, so the same amount is not handed
                // out twice; giveExp adds experience points, not levels.
                int xpToClaim = machine.getStoredXp();
                if (xpToClaim <= 0) {
                    player.sendMessage(ChatColor.RED + "No stored XP in the machine yet!");
                } else {
                    machine.setStoredXp(0);
                    plugin.getMachineManager().save();
                    player.giveExp(xpToClaim);
                    player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                    player.sendMessage(ChatColor.GREEN + "✨ You claimed a total of " + xpToClaim + " XP from the machine!");
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                }
            } else if (slot == 29) {
                // AREA OF EFFECT (PARTICLE WALL / GLASS WALL DISPLAY)
                plugin.getMachineManager().showOperatingArea(machine, player);
                // The block figure is chunkRange × 16, so a range of 3 prints 3 Chunks - 48
                // Blocks.
                player.sendMessage(ChatColor.YELLOW + "🌐 " + machineName + " area of effect (" + machine.getChunkRange() + " Chunks - " + (machine.getChunkRange() * 16) + " Blocks) is shown with green glass walls!");
                player.closeInventory();
            } else if (slot == 31) {
                // INPUT CHEST LINK (or chest routing for other machines)
                if (machine.getMachineType().equalsIgnoreCase("BREEDER")) {
                    // These three types use slot 31 to start input-chest linking; the actual link
                    // happens on the player's next right-click in onPlayerInteract.
                    pendingInputChestLink.put(player.getUniqueId(), machine);
                    player.closeInventory();
                    player.sendMessage(ChatColor.GOLD + "🌾 Please RIGHT CLICK the INPUT CHEST to draw animal feed (Wheat, Seeds, etc.) from.");
                } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
                    pendingInputChestLink.put(player.getUniqueId(), machine);
                    player.closeInventory();
                    player.sendMessage(ChatColor.GOLD + "🦴 Please RIGHT CLICK the INPUT CHEST to draw Bone Meal from.");
                } else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) {
                    pendingInputChestLink.put(player.getUniqueId(), machine);
                    player.closeInventory();
                    player.sendMessage(ChatColor.GOLD + "🪣 Please RIGHT CLICK the INPUT CHEST to draw Empty Buckets from.");
                } else {
                    player.openInventory(new com.zenvetix.machine.CollectorChestRoutingGui(machine).getInventory());
                }
            } else if (slot == 32) {
                // ROUTE TO CHESTS
                player.openInventory(new com.zenvetix.machine.CollectorChestRoutingGui(machine).getInventory());
            } else if (slot == 33 || (slot == 34 && machine.getMachineType().equalsIgnoreCase("BUTCHER"))) {
                // Cases: BUTCHER uses slot 33 for instant harvest and slot 34 for filters;
                // LUMBERJACK uses slot 33 for the axe; every other type uses slot 33 for filters.
                // Slot 34 on a non-butcher never enters this branch.
                if (slot == 33 && machine.getMachineType().equalsIgnoreCase("BUTCHER")) {
                    // INSTANT HARVEST
                    int totalHarvested = plugin.getMachineManager().processButcherMachine(machine);
                    if (totalHarvested > 0) {
                        plugin.getMachineManager().save();
                        player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_ITEM_BREAK, 1.0f, 0.8f);
                        player.sendMessage(ChatColor.RED + "⚔️ Instant Harvest Completed! Total " + totalHarvested + " adult animals processed.");
                    } else {
                        player.sendMessage(ChatColor.YELLOW + "⚠️ No excess adult animals found to harvest in the area!");
                    }
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                } else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) {
                    // Add Axe (Left Click = from inventory, Right Click = buy 500 TL)
                    if (machine.getAxeDurability() >= 1000) {
                        player.sendMessage(ChatColor.YELLOW + "⚠️ Machine axe is already full (1000/1000)! Cannot add extra axe.");
                        player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                        return;
                    }

                    // Left-click loads an axe from the inventory, and any other click buys one for
                    // 500 TL. Both set the durability to 1000 rather than adding to it, and both
                    // are refused above once durability is already 1000 or more.
                    if (event.isLeftClick()) {
                        // Check inventory for "Makine Baltası"
                        boolean foundInInv = false;
                        for (org.bukkit.inventory.ItemStack invSlot : player.getInventory().getContents()) {
                            if (invSlot != null && invSlot.getType() == org.bukkit.Material.IRON_AXE && invSlot.hasItemMeta() && invSlot.getItemMeta().hasDisplayName()) {
                                // isSimilar compares type and meta with the Machine Axe template
                                // while ignoring amount; the cheaper type and display-name tests
                                // before it skip most stacks. One axe is used up by lowering the
                                // stack's amount by 1.
                                if (invSlot.isSimilar(plugin.getMachineManager().getMachineAxeItem())) {
                                    invSlot.setAmount(invSlot.getAmount() - 1);
                                    machine.setAxeDurability(1000);
                                    plugin.getMachineManager().save();
                                    player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_ANVIL_USE, 1.0f, 1.0f);
                                    player.sendMessage(ChatColor.GREEN + "🪓 Machine Axe from your inventory loaded into the machine! (+1000 Uses)");
                                    foundInInv = true;
                                    break;
                                }
                            }
                        }
                        if (!foundInInv) {
                            player.sendMessage(ChatColor.RED + "⚠️ 'Machine Axe' not found in your inventory! Right click to buy for 500 TL.");
                        }
                    } else {
                        // Right click buy 500 TL
                        com.zenvetix.EconomyManager economyManager = plugin.getEconomyManager();
                        if (!economyManager.has(player.getUniqueId(), 500.0)) {
                            player.sendMessage(ChatColor.RED + "⚠️ You need 500 TL to buy a Machine Axe!");
                        } else {
                            economyManager.withdraw(player.getUniqueId(), 500.0);
                            machine.setAxeDurability(1000);
                            plugin.getMachineManager().save();
                            player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                            player.sendMessage(ChatColor.GREEN + "💰 Machine Axe purchased for 500 TL and loaded into the machine! (+1000 Uses)");
                        }
                    }
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                } else {
                    // FILTER ITEMS
                    player.openInventory(new com.zenvetix.machine.CollectorFilterGui(machine).getInventory());
                }
            }
            return;
        }

        // Lists the machine's filter materials: slot 45 goes back, slot 49 opens the item search
        // when the level limit allows, and right-clicking a listed material removes it.
        // Left-clicks on items do nothing.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.CollectorFilterGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.CollectorFilterGui gui = (com.zenvetix.machine.CollectorFilterGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 45) {
                player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                return;
            }

            if (slot == 49) {
                // Search new item button
                if (machine.getFilterItems().size() >= machine.getMaxFilterLimit()) {
                    player.sendMessage(ChatColor.RED + "❌ Level filter limit reached! (" + machine.getMaxFilterLimit() + " Items)");
                    player.sendMessage(ChatColor.YELLOW + "💡 Upgrade your level to increase filter capacity.");
                    return;
                }
                player.openInventory(new com.zenvetix.machine.CollectorItemSearchGui(machine, "", 1).getInventory());
                return;
            }

            // Right click a slot to delete item filter
            ItemStack clicked = event.getInventory().getItem(slot);
            if (clicked != null && clicked.getType() != Material.AIR) {
                if (event.isRightClick()) {
                    // The material is read from the clicked icon, so removal works by type rather
                    // than by slot position.
                    Material mat = clicked.getType();
                    if (machine.getFilterItems().contains(mat)) {
                        machine.getFilterItems().remove(mat);
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.RED + "❌ " + mat.name() + " removed from filter.");
                        player.openInventory(new com.zenvetix.machine.CollectorFilterGui(machine).getInventory());
                    }
                }
            }
            return;
        }

        // Slots 48 and 50 page back and forward, with page 1 as the lowest reachable here; 49
        // switches to a chat query, 45 returns, and any other item adds its material to the
        // filter.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.CollectorItemSearchGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.CollectorItemSearchGui gui = (com.zenvetix.machine.CollectorItemSearchGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 45) {
                player.openInventory(new com.zenvetix.machine.CollectorFilterGui(machine).getInventory());
                return;
            }

            if (slot == 48 && gui.getPage() > 1) {
                player.openInventory(new com.zenvetix.machine.CollectorItemSearchGui(machine, gui.getQuery(), gui.getPage() - 1).getInventory());
                return;
            }

            if (slot == 50) {
                player.openInventory(new com.zenvetix.machine.CollectorItemSearchGui(machine, gui.getQuery(), gui.getPage() + 1).getInventory());
                return;
            }

            // The machine id travels inside the task string; onPlayerChat strips the prefix and
            // finds the machine again on the main thread.
            if (slot == 49) {
                // Chat query
                chatCapture.put(player.getUniqueId(), "COLLECTOR_SEARCH:" + machine.getId());
                player.closeInventory();
                player.sendMessage(ChatColor.GOLD + "🔍 Type the item name you want to search for in chat (e.g., DIAMOND, WHEAT, IRON, SEEDS):");
                return;
            }

            // Click to add item to filter
            ItemStack clicked = event.getInventory().getItem(slot);
            if (clicked != null && clicked.getType() != Material.AIR) {
                Material mat = clicked.getType();
                // The limit is checked again when an item is picked, and a duplicate material is
                // refused separately with its own message.
                if (machine.getFilterItems().size() >= machine.getMaxFilterLimit()) {
                    player.sendMessage(ChatColor.RED + "❌ Level filter limit reached! (" + machine.getMaxFilterLimit() + " Items)");
                    player.sendMessage(ChatColor.YELLOW + "💡 Upgrade your level to increase filter capacity.");
                    player.openInventory(new com.zenvetix.machine.CollectorFilterGui(machine).getInventory());
                    return;
                }

                if (!machine.getFilterItems().contains(mat)) {
                    machine.getFilterItems().add(mat);
                    plugin.getMachineManager().save();
                    player.sendMessage(ChatColor.GREEN + "✔ " + mat.name() + " added to collector filter!");
                    player.openInventory(new com.zenvetix.machine.CollectorFilterGui(machine).getInventory());
                } else {
                    player.sendMessage(ChatColor.YELLOW + "This item is already in your filter!");
                }
            }
            return;
        }

        // Lists the machine's output chest rules: slot 45 goes back, 49 starts linking a new
        // chest, left-clicking a rule opens its item assignment, and right-clicking it removes the
        // link.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.CollectorChestRoutingGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.CollectorChestRoutingGui gui = (com.zenvetix.machine.CollectorChestRoutingGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 45) {
                player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                return;
            }

            if (slot == 49) {
                // Link a new chest
                if (machine.getChestRules().size() >= machine.getMaxChestLinksLimit()) {
                    player.sendMessage(ChatColor.RED + "❌ Level chest link limit reached! (" + machine.getMaxChestLinksLimit() + " Chests)");
                    player.sendMessage(ChatColor.YELLOW + "💡 Upgrade your level to link more chests.");
                    return;
                }
                // The link itself is made by onPlayerInteract on the next right-click of a block;
                // the menu closes so the player can click in the world.
                pendingChestLink.put(player.getUniqueId(), machine);
                player.closeInventory();
                player.sendMessage(ChatColor.GOLD + "🔗 Please RIGHT CLICK the chest or hopper you want to link.");
                return;
            }

            // Check slot clicked
            int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
            // Up to 21 rule slots in three rows of seven; the array index is the rule's index in
            // getChestRules, and slots past the list size are ignored.
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == slot && i < machine.getChestRules().size()) {
                    com.zenvetix.machine.TownMachine.ChestLinkRule rule = machine.getChestRules().get(i);

                    // Removing by index shifts every later rule down one place, and the menu is
                    // rebuilt to match.
                    if (event.isRightClick()) {
                        // Remove link
                        machine.getChestRules().remove(i);
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.RED + "❌ Chest link removed!");
                        player.openInventory(new com.zenvetix.machine.CollectorChestRoutingGui(machine).getInventory());
                    } else {
                        // Open assign items GUI
                        player.openInventory(new com.zenvetix.machine.CollectorChestItemAssignGui(machine, rule).getInventory());
                    }
                    return;
                }
            }
            return;
        }

        // Shows the machine's filter materials in the same 21-slot layout; clicking one toggles it
        // in this chest rule's assigned list, so only filter materials can be assigned.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.CollectorChestItemAssignGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.CollectorChestItemAssignGui gui = (com.zenvetix.machine.CollectorChestItemAssignGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            com.zenvetix.machine.TownMachine.ChestLinkRule rule = gui.getRule();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 45) {
                player.openInventory(new com.zenvetix.machine.CollectorChestRoutingGui(machine).getInventory());
                return;
            }

            ItemStack clicked = event.getInventory().getItem(slot);
            if (clicked != null && clicked.getType() != Material.AIR) {
                // Is a filter item
                int[] slots = {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};
                for (int i = 0; i < slots.length; i++) {
                    // The material comes from the filter list by index, not from the clicked icon,
                    // so this relies on the menu listing filters in getFilterItems order.
                    if (slots[i] == slot && i < machine.getFilterItems().size()) {
                        Material mat = machine.getFilterItems().get(i);
                        if (rule.getAssignedItems().contains(mat)) {
                            rule.getAssignedItems().remove(mat);
                            plugin.getMachineManager().save();
                            player.sendMessage(ChatColor.RED + "❌ " + mat.name() + " removed from this chest.");
                        } else {
                            rule.getAssignedItems().add(mat);
                            plugin.getMachineManager().save();
                            player.sendMessage(ChatColor.GREEN + "✔ " + mat.name() + " assigned to this chest!");
                        }
                        player.openInventory(new com.zenvetix.machine.CollectorChestItemAssignGui(machine, rule).getInventory());
                        return;
                    }
                }
            }
            return;
        }

        // A 27-slot deposit menu whose slots 9-17 are real item slots. Clicks there and in the
        // player's own inventory are allowed, other top slots are cancelled, and slot 22 confirms.
        // Items left unconfirmed are handed back by onDepositGuiClose.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.StorageDepositGui) {
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.StorageDepositGui gui = (com.zenvetix.machine.StorageDepositGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            // Raw slots of 27 and above are the player's own inventory here, so those clicks are
            // left uncancelled to let items be picked up and moved in.
            if (slot < 0 || slot >= 27) {
                event.setCancelled(false);
                return;
            }

            if (slot == 22) {
                event.setCancelled(true);
                // Confirm
                int totalWheatAdded = 0;
                // Wheat is counted and its slot cleared; any other item goes back to the player,
                // with what does not fit dropped at the player's feet.
                int[] storageSlots = {9, 10, 11, 12, 13, 14, 15, 16, 17};
                for (int s : storageSlots) {
                    ItemStack item = event.getInventory().getItem(s);
                    if (item == null || item.getType() == Material.AIR) continue;

                    if (item.getType() == Material.WHEAT) {
                        totalWheatAdded += item.getAmount();
                        event.getInventory().setItem(s, null);
                    } else {
                        // Not wheat, return it to player
                        for (ItemStack rem : player.getInventory().addItem(item.clone()).values()) player.getWorld().dropItemNaturally(player.getLocation(), rem);
                        event.getInventory().setItem(s, null);
                        player.sendMessage(ChatColor.RED + "⚠️ You can only put Wheat in the storage!");
                    }
                }

                if (totalWheatAdded > 0) {
                    // Capacity is shared by waiting wheat and finished bread: with max 1000, 300
                    // wheat and 200 bread, 500 is free, so depositing 640 wheat adds 500 and
                    // returns 140.
                    int currentStored = machine.getWheatInput() + machine.getBreadOutput();
                    int freeSpace = machine.getMaxStorage() - currentStored;

                    // With no free space, all counted wheat is given back, and the menu still
                    // switches to the bakery view below.
                    if (freeSpace <= 0) {
                        player.sendMessage(ChatColor.RED + "⚠️ Storage full! Maximum capacity: " + machine.getMaxStorage());
                        // Return all items
                        for (ItemStack rem : player.getInventory().addItem(new ItemStack(org.bukkit.Material.WHEAT, totalWheatAdded)).values()) player.getWorld().dropItemNaturally(player.getLocation(), rem);
                    } else {
                        int spaceForAdd = Math.min(totalWheatAdded, freeSpace);
                        int leftover = totalWheatAdded - spaceForAdd;

                        machine.setWheatInput(machine.getWheatInput() + spaceForAdd);
                        plugin.getMachineManager().save();

                        if (leftover > 0) {
                            // Return leftover
                            for (ItemStack rem : player.getInventory().addItem(new ItemStack(org.bukkit.Material.WHEAT, leftover)).values()) player.getWorld().dropItemNaturally(player.getLocation(), rem);
                            player.sendMessage(ChatColor.YELLOW + "🌾 " + spaceForAdd + " Wheat added to bakery (" + leftover + " returned due to full storage).");
                        } else {
                            player.sendMessage(ChatColor.GREEN + "🌾 " + totalWheatAdded + " Wheat loaded into bakery!");
                        }
                    }
                    player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                } else {
                    player.sendMessage(ChatColor.RED + "Please place Wheat in the green areas and confirm!");
                }
                return;
            }

            // Slots 9-17 are allowed
            if (slot >= 9 && slot <= 17) event.setCancelled(false);
            else event.setCancelled(true);
            return;
        }

        // Clicking a player head toggles that player in the machine's trusted list, the owner
        // excepted; slot 45 returns to the machine's own menu. The menus in this class open this
        // one only after an owner or admin check.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.TownMachineMembersGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.TownMachineMembersGui gui = (com.zenvetix.machine.TownMachineMembersGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 45) {
                if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
                    player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                } else {
                    player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                }
                return;
            }

            ItemStack clicked = event.getInventory().getItem(slot);
            if (clicked != null && clicked.getType() == org.bukkit.Material.PLAYER_HEAD) {
                // The target comes from the head's owning player; heads without one are ignored.
                org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) clicked.getItemMeta();
                if (meta != null && meta.getOwningPlayer() != null) {
                    org.bukkit.OfflinePlayer target = meta.getOwningPlayer();
                    String machineName = "Machine";
                    if (machine.getMachineType().equalsIgnoreCase("FURNACE")) machineName = "Bakery";
                    else if (machine.getMachineType().equalsIgnoreCase("BUTCHER")) machineName = "Butcher Machine";
                    else if (machine.getMachineType().equalsIgnoreCase("BREEDER")) machineName = "Breeder Machine";
                    else if (machine.getMachineType().equalsIgnoreCase("LUMBERJACK")) machineName = "Lumberjack Machine";
                    else if (machine.getMachineType().equalsIgnoreCase("RANCHER")) machineName = "Rancher & Dairy Machine";
                    else if (machine.getMachineType().equalsIgnoreCase("COLLECTOR")) machineName = "Collector";

                    // The owner's own access cannot be toggled from this menu.
                    if (target.getUniqueId().equals(machine.getOwnerUuid())) {
                        player.sendMessage(ChatColor.RED + "You cannot change the " + machineName + " owner's permissions!");
                        return;
                    }

                    if (machine.getTrustedMembers().contains(target.getUniqueId())) {
                        machine.getTrustedMembers().remove(target.getUniqueId());
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.RED + "❌ " + target.getName() + "'s " + machineName.toLowerCase() + " access permission removed.");
                    } else {
                        machine.getTrustedMembers().add(target.getUniqueId());
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.GREEN + "✔ " + machineName.toLowerCase() + " access permission granted to " + target.getName() + "!");
                    }
                    player.openInventory(new com.zenvetix.machine.TownMachineMembersGui(machine).getInventory());
                }
            }
            return;
        }

        // Works like the wheat deposit menu: slots 9-17 take items, other top slots are cancelled,
        // slot 22 confirms, and whatever is left is returned on close.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.FuelDepositGui) {
            Player player = (Player) event.getWhoClicked();
            com.zenvetix.machine.FuelDepositGui gui = (com.zenvetix.machine.FuelDepositGui) event.getInventory().getHolder();
            com.zenvetix.machine.TownMachine machine = gui.getMachine();
            int slot = event.getRawSlot();
            // Clicks in the player's own inventory stay uncancelled so fuel can be moved into the
            // deposit slots.
            if (slot < 0 || slot >= 27) {
                event.setCancelled(false);
                return;
            }

            if (slot == 22) {
                event.setCancelled(true);
                // Confirm
                long totalFuelAddedMs = 0;
                int itemsAdded = 0;
                int[] storageSlots = {9, 10, 11, 12, 13, 14, 15, 16, 17};
                for (int s : storageSlots) {
                    ItemStack item = event.getInventory().getItem(s);
                    if (item == null || item.getType() == Material.AIR) continue;

                    // Fuel is credited per item by material: 3, 6 or 12 hours each. Example: 5
                    // coal and 2 coal blocks give 5 × 6 + 2 × 12 = 54 hours. Items of other types
                    // stay in their slots and are returned on close.
                    long durationMs = 0;
                    if (item.getType() == Material.CHARCOAL) durationMs = 3 * 60 * 60 * 1000L; // 3 hours
                    else if (item.getType() == Material.COAL) durationMs = 6 * 60 * 60 * 1000L; // 6 hours
                    else if (item.getType() == Material.COAL_BLOCK) durationMs = 12 * 60 * 60 * 1000L; // 12 hours

                    if (durationMs > 0) {
                        // durationMs is a long, so the product with the amount is computed in long
                        // and cannot overflow an int.
                        totalFuelAddedMs += (durationMs * item.getAmount());
                        itemsAdded += item.getAmount();
                        event.getInventory().setItem(s, null);
                    }
                }

                if (totalFuelAddedMs > 0) {
                    machine.setFuelTimeRemainingMs(machine.getFuelTimeRemainingMs() + totalFuelAddedMs);
                    plugin.getMachineManager().save();
                    // Hours are shown by integer division, so 2.5 hours of fuel prints as 2.
                    player.sendMessage(ChatColor.GREEN + "🔥 " + itemsAdded + " fuel items loaded! New Fuel Time: " + (machine.getFuelTimeRemainingMs() / (60 * 60 * 1000L)) + " Hours");
                    if (machine.getMachineType().equalsIgnoreCase("FURNACE")) {
                        player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                    } else {
                        player.openInventory(new com.zenvetix.machine.CollectorGui(machine).getInventory());
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "Please place Charcoal, Coal, or Coal Block in the hopper and confirm!");
                }
                return;
            }

            if (slot >= 9 && slot <= 17) event.setCancelled(false);
            else event.setCancelled(true);
            return;
        }

        // Bakery menu: slot 19 depends on the click type, 21 refuels, 23 manages access, 25
        // upgrades, 29 claims XP, 31 links the wheat input chest and 49 closes.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.TownMachineGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            TownMachine machine = ((com.zenvetix.machine.TownMachineGui) event.getInventory().getHolder()).getMachine();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            if (slot == 49) {
                player.closeInventory();
                return;
            }

            // Shift-click opens the deposit menu, right-click collects bread, and any other click
            // loads all wheat from the inventory; shift is tested first, so a shift-right-click
            // opens the deposit menu.
            if (slot == 19) {
                // HARVEST BREAD / INVENTORY TO STORAGE / OPEN STORAGE DEPOSIT GUI
                if (event.isShiftClick()) {
                    // Shift-click opens custom storage deposit GUI
                    player.openInventory(new com.zenvetix.machine.StorageDepositGui(machine).getInventory());
                } else if (event.isRightClick()) {
                    // Right-click collects bread output
                    int breadOutput = machine.getBreadOutput();
                    // Bread leaves in stacks of up to 64 until the inventory is full, and whatever
                    // did not fit stays as bread output.
                    if (breadOutput > 0) {
                        int remaining = breadOutput;
                        while (remaining > 0) {
                            int stackSize = Math.min(64, remaining);
                            java.util.HashMap<Integer, org.bukkit.inventory.ItemStack> rem = player.getInventory().addItem(new org.bukkit.inventory.ItemStack(org.bukkit.Material.BREAD, stackSize));
                            // Leftovers are summed over all returned stacks, though with one stack
                            // passed there is at most one.
                            if (!rem.isEmpty()) {
                                // Inventory full
                                int leftover = 0;
                                for (org.bukkit.inventory.ItemStack is : rem.values()) leftover += is.getAmount();
                                remaining -= (stackSize - leftover);
                                break;
                            }
                            remaining -= stackSize;
                        }

                        int collecting = breadOutput - remaining;
                        machine.setBreadOutput(remaining);
                        plugin.getMachineManager().save();
                        player.sendMessage(ChatColor.GREEN + "🎉 You collected " + collecting + " Bread from the storage!");
                        player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                    } else {
                        player.sendMessage(ChatColor.RED + "No bread to collect in the bakery storage yet!");
                    }
                } else {
                    // Left-click moves all Wheat in inventory to furnace storage
                    int totalWheatMoved = 0;
                    // Every wheat stack in the inventory is tallied and emptied with setAmount(0);
                    // any part that does not fit in the bakery is added back afterwards.
                    for (org.bukkit.inventory.ItemStack stack : player.getInventory().getContents()) {
                        if (stack != null && stack.getType() == org.bukkit.Material.WHEAT) {
                            totalWheatMoved += stack.getAmount();
                            stack.setAmount(0);
                        }
                    }

                    if (totalWheatMoved > 0) {
                        int currentStored = machine.getWheatInput() + machine.getBreadOutput();
                        int freeSpace = machine.getMaxStorage() - currentStored;

                        // With no free space, all the wheat taken is returned and the menu is left
                        // as it is.
                        if (freeSpace <= 0) {
                            player.sendMessage(ChatColor.RED + "⚠️ Bakery storage is completely full! (Maximum " + machine.getMaxStorage() + ")");
                            player.getInventory().addItem(new org.bukkit.inventory.ItemStack(org.bukkit.Material.WHEAT, totalWheatMoved));
                            return;
                        } else {
                            // Example: 200 free space and 320 wheat load 200 and give 120 back to
                            // the inventory.
                            int spaceForAdd = Math.min(totalWheatMoved, freeSpace);
                            int leftover = totalWheatMoved - spaceForAdd;

                            machine.setWheatInput(machine.getWheatInput() + spaceForAdd);
                            plugin.getMachineManager().save();

                            if (leftover > 0) {
                                player.getInventory().addItem(new org.bukkit.inventory.ItemStack(org.bukkit.Material.WHEAT, leftover));
                                player.sendMessage(ChatColor.YELLOW + "🌾 " + spaceForAdd + " Wheat loaded! (" + leftover + " Wheat stayed in inventory due to full storage)");
                            } else {
                                player.sendMessage(ChatColor.GREEN + "🌾 " + totalWheatMoved + " Wheat from your inventory loaded into bakery!");
                            }
                        }
                        player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                    } else {
                        player.sendMessage(ChatColor.RED + "No Wheat found in your inventory to load!");
                    }
                }
            } else if (slot == 21) {
                // 2. REFUEL BUTTON
                player.openInventory(new com.zenvetix.machine.FuelDepositGui(machine).getInventory());
            } else if (slot == 23) {
                // 3. ACCESS CONTROL BUTTON
                if (!machine.getOwnerUuid().equals(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "Only the bakery owner can change access permissions!");
                } else {
                    player.openInventory(new com.zenvetix.machine.TownMachineMembersGui(machine).getInventory());
                }
            } else if (slot == 25) {
                // 4. UPGRADE
                double cost = machine.getLevel() * 500.0;
                com.zenvetix.EconomyManager economyManager = plugin.getEconomyManager();
                if (!economyManager.has(player.getUniqueId(), cost)) {
                    player.sendMessage(ChatColor.RED + "You need " + cost + " TL to upgrade the bakery!");
                } else {
                    economyManager.withdraw(player.getUniqueId(), cost);
                    machine.setLevel(machine.getLevel() + 1);
                    plugin.getMachineManager().save();
                    player.sendMessage(ChatColor.GREEN + "⭐ Your bakery upgraded to Level " + machine.getLevel() + "!");
                    player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                }
            } else if (slot == 29) {
                // 5. STORED XP CLAIM BUTTON
                if (!machine.getOwnerUuid().equals(player.getUniqueId()) && !player.hasPermission("zenvetix.admin")) {
                    player.sendMessage(ChatColor.RED + "Only the bakery owner can claim stored XP!");
                    return;
                }

                int xpToClaim = machine.getStoredXp();
                if (xpToClaim <= 0) {
                    player.sendMessage(ChatColor.RED + "No stored XP in the bakery yet!");
                } else {
                    machine.setStoredXp(0);
                    plugin.getMachineManager().save();
                    player.giveExp(xpToClaim);
                    player.playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                    player.sendMessage(ChatColor.GREEN + "✨ You claimed a total of " + xpToClaim + " XP from the bakery!");
                    player.openInventory(new com.zenvetix.machine.TownMachineGui(machine).getInventory());
                }
            } else if (slot == 31) {
                // 6. ROUTE TO CHEST
                pendingInputChestLink.put(player.getUniqueId(), machine);
                // The bakery's wheat input uses the same pending map as the collector input
                // chests, so onPlayerInteract stores the clicked container as this machine's
                // linked chest.
                player.closeInventory();
                player.sendMessage(ChatColor.GOLD + "🔗 Please RIGHT CLICK the input chest or hopper you want to draw Wheat from.");
            }
            return;
        }

        // Menus keyed by menuType: MAIN routes to submenus, VOTE records a ballot, and every other
        // type is a settings submenu. Submenu changes need the mayor, except the global war-shield
        // timer, which needs an admin.
        if (event.getInventory().getHolder() instanceof TownSettingsGui) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            TownSettingsGui gui = (TownSettingsGui) event.getInventory().getHolder();
            Town town = gui.getTown();
            String menuType = gui.getMenuType();
            int slot = event.getRawSlot();
            if (slot < 0 || slot >= event.getInventory().getSize()) return;

            // The main hub only routes to other menus and changes nothing itself.
            if (menuType.equals("MAIN")) {
                // Main Hub Menu Router
                if (slot == 4) {
                    TownGuiManager.openSettingsSubmenu(player, town, "SECURITY");
                } else if (slot == 6) {
                    TownGuiManager.openSettingsSubmenu(player, town, "ECONOMY");
                } else if (slot == 8) {
                    TownGuiManager.openSettingsSubmenu(player, town, "WARFARE");
                } else if (slot == 13) {
                    TownGuiManager.openSettingsSubmenu(player, town, "BUILD");
                } else if (slot == 15) {
                    TownGuiManager.openSettingsSubmenu(player, town, "RANKS");
                } else if (slot == 17) {
                    TownGuiManager.openSettingsSubmenu(player, town, "FOREIGN");
                } else if (slot == 22) {
                    // Refresh Menu
                    TownGuiManager.openSettingsMenu(player, town);
                } else if (slot == 24) {
                    TownGuiManager.openSettingsSubmenu(player, town, "TAX");
                } else if (slot == 31) {
                    TownGuiManager.openSettingsSubmenu(player, town, "OUTSIDERS");
                } else if (slot == 26) {
                    player.sendMessage(ChatColor.GREEN + "--- TOWN INFORMATION CENTER ---");
                    // The message refers to the file that logAudit appends to.
                    player.sendMessage(ChatColor.YELLOW + "All setting changes are instantly saved to 'audit.log'.");
                    player.closeInventory();
                } else if (slot == 18) {
                    // The voting menu opens only while the town has an active vote; otherwise the
                    // click does nothing.
                    if (town.isActiveVote()) {
                        TownGuiManager.openVotingMenu(player, town);
                    }
                } else if (slot == 45) {
                    TownGuiManager.openMainMenu(player, town);
                } else if (slot == 49) {
                    player.closeInventory();
                }
                return;
            }

            // Both vote buttons reopen the layout menu and save the town, even when no vote was
            // recorded.
            if (menuType.equals("VOTE")) {
                if (slot == 11) {
                    // Vote YES
                    if (town.isActiveVote() && town.isMember(player.getUniqueId())) {
                        // A vote counts only while a vote is active and only from a town member;
                        // anyone else's click changes nothing.
                        town.setVote(player.getUniqueId(), true);
                        player.sendMessage(ChatColor.GREEN + "Your vote was recorded as 'YES'!");
                    }
                    TownGuiManager.openSettingsLayoutMenu(player, town);
                    manager.save();
                } else if (slot == 15) {
                    // Vote NO
                    if (town.isActiveVote() && town.isMember(player.getUniqueId())) {
                        town.setVote(player.getUniqueId(), false);
                        player.sendMessage(ChatColor.RED + "Your vote was recorded as 'NO'!");
                    }
                    TownGuiManager.openSettingsLayoutMenu(player, town);
                    manager.save();
                } else if (slot == 22) {
                    TownGuiManager.openSettingsLayoutMenu(player, town);
                }
                return;
            }

            // Submenu single back hub button click
            if (slot == 22) {
                // Slot 22 is the back button in every submenu and is checked before the mayor
                // rule, so anyone can leave a submenu.
                TownGuiManager.openSettingsLayoutMenu(player, town);
                return;
            }

            // Subs logic
            boolean clickLeft = event.getClick().isLeftClick();
            // Left and right clicks step numeric settings up or down; other click kinds fall
            // through the else-if chains and leave values unchanged.
            boolean clickRight = event.getClick().isRightClick();

            // Special Check for global war-shield time setting (Admin-only!)
            if (menuType.equals("WARFARE") && slot == 13) {
                // Global war-shield hours live in the plugin config rather than the town, so the
                // check needs zenvetix.admin and comes before the mayor rule. Left adds 1 hour,
                // right subtracts 1 down to 0, and other clicks save the value unchanged.
                if (!player.hasPermission("zenvetix.admin")) {
                    player.sendTitle("", ChatColor.RED + "Only Administrators can change this!", 5, 20, 5);
                    player.sendMessage(ChatColor.RED + "This is a global server setting, only administrators can change it.");
                    return;
                }
                // Change global timer directly!
                int currentHours = plugin.getConfig().getInt("global-war-shield-hours", 12);
                int nextHours = currentHours;
                if (clickLeft) nextHours += 1;
                else if (clickRight) nextHours = Math.max(0, nextHours - 1);

                plugin.getConfig().set("global-war-shield-hours", nextHours);
                // saveConfig writes the change to the config file at once, so it holds across
                // restarts.
                plugin.saveConfig();
                logAudit(player, "Admin " + player.getName() + " set the Global War Shield Timer to " + nextHours + " Hours.");
                TownGuiManager.openSettingsSubmenu(player, town, "WARFARE");
                return;
            }

            // Only the mayor may change the remaining settings
            if (!town.isOwner(player.getUniqueId())) {
                // From here on only the mayor (the town owner) may act; town permissions such as
                // manage_settings do not count.
                player.sendTitle("", ChatColor.RED + "You must be the Town Mayor to change this setting!", 5, 20, 5);
                player.sendMessage(ChatColor.RED + "You must be the Town Mayor to change this setting!");
                return;
            }

            if (menuType.equals("SECURITY")) {
                // On/off policies are never flipped directly: each slot starts a town-wide vote on
                // that policy key through startPolicyVote.
                if (slot == 10) {
                    startPolicyVote(player, town, "explosion-protection", "SECURITY");
                } else if (slot == 11) {
                    startPolicyVote(player, town, "fire-spread", "SECURITY");
                } else if (slot == 12) {
                    startPolicyVote(player, town, "mob-spawning", "SECURITY");
                } else if (slot == 13) {
                    startPolicyVote(player, town, "enderman-grief", "SECURITY");
                } else if (slot == 14) {
                    startPolicyVote(player, town, "pvp-status", "SECURITY");
                }
            } else if (menuType.equals("OUTSIDERS")) {
                if (slot == 10) {
                    startPolicyVote(player, town, "outsider-build", "OUTSIDERS");
                } else if (slot == 12) {
                    startPolicyVote(player, town, "outsider-destroy", "OUTSIDERS");
                } else if (slot == 14) {
                    startPolicyVote(player, town, "outsider-switch", "OUTSIDERS");
                } else if (slot == 16) {
                    startPolicyVote(player, town, "outsider-itemuse", "OUTSIDERS");
                }
            } else if (menuType.equals("ECONOMY")) {
                if (slot == 10) {
                    // Plot Tax
                    double plotTax = town.getSettingDouble("plot-tax", 10.0);
                    // Example: a left-click on the default 10.0 stores 20.0, and a right-click at
                    // 5.0 stores 0.0. Tax values change directly, without a vote.
                    if (clickLeft) plotTax += 10.0;
                    else if (clickRight) plotTax = Math.max(0.0, plotTax - 10.0);
                    town.setSetting("plot-tax", plotTax);
                    logAudit(player, "Mayor " + player.getName() + " set Plot Tax to " + plotTax + " TL.");
                    manager.save();
                    TownGuiManager.openSettingsSubmenu(player, town, "ECONOMY");
                } else if (slot == 12) {
                    // Town Tax
                    double townTax = town.getSettingDouble("town-tax", 20.0);
                    if (clickLeft) townTax += 10.0;
                    else if (clickRight) townTax = Math.max(0.0, townTax - 10.0);
                    town.setSetting("town-tax", townTax);
                    logAudit(player, "Mayor " + player.getName() + " set Town Tax to " + townTax + " TL.");
                    manager.save();
                    TownGuiManager.openSettingsSubmenu(player, town, "ECONOMY");
                } else if (slot == 14) {
                    // Progressive Tax
                    startPolicyVote(player, town, "progressive-tax", "ECONOMY");
                } else if (slot == 16) {
                    // Liquidation
                    startPolicyVote(player, town, "bankrupt-liquidation", "ECONOMY");
                }
            } else if (menuType.equals("WARFARE")) {
                if (slot == 11) {
                    // Friendly Fire
                    startPolicyVote(player, town, "nation-friendly-fire", "WARFARE");
                } else if (slot == 15) {
                    // Outpost raiding
                    startPolicyVote(player, town, "outpost-raiding", "WARFARE");
                }
            } else if (menuType.equals("BUILD")) {
                if (slot == 11) {
                    // Member Place/Build Unclaimed
                    startPolicyVote(player, town, "member-build-unclaimed", "BUILD");
                } else if (slot == 15) {
                    // Member Break/Destroy Unclaimed
                    startPolicyVote(player, town, "member-destroy-unclaimed", "BUILD");
                }
            } else if (menuType.equals("RANKS")) {
                if (slot == 11) {
                    // Probation
                    startPolicyVote(player, town, "probation-period", "RANKS");
                } else if (slot == 15) {
                    // Open/Closed Borders
                    startPolicyVote(player, town, "open-border-policy", "RANKS");
                }
            } else if (menuType.equals("TAX")) {
                if (slot == 13) {
                    // The sale tax moves in steps of 1 and is clamped to 0-100; left-click at
                    // 100.0 stays at 100.0.
                    double pct = town.getSettingDouble("plot-sale-tax-percentage", 5.0);
                    if (clickLeft) pct = Math.min(100.0, pct + 1.0);
                    else if (clickRight) pct = Math.max(0.0, pct - 1.0);
                    town.setSetting("plot-sale-tax-percentage", pct);
                    logAudit(player, "Mayor " + player.getName() + " set Plot Sale Tax Percentage to " + pct + "%.");
                    manager.save();
                    TownGuiManager.openSettingsSubmenu(player, town, "TAX");
                }
            } else if (menuType.equals("FOREIGN")) {
                if (slot == 11) {
                    // Foreign Embassy open
                    startPolicyVote(player, town, "allow-foreign-embassy", "FOREIGN");
                } else if (slot == 15) {
                    // Auto Accept Treaty
                    startPolicyVote(player, town, "auto-accept-alliance", "FOREIGN");
                }
            }
            return;
        }

        // Any other holder type is not a menu of this plugin, and the click is left alone.
        if (!(event.getInventory().getHolder() instanceof TownGui)) return;

        TownGui gui = (TownGui) event.getInventory().getHolder();
        event.setCancelled(true);

        Player player = (Player) event.getWhoClicked();
        Town town = gui.getTown();
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        // The menu type string selects a helper; an unknown type is cancelled and otherwise
        // ignored.
        String type = gui.getType();
        if (type.equals("MAIN")) {
            handleMainClick(player, town, slot);
        } else if (type.equals("MEMBERS")) {
            handleMembersClick(player, town, slot, event.getCurrentItem());
        } else if (type.equals("BANK")) {
            handleBankClick(player, town, slot);
        } else if (type.equals("SETTINGS")) {
            handleSettingsClick(player, town, slot);
        }
    }

    /**
     * Main town menu actions by slot. Most open another menu, while slots 4, 6, 10, 15 and 25 act
     * directly.
     */
    private void handleMainClick(Player player, Town town, int slot) {
        if (slot == 4) {
            // Teleport to Spawn
            Location spawn = town.getSpawn();
            // A town without a spawn point gets a message and the menu stays open.
            if (spawn == null) {
                player.sendMessage(ChatColor.RED + "Town spawn point is not set.");
            } else {
                player.closeInventory();
                player.teleport(spawn);
                player.sendMessage(ChatColor.GREEN + "Teleported to town spawn point!");
            }
        } else if (slot == 5) {
            // Members Menu
            TownGuiManager.openMembersMenu(player, town);
        } else if (slot == 6) {
            // Invite Player
            if (!town.isOwner(player.getUniqueId())) {
                player.sendMessage(ChatColor.RED + "Only the town founder can invite players.");
                return;
            }
            // Inviting continues in chat: onPlayerChat reads the next message as the player's
            // name.
            chatCapture.put(player.getUniqueId(), "INVITE_PLAYER");
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Type the name of the player you want to invite in chat. Cancel: 'cancel' or 'iptal'");
        } else if (slot == 10) {
            // Board Edit
            if (town.isOwner(player.getUniqueId())) {
                // Only the owner can start a board edit from here; other players' clicks do
                // nothing.
                chatCapture.put(player.getUniqueId(), "BOARD_EDIT");
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + "Type the new town announcement in chat. Cancel: 'cancel' or 'iptal'");
            }
        } else if (slot == 13) {
            // Bank Menu
            TownGuiManager.openBankMenu(player, town);
        } else if (slot == 14) {
            // Centralized Settings Hub Page
            TownGuiManager.openSettingsLayoutMenu(player, town);
        } else if (slot == 15) {
            // Claim/Unclaim
            if (town.getRuinedSince() > 0) {
                // A ruined town, shown by a getRuinedSince value above zero, cannot claim or
                // unclaim from this button.
                player.sendMessage(ChatColor.RED + "You cannot claim land while your town is ruined!");
                return;
            }
            // Acts on the chunk the player stands in: an unclaimed chunk is claimed, a chunk of
            // the player's own town is unclaimed, and another town's chunk is refused.
            Chunk chunk = player.getLocation().getChunk();
            Town chunkTown = manager.getTownAt(chunk);
            if (chunkTown == null) {
                // Claiming needs the owner or the town's claim permission.
                if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "claim")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to claim land!");
                    return;
                }
                int currentChunks = town.getClaimedChunks().size();
                int level = town.getLevel();
                // The claim limit depends on town level; at the limit, no money is taken.
                int maxChunks = com.zenvetix.TownLevelHelper.getMaxClaims(level);
                if (currentChunks >= maxChunks) {
                    player.sendMessage(ChatColor.RED + "Maximum claim limit reached! You can claim at most " + maxChunks + " chunks at your current level. To upgrade town level: /t level");
                    return;
                }
                
                // Money is taken before claimChunk and deposited back if the claim fails, so a
                // failed claim leaves the balance unchanged.
                double claimCost = plugin.getTownClaimCost();
                EconomyManager econ = plugin.getEconomyManager();
                if (!econ.has(player.getUniqueId(), claimCost)) {
                    player.sendMessage(ChatColor.RED + "Insufficient balance! Claiming requires " + claimCost + " TL.");
                    return;
                }
                econ.withdraw(player.getUniqueId(), claimCost);

                if (manager.claimChunk(town, chunk)) {
                    player.sendMessage(ChatColor.GREEN + "The land you are standing on has been claimed for your town!");
                    TownVisualizer.playExplosion(player, chunk);
                    TownVisualizer.showBorder(player, chunk, town, 3);
                } else {
                    player.sendMessage(ChatColor.RED + "This land is already claimed or limit exceeded!");
                    econ.deposit(player.getUniqueId(), claimCost); // refund
                }
            } else if (chunkTown.getName().equalsIgnoreCase(town.getName())) {
                // Towns are matched by name ignoring case; unclaiming needs the owner or the
                // unclaim permission.
                if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "unclaim")) {
                    player.sendMessage(ChatColor.RED + "You do not have permission to unclaim land!");
                    return;
                }
                // A false result from unclaimChunk is reported to the player as the homeblock
                // case.
                if (manager.unclaimChunk(town, chunk)) {
                    player.sendMessage(ChatColor.GREEN + "Town protection removed from the land you are standing on.");
                } else {
                    player.sendMessage(ChatColor.RED + "You cannot unclaim your homeblock.");
                }
            } else {
                player.sendMessage(ChatColor.RED + "This land belongs to another town.");
            }
            // The main menu is rebuilt after every claim outcome except the early returns, so it
            // shows the new state.
            TownGuiManager.openMainMenu(player, town);
        } else if (slot == 16) {
            // Settings Menu
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_settings")) {
                player.sendMessage(ChatColor.RED + "Only the founder or an admin can open the panel.");
            } else {
                TownGuiManager.openSettingsMenu(player, town);
            }
        } else if (slot == 22) {
            // Skills / Levels
            com.zenvetix.skills.SkillGuiManager.openCategoryMenu(player, plugin, town.getName());
        } else if (slot == 23) {
            // Enemies List
            player.openInventory(new com.zenvetix.war.WarEnemiesGui(town).getInventory());
        } else if (slot == 24) {
            // Declare New War
            player.openInventory(new com.zenvetix.war.WarSearchGui(town, "").getInventory());
        } else if (slot == 25) {
            // Disband town or Leave town
            if (town.isOwner(player.getUniqueId())) {
                // The owner's click disbands the whole town; any other member's click only removes
                // that member.
                manager.deleteTown(town);
                player.sendMessage(ChatColor.RED + "Your town was disbanded.");
                player.closeInventory();
            } else if (town.isMember(player.getUniqueId())) {
                manager.removePlayerFromTown(player.getUniqueId(), town);
                player.sendMessage(ChatColor.RED + "You left the town.");
                player.closeInventory();
            }
        }
    }

    /**
     * Owner-only kick: clicking another member's head removes that member. The owner cannot kick
     * themselves, and clicks from non-owners are ignored.
     */
    private void handleMembersClick(Player player, Town town, int slot, ItemStack clicked) {
        if (slot == 40) {
            // Back button
            TownGuiManager.openMainMenu(player, town);
            return;
        }
        if (clicked != null && clicked.getType() == Material.PLAYER_HEAD) {
            if (!town.isOwner(player.getUniqueId())) return;
            SkullMeta meta = (SkullMeta) clicked.getItemMeta();
            if (meta != null && meta.getOwningPlayer() != null) {
                OfflinePlayer op = meta.getOwningPlayer();
                if (op.getUniqueId().equals(player.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "You cannot kick yourself from the town.");
                    return;
                }
                manager.removePlayerFromTown(op.getUniqueId(), town);
                player.sendMessage(ChatColor.RED + op.getName() + " was kicked from the town.");
                TownGuiManager.openMembersMenu(player, town); // refresh
            }
        }
    }

    /**
     * Slots 10-12 deposit 100, 500 and 1000, and slots 14-16 withdraw the same amounts; any other
     * slot leaves both flags false and does nothing. Anyone with the menu open may deposit, while
     * withdrawing needs the owner or the withdraw permission.
     */
    private void handleBankClick(Player player, Town town, int slot) {
        if (slot == 22) {
            TownGuiManager.openMainMenu(player, town);
            return;
        }
        EconomyManager econ = plugin.getEconomyManager();
        double amount = 0;

        boolean deposit = false;
        boolean withdraw = false;

        if (slot == 10) { amount = 100.0; deposit = true; }
        else if (slot == 11) { amount = 500.0; deposit = true; }
        else if (slot == 12) { amount = 1000.0; deposit = true; }
        else if (slot == 14) { amount = 100.0; withdraw = true; }
        else if (slot == 15) { amount = 500.0; withdraw = true; }
        else if (slot == 16) { amount = 1000.0; withdraw = true; }

        if (deposit) {
            if (!econ.has(player.getUniqueId(), amount)) {
                player.sendMessage(ChatColor.RED + "You don't have enough money.");
                return;
            }
            // The player is charged before the bank is credited, after the balance check, and the
            // town is saved once.
            econ.withdraw(player.getUniqueId(), amount);
            town.setBankBalance(town.getBankBalance() + amount);
            manager.save();
            player.sendMessage(ChatColor.GREEN + "You deposited " + amount + " TL into the town bank.");
            TownGuiManager.openBankMenu(player, town);
        } else if (withdraw) {
            // Withdrawals check permission first, then the bank balance, so a player without
            // rights never learns the bank's state from the message.
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "withdraw")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to withdraw from the town bank!");
                return;
            }
            if (town.getBankBalance() < amount) {
                player.sendMessage(ChatColor.RED + "Not enough money in the town bank.");
                return;
            }
            town.setBankBalance(town.getBankBalance() - amount);
            econ.deposit(player.getUniqueId(), amount);
            manager.save();
            player.sendMessage(ChatColor.GREEN + "You withdrew " + amount + " TL from the town bank.");
            TownGuiManager.openBankMenu(player, town);
        }
    }

    /**
     * Town settings menu: slot 11 sets the spawn, 12 the homeblock, 14 starts a board edit and 15
     * an invite, each behind its own permission check.
     */
    private void handleSettingsClick(Player player, Town town, int slot) {
        if (slot == 22) {
            TownGuiManager.openMainMenu(player, town);
            return;
        }
        if (slot == 11) {
            // Set Town Spawn
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "set_spawn")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to set the spawn point!");
                return;
            }
            // The spawn must lie in a chunk claimed by this town, tested by chunk key.
            Chunk chunk = player.getLocation().getChunk();
            String key = manager.getChunkKey(chunk);
            if (!town.getClaimedChunks().contains(key)) {
                player.sendMessage(ChatColor.RED + "You can only set the town spawn point within your own claimed land.");
                return;
            }
            town.setSpawn(player.getLocation());
            manager.save();
            player.sendMessage(ChatColor.GREEN + "Town spawn point set to your current location.");
            player.closeInventory();
        } else if (slot == 12) {
            // Homeblock
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "set_spawn")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to set the homeblock!");
                return;
            }
            // Setting the homeblock reuses the set_spawn permission, and the chunk must be one of
            // this town's claims.
            Chunk chunk = player.getLocation().getChunk();
            String key = manager.getChunkKey(chunk);
            if (!town.getClaimedChunks().contains(key)) {
                player.sendMessage(ChatColor.RED + "The land you want to set as homeblock must belong to your town.");
                return;
            }
            town.setHomeblockChunk(key);
            manager.save();
            player.sendMessage(ChatColor.GREEN + "Town homeblock changed to your current chunk.");
            player.closeInventory();
        } else if (slot == 14) {
            // Edit Announcement Board
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "manage_settings")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to change the announcement board!");
                return;
            }
            // The board edit continues in chat; onPlayerChat stores the next message as the
            // announcement.
            chatCapture.put(player.getUniqueId(), "BOARD_EDIT");
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Please type the new town announcement in chat. Type 'cancel' or 'iptal' to cancel.");
        } else if (slot == 15) {
            // Invite Player
            if (!town.isOwner(player.getUniqueId()) && !town.hasPermission(player.getUniqueId(), "invite")) {
                player.sendMessage(ChatColor.RED + "You do not have permission to invite players!");
                return;
            }
            chatCapture.put(player.getUniqueId(), "INVITE_PLAYER");
            player.closeInventory();
            player.sendMessage(ChatColor.YELLOW + "Please type the name of the player you want to invite in chat. Type 'cancel' or 'iptal' to cancel.");
        }
    }

    // Chat listener for setup and edit
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        // Runs at LOWEST, so it sees messages before higher-priority chat listeners, and it
        // cancels captured messages so they never reach public chat. Precedence is shop-removal
        // mode, then a pending shop price, then chatCapture. The event runs off the main thread,
        // so only maps and sets are touched here and other work is scheduled with runTask.
        Player player = event.getPlayer();
        java.util.UUID uuid = player.getUniqueId();
        
        // Shop removal mode
        if (plugin.getPendingShopDeletions().contains(uuid)) {
            // Removal mode stays on after any other text; only a cancel word or a block click ends
            // it.
            event.setCancelled(true);
            String msg = event.getMessage().trim();
            if (msg.equalsIgnoreCase("iptal") || msg.equalsIgnoreCase("cancel")) {
                plugin.getPendingShopDeletions().remove(uuid);
                player.sendMessage(ChatColor.RED + "Shop removal cancelled.");
            } else {
                player.sendMessage(ChatColor.RED + "You are in shop removal mode! Please left click the chest you want to remove or type 'cancel' or 'iptal' in chat to cancel.");
            }
            return;
        }

        // Shop creation price input
        if (shopSetups.containsKey(uuid)) {
            // The cancel words are checked before the price is parsed, so "cancel" is never read
            // as a bad number.
            event.setCancelled(true);
            String msg = event.getMessage().trim();
            ActiveShopSetup setup = shopSetups.get(uuid);

            if (msg.equalsIgnoreCase("iptal") || msg.equalsIgnoreCase("cancel")) {
                shopSetups.remove(uuid);
                player.sendMessage(ChatColor.RED + "Shop creation cancelled.");
                return;
            }

            double price;
            try {
                // Accepts any positive number that Double.parseDouble reads, such as 250 or 99.5;
                // zero, negatives and NaN fail the !(price > 0) test and are rejected.
                price = Double.parseDouble(msg);
                if (!(price > 0)) throw new NumberFormatException();
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Invalid price! Please enter a price containing only numbers (e.g., 150):");
                return;
            }

            // The setup is removed only after a valid price, so an invalid entry leaves the prompt
            // open for another try.
            shopSetups.remove(uuid);
            // Must run block changes on main sync thread!
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The lambda captures setup and price, because the map entry is already gone by
                // the time this runs on the main thread.
                boolean success = plugin.getShopManager().createShop(player, setup.chestBlock, setup.clickedFace, setup.item, price);
                if (success) {
                    player.sendMessage(ChatColor.GREEN + "Your shop was created successfully! Place the items you want to sell inside the chest.");
                } else {
                    player.sendMessage(ChatColor.RED + "Shop could not be created. There might already be a shop on this chest.");
                }
            });
            return;
        }

        // Without a capture, the message is ordinary chat and passes through unchanged.
        if (!chatCapture.containsKey(uuid)) return;

        event.setCancelled(true);
        String msg = event.getMessage().trim();
        // remove() reads and clears the task in one step, so each capture handles exactly one
        // message.
        String task = chatCapture.remove(uuid);

        // Search tasks are handled before the cancel words, so any text, cancel words included,
        // becomes the search query.
        if (task != null && task.startsWith("COLLECTOR_SEARCH:")) {
            // replace strips the prefix to leave the machine id; the query is upper-cased, like
            // the examples DIAMOND and WHEAT in the prompt.
            String machineId = task.replace("COLLECTOR_SEARCH:", "");
            String query = msg.toUpperCase();
            
            // Find the machine and re-open GUI on main thread, which owns the machine map
            Bukkit.getScheduler().runTask(plugin, () -> {
                com.zenvetix.machine.TownMachine targetMachine = null;
                // The machine is found by id with a linear scan on the main thread; if it was
                // removed in the meantime, no menu reopens.
                for (com.zenvetix.machine.TownMachine m : plugin.getMachineManager().getMachineMap().values()) {
                    if (m.getId().equals(machineId)) {
                        targetMachine = m;
                        break;
                    }
                }
                if (targetMachine != null) {
                    player.openInventory(new com.zenvetix.machine.CollectorItemSearchGui(targetMachine, query, 1).getInventory());
                }
            });
            return;
        }

        // Cancelling sends the player back to the town settings menu on the main thread, if they
        // still belong to a town.
        if (msg.equalsIgnoreCase("iptal") || msg.equalsIgnoreCase("cancel")) {
            player.sendMessage(ChatColor.RED + "Action cancelled.");
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                Town town = manager.getPlayerTown(uuid);
                if (town != null) TownGuiManager.openSettingsMenu(player, town); // Return to settings menu
            });
            return;
        }

        // Every remaining task changes town data or opens menus, so all of it runs on the main
        // thread.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            Town playerTown = manager.getPlayerTown(uuid);
            // A player who no longer belongs to a town gets no reply.
            if (playerTown == null) return;

            if (task.equals("BOARD_EDIT")) {
                // The raw text is stored with its & codes, which are translated only when the
                // board is shown.
                playerTown.setBoardMessage(msg);
                manager.save();
                player.sendMessage(ChatColor.GREEN + "Town announcement board updated: " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', msg));
                TownGuiManager.openMainMenu(player, playerTown);
            } else if (task.equals("INVITE_PLAYER")) {
                // The typed name is looked up among online players; a null result means no online
                // match.
                Player target = Bukkit.getPlayer(msg);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "The specified player is not online.");
                    TownGuiManager.openMainMenu(player, playerTown);
                    return;
                }
                // Players who already belong to a town cannot be invited.
                if (manager.getPlayerTown(target.getUniqueId()) != null) {
                    player.sendMessage(ChatColor.RED + "This player is already in a town.");
                    TownGuiManager.openMainMenu(player, playerTown);
                    return;
                }
                manager.invitePlayer(target.getUniqueId(), playerTown.getName());
                player.sendMessage(ChatColor.GREEN + "Invite sent to " + target.getName() + ".");
                target.sendMessage(ChatColor.GOLD + "You have been invited to town " + playerTown.getName() + "! To join: " + ChatColor.YELLOW + "/t accept");
                TownGuiManager.openMainMenu(player, playerTown);
            } else if (task.equals("VIEW_TOWN")) {
                Town target = manager.getTown(msg);
                if (target == null) {
                    player.sendMessage(ChatColor.RED + "No town found with the name '" + msg + "'.");
                    TownGuiManager.openMainMenu(player, playerTown);
                    return;
                }
                player.sendMessage(ChatColor.GOLD + "▬▬ " + target.getName() + " ▬▬");
                player.sendMessage(ChatColor.YELLOW + "Founder: " + ChatColor.WHITE + Bukkit.getOfflinePlayer(target.getOwner()).getName());
                player.sendMessage(ChatColor.YELLOW + "Members: " + ChatColor.WHITE + target.getMembers().size());
                player.sendMessage(ChatColor.YELLOW + "Land: " + ChatColor.WHITE + target.getClaimedChunks().size() + " chunk");
                player.sendMessage(ChatColor.YELLOW + "Bank: " + ChatColor.GREEN + target.getBankBalance() + " TL");
                player.sendMessage(ChatColor.YELLOW + "Announcement: " + ChatColor.RESET + ChatColor.translateAlternateColorCodes('&', target.getBoardMessage()));
                TownGuiManager.openMainMenu(player, playerTown);
            } else if (task.equals("CREATE_RANK")) {
                // The name must be 3-12 letters, digits or underscores: Guard_01 passes, while ab
                // and a-b fail.
                if (!msg.matches("^[a-zA-Z0-9_]{3,12}$")) {
                    player.sendMessage(ChatColor.RED + "Rank name must contain only letters and numbers, 3-12 characters long.");
                    TownPermGuiManager.openRanksListMenu(player, playerTown);
                    return;
                }
                // Ranks are keyed in lower case, so Guard and guard count as the same rank, while
                // the rank itself keeps the typed case.
                if (playerTown.getRanks().containsKey(msg.toLowerCase())) {
                    player.sendMessage(ChatColor.RED + "This rank already exists!");
                    TownPermGuiManager.openRanksListMenu(player, playerTown);
                    return;
                }
                com.zenvetix.Town.TownRank newRank = new com.zenvetix.Town.TownRank(msg, 10);
                playerTown.getRanks().put(msg.toLowerCase(), newRank);
                manager.save();
                player.sendMessage(ChatColor.GREEN + "Rank " + msg + " created successfully.");
                TownPermGuiManager.openRanksListMenu(player, playerTown);
            } else if (task.startsWith("ADD_PLOT_OVERRIDE:")) {
                // The plot key is everything after the ADD_PLOT_OVERRIDE: prefix.
                String plotKey = task.substring("ADD_PLOT_OVERRIDE:".length());
                PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(plotKey);
                if (plot == null) {
                    player.sendMessage(ChatColor.RED + "Error: Plot not found.");
                    return;
                }
                // The player is looked up by name, so the override can name someone who is
                // offline.
                OfflinePlayer targetPlayer = Bukkit.getOfflinePlayer(msg);
                if (targetPlayer == null || targetPlayer.getUniqueId() == null) {
                    player.sendMessage(ChatColor.RED + "Specified player not found.");
                    PlotGuiManager.openOverrideListMenu(player, plugin, plotKey);
                    return;
                }
                
                if (plot.playerPermissions.containsKey(targetPlayer.getUniqueId())) {
                    player.sendMessage(ChatColor.RED + "This player already has custom permissions assigned!");
                    PlotGuiManager.openOverrideListMenu(player, plugin, plotKey);
                    return;
                }

                // Grant default permissions
                PlotManager.PlotPerms perms = new PlotManager.PlotPerms();
                // The override starts from PlotPerms' default values, and the edit menu opens so
                // the player can adjust them.
                plot.playerPermissions.put(targetPlayer.getUniqueId(), perms);
                plugin.getPlotManager().save();

                player.sendMessage(ChatColor.GREEN + "Custom permission for " + targetPlayer.getName() + " added successfully.");
                PlotGuiManager.openOverrideEditMenu(player, plugin, plotKey, targetPlayer.getUniqueId());
            }
        });
    }

    @EventHandler
    public void onInventoryClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
        // Closing a shop chest refreshes its sign, because items may have been added or taken
        // while it was open.
        if (event.getInventory().getHolder() instanceof org.bukkit.block.Chest) {
            org.bukkit.block.Chest chest = (org.bukkit.block.Chest) event.getInventory().getHolder();
            com.zenvetix.ShopManager.ChestShop shop = plugin.getShopManager().getShop(chest.getLocation());
            if (shop != null) {
                plugin.getShopManager().updateShopSign(shop);
            }
        }
    }

    // Audit logging system
    private void logAudit(Player player, String message) {
        // Each audit line goes to the server log and is appended to audit.log in the plugin
        // folder, which is created on first use; a write failure is logged rather than thrown.
        String timestamp = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        String logLine = "[" + timestamp + "] " + message;
        plugin.getLogger().info(logLine);

        File auditFile = new File(plugin.getDataFolder(), "audit.log");
        try {
            if (!auditFile.exists()) {
                auditFile.getParentFile().mkdirs();
                auditFile.createNewFile();
            }
            // APPEND without CREATE needs the file to exist already, which the block above
            // ensures.
            Files.write(auditFile.toPath(), (logLine + "\n").getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            plugin.getLogger().severe("Audit log write error: " + e.getMessage());
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onEntityDamage(org.bukkit.event.entity.EntityDamageEvent event) {
        // Only fall damage is cancelled, and only for members standing in their own town's land;
        // every other cause passes.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        Town town = manager.getTownAt(player.getLocation().getChunk());
        if (town == null) return;

        // Only members of the town are protected
        if (!town.isMember(player.getUniqueId())) return;

        // Members take no fall damage inside their own town
        if (event.getCause() == org.bukkit.event.entity.EntityDamageEvent.DamageCause.FALL) {
            event.setCancelled(true);
            return;
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDamageRaidMob(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        // At MONITOR with ignoreCancelled, only damage that actually happened is recorded.
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof org.bukkit.entity.LivingEntity)) return;

        Player player = (Player) event.getDamager();
        org.bukkit.entity.LivingEntity livingMob = (org.bukkit.entity.LivingEntity) event.getEntity();
        String customName = livingMob.getCustomName();
        if (customName == null) return;

        // Raid mobs are recognised by a custom name containing Guard, Leader or BOSS, and the
        // damage counts toward the raid of the attacker's own town, not the raid at the mob's
        // location.
        if (customName.contains("Guard") || customName.contains("Leader") || customName.contains("BOSS")) {
            Town attackerTown = manager.getPlayerTown(player.getUniqueId());
            if (attackerTown != null && plugin.getRaidManager() != null) {
                if (plugin.getRaidManager().isRaidActive(attackerTown)) {
                    com.zenvetix.raid.TownRaid activeRaid = plugin.getRaidManager().getActiveRaid(attackerTown);
                    if (activeRaid != null) {
                        // getFinalDamage is the amount after armour and other modifiers.
                        activeRaid.registerDamage(player.getUniqueId(), event.getFinalDamage());
                    }
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onMobDamage(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        // Members inside their own town take no damage from non-player mobs or their projectiles
        // unless that town has an active raid.
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();

        // Determine attacker type (Mob or Projectile)
        org.bukkit.entity.Entity attacker = event.getDamager();
        boolean isMobDamage = false;

        // A living non-player attacker counts as a mob; a projectile counts only when its shooter
        // is a living non-player.
        if (attacker instanceof org.bukkit.entity.LivingEntity && !(attacker instanceof Player)) {
            isMobDamage = true;
        } else if (attacker instanceof org.bukkit.entity.Projectile) {
            org.bukkit.entity.Projectile projectile = (org.bukkit.entity.Projectile) attacker;
            if (projectile.getShooter() instanceof org.bukkit.entity.LivingEntity && !(projectile.getShooter() instanceof Player)) {
                isMobDamage = true;
            }
        }

        if (!isMobDamage) return;

        // The victim's location decides the town, and only members of that town are protected.
        Town town = manager.getTownAt(player.getLocation().getChunk());
        if (town == null) return;
        if (!town.isMember(player.getUniqueId())) return;

        // During an active raid, mob damage is not blocked
        if (plugin.getRaidManager() != null && plugin.getRaidManager().isRaidActive(town)) return;

        // Cancel mob-based damage if there is no raid active inside member borders!
        event.setCancelled(true);
    }

    private boolean isMechanism(Material mat) {
        // Classifies by name suffix: OAK_BUTTON, LEVER, IRON_DOOR, SPRUCE_TRAPDOOR, OAK_FENCE_GATE
        // and STONE_PRESSURE_PLATE all count as mechanisms.
        String name = mat.name();
        return name.endsWith("BUTTON") || name.endsWith("LEVER") || name.endsWith("DOOR") || name.endsWith("GATE") || name.endsWith("PLATE");
    }

    // A machine may be linked only to a container the player could open: no other player's shop or plot chest, no other town's chest
    private boolean mayLinkContainer(Player player, Block block) {
        // Order: a shop owned by someone else refuses unless the player is admin; no town or
        // bypass allows; unplotted town land allows members only; in a plot, the owner or
        // manage_plots allows, then a per-player override's container flag decides, then useMember
        // or useOutsider. This matches onPlayerInteract's storage rules apart from probation.
        UUID uuid = player.getUniqueId();
        com.zenvetix.ShopManager.ChestShop shop = plugin.getShopManager().getShop(block.getLocation());
        if (shop != null && !shop.ownerUUID.equals(uuid) && !player.hasPermission("zenvetix.admin")) return false;
        Town town = manager.getTownAt(block.getChunk());
        if (town == null || player.hasPermission("zenvetix.bypass")) return true;
        com.zenvetix.PlotManager.TownPlot plot = plugin.getPlotManager().getPlot(manager.getChunkKey(block.getChunk()));
        if (plot == null) return town.isMember(uuid);
        if (plot.owner.equals(uuid) || town.hasPermission(uuid, "manage_plots")) return true;
        com.zenvetix.PlotManager.PlotPerms perms = plot.playerPermissions.get(uuid);
        if (perms != null) return perms.container;
        return town.isMember(uuid) ? plot.useMember : plot.useOutsider;
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(org.bukkit.event.entity.EntityExplodeEvent event) {
        // Protected blocks are taken out of the explosion's block list instead of cancelling the
        // event, so the blast still happens but spares shop blocks and protected town land.
        com.zenvetix.ShopManager shopManager = plugin.getShopManager();

        // The loop walks a copy because it removes from the live list, which would break iteration
        // over that same list.
        for (org.bukkit.block.Block block : new java.util.ArrayList<>(event.blockList())) {
            // Protect shop chests and signs from explosions
            if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
                com.zenvetix.ShopManager.ChestShop shop = shopManager.getShop(block.getLocation());
                if (shop != null) {
                    event.blockList().remove(block);
                    continue;
                }
            }
            if (block.getType() == Material.OAK_SIGN || block.getType() == Material.OAK_WALL_SIGN) {
                com.zenvetix.ShopManager.ChestShop shop = shopManager.getShopBySign(block.getLocation());
                if (shop != null) {
                    event.blockList().remove(block);
                    continue;
                }
            }

            // Town land loses no blocks while explosion-protection is on, and it defaults to true.
            Town town = manager.getTownAt(block.getChunk());
            if (town != null) {
                boolean isProtected = town.getSettingBoolean("explosion-protection", true);
                if (isProtected) {
                    event.blockList().remove(block);
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(org.bukkit.event.block.BlockExplodeEvent event) {
        // The same filtering for explosions caused by blocks rather than entities.
        com.zenvetix.ShopManager shopManager = plugin.getShopManager();

        // A copy again, because blocks are removed from the live list inside the loop.
        for (org.bukkit.block.Block block : new java.util.ArrayList<>(event.blockList())) {
            // Protect shop chests and signs from explosions
            if (block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST) {
                com.zenvetix.ShopManager.ChestShop shop = shopManager.getShop(block.getLocation());
                if (shop != null) {
                    event.blockList().remove(block);
                    continue;
                }
            }
            if (block.getType() == Material.OAK_SIGN || block.getType() == Material.OAK_WALL_SIGN) {
                com.zenvetix.ShopManager.ChestShop shop = shopManager.getShopBySign(block.getLocation());
                if (shop != null) {
                    event.blockList().remove(block);
                    continue;
                }
            }

            Town town = manager.getTownAt(block.getChunk());
            if (town != null) {
                boolean isProtected = town.getSettingBoolean("explosion-protection", true);
                if (isProtected) {
                    event.blockList().remove(block);
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onPlayerDamage(org.bukkit.event.entity.EntityDamageByEntityEvent event) {
        // Only player-versus-player damage is handled here; mob damage goes through onMobDamage.
        if (!(event.getEntity() instanceof Player)) return;
        if (!(event.getDamager() instanceof Player)) return;

        Player attacker = (Player) event.getDamager();
        Player victim = (Player) event.getEntity();

        // Safe Time PvP block (Güvenli Saatler)
        if (plugin.getCalendarManager() != null && plugin.getCalendarManager().isSafeTime()) {
            event.setCancelled(true);
            attacker.sendMessage(ChatColor.RED + "Güvenli Saatler (Safe Time) içerisindeyiz! PvP tamamen kapalı.");
            return;
        }

        // Rule order: calendar safe time blocks all PvP everywhere; otherwise, in town land, an
        // active siege of that town allows PvP, and failing that the town's pvp-status setting
        // (default false) decides. Outside towns, PvP is left alone.
        Town town = manager.getTownAt(victim.getLocation().getChunk());
        if (town != null) {
            // Check for ongoing wars/sieges (Wartime PvP is allowed)
            com.zenvetix.war.TownWar activeWar = plugin.getWarManager() != null ? plugin.getWarManager().getWarForTown(town) : null;
            // Only the ACTIVE_SIEGE stage allows PvP; any other war stage falls through to the
            // town's setting.
            if (activeWar != null && activeWar.getStage() == com.zenvetix.war.TownWar.WarStage.ACTIVE_SIEGE) {
                return;
            }

            // Check PvP policy of the town
            boolean pvpEnabled = town.getSettingBoolean("pvp-status", false);
            if (!pvpEnabled) {
                event.setCancelled(true);
                attacker.sendMessage(ChatColor.RED + "Bu kasabada PvP kapalı!");
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockIgnite(org.bukkit.event.block.BlockIgniteEvent event) {
        // With fire-spread off, which is the default, every ignition in town land is cancelled,
        // whatever its source.
        Town town = manager.getTownAt(event.getBlock().getChunk());
        if (town != null) {
            boolean fireEnabled = town.getSettingBoolean("fire-spread", false);
            if (!fireEnabled) {
                event.setCancelled(true);
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onBlockBurn(org.bukkit.event.block.BlockBurnEvent event) {
        // Burning blocks are protected under the same fire-spread setting and default.
        Town town = manager.getTownAt(event.getBlock().getChunk());
        if (town != null) {
            boolean fireEnabled = town.getSettingBoolean("fire-spread", false);
            if (!fireEnabled) {
                event.setCancelled(true);
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onMobSpawn(org.bukkit.event.entity.CreatureSpawnEvent event) {
        // Only NATURAL spawns of Monster types are affected; other spawn reasons and non-hostile
        // mobs are untouched.
        if (event.getSpawnReason() == org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.NATURAL) {
            org.bukkit.entity.Entity entity = event.getEntity();
            if (entity instanceof org.bukkit.entity.Monster) {
                Town town = manager.getTownAt(event.getLocation().getChunk());
                if (town != null) {
                    boolean spawnEnabled = town.getSettingBoolean("mob-spawning", true);
                    if (!spawnEnabled) {
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onEndermanGrief(org.bukkit.event.entity.EntityChangeBlockEvent event) {
        // Here the setting means protection: true, the default, blocks endermen changing blocks in
        // town land, and false allows it.
        if (event.getEntity() instanceof org.bukkit.entity.Enderman) {
            Town town = manager.getTownAt(event.getBlock().getChunk());
            if (town != null) {
                boolean griefProtection = town.getSettingBoolean("enderman-grief", true);
                if (griefProtection) {
                    event.setCancelled(true);
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(org.bukkit.event.player.PlayerMoveEvent event) {
        // Moves within one chunk are skipped, so the town lookup runs only when the player crosses
        // a chunk border.
        if (event.getFrom().getChunk().equals(event.getTo().getChunk())) return;

        Player player = event.getPlayer();
        if (player.hasPermission("zenvetix.bypass")) return;

        // Outsiders entering a closed-border town get Slowness II for 120 ticks (6 seconds) and a
        // message on each chunk crossing; movement itself is never cancelled.
        Town town = manager.getTownAt(event.getTo().getChunk());
        if (town != null) {
            if (!town.isMember(player.getUniqueId())) {
                boolean openBorderEnabled = town.getSettingBoolean("open-border-policy", true);
                if (!openBorderEnabled) {
                    // Apply Slowness 2 if approaching closed border
                    player.addPotionEffect(new org.bukkit.potion.PotionEffect(org.bukkit.potion.PotionEffectType.SLOW, 120, 1));
                    player.sendMessage(ChatColor.RED + town.getName() + " borders are closed to outsiders! Slowness effect applied.");
                }
            }
        }
    }

    private void startPolicyVote(Player player, Town town, String policyKey, String menuType) {
        // Only one vote per town may run at a time, so a second policy has to wait for the current
        // vote to finish.
        if (town.isActiveVote()) {
            player.sendMessage(ChatColor.RED + "There is already an active vote.");
            return;
        }
        town.startVote(policyKey, 21600000L); // 6 hours = 21600000L ms
        manager.save();
        // Each vote start is audited with the mayor's name and the policy key.
        logAudit(player, "Mayor " + player.getName() + " started a 6-hour vote for the " + policyKey + " policy.");

        // Notify all town members
        for (UUID memberUUID : town.getMembers()) {
            Player memberPlayer = Bukkit.getPlayer(memberUUID);
            if (memberPlayer != null) {
                memberPlayer.sendMessage(ChatColor.GOLD + "[POLICY VOTE STARTED]");
                memberPlayer.sendMessage(ChatColor.YELLOW + "A 6-hour vote has started in our town for the '" + town.getFriendlyPolicyName(policyKey) + "' policy!");
                memberPlayer.sendMessage(ChatColor.AQUA + "You can cast your vote from the voting panel in the command center (/t settings).");
            }
        }
        TownGuiManager.openSettingsSubmenu(player, town, menuType);
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlueprintBlockPlace(org.bukkit.event.block.BlockPlaceEvent event) {
        // Runs at HIGHEST, after the HIGH protection check, and with ignoreCancelled it sees only
        // placements that were allowed. It applies the placer's own town blueprint to any block
        // they place, wherever it is.
        Player player = event.getPlayer();
        Town town = manager.getPlayerTown(player.getUniqueId());
        if (town == null) return;

        com.zenvetix.schematic.BlueprintManager blueprintManager = plugin.getBlueprintManager();
        if (blueprintManager == null) return;
        if (!blueprintManager.hasActiveBlueprint(town.getName())) return;

        com.zenvetix.schematic.ActiveBlueprint active = blueprintManager.getActiveBlueprint(town.getName());
        if (active == null) return;

        // Blocks outside the schematic positions may be placed freely; only correct blocks count toward the structure.
        boolean isCorrect = active.tryPlaceBlock(event.getBlock().getLocation(), event.getBlockPlaced().getType(), player);
        // The offset key is the block's position relative to the blueprint origin as "dx,dy,dz":
        // origin (100, 64, 200) and block (103, 65, 198) give "3,1,-2". A wrong material at a
        // schematic position is cancelled, and positions outside the schematic are left alone.
        if (!isCorrect) {
            // Check if the block location matches any required block but with wrong material!
            String offsetKey = (event.getBlock().getX() - active.getOriginLocation().getBlockX()) + "," +
                               (event.getBlock().getY() - active.getOriginLocation().getBlockY()) + "," +
                               (event.getBlock().getZ() - active.getOriginLocation().getBlockZ());
            if (active.getSchematic().getBlockOffsets().containsKey(offsetKey)) {
                event.setCancelled(true); // Wrong block material placed where it shouldn't be!
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGH, ignoreCancelled = true)
    public void onCropGrow(org.bukkit.event.block.BlockGrowEvent event) {
        // Lets a fuelled COLLECTOR machine harvest crops growing in the chunks in front of it. The
        // growth is cancelled or reset, and the produce goes into the machine's storage, filtered
        // and capped. Machines are scanned on every growth event, and the first one whose area
        // contains the block and yields loot takes it.
        org.bukkit.block.Block block = event.getBlock();
        org.bukkit.Location bLoc = block.getLocation();

        // Only COLLECTOR machines with fuel left and in the same world as the block are
        // considered.
        for (com.zenvetix.machine.TownMachine m : plugin.getMachineManager().getMachineMap().values()) {
            if (!m.getMachineType().equalsIgnoreCase("COLLECTOR")) continue;
            // Must have fuel
            if (m.getFuelTimeRemainingMs() <= 0) continue;

            org.bukkit.Location mLoc = m.getLocation();
            if (!mLoc.getWorld().equals(bLoc.getWorld())) continue;

            // Ensure direction is defined, default to NORTH
            String dir = (m.getFacingDirection() != null) ? m.getFacingDirection().toUpperCase() : "NORTH";
            
            int startX, endX, startZ, endZ;
            // >> 4 is floor division by 16, so it works for negative coordinates too: block −1 is
            // in chunk −1.
            int mX = mLoc.getBlockX() >> 4; // Chunk X
            int mZ = mLoc.getBlockZ() >> 4; // Chunk Z
            
            startX = mX;
            endX = mX;
            startZ = mZ;
            endZ = mZ;

            // The area is chunkRange chunks in a line on one side of the machine's chunk, one
            // chunk wide: NORTH from chunk (5, 10) with range 3 covers z 7 to 9 at x 5. Any other
            // direction string leaves the machine's own chunk as the area.
            if (dir.equals("NORTH")) {
                startZ = mZ - m.getChunkRange();
                endZ = mZ - 1;
            } else if (dir.equals("SOUTH")) {
                startZ = mZ + 1;
                endZ = mZ + m.getChunkRange();
            } else if (dir.equals("EAST")) {
                startX = mX + 1;
                endX = mX + m.getChunkRange();
            } else if (dir.equals("WEST")) {
                startX = mX - m.getChunkRange();
                endX = mX - 1;
            }

            // Check if the block lies in the chunk range in front of the machine, within 15 blocks vertically
            int minPosX = startX * 16;
            // Chunk bounds become block bounds: chunk 7 spans blocks 112 to 127, that is 7 × 16 to
            // 7 × 16 + 15.
            int maxPosX = (endX * 16) + 15;
            int minPosZ = startZ * 16;
            int maxPosZ = (endZ * 16) + 15;
            int refY = mLoc.getBlockY();
            int blockY = bLoc.getBlockY();

            if (bLoc.getBlockX() >= minPosX && bLoc.getBlockX() <= maxPosX &&
                bLoc.getBlockZ() >= minPosZ && bLoc.getBlockZ() <= maxPosZ &&
                Math.abs(blockY - refY) <= 15) {

                // Block-producing plants are recognised by the type the growth would create.
                org.bukkit.Material newMat = event.getNewState().getType();
                java.util.Map<org.bukkit.Material, Integer> loot = new java.util.HashMap<>();

                // Sugarcane, Pumpkin, Melon, and Cactus produce loot directly from the new block
                if (newMat == org.bukkit.Material.PUMPKIN) {
                    loot.put(org.bukkit.Material.PUMPKIN, 1);
                } else if (newMat == org.bukkit.Material.MELON) {
                    // A melon yields 3 to 6 slices: Math.random() * 4 lies in [0, 4) and truncates
                    // to 0-3.
                    loot.put(org.bukkit.Material.MELON_SLICE, 3 + (int)(Math.random() * 4));
                } else if (newMat == org.bukkit.Material.CACTUS) {
                    loot.put(org.bukkit.Material.CACTUS, 1);
                } else if (newMat == org.bukkit.Material.SUGAR_CANE) {
                    loot.put(org.bukkit.Material.SUGAR_CANE, 1);
                } 
                // The ageable crops listed below are harvested when they reach maximum age; other plants, such as stems, grow on
                else if (event.getNewState().getBlockData() instanceof org.bukkit.block.data.Ageable) {
                    org.bukkit.block.data.Ageable age = (org.bukkit.block.data.Ageable) event.getNewState().getBlockData();
                    // Only wheat, carrots, potatoes, beetroots and cocoa are harvested, when the
                    // growth would reach maximum age; the growth step is cancelled and the block
                    // set back to age 0 so it grows again.
                    if (age.getAge() >= age.getMaximumAge() && java.util.EnumSet.of(org.bukkit.Material.WHEAT, org.bukkit.Material.CARROTS, org.bukkit.Material.POTATOES, org.bukkit.Material.BEETROOTS, org.bukkit.Material.COCOA).contains(block.getType())) {
                        // Cancel growth step to prevent physical change and replace with loot drops
                        event.setCancelled(true);
                        
                        // Reset the real block back to initial age
                        org.bukkit.block.data.Ageable realAge = (org.bukkit.block.data.Ageable) block.getBlockData();
                        // Age 0 is applied to the real block, not to the event's new state,
                        // because the new state is discarded once the event is cancelled.
                        realAge.setAge(0);
                        block.setBlockData(realAge);

                        if (block.getType() == org.bukkit.Material.WHEAT) {
                            loot.put(org.bukkit.Material.WHEAT, 1);
                            // Wheat gives 1 wheat and 1-3 seeds, and beetroots give 1 beetroot and
                            // 1-3 seeds; carrots and potatoes give 2-4 each.
                            loot.put(org.bukkit.Material.WHEAT_SEEDS, 1 + (int)(Math.random() * 3));
                        } else if (block.getType() == org.bukkit.Material.CARROTS) {
                            loot.put(org.bukkit.Material.CARROT, 2 + (int)(Math.random() * 3));
                        } else if (block.getType() == org.bukkit.Material.POTATOES) {
                            loot.put(org.bukkit.Material.POTATO, 2 + (int)(Math.random() * 3));
                        } else if (block.getType() == org.bukkit.Material.BEETROOTS) {
                            loot.put(org.bukkit.Material.BEETROOT, 1);
                            loot.put(org.bukkit.Material.BEETROOT_SEEDS, 1 + (int)(Math.random() * 3));
                        } else if (block.getType() == org.bukkit.Material.COCOA) {
                            loot.put(org.bukkit.Material.COCOA_BEANS, 3);
                        }
                    }
                }

                // Empty loot means the block was not a harvest case, and the next machine is
                // tried.
                if (!loot.isEmpty()) {
                    // Cancel growth of block-producing plants so the new block is not placed
                    if (newMat == org.bukkit.Material.PUMPKIN || newMat == org.bukkit.Material.MELON || newMat == org.bukkit.Material.CACTUS || newMat == org.bukkit.Material.SUGAR_CANE) {
                        event.setCancelled(true);
                    }

                    // Only materials in the machine's filter are stored, each capped by the room
                    // left: with max 500 and 498 stored, 4 carrots add 2. Materials not in the
                    // filter are not stored.
                    for (java.util.Map.Entry<org.bukkit.Material, Integer> entry : loot.entrySet()) {
                        org.bukkit.Material item = entry.getKey();
                        int qty = entry.getValue();
                        if (m.getFilterItems().contains(item)) {
                            int currentTotal = m.getTotalCollectorStorageCount();
                            if (currentTotal < m.getMaxStorage()) {
                                int canAdd = Math.min(qty, m.getMaxStorage() - currentTotal);
                                int current = m.getCollectorStorage().getOrDefault(item, 0);
                                m.getCollectorStorage().put(item, current + canAdd);
                            }
                        }
                    }
                    // Farming gives some XP
                    m.addStoredXp(1 + (int)(Math.random() * 2));
                    // The machine is saved on every harvesting growth event, after 1-2 XP is
                    // added.
                    plugin.getMachineManager().save();
                    // The break stops the machine loop, so overlapping collectors never take the
                    // same growth twice.
                    break; // Apply only to the first matching machine
                }
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR, ignoreCancelled = true)
    public void onMachinePlace(org.bukkit.event.block.BlockPlaceEvent event) {
        // At MONITOR with ignoreCancelled, a machine is registered only when the placement went
        // through all earlier checks.
        org.bukkit.inventory.ItemStack item = event.getItemInHand();
        // Items without a display name are skipped before the template comparisons.
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return;
        Player player = event.getPlayer();

        Town town = manager.getPlayerTown(player.getUniqueId());
        // Players without a town are recorded under the town name Independent.
        String townName = (town != null) ? town.getName() : "Independent";

        // Automatically calculate facing direction based on Yaw
        float yaw = player.getLocation().getYaw();
        // Yaw is normalised to [0, 360), so −100 becomes 260. Yaw 0 faces south and 90 faces west,
        // so 45-135 maps to WEST, 135-225 to NORTH, 225-315 to EAST and the rest to SOUTH, the way
        // the player was facing.
        if (yaw < 0) yaw += 360;
        yaw %= 360;
        String dir = "NORTH"; // Default
        if (yaw >= 45 && yaw < 135) dir = "WEST";
        else if (yaw >= 135 && yaw < 225) dir = "NORTH";
        else if (yaw >= 225 && yaw < 315) dir = "EAST";
        else dir = "SOUTH";

        // Each placed stack is compared with the machine templates using isSimilar, and the first
        // match decides the machine type stored with the location.
        if (item.isSimilar(plugin.getMachineManager().getSpecialFurnaceItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "FURNACE", dir);
            player.sendMessage(ChatColor.GREEN + "🏭 Otomatik Ekmek Üretim Fırını başarıyla kuruldu!");
        } else if (item.isSimilar(plugin.getMachineManager().getSpecialCollectorItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "COLLECTOR", dir);
            player.sendMessage(ChatColor.GREEN + "🧹 Otomatik Eşya Toplayıcı başarıyla kuruldu! (Yön: " + dir + ")");
        } else if (item.isSimilar(plugin.getMachineManager().getSpecialButcherItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "BUTCHER", dir);
            player.sendMessage(ChatColor.GREEN + "🥩 Otomatik Kasap Makinesi başarıyla kuruldu! (Yön: " + dir + ")");
        } else if (item.isSimilar(plugin.getMachineManager().getSpecialBreederItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "BREEDER", dir);
            player.sendMessage(ChatColor.GREEN + "🌾 Otomatik Hayvan Besleme & Çiftleştirici başarıyla kuruldu! (Yön: " + dir + ")");
        } else if (item.isSimilar(plugin.getMachineManager().getSpecialLumberjackItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "LUMBERJACK", dir);
            player.sendMessage(ChatColor.GREEN + "🪓 Otomatik Oduncu & Ormancı Makinesi başarıyla kuruldu! (Yön: " + dir + ")");
        } else if (item.isSimilar(plugin.getMachineManager().getSpecialRancherItem())) {
            plugin.getMachineManager().createMachine(event.getBlockPlaced().getLocation(), player.getUniqueId(), townName, "RANCHER", dir);
            player.sendMessage(ChatColor.GREEN + "🚜 Otomatik Çiftçi & Mandıra Makinesi başarıyla kuruldu! (Yön: " + dir + ")");
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.MONITOR, ignoreCancelled = true)
    public void onMachineBreak(org.bukkit.event.block.BlockBreakEvent event) {
        // The six block types are the same ones onPlayerInteract treats as possible machines.
        if (event.getBlock().getType() == org.bukkit.Material.FURNACE || event.getBlock().getType() == org.bukkit.Material.HOPPER || event.getBlock().getType() == org.bukkit.Material.SMOKER || event.getBlock().getType() == org.bukkit.Material.HAY_BLOCK || event.getBlock().getType() == org.bukkit.Material.STONECUTTER || event.getBlock().getType() == org.bukkit.Material.BARREL) {
            com.zenvetix.machine.TownMachine machine = plugin.getMachineManager().getMachine(event.getBlock().getLocation());
            if (machine != null) {
                // At MONITOR with ignoreCancelled, the record is removed only when the block
                // really broke, not when onBlockBreak cancelled the break.
                plugin.getMachineManager().removeMachine(event.getBlock().getLocation());
                event.getPlayer().sendMessage(ChatColor.RED + "🪓 " + machine.getMachineType() + " machine removed.");
            }
        }
    }

    @org.bukkit.event.EventHandler
    public void onDepositGuiClose(org.bukkit.event.inventory.InventoryCloseEvent event) {
        // When either deposit menu closes, items still in slots 9-17 return to the player, with
        // overflow dropped at their feet. Confirmed deposits have already cleared their slots, so
        // nothing is returned twice.
        if (event.getInventory().getHolder() instanceof com.zenvetix.machine.FuelDepositGui) {
            Player player = (Player) event.getPlayer();
            int[] storageSlots = {9, 10, 11, 12, 13, 14, 15, 16, 17};
            boolean itemsReturned = false;
            for (int slot : storageSlots) {
                ItemStack item = event.getInventory().getItem(slot);
                if (item != null && item.getType() != org.bukkit.Material.AIR) {
                    itemsReturned = true;
                    java.util.HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
                    for (ItemStack rem : leftovers.values()) player.getWorld().dropItemNaturally(player.getLocation(), rem);
                    event.getInventory().setItem(slot, null);
                }
            }
            if (itemsReturned) {
                player.sendMessage(ChatColor.YELLOW + "⚠️ Fuel loading was closed without confirmation, so the fuel placed was returned to your inventory.");
            }
        } else if (event.getInventory().getHolder() instanceof com.zenvetix.machine.StorageDepositGui) {
            Player player = (Player) event.getPlayer();
            int[] storageSlots = {9, 10, 11, 12, 13, 14, 15, 16, 17};
            boolean itemsReturned = false;
            for (int slot : storageSlots) {
                ItemStack item = event.getInventory().getItem(slot);
                if (item != null && item.getType() != org.bukkit.Material.AIR) {
                    itemsReturned = true;
                    java.util.HashMap<Integer, ItemStack> leftovers = player.getInventory().addItem(item);
                    for (ItemStack rem : leftovers.values()) player.getWorld().dropItemNaturally(player.getLocation(), rem);
                    event.getInventory().setItem(slot, null);
                }
            }
            if (itemsReturned) {
                player.sendMessage(ChatColor.YELLOW + "⚠️ Wheat loading was closed without confirmation, so the wheat placed was returned to your inventory.");
            }
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.HIGHEST)
    public void onPlayerRespawn(org.bukkit.event.player.PlayerRespawnEvent event) {
        // The config switch defaults to true, so respawning at the town spawn is on unless it is
        // disabled.
        boolean respawnToTown = plugin.getConfig().getBoolean("respawn-at-town-spawn", true);
        if (!respawnToTown) return;

        Player player = event.getPlayer();
        Town town = manager.getPlayerTown(player.getUniqueId());
        // Applies only to players in a town that has a spawn point set.
        if (town != null && town.getSpawn() != null) {
            org.bukkit.Location townSpawn = town.getSpawn();
            if (townSpawn.getWorld() != null && plugin.isWorldEnabled(townSpawn.getWorld())) {
                // HIGHEST runs late, so this respawn location wins over those set by
                // lower-priority listeners, provided the spawn's world passes isWorldEnabled.
                event.setRespawnLocation(townSpawn);
            }
        }
    }
}

/*
 * Main plugin class. On enable it creates the managers in a fixed order, loading saved data for
 * six of them and starting the town tax manager. It then binds command executors and registers
 * event listeners. On disable it removes visualizer entities and saves each of twelve managers
 * that exists. Other code reaches the managers through the static instance and the getters. The
 * class also answers world-enable checks from config and reads the town costs.
 */
package com.zenvetix;

import com.zenvetix.calendar.CalendarManager;
import com.zenvetix.cases.CaseListener;
import com.zenvetix.cases.CaseManager;
import com.zenvetix.machine.TownMachineManager;
import com.zenvetix.raid.TownRaidManager;
import com.zenvetix.rank.RankCommand;
import com.zenvetix.rank.RankListener;
import com.zenvetix.rank.RankManager;
import com.zenvetix.schematic.BlueprintManager;
import com.zenvetix.skills.SkillListener;
import com.zenvetix.skills.TownSkillManager;
import com.zenvetix.war.WarManager;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.java.JavaPlugin;

public class ZenveTix extends JavaPlugin {

    /**
     * Set as the first step of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static ZenveTix instance;
    private TownManager townManager;
    private EconomyManager economyManager;
    private ShopManager shopManager;
    private AuctionManager auctionManager;
    private OrderManager orderManager;
    private JobManager jobManager;
    private TitleManager titleManager;
    private TownMissionManager townMissionManager;
    private TownTaxManager townTaxManager;
    private PlotManager plotManager;
    private TownRaidManager raidManager;
    private CalendarManager calendarManager;
    private WarManager warManager;
    private BlueprintManager blueprintManager;
    private TownMachineManager machineManager;
    private RankManager rankManager;
    private CaseManager caseManager;
    private TownSkillManager skillManager;
    private final Set<UUID> pendingShopDeletions = java.util.concurrent.ConcurrentHashMap.newKeySet(); // also read by the async chat event

    @Override
    public void onEnable() {
        instance = this;
        // Writes the bundled config only if none exists yet, so the getConfig reads below find a
        // file.
        saveDefaultConfig();

        getLogger().info("🌐 [Towny++] Minecraft 1.20 - 1.26+ Multi-Version Compatibility Mode Active!");

        // Load Managers
        economyManager = new EconomyManager(this);
        // Economy, towns, shops, auctions, orders and jobs load their data right after
        // construction. Of the rest, only the town tax manager is started; the others are just
        // constructed here.
        economyManager.load();
        townManager = new TownManager(this);
        townManager.load();
        shopManager = new ShopManager(this);
        shopManager.load();
        auctionManager = new AuctionManager(this);
        auctionManager.load();
        orderManager = new OrderManager(this);
        orderManager.load();
        jobManager = new JobManager(this);
        jobManager.load();
        titleManager = new TitleManager(this);
        townMissionManager = new TownMissionManager(this);
        townTaxManager = new TownTaxManager(this);
        townTaxManager.start();
        plotManager = new PlotManager(this);
        raidManager = new TownRaidManager(this);
        calendarManager = new CalendarManager(this);
        warManager = new WarManager(this);
        blueprintManager = new BlueprintManager(this);
        machineManager = new TownMachineManager(this);
        rankManager = new RankManager(this);
        caseManager = new CaseManager(this);
        skillManager = new TownSkillManager(this);

        // Register Commands
        TownCommand townCommand = new TownCommand(this);
        // A single TownCommand object serves as both executor and tab completer for /t.
        getCommand("t").setExecutor(townCommand);
        getCommand("t").setTabCompleter(townCommand);

        RankCommand rankCommand = new RankCommand(this);
        // getCommand returns null for a name the plugin description does not declare, so that
        // binding is skipped.
        if (getCommand("ranks") != null) {
            getCommand("ranks").setExecutor(rankCommand);
            getCommand("ranks").setTabCompleter(rankCommand);
        }

        // Economy Shortcut Commands (/tpay, /tbalance, /tbal, /tgive, /ttake, /tset, /ttop)
        EconomyCommand economyCmd = new EconomyCommand(this);
        // The same EconomyCommand instance handles all seven command names.
        for (String ecCmd : new String[]{"tpay", "tbalance", "tbal", "tgive", "ttake", "tset", "ttop"}) {
            if (getCommand(ecCmd) != null) {
                getCommand(ecCmd).setExecutor(economyCmd);
                getCommand(ecCmd).setTabCompleter(economyCmd);
            }
        }

        MarketCommand marketCommand = new MarketCommand(this);
        if (getCommand("tmarket") != null) {
            getCommand("tmarket").setExecutor(marketCommand);
            getCommand("tmarket").setTabCompleter(marketCommand);
        }

        AuctionCommand auctionCommand = new AuctionCommand(this);
        if (getCommand("ah") != null) {
            getCommand("ah").setExecutor(auctionCommand);
            getCommand("ah").setTabCompleter(auctionCommand);
        }

        OrderCommand orderCommand = new OrderCommand(this);
        if (getCommand("order") != null) {
            getCommand("order").setExecutor(orderCommand);
            getCommand("order").setTabCompleter(orderCommand);
        }

        JobCommand jobCommand = new JobCommand(this);
        if (getCommand("job") != null) {
            getCommand("job").setExecutor(jobCommand);
            getCommand("job").setTabCompleter(jobCommand);
        }

        PlotCommand plotCommand = new PlotCommand(this);
        if (getCommand("tplot") != null) {
            getCommand("tplot").setExecutor(plotCommand);
            getCommand("tplot").setTabCompleter(plotCommand);
        }

        // These three listeners are built into locals first and registered in the block below,
        // together with the listeners created inline there.
        AuctionListener auctionListener = new AuctionListener(this);
        OrderListener orderListener = new OrderListener(this);
        JobListener jobListener = new JobListener(this);

        // Register listeners
        getServer().getPluginManager().registerEvents(new TownListener(this), this);
        getServer().getPluginManager().registerEvents(auctionListener, this);
        getServer().getPluginManager().registerEvents(orderListener, this);
        getServer().getPluginManager().registerEvents(jobListener, this);
        getServer().getPluginManager().registerEvents(new TitleListener(this), this);
        getServer().getPluginManager().registerEvents(new TownMissionListener(this), this);
        getServer().getPluginManager().registerEvents(new PlotGuiListener(this), this);
        getServer().getPluginManager().registerEvents(new RankListener(this), this);
        getServer().getPluginManager().registerEvents(new CaseListener(this), this);
        getServer().getPluginManager().registerEvents(new SkillListener(this), this);

        // Clean up any leftover visualizer entities
        TownVisualizer.cleanupAllVisualizerEntities();

        getLogger().info("ZenveTix has been successfully enabled!");
    }

    @Override
    public void onDisable() {
        // Clean up floating visual entities
        TownVisualizer.cleanupAllVisualizerEntities();

        // The null checks cover an enable that stopped partway. Only these twelve managers are
        // saved; the tax, raid, calendar, war, blueprint and machine managers are not.
        if (townManager != null) townManager.save();
        if (economyManager != null) economyManager.save();
        if (shopManager != null) shopManager.save();
        if (auctionManager != null) auctionManager.save();
        if (orderManager != null) orderManager.save();
        if (jobManager != null) jobManager.save();
        if (titleManager != null) titleManager.save();
        if (townMissionManager != null) townMissionManager.save();
        if (plotManager != null) plotManager.save();
        if (rankManager != null) rankManager.save();
        if (caseManager != null) caseManager.save();
        if (skillManager != null) skillManager.save();
        getLogger().info("ZenveTix has been disabled.");
    }

    /**
     * Worlds allowed for this plugin. If {@code enabled-worlds} is missing or empty, all worlds are allowed.
     */
    public boolean isWorldEnabled(World world) {
        // A null world counts as disabled.
        if (world == null) {
            return false;
        }
        // When the list is absent or empty, every world is allowed. Names are compared ignoring
        // case, so "World_Nether" matches a world named world_nether.
        List<String> allowed = getConfig().getStringList("enabled-worlds");
        if (allowed == null || allowed.isEmpty()) {
            return true;
        }
        for (String name : allowed) {
            if (name.equalsIgnoreCase(world.getName())) {
                return true;
            }
        }
        return false;
    }

    public boolean isLocationWorldEnabled(Location location) {
        // False for a null location; a location with a null world is also false through
        // isWorldEnabled.
        return location != null && isWorldEnabled(location.getWorld());
    }

    public static ZenveTix getInstance() {
        return instance;
    }

    public TownManager getTownManager() {
        return townManager;
    }

    public EconomyManager getEconomyManager() {
        return economyManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public AuctionManager getAuctionManager() {
        return auctionManager;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public TitleManager getTitleManager() {
        return titleManager;
    }

    public TownMissionManager getTownMissionManager() {
        return townMissionManager;
    }

    public PlotManager getPlotManager() {
        return plotManager;
    }

    public RankManager getRankManager() {
        return rankManager;
    }

    public CaseManager getCaseManager() {
        return caseManager;
    }

    public TownSkillManager getSkillManager() {
        return skillManager;
    }

    public TownRaidManager getRaidManager() {
        return raidManager;
    }

    public CalendarManager getCalendarManager() {
        return calendarManager;
    }

    public WarManager getWarManager() {
        return warManager;
    }

    public BlueprintManager getBlueprintManager() {
        return blueprintManager;
    }

    public TownMachineManager getMachineManager() {
        return machineManager;
    }

    /**
     * Returns the shared live set, so callers add and remove entries on this same concurrent
     * instance.
     */
    public Set<UUID> getPendingShopDeletions() {
        return pendingShopDeletions;
    }

    /**
     * The config is read on every call, so a reloaded value is used at once; the defaults are
     * 100.0 and 25.0 when the keys are missing.
     */
    public double getTownCreationCost() {
        return getConfig().getDouble("town-creation-cost", 100.0);
    }

    public double getTownClaimCost() {
        return getConfig().getDouble("town-claim-cost", 25.0);
    }
}

// Part of the stand-in for the Minecraft server (see README): the in-memory server (worlds, players, plug-ins, scheduler, output).
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Consumer<String> out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    /** Every player that ever joined, by lower-case name; the online ones are also in {@link #online}. */
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console;
    private int nextEntityId = 1;
    /** Names of players seen in earlier runs, from the server folder's usercache.txt ("uuid name" lines). */
    private final Map<UUID, String> cachedNames = new LinkedHashMap<>();
    private final File userCache;

    /** root: the server folder (the host keeps the plug-in folders under it). */
    public Server(File root, Consumer<String> out) {
        this.out = out;
        this.userCache = new File(root, "usercache.txt");
        try {
            for (String line : userCache.isFile() ? Files.readAllLines(userCache.toPath()) : List.<String>of()) {
                String[] parts = line.split(" ", 2);
                cachedNames.put(UUID.fromString(parts[0]), parts[1]);
            }
        } catch (IOException e) {
            print("[server] error: " + e.getMessage());
        }
        this.pluginManager = new PluginManager(this);
        this.console = new ConsoleCommandSender(this);
        worlds.put("world", new World("world"));
    }

    /** Everything a player or the console sees goes through here. */
    public void print(String line) {
        out.accept(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void tick() {
        scheduler.tick();
    }

    public int nextEntityId() {
        return nextEntityId++;
    }

    // --- players ---

    /** Brings a player online: a new one at the world spawn, a returning one (same UUID) where it left. */
    public Player addPlayer(String name, boolean op) {
        Player player = known.get(name.toLowerCase());
        if (player == null) {
            UUID id = offlineId(name);
            player = new Player(this, name, id);
            known.put(name.toLowerCase(), player);
            player.teleport(getWorlds().get(0).getSpawnLocation());
            if (cachedNames.put(id, name) == null) {
                try {
                    userCache.getParentFile().mkdirs();
                    Files.writeString(userCache.toPath(), id + " " + name + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } catch (IOException e) {
                    print("[server] error: " + e.getMessage());
                }
            }
        }
        if (op) {
            player.setOp(true);
        }
        online.put(player.getUniqueId(), player);
        player.getWorld().addEntity(player);
        return player;
    }

    public void removePlayer(Player player) {
        online.remove(player.getUniqueId());
        player.getWorld().removeEntity(player);
    }

    public Collection<Player> getOnlinePlayers() {
        // Returns a snapshot copy; Bukkit returns an unmodifiable view that follows later joins
        // and quits.
        return new ArrayList<>(online.values());
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    /** The online player with exactly this name, ignoring case. */
    public Player getPlayer(String name) {
        // Matches whole names only; Bukkit's getPlayer(String) falls back to an online player
        // whose name starts with the given text, leaving exact lookup to getPlayerExact.
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : known.values()) {
            if (p.getUniqueId().equals(id)) {
                return p;
            }
        }
        return new SimpleOfflinePlayer(id, cachedNames.get(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known.get(name.toLowerCase());
        return p != null ? p : new SimpleOfflinePlayer(offlineId(name), name);
    }

    /** The UUID an offline-mode server gives the name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public int broadcastMessage(String message) {
        // Only prints the colour-stripped text to the output and counts online players; Bukkit
        // sends the message to each player holding the broadcast permission and returns how many
        // received it.
        print("[broadcast] " + ChatColor.stripColor(message));
        return online.size();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        return pluginManager.dispatchCommand(sender, commandLine);
    }

    // --- worlds and entities ---

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Entity getEntity(UUID id) {
        for (World w : worlds.values()) {
            for (Entity e : w.getEntities()) {
                if (e.getUniqueId().equals(id)) {
                    return e;
                }
            }
        }
        return null;
    }

    // --- factories ---

    public Inventory createInventory(InventoryHolder holder, int size) {
        return createInventory(holder, size, "Chest");
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // Accepts any size; Bukkit requires a multiple of 9 between 9 and 54 and throws otherwise.
        return new Inventory(holder, size, title);
    }

    public BlockData createBlockData(Material material) {
        return material.createBlockData();
    }

    public BossBar createBossBar(String title, BarColor color, BarStyle style) {
        return new BossBar(title, color, style);
    }
}

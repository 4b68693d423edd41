// Part of the stand-in for the Minecraft server (see README): loads the plug-in by its plugin.yml and performs the console verbs.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sheep;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerShearEntityEvent;
import org.bukkit.inventory.BrewerInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * The stand-in server with one plug-in. {@link #run(String)} performs one console line (see README for the verbs),
 * then runs one tick, and returns what was printed meanwhile.
 */
public class Host {
    /** A mistake in a console line: printed as {@code [server] error: message}. */
    private static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private final Server server;
    private final JavaPlugin plugin;
    private List<String> printed = new ArrayList<>();
    private boolean stopped;

    /** Starts a server in serverRoot and enables the plug-in found in the jar or classes directory. */
    public Host(File serverRoot, File pluginJarOrClassesDir, Consumer<String> out) throws IOException {
        server = new Server(serverRoot, line -> {
            printed.add(line);
            out.accept(line);
        });
        Bukkit.setServer(server);
        PluginManager pm = server.getPluginManager();

        URLClassLoader loader = new URLClassLoader(new URL[] {pluginJarOrClassesDir.toURI().toURL()},
                Host.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException("no plugin.yml in " + pluginJarOrClassesDir);
        }
        Map<?, ?> desc;
        try (InputStream in = yml.openStream()) {
            desc = (Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        String name = String.valueOf(desc.get("name"));
        String main = String.valueOf(desc.get("main"));
        try {
            plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOException("cannot create the main class " + main + ": " + e, e);
        }
        plugin.init(server, name, pluginJarOrClassesDir, new File(serverRoot, "plugins/" + name));

        for (Map.Entry<String, Map<?, ?>> e : sections(desc.get("commands")).entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Object usage = e.getValue().get("usage");
            command.setUsage(usage == null ? "" : String.valueOf(usage));
            pm.registerCommand(command);
        }
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException | Error e) {
            pm.error("error occurred while enabling " + name, e);
        }
    }

    private static Map<String, Map<?, ?>> sections(Object node) {
        Map<String, Map<?, ?>> out = new LinkedHashMap<>();
        if (node instanceof Map<?, ?> m) {
            m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> vm ? vm : Map.of()));
        }
        return out;
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Performs one console line, then one tick; returns the lines printed meanwhile, joined with newlines. */
    public String run(String line) {
        printed = new ArrayList<>();
        String text = line.stripLeading();
        if (text.isBlank() || text.startsWith("#")) {
            return "";
        }
        Bukkit.setServer(server);
        try {
            if (stopped) {
                throw new Fail("the server is stopped");
            }
            perform(text);
        } catch (Fail e) {
            print("[server] error: " + e.getMessage());
        } catch (RuntimeException | Error e) {
            server.getPluginManager().error("'" + text.strip() + "' failed", e);
        }
        if (!stopped) {
            tick(1);
        }
        return String.join("\n", printed);
    }

    /** Disables the plug-in (onDisable; its listeners are then skipped) and ticks no more. */
    public void stop() {
        if (stopped) {
            return;
        }
        for (Player p : server.getOnlinePlayers()) {
            p.closeInventory();
        }
        try {
            plugin.setEnabled(false);
        } catch (RuntimeException | Error e) {
            server.getPluginManager().error("error occurred while disabling " + plugin.getName(), e);
        }
        stopped = true;
        print("[server] stopped");
    }

    private void print(String line) {
        server.print(line);
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            for (Player p : server.getOnlinePlayers()) {
                p.incrementStatistic(Statistic.PLAY_ONE_MINUTE, 1);
            }
        }
    }

    // ---- parsing helpers ----

    private static String[] words(String text) {
        return text.strip().split("\\s+");
    }

    private static void need(String[] w, int count, String usage) {
        if (w.length < count) {
            throw new Fail("usage: " + usage);
        }
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail("not a whole number: " + s);
        }
    }

    private static double number(String s, double relativeTo) {
        try {
            return s.startsWith("~") ? relativeTo + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0)
                    : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new Fail("not a number: " + s);
        }
    }

    private static Material material(String s) {
        Material m = Material.matchMaterial(s);
        if (m == null) {
            throw new Fail("no material " + s);
        }
        return m;
    }

    private World world() {
        return server.getWorlds().get(0);
    }

    private Block block(World world, String[] w, int at) {
        return world.getBlockAt(integer(w[at]), integer(w[at + 1]), integer(w[at + 2]));
    }

    private static String xyz(Block b) {
        return b.getX() + " " + b.getY() + " " + b.getZ();
    }

    private static String where(Block b) {
        return b.getType() + " at " + xyz(b);
    }

    private static String fmt(double d) {
        return String.format(java.util.Locale.ROOT, "%.1f", d);
    }

    private static String where(Location l) {
        return l.getWorld().getName() + " " + fmt(l.getX()) + " " + fmt(l.getY()) + " " + fmt(l.getZ());
    }

    private Entity entity(String s) {
        Player p = server.getPlayer(s);
        if (p != null) {
            return p;
        }
        int id = integer(s.startsWith("#") ? s.substring(1) : s);
        for (World w : server.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (e.getEntityId() == id) {
                    return e;
                }
            }
        }
        throw new Fail("no entity #" + id);
    }

    private static String describe(Entity e) {
        StringBuilder sb = new StringBuilder("#" + e.getEntityId() + " " + e.getType());
        if (e instanceof Player p) {
            sb.append(" ").append(p.getName());
        }
        if (e.getCustomName() != null) {
            sb.append(" '").append(ChatColor.stripColor(e.getCustomName())).append("'");
        }
        if (e instanceof Item i) {
            sb.append(" ").append(i.getItemStack());
        }
        return sb.toString();
    }

    private static ItemStack hand(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();
        return item == null || item.getType().isAir() ? null : item;
    }

    private static void takeOne(Player p) {
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item.getAmount() > 1) {
            item.setAmount(item.getAmount() - 1);
        } else {
            p.getInventory().setItemInMainHand(null);
        }
    }

    private void give(Player p, ItemStack item) {
        for (ItemStack left : p.getInventory().addItem(item).values()) {
            p.getWorld().dropItemNaturally(p.getLocation(), left);
        }
    }

    // ---- the verbs ----

    private void perform(String text) {
        String[] w = words(text);
        switch (w[0].toLowerCase()) {
            case "join" -> join(w);
            case "quit" -> {
                need(w, 2, "quit <name>");
                quit(player(w[1]));
            }
            case "console" -> {
                String rest = text.strip().substring(7).strip();
                if (!rest.startsWith("/")) {
                    throw new Fail("usage: console /<command ...>");
                }
                server.dispatchCommand(server.getConsoleSender(), rest.substring(1));
            }
            case "setblock" -> {
                need(w, 5, "setblock <MATERIAL> <x> <y> <z>");
                Block b = block(world(), w, 2);
                b.setType(material(w[1]));
                print("[server] set " + where(b));
            }
            case "spawn" -> spawn(w);
            case "entities" -> {
                for (World world : server.getWorlds()) {
                    for (Entity e : world.getEntities()) {
                        String health = e instanceof LivingEntity le ? " health " + fmt(le.getHealth()) : "";
                        print("[server] " + describe(e) + " at " + where(e.getLocation()) + health);
                    }
                }
            }
            case "kill" -> {
                need(w, 2, "kill <entity id>");
                kill(null, entity(w[1]));
            }
            case "explode" -> explode(w);
            case "burn" -> {
                need(w, 4, "burn <x> <y> <z>");
                Block b = block(world(), w, 1);
                BlockBurnEvent e = new BlockBurnEvent(b);
                call(e);
                if (!e.isCancelled()) {
                    b.setType(Material.AIR);
                }
                print("[server] " + (e.isCancelled() ? "fire spared " : "fire burnt ") + where(b));
            }
            case "change" -> {
                need(w, 5, "change <entity id> <x> <y> <z> [MATERIAL]");
                Entity en = entity(w[1]);
                Block b = block(en.getWorld(), w, 2);
                Material to = w.length > 5 ? material(w[5]) : Material.AIR;
                EntityChangeBlockEvent e = new EntityChangeBlockEvent(en, b);
                call(e);
                if (!e.isCancelled()) {
                    b.setType(to);
                }
                print("[server] " + (e.isCancelled() ? "kept " : "now ") + where(b));
            }
            case "grow" -> {
                need(w, 4, "grow <x> <y> <z>");
                grow(block(world(), w, 1));
            }
            case "brew" -> {
                need(w, 4, "brew <x> <y> <z>");
                brew(block(world(), w, 1));
            }
            case "tick" -> tick(w.length > 1 ? integer(w[1]) : 1);
            case "stop" -> stop();
            default -> playerVerb(player(w[0]), text.substring(w[0].length()).stripLeading());
        }
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) {
            throw new Fail("unknown verb, or no player online named " + name);
        }
        return p;
    }

    private void join(String[] w) {
        need(w, 2, "join <name> [op]");
        if (server.getPlayer(w[1]) != null) {
            throw new Fail(w[1] + " is already online");
        }
        Player p = server.addPlayer(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
        call(new PlayerJoinEvent(p));
        server.broadcastMessage(ChatColor.YELLOW + p.getName() + " joined the game");
    }

    private void quit(Player p) {
        call(new PlayerQuitEvent(p));
        p.closeInventory();
        p.openSign(null);
        server.removePlayer(p);
        server.broadcastMessage(ChatColor.YELLOW + p.getName() + " left the game");
    }

    private void spawn(String[] w) {
        need(w, 5, "spawn <ENTITY_TYPE> <x> <y> <z> [SPAWN_REASON]");
        EntityType type;
        CreatureSpawnEvent.SpawnReason reason;
        try {
            type = EntityType.valueOf(w[1].toUpperCase());
            reason = CreatureSpawnEvent.SpawnReason.valueOf(w.length > 5 ? w[5].toUpperCase() : "NATURAL");
        } catch (IllegalArgumentException e) {
            throw new Fail("no such entity type or spawn reason: " + String.join(" ", w));
        }
        Location at = new Location(world(), number(w[2], 0), number(w[3], 0), number(w[4], 0));
        Entity en = world().spawnEntity(at, type);
        if (en instanceof LivingEntity le && !spawnAllowed(le, reason)) {
            print("[server] the spawn of " + type + " was cancelled");
            return;
        }
        print("[server] spawned " + describe(en) + " at " + where(en.getLocation()));
    }

    /** Fires CreatureSpawnEvent; a cancelled creature is removed again. */
    private boolean spawnAllowed(LivingEntity le, CreatureSpawnEvent.SpawnReason reason) {
        CreatureSpawnEvent e = new CreatureSpawnEvent(le, reason);
        call(e);
        if (e.isCancelled()) {
            le.remove();
        }
        return !e.isCancelled();
    }

    private void explode(String[] w) {
        need(w, 2, "explode <entity id> [radius] | explode <x> <y> <z> [radius]");
        boolean byEntity = w.length < 4;
        Entity source = byEntity ? entity(w[1]) : null;
        Location center = byEntity ? source.getLocation() : block(world(), w, 1).getLocation();
        int radius = Math.min(6, w.length > (byEntity ? 2 : 4) ? integer(w[byEntity ? 2 : 4]) : 3);
        List<Block> blocks = new ArrayList<>();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    Block b = center.getWorld().getBlockAt(center.getBlockX() + dx, center.getBlockY() + dy,
                            center.getBlockZ() + dz);
                    String n = b.getType().name();
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !b.getType().isAir()
                            && !n.equals("BEDROCK") && !n.equals("OBSIDIAN") && !n.equals("BARRIER")) {
                        blocks.add(b);
                    }
                }
            }
        }
        boolean cancelled;
        if (byEntity) {
            EntityExplodeEvent e = new EntityExplodeEvent(source, blocks);
            call(e);
            cancelled = e.isCancelled();
            if (!(source instanceof Player)) {
                source.remove();
            }
        } else {
            Block at = center.getBlock();
            blocks.remove(at);
            at.setType(Material.AIR);
            BlockExplodeEvent e = new BlockExplodeEvent(at, blocks);
            call(e);
            cancelled = e.isCancelled();
        }
        int broken = 0;
        if (!cancelled) {
            for (Block b : blocks) {
                broken += b.breakNaturally() ? 1 : 0;
            }
        }
        print("[server] explosion at " + where(center) + " broke " + broken + " blocks");
    }

    /** The crop ages one stage (BlockGrowEvent with the new state, written unless cancelled). */
    private void grow(Block b) {
        if (!(b.getBlockData() instanceof Ageable age)) {
            throw new Fail(where(b) + " does not grow");
        }
        if (age.getAge() < age.getMaximumAge()) {
            age.setAge(age.getAge() + 1);
            BlockState grown = b.getState();
            grown.setBlockData(age);
            BlockGrowEvent e = new BlockGrowEvent(b, grown);
            call(e);
            if (!e.isCancelled()) {
                e.getNewState().update(true, false);
            }
        }
        Ageable now = (Ageable) b.getBlockData();
        print("[server] " + where(b) + " has age " + now.getAge() + "/" + now.getMaximumAge());
    }

    /** A brewing stand with an ingredient and a bottle finishes its brew: the ingredient is used up (bottles stay as they are). */
    private void brew(Block b) {
        if (!(b.getState() instanceof Container c) || !(c.getInventory() instanceof BrewerInventory inv)) {
            throw new Fail(where(b) + " is no brewing stand");
        }
        ItemStack ingredient = inv.getItem(3);
        if (ingredient == null || (inv.getItem(0) == null && inv.getItem(1) == null && inv.getItem(2) == null)) {
            throw new Fail(where(b) + " has no ingredient or no bottle");
        }
        BrewEvent e = new BrewEvent(b, inv);
        call(e);
        if (!e.isCancelled()) {
            ingredient.setAmount(ingredient.getAmount() - 1);
        }
        print("[server] " + (e.isCancelled() ? "brew stopped at " : "brewed at ") + where(b));
    }

    private void playerVerb(Player p, String rest) {
        if (rest.startsWith("/")) {
            server.dispatchCommand(p, rest.substring(1).strip());
            return;
        }
        String[] w = words(rest);
        String args = rest.substring(w[0].length()).strip();
        switch (w[0].toLowerCase()) {
            case "tab" -> tab(p, rest.substring(3).stripLeading());
            case "chat" -> {
                AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(p, args);
                call(e);
                if (!e.isCancelled()) {
                    server.broadcastMessage(String.format(e.getFormat(), p.getName(), e.getMessage()));
                }
            }
            case "click" -> {
                need(w, 2, "<name> click <slot> [left|right|shift_left|shift_right|drop|control_drop]");
                click(p, integer(w[1]), w.length > 2 ? w[2] : "left");
            }
            case "close" -> p.closeInventory();
            case "sign" -> sign(p, args);
            case "give" -> {
                need(w, 2, "<name> give <MATERIAL> [amount]");
                Material m = material(w[1]);
                int amount = w.length > 2 ? integer(w[2]) : 1;
                give(p, new ItemStack(m, amount));
                print("[server] gave " + amount + " " + m + " to " + p.getName());
            }
            case "hand" -> {
                need(w, 2, "<name> hand <hotbar slot 0-8>");
                int slot = integer(w[1]);
                if (slot < 0 || slot > 8) {
                    throw new Fail("the hotbar slot must be 0-8");
                }
                p.getInventory().setHeldItemSlot(slot);
            }
            case "tp" -> tp(p, w);
            case "where" -> print("[server] " + p.getName() + " is at " + where(p.getLocation()) + " yaw "
                    + fmt(p.getLocation().getYaw()));
            case "place" -> {
                need(w, 4, "<name> place <x> <y> <z>");
                place(p, block(p.getWorld(), w, 1));
            }
            case "break" -> {
                need(w, 4, "<name> break <x> <y> <z>");
                breakBlock(p, block(p.getWorld(), w, 1));
            }
            case "right" -> right(p, w.length >= 4 ? block(p.getWorld(), w, 1) : null);
            case "left" -> {
                need(w, 4, "<name> left <x> <y> <z>");
                call(new PlayerInteractEvent(p, Action.LEFT_CLICK_BLOCK, block(p.getWorld(), w, 1), BlockFace.UP));
            }
            case "sneak" -> p.setSneaking(w.length < 2 || !w[1].equalsIgnoreCase("off"));
            case "inv" -> {
                p.printInventory(p.getInventory());
                print("[" + p.getName() + "]   held slot: " + p.getInventory().getHeldItemSlot());
            }
            case "view" -> {
                Inventory top = p.getOpenInventory().getTopInventory();
                if (top.getType() == InventoryType.CRAFTING) {
                    print("[" + p.getName() + "] (no menu open)");
                } else {
                    p.printInventory(top);
                }
            }
            case "die" -> die(p);
            case "fall" -> {
                need(w, 2, "<name> fall <blocks>");
                fall(p, integer(w[1]));
            }
            case "attack" -> {
                need(w, 2, "<name> attack <entity id|player>");
                attack(p, entity(w[1]));
            }
            case "kill" -> {
                need(w, 2, "<name> kill <entity id|player>");
                kill(p, entity(w[1]));
            }
            case "ignite" -> {
                need(w, 4, "<name> ignite <x> <y> <z>");
                Block b = block(p.getWorld(), w, 1);
                BlockIgniteEvent e = new BlockIgniteEvent(b);
                call(e);
                if (!e.isCancelled() && b.getType().isAir()) {
                    b.setType(material("FIRE"));
                }
                print("[server] " + (e.isCancelled() ? "no fire at " : "fire at ") + xyz(b));
            }
            case "fish" -> fish(p, w.length > 1 ? material(w[1]) : material("COD"));
            case "shear" -> {
                need(w, 2, "<name> shear <entity id>");
                shear(p, entity(w[1]));
            }
            case "breed" -> {
                need(w, 3, "<name> breed <entity id> <entity id>");
                breed(p, entity(w[1]), entity(w[2]));
            }
            case "enchant" -> {
                need(w, 2, "<name> enchant <ENCHANTMENT> [level]");
                enchant(p, w[1], w.length > 2 ? integer(w[2]) : 1);
            }
            case "craft" -> {
                need(w, 2, "<name> craft <MATERIAL> [amount]");
                craft(p, new ItemStack(material(w[1]), w.length > 2 ? integer(w[2]) : 1));
            }
            default -> throw new Fail("unknown verb " + w[0]);
        }
    }

    /** "/label arg..." (a trailing space is an empty last argument; none completes the first argument). */
    private void tab(Player p, String line) {
        if (!line.startsWith("/")) {
            throw new Fail("usage: <name> tab /<command> [args...]");
        }
        String[] parts = line.substring(1).split(" ", -1);
        String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
        List<String> options = server.getPluginManager().tabComplete(p, parts[0], args);
        print("[tab] " + (options.isEmpty() ? "(none)" : String.join(", ", options)));
    }

    private void click(Player p, int rawSlot, String how) {
        ClickType type;
        try {
            type = ClickType.valueOf(how.toUpperCase());
        } catch (IllegalArgumentException e) {
            throw new Fail("no click type " + how);
        }
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        boolean menu = top.getType() != InventoryType.CRAFTING;
        if (rawSlot < 0 || rawSlot >= top.getSize() + (menu ? 36 : 41)) {
            throw new Fail("slot " + rawSlot + " is outside the open view");
        }
        InventoryClickEvent e = new InventoryClickEvent(view, rawSlot, type);
        call(e);
        Inventory clicked = e.getClickedInventory();
        ItemStack item = e.getCurrentItem();
        if (e.isCancelled() || clicked == null || item == null) {
            return;
        }
        if (type == ClickType.DROP || type == ClickType.CONTROL_DROP) {
            ItemStack drop = item.clone();
            drop.setAmount(type == ClickType.DROP ? 1 : item.getAmount());
            item.setAmount(item.getAmount() - drop.getAmount()); // the slot's own stack; at 0 the slot is empty
            p.getWorld().dropItemNaturally(p.getLocation(), drop);
        } else if (menu && (clicked == top || type.isShiftClick())) {
            Inventory to = clicked == top ? p.getInventory() : top;
            clicked.setItem(e.getSlot(), to.addItem(item.clone()).get(0));
        }
    }

    private void sign(Player p, String text) {
        Sign open = p.getOpenSign();
        if (open == null) {
            throw new Fail(p.getName() + " has no sign editor open");
        }
        Block b = open.getBlock();
        p.openSign(null);
        if (!b.getType().name().endsWith("_SIGN")) {
            throw new Fail("the sign at " + xyz(b) + " is gone");
        }
        String[] lines = {"", "", "", ""};
        String[] given = text.split("\\|", -1);
        for (int i = 0; i < Math.min(4, given.length); i++) {
            lines[i] = given[i].strip();
        }
        SignChangeEvent e = new SignChangeEvent(b, p, lines);
        call(e);
        if (!e.isCancelled() && b.getState() instanceof Sign sign) {
            for (int i = 0; i < 4; i++) {
                sign.setLine(i, e.getLine(i));
            }
            sign.update(true, false);
        }
    }

    private void tp(Player p, String[] w) {
        need(w, 4, "<name> tp <x> <y> <z> [world] [yaw]");
        Location from = p.getLocation();
        World world = w.length > 4 ? server.getWorld(w[4]) : p.getWorld();
        if (world == null) {
            throw new Fail("no world " + w[4]);
        }
        float yaw = w.length > 5 ? (float) number(w[5], from.getYaw()) : from.getYaw();
        Location to = new Location(world, number(w[1], from.getX()), number(w[2], from.getY()),
                number(w[3], from.getZ()), yaw, from.getPitch());
        PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
        call(e);
        if (e.isCancelled()) {
            return;
        }
        if (e.getTo().getWorld() == from.getWorld()) {
            p.incrementStatistic(Statistic.WALK_ONE_CM, (int) Math.round(from.distance(e.getTo()) * 100));
        }
        p.teleport(e.getTo());
    }

    /** The block an item places: seeds and such place their crop. */
    private static Material placed(Material item) {
        String crop = switch (item.name()) {
            case "WHEAT_SEEDS" -> "WHEAT";
            case "CARROT" -> "CARROTS";
            case "POTATO" -> "POTATOES";
            case "BEETROOT_SEEDS" -> "BEETROOTS";
            case "COCOA_BEANS" -> "COCOA";
            case "SWEET_BERRIES" -> "SWEET_BERRY_BUSH";
            default -> null;
        };
        Material m = crop == null ? item : Material.matchMaterial(crop);
        return m != null && m.isBlock() && !m.isAir() ? m : null;
    }

    private void place(Player p, Block b) {
        ItemStack item = hand(p);
        if (item == null) {
            throw new Fail(p.getName() + " has nothing in hand");
        }
        Material type = placed(item.getType());
        if (type == null) {
            throw new Fail(item.getType() + " cannot be placed");
        }
        if (!b.getType().isAir()) {
            throw new Fail("there is " + where(b));
        }
        Block against = b.getRelative(BlockFace.DOWN);
        boolean crop = !type.equals(item.getType());
        if (crop && !type.name().equals("COCOA") && !against.getType().name().equals("FARMLAND")
                && !type.name().equals("SWEET_BERRY_BUSH")) {
            throw new Fail(item.getType() + " must be planted on FARMLAND");
        }
        BlockState replaced = b.getState();
        b.setType(type);
        BlockPlaceEvent e = new BlockPlaceEvent(b, item.clone(), p);
        call(e);
        if (e.isCancelled()) {
            replaced.update(true, false);
            return;
        }
        takeOne(p);
        if (b.getState() instanceof Sign sign) {
            p.openSign(sign);
        }
    }

    private void breakBlock(Player p, Block b) {
        if (b.getType().isAir()) {
            throw new Fail("there is no block at " + xyz(b));
        }
        Material type = b.getType();
        BlockBreakEvent e = new BlockBreakEvent(b, p);
        call(e);
        if (e.isCancelled()) {
            return;
        }
        ItemStack tool = hand(p);
        b.breakNaturally(tool);
        p.incrementStatistic(Statistic.MINE_BLOCK, type, 1);
        useTool(p, tool);
    }

    /** A tool with durability loses one point (PlayerItemDamageEvent first) and breaks when worn out. */
    private void useTool(Player p, ItemStack tool) {
        if (tool == null || tool.getType().getMaxDurability() <= 0) {
            return;
        }
        PlayerItemDamageEvent e = new PlayerItemDamageEvent(p, tool, 1);
        call(e);
        ItemMeta meta = tool.getItemMeta();
        if (e.isCancelled() || e.getDamage() <= 0 || meta.isUnbreakable() || !(meta instanceof Damageable d)) {
            return;
        }
        d.setDamage(d.getDamage() + e.getDamage());
        tool.setItemMeta(meta);
        if (d.getDamage() >= tool.getType().getMaxDurability()) {
            tool.setAmount(0); // an inventory slot holding an empty stack is empty
            print("[" + p.getName() + "] (your " + tool.getType() + " broke)");
        }
    }

    private void right(Player p, Block b) {
        ItemStack item = hand(p);
        if (b == null && item == null) {
            return; // Bukkit fires nothing for an empty hand in the air
        }
        PlayerInteractEvent e = new PlayerInteractEvent(p, b == null ? Action.RIGHT_CLICK_AIR
                : Action.RIGHT_CLICK_BLOCK, b, BlockFace.UP);
        call(e);
        if (e.isCancelled() || b == null) {
            return;
        }
        String n = b.getType().name();
        if (b.getState() instanceof Container c) {
            p.openInventory(c.getInventory());
        } else if (item != null && item.getType().name().endsWith("_HOE")
                && (n.equals("DIRT") || n.equals("GRASS_BLOCK")) && b.getRelative(BlockFace.UP).getType().isAir()) {
            b.setType(Material.FARMLAND);
            useTool(p, item);
        } else if (item != null && item.getType().name().equals("BONE_MEAL") && b.applyBoneMeal(BlockFace.UP)) {
            takeOne(p);
        }
    }

    /** Damage of a melee hit with the item (Java edition values). */
    private static double attackDamage(ItemStack item) {
        if (item == null) {
            return 1;
        }
        String n = item.getType().name();
        int tier = n.startsWith("WOODEN_") || n.startsWith("GOLDEN_") ? 0 : n.startsWith("STONE_") ? 1
                : n.startsWith("IRON_") ? 2 : n.startsWith("DIAMOND_") ? 3 : n.startsWith("NETHERITE_") ? 4 : -1;
        if (tier < 0) {
            return n.equals("TRIDENT") ? 9 : 1;
        }
        if (n.endsWith("_SWORD")) {
            return 4 + tier;
        }
        if (n.endsWith("_AXE")) {
            return new double[] {7, 9, 9, 9, 10}[tier];
        }
        return n.endsWith("_PICKAXE") ? 2 + tier : n.endsWith("_SHOVEL") ? 2.5 + tier : 1;
    }

    private void attack(Player p, Entity target) {
        if (target == p) {
            throw new Fail(p.getName() + " cannot attack itself");
        }
        if (!(target instanceof LivingEntity le) || le.isDead()) {
            throw new Fail(describe(target) + " cannot be attacked");
        }
        ItemStack weapon = hand(p);
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(p, target,
                EntityDamageEvent.DamageCause.ENTITY_ATTACK, attackDamage(weapon));
        call(e);
        if (e.isCancelled()) {
            return;
        }
        le.damage(e.getFinalDamage(), p);
        useTool(p, weapon);
        print("[server] " + p.getName() + " hit " + describe(le) + " for " + fmt(e.getFinalDamage()) + ", health "
                + fmt(le.getHealth()));
        if (le.isDead()) {
            died(le);
        }
    }

    /** A fall of so many blocks hurts (blocks - 3) points (EntityDamageEvent with cause FALL). */
    private void fall(Player p, int blocks) {
        if (blocks <= 3) {
            return;
        }
        EntityDamageEvent e = new EntityDamageEvent(p, EntityDamageEvent.DamageCause.FALL, blocks - 3);
        call(e);
        if (e.isCancelled()) {
            return;
        }
        p.damage(e.getFinalDamage());
        print("[server] " + p.getName() + " fell " + blocks + " blocks, health " + fmt(p.getHealth()));
        if (p.isDead()) {
            die(p);
        }
    }

    /** Kills the entity: a living one dies (with the player as killer when given), others are removed. */
    private void kill(Player killer, Entity target) {
        if (!(target instanceof LivingEntity le)) {
            target.remove();
            print("[server] removed " + describe(target));
            return;
        }
        if (le.isDead()) {
            throw new Fail(describe(le) + " is already dead");
        }
        le.damage(le.getHealth(), killer);
        died(le);
    }

    private void died(LivingEntity le) {
        if (le instanceof Player p) {
            die(p);
            return;
        }
        Location at = le.getLocation();
        EntityDeathEvent e = new EntityDeathEvent(le, drops(le), le instanceof Animals ? 2 : 5);
        call(e);
        for (ItemStack drop : e.getDrops()) {
            at.getWorld().dropItemNaturally(at, drop);
        }
        Player killer = le.getKiller();
        if (killer != null) {
            killer.incrementStatistic(Statistic.MOB_KILLS, 1);
            killer.incrementStatistic(Statistic.KILL_ENTITY, le.getType(), 1);
            killer.giveExp(e.getDroppedExp());
        }
        print("[server] " + describe(le) + " died");
    }

    /** What a mob drops (the usual items, without the game's randomness). */
    private static List<ItemStack> drops(LivingEntity le) {
        String[] names = switch (le.getType().name()) {
            case "COW", "MUSHROOM_COW" -> new String[] {"BEEF", "LEATHER"};
            case "PIG" -> new String[] {"PORKCHOP"};
            case "CHICKEN" -> new String[] {"CHICKEN", "FEATHER"};
            case "SHEEP" -> le instanceof Sheep s && !s.isSheared()
                    ? new String[] {"MUTTON", s.getColor().name() + "_WOOL"} : new String[] {"MUTTON"};
            case "RABBIT" -> new String[] {"RABBIT", "RABBIT_HIDE"};
            case "ZOMBIE", "HUSK", "ZOMBIFIED_PIGLIN" -> new String[] {"ROTTEN_FLESH"};
            case "SKELETON", "STRAY" -> new String[] {"BONE", "ARROW"};
            case "WITHER_SKELETON" -> new String[] {"BONE", "COAL"};
            case "SPIDER", "CAVE_SPIDER" -> new String[] {"STRING"};
            case "CREEPER" -> new String[] {"GUNPOWDER"};
            case "ENDERMAN" -> new String[] {"ENDER_PEARL"};
            case "BLAZE" -> new String[] {"BLAZE_ROD"};
            case "WITCH" -> new String[] {"GLASS_BOTTLE"};
            default -> new String[0];
        };
        List<ItemStack> drops = new ArrayList<>();
        for (String n : names) {
            Material m = Material.matchMaterial(n);
            if (m != null) {
                drops.add(new ItemStack(m));
            }
        }
        return drops;
    }

    /** The player dies (PlayerDeathEvent: drops, exp, message) and respawns (PlayerRespawnEvent). */
    private void die(Player p) {
        Location at = p.getLocation();
        p.closeInventory();
        if (!p.isDead()) {
            p.setHealth(0);
        }
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : p.getInventory().getContents()) {
            if (item != null && !item.getType().isAir()) {
                drops.add(item.clone());
            }
        }
        PlayerDeathEvent e = new PlayerDeathEvent(p, drops, Math.min(100, p.getLevel() * 7));
        call(e);
        if (!e.getKeepInventory()) {
            p.getInventory().clear();
        }
        for (ItemStack drop : e.getDrops()) {
            at.getWorld().dropItemNaturally(at, drop);
        }
        if (!e.getKeepLevel()) {
            p.setLevel(0);
            p.setExp(0);
            p.setTotalExperience(0);
        }
        server.broadcastMessage(p.getName() + " died");
        PlayerRespawnEvent r = new PlayerRespawnEvent(p, world().getSpawnLocation());
        call(r);
        p.setHealth(p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        p.setFireTicks(0);
        p.setFoodLevel(20);
        p.teleport(r.getRespawnLocation());
        print("[server] " + p.getName() + " respawned at " + where(p.getLocation()));
    }

    private ItemStack holding(Player p, String material) {
        ItemStack item = hand(p);
        if (item == null || !item.getType().name().equals(material)) {
            throw new Fail(p.getName() + " must hold " + material);
        }
        return item;
    }

    private void fish(Player p, Material catchType) {
        ItemStack rod = holding(p, "FISHING_ROD");
        Item caught = p.getWorld().dropItemNaturally(p.getLocation(), new ItemStack(catchType));
        PlayerFishEvent e = new PlayerFishEvent(p, caught, PlayerFishEvent.State.CAUGHT_FISH);
        call(e);
        if (e.isCancelled()) {
            caught.remove();
            return;
        }
        if (caught.isValid()) {
            caught.remove();
            give(p, caught.getItemStack());
        }
        p.giveExp(3);
        p.incrementStatistic(Statistic.FISH_CAUGHT, 1);
        useTool(p, rod);
        print("[server] " + p.getName() + " caught " + caught.getItemStack());
    }

    private void shear(Player p, Entity target) {
        ItemStack shears = holding(p, "SHEARS");
        if (!(target instanceof Sheep sheep) || sheep.isSheared() || !sheep.isAdult()) {
            throw new Fail(describe(target) + " cannot be sheared");
        }
        PlayerShearEntityEvent e = new PlayerShearEntityEvent(p, sheep);
        call(e);
        if (e.isCancelled()) {
            return;
        }
        sheep.setSheared(true);
        Material wool = Material.matchMaterial(sheep.getColor().name() + "_WOOL");
        if (wool != null) {
            sheep.getWorld().dropItemNaturally(sheep.getLocation(), new ItemStack(wool));
        }
        useTool(p, shears);
        print("[server] " + p.getName() + " sheared " + describe(sheep));
    }

    private void breed(Player p, Entity a, Entity b) {
        if (!(a instanceof Animals mother) || !(b instanceof Animals father) || a == b || a.getType() != b.getType()
                || !mother.canBreed() || !father.canBreed()) {
            throw new Fail(describe(a) + " and " + describe(b) + " cannot breed");
        }
        Animals child = (Animals) mother.getWorld().spawnEntity(mother.getLocation(), mother.getType());
        child.setAge(-24000);
        EntityBreedEvent e = new EntityBreedEvent(child, p);
        call(e);
        if (e.isCancelled()) {
            child.remove();
            return;
        }
        if (!spawnAllowed(child, CreatureSpawnEvent.SpawnReason.BREEDING)) {
            return;
        }
        mother.setAge(6000);
        father.setAge(6000);
        p.incrementStatistic(Statistic.ANIMALS_BRED, 1);
        print("[server] " + p.getName() + " bred " + describe(child));
    }

    private void enchant(Player p, String name, int level) {
        ItemStack item = hand(p);
        Enchantment ench = Enchantment.getByName(name.toUpperCase());
        if (item == null || ench == null) {
            throw new Fail(item == null ? p.getName() + " has nothing in hand" : "no enchantment " + name);
        }
        if (p.getLevel() < level) {
            throw new Fail(p.getName() + " has " + p.getLevel() + " levels, needs " + level);
        }
        EnchantItemEvent e = new EnchantItemEvent(p);
        call(e);
        if (e.isCancelled()) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        meta.addEnchant(ench, level, true);
        item.setItemMeta(meta);
        p.setLevel(p.getLevel() - level);
        p.incrementStatistic(Statistic.ITEM_ENCHANTED, 1);
        print("[server] " + p.getName() + " enchanted " + item);
    }

    /** Crafts the item in the player's own grid (PrepareItemCraftEvent, then CraftItemEvent). The stand-in keeps no
     *  recipe book, so no ingredients are taken. */
    private void craft(Player p, ItemStack result) {
        p.closeInventory();
        InventoryView view = p.getOpenInventory();
        CraftingInventory grid = (CraftingInventory) view.getTopInventory();
        Recipe recipe = result::clone;
        grid.setResult(result.clone());
        call(new PrepareItemCraftEvent(view, recipe));
        ItemStack made = grid.getResult();
        if (made == null || made.getType().isAir()) {
            print("[server] " + p.getName() + " cannot craft " + result.getType());
            return;
        }
        CraftItemEvent e = new CraftItemEvent(recipe, view, ClickType.LEFT);
        call(e);
        made = grid.getResult();
        grid.setResult(null);
        if (e.isCancelled() || made == null) {
            return;
        }
        give(p, made.clone());
        print("[server] " + p.getName() + " crafted " + made);
    }
}

// Part of the stand-in for the Minecraft server (see README): plug-ins, the event bus (@EventHandler priority and ignoreCancelled) and the command map.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                continue;
            }
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, m.getParameterTypes()[0], eh.priority(), eh.ignoreCancelled()));
        }
    }

    /** A handler gets its event type and its subclasses (EntityDamageByEntityEvent, PlayerDeathEvent and
     *  CraftItemEvent share their superclass's handlers in Bukkit; the plug-in listens to no other supertype). */
    public void callEvent(Event event) {
        List<Handler> called = new ArrayList<>();
        for (Handler h : handlers) {
            if (h.type().isInstance(event)) {
                called.add(h);
            }
        }
        called.sort(Comparator.comparing(Handler::priority)); // stable: registration order within a priority
        for (Handler h : called) {
            if (!h.plugin().isEnabled()
                    || h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                error("could not pass " + event.getEventName() + " to " + h.plugin().getName(),
                        e instanceof InvocationTargetException ? e.getCause() : e);
            }
        }
    }

    /** Prints a failure as `[server] error: what: exception` with the first stack lines. */
    public void error(String what, Throwable t) {
        server.print("[server] error: " + what + ": " + t);
        StackTraceElement[] st = t.getStackTrace();
        for (int i = 0; i < Math.min(6, st.length); i++) {
            server.print("[server]     at " + st[i]);
        }
        if (t.getCause() != null && t.getCause() != t) {
            error("caused by", t.getCause());
        }
    }

    // ---- command map ----

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(), command);
    }

    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /** Runs "label arg arg..." (without the slash) as the sender; false if no such command. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0];
        PluginCommand command = getCommand(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException | Error e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            error("unhandled exception executing '" + commandLine + "'", e);
        }
        return true;
    }

    /** Completions for the last argument of "label arg..." (a trailing "" is an empty last argument). */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        PluginCommand command = getCommand(label);
        if (command == null) {
            return new ArrayList<>();
        }
        try {
            return command.tabComplete(sender, label, args);
        } catch (RuntimeException | Error e) {
            error("unhandled exception completing '" + label + "'", e);
            return new ArrayList<>();
        }
    }
}

// Part of the stand-in for the Minecraft server (see README): the tick scheduler; tick() runs the due tasks in order (tasks added while ticking run from the next tick).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    private BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        if (plugin == null || !plugin.isEnabled()) {
            // A disabled plugin gets IllegalStateException here, unlike Bukkit, which throws
            // IllegalPluginAccessException.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        BukkitTask task = new BukkitTask(nextId++, plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public void tick() {
        currentTick++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks) {
            if (!t.cancelled && t.nextRun <= currentTick) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.nextRun).thenComparingInt(t -> t.id));
        for (BukkitTask t : due) {
            if (t.cancelled) {
                continue;
            }
            if (t.period > 0) {
                t.nextRun = currentTick + t.period;
            } else {
                t.cancelled = true;
            }
            try {
                t.body.run();
            } catch (RuntimeException | Error e) {
                Bukkit.getServer().getPluginManager().error("task #" + t.id + " of " + t.owner.getName() + " failed", e);
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}

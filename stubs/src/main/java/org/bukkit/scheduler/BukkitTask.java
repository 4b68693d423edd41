// Part of the stand-in for the Minecraft server (see README): a scheduled task (once or repeating).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable body;
    final long period;
    long nextRun;
    boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable body, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.body = body;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}

// Part of the stand-in for the Minecraft server (see README): a Runnable the plug-in schedules itself and can cancel from inside run().
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) {
            throw new IllegalStateException("Not scheduled yet");
        }
        task.cancel();
    }

    private BukkitTask setup(BukkitTask t) {
        this.task = t;
        return t;
    }

    private void checkNotYetScheduled() {
        if (task != null) {
            throw new IllegalStateException("Already scheduled");
        }
    }

    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) {
        checkNotYetScheduled();
        return setup(Bukkit.getScheduler().runTaskLater(plugin, this, delay));
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        checkNotYetScheduled();
        return setup(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }
}

// Stand-in for Bukkit's org.bukkit.scheduler.BukkitRunnable: a plug-in's task, run every so many ticks on the
// server's main thread (Server.main), or once on a thread of its own.
package org.bukkit.scheduler;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private Future<?> task;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        task = plugin.getServer().main.scheduleAtFixedRate(this, delay * 50, period * 50, TimeUnit.MILLISECONDS);
    }

    public void runTaskAsynchronously(Plugin plugin) { new Thread(this).start(); }

    /**
     * Before runTaskTimer has been called, this throws NullPointerException, where Bukkit's throws
     * IllegalStateException.
     */
    public void cancel() { task.cancel(false); }
}

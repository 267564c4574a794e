// Stand-in for the Paper server API, written for this project.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitScheduler.Task task;

    public void runTaskTimer(Plugin plugin, long delay, long period) { task = Bukkit.getScheduler().schedule(this, delay, period); }
    /** Also from inside run(): the task does not run again. */
    public void cancel() { if (task != null) task.cancel(); }
}

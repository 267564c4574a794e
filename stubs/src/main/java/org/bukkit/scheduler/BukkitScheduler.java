// Stand-in for the Paper server API, written for this project.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;

/** 20 ticks a second; the server calls tick(). A task asked for in 0 ticks runs on the next tick. */
public class BukkitScheduler {
    public static final class Task {
        private final Runnable job;
        private final long period;
        private long due;
        private boolean cancelled;

        private Task(Runnable job, long due, long period) { this.job = job; this.due = due; this.period = period; }

        public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    /** period 0 or less: once. */
    public Task schedule(Runnable job, long delay, long period) {
        Task task = new Task(job, now + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public Task runTaskLater(Plugin plugin, Runnable job, long delay) { return schedule(job, delay, 0); }

    public void tick() {
        now++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.cancelled || task.due > now) continue;
            try {
                task.job.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (task.period > 0) task.due = now + task.period; else task.cancel();
        }
        tasks.removeIf(task -> task.cancelled);
    }
}

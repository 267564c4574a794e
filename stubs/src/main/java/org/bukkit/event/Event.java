// Stand-in for the Paper server API, written for this project.
package org.bukkit.event;

/** Every stand-in event carries the cancel flag; the server reads it only where the game acts on it. */
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}

// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerEvent {
    public enum TeleportCause { PLUGIN, SPECTATE }

    private final Location to;
    private final TeleportCause cause;

    /**
     * Unlike Paper's event, this one has no getFrom and no setTo.
     */
    public PlayerTeleportEvent(Player player, Location to, TeleportCause cause) { super(player); this.to = to; this.cause = cause; }

    public Location getTo() { return to; }
    public TeleportCause getCause() { return cause; }
}

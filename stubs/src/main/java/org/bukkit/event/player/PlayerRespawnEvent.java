// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerRespawnEvent extends PlayerEvent {
    private Location respawnAt;

    public PlayerRespawnEvent(Player player, Location respawnAt) { super(player); this.respawnAt = respawnAt; }

    public Location getRespawnLocation() { return respawnAt; }
    public void setRespawnLocation(Location at) { respawnAt = at; }
}

// Stand-in for the Paper server API, written for this project.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
    private final UUID id;
    protected Location location;

    protected Entity(UUID id, Location location) { this.id = id; this.location = location; }

    public UUID getUniqueId() { return id; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
}

// Stand-in for the Paper server API, written for this project.
package org.bukkit.entity;

import java.util.UUID;

/** Lit TNT, with the entity that lit it. */
public class TNTPrimed extends Entity {
    private final Entity source;

    public TNTPrimed(Entity source) { super(UUID.randomUUID(), source.getLocation()); this.source = source; }

    public Entity getSource() { return source; }
}

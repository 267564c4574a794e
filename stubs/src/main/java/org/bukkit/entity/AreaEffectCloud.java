// Stand-in for the Paper server API, written for this project.
package org.bukkit.entity;

import java.util.UUID;

/** A lingering potion's cloud, with the entity that threw it. */
public class AreaEffectCloud extends Entity {
    private final Entity source;

    public AreaEffectCloud(Entity source) { super(UUID.randomUUID(), source.getLocation()); this.source = source; }

    public Entity getSource() { return source; }
}

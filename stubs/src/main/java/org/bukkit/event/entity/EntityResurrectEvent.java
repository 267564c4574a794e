// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** Fired on lethal damage; it comes cancelled when no totem is held. */
public class EntityResurrectEvent extends Event {
    private final Entity entity;

    public EntityResurrectEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}

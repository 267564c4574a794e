// Stand-in for the Paper server API, written for this project.
package org.bukkit.entity;

import java.util.UUID;

/** An arrow or the like, shot by an entity. */
public class Projectile extends Entity {
    private final Entity shooter;

    public Projectile(Entity shooter) { super(UUID.randomUUID(), shooter.getLocation()); this.shooter = shooter; }

    public Entity getShooter() { return shooter; }
}

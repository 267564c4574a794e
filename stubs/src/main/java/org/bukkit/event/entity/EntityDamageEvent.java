// Stand-in for the Paper server API, written for this project.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/** The stand-in has no armour or resistance, so the final damage is the damage. */
public class EntityDamageEvent extends Event {
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, ENTITY_EXPLOSION, MAGIC, FALL, FIRE, DROWNING, VOID }

    private final Entity entity;
    private final DamageCause cause;
    private double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) { this.entity = entity; this.cause = cause; this.damage = damage; }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getFinalDamage() { return damage; }
    public void setDamage(double damage) { this.damage = damage; }
}

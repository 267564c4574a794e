// Stand-in for the Paper server API, written for this project.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int duration, int amplifier) {}

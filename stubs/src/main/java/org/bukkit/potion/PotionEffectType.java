// Stand-in for the Paper server API, written for this project.
package org.bukkit.potion;

public enum PotionEffectType { REGENERATION, FIRE_RESISTANCE, ABSORPTION }

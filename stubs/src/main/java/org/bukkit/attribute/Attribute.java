// Stand-in for the Paper server API, written for this project.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH }

// Stand-in for the Paper server API, written for this project.
package org.bukkit.util;

public record Vector(double x, double y, double z) {}

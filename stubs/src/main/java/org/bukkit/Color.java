// Stand-in for the Paper server API, written for this project.
package org.bukkit;

public record Color(int red, int green, int blue) {
    public static final Color WHITE = new Color(255, 255, 255), RED = new Color(255, 0, 0), BLUE = new Color(0, 0, 255);
}

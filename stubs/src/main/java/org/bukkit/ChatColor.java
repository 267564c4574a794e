// Stand-in for the Paper server API, written for this project.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {}

    /** Turns each alt-code followed by a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(alt)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
    }

    public static String stripColor(String text) { return text.replaceAll("\u00a7[0-9a-fk-orA-FK-OR]", ""); }
}

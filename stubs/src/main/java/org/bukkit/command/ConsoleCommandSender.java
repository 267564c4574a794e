// Stand-in for the Paper server API, written for this project.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Bukkit;

/** The server console: it may do anything, and what it is told is printed and kept. */
public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = new ArrayList<>();

    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void sendMessage(String message) { messages.add(message); Bukkit.getServer().log(message); }
}

package com.yourname.clan;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Console;

/** Each test loads the plug-in on a stand-in server in a new folder and speaks to it as the console does. */
abstract class ConsoleTest {
    @TempDir Path dir;
    Console console;

    @BeforeEach void load() throws Exception { console = new Console(dir.toFile(), new PrintStream(OutputStream.nullOutputStream())); }

    @AfterEach void stop() { console.server.stop(); }

    void run(String... lines) { for (String line : lines) assertTrue(console.run(line), line); }

    Player player(String name) { return console.server.getPlayerExact(name); }

    Path configFile() { return dir.resolve("plugins/KingNakaWA/config.yml"); }

    String config() throws IOException { return Files.readString(configFile()); }

    /** Changes a setting on disk, then /king reload. */
    void setting(String key, String value) throws IOException {
        Files.writeString(configFile(), config().replaceAll(key + ": .*", key + ": " + value));
        run("Admin: /king reload");
    }

    /** What a player (or, for null, the console) was told, colours stripped. */
    String told(String name) { return ChatColor.stripColor(String.join("\n", name == null ? console.server.getConsoleSender().messages : player(name).messages)); }

    Material block(int x, int y, int z) { return console.server.getWorld("world").getType(x, y, z); }

    String papi(String name, String text) { return me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(player(name), text); }

    /** A number the action bar shows after a label, such as the red score or the capture percent. */
    int bar(String name, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(ChatColor.stripColor(player(name).actionBar));
        assertTrue(m.find(), player(name).actionBar);
        return Integer.parseInt(m.group(1));
    }

    /**
     * Admin sets the red spawn at -20 64 0, blue at 20 64 0, the end at 0 64 30 and one point over
     * the blocks 10 63 10 to 12 63 12 (its beacon column is 11, 61, 11); Bob is red with a sword,
     * Carl blue with a bow.
     */
    void arena() {
        run("join Admin op", "join Bob", "join Carl", "Admin: /king wand", "left Admin 10 63 10", "right Admin 12 63 12",
            "Admin: /king admin", "click Admin 13", "goto Admin -20 64 0", "Admin: /king admin", "click Admin 10",
            "goto Admin 20 64 0", "Admin: /king admin", "click Admin 11", "goto Admin 0 64 30", "Admin: /king admin", "click Admin 12",
            "console: give Bob iron_sword", "console: give Carl bow", "Admin: /king redteam Bob", "Admin: /king blueteam Carl");
    }

    /** The arena, then a game under way. */
    void game() { arena(); run("Admin: /king start", "wait 21"); }

    /** The items a player holds, slot by slot, empty slots left out. */
    String items(String name) { return Arrays.stream(player(name).getInventory().getContents()).filter(Objects::nonNull).toList().toString(); }
}

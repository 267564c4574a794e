// Stand-in for the Paper server, written for this project: the host that loads and runs the plug-in.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * One world, the players, the plug-ins, the scheduler and the console. Players have offline-mode
 * UUIDs, so a name gets the same UUID before and after it joins.
 */
public class Server {
    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {}

    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> known = new LinkedHashMap<>();
    private final Map<UUID, Player> left = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Sets up the server in that folder; its plug-ins keep their data in plugins/NAME/ there. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public void log(String line) { out.println(ChatColor.stripColor(line)); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    public Player getPlayer(UUID id) { return online.get(id); }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) { return online.containsKey(id) ? online.get(id) : new Offline(id, known.get(id)); }

    /** A player seen before under that name, else the UUID that name will have. */
    public OfflinePlayer getOfflinePlayer(String name) {
        for (Map.Entry<UUID, String> seen : known.entrySet()) if (seen.getValue().equalsIgnoreCase(name)) return getOfflinePlayer(seen.getKey());
        return new Offline(offlineId(name), name);
    }

    /** Players who have joined. */
    public OfflinePlayer[] getOfflinePlayers() { return known.keySet().stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new); }

    public void broadcastMessage(String message) {
        for (Player p : online.values()) p.messages.add(message);
        console.sendMessage(message);
    }

    /** The PlaceholderAPI stand-in first when it is on the class path, then each plugin.yml found there. */
    public void loadPlugins() throws Exception {
        try {
            enable((JavaPlugin) Class.forName("me.clip.placeholderapi.PlaceholderAPIPlugin").getDeclaredConstructor().newInstance(), "PlaceholderAPI", Map.of());
        } catch (ClassNotFoundException absent) {
            // a server without PlaceholderAPI
        }
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<?, ?> description;
            try (InputStream in = url.openStream()) { description = new Yaml().load(in); }
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            enable(plugin, (String) description.get("name"), description.get("commands") instanceof Map<?, ?> c ? c : Map.of());
        }
    }

    private void enable(JavaPlugin plugin, String name, Map<?, ?> pluginCommands) {
        plugin.init(name, new File(folder, "plugins/" + name));
        for (Object command : pluginCommands.keySet()) commands.put(command.toString().toLowerCase(), new PluginCommand(command.toString(), plugin));
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
        log("Enabling " + name);
        plugin.onEnable();
    }

    /** Disables the plug-ins, last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            log("Disabling " + plugins.get(i).getName());
            plugins.get(i).onDisable();
        }
        plugins.clear();
    }

    public void runTicks(long ticks) { for (long i = 0; i < ticks; i++) scheduler.tick(); }

    /** A new player joins at the world spawn, one who left comes back as it left; an op holds the plug-ins' permissions. */
    public Player join(String name, boolean op) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        UUID id = offlineId(name);
        player = left.containsKey(id) ? left.remove(id).rejoin() : new Player(id, name, op, world.getSpawnLocation());
        online.put(player.getUniqueId(), player);
        known.put(player.getUniqueId(), name);
        log(name + " joined the game");
        return player;
    }

    public void quit(Player player) {
        player.quit();
        online.remove(player.getUniqueId());
        left.put(player.getUniqueId(), player);
        log(player.getName() + " left the game");
    }

    /** A plug-in's command, or the server's give; any other is unknown. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = getPluginCommand(words[0]);
        if (command != null) return command.execute(sender, words[0], args);
        if (words[0].equalsIgnoreCase("give") && sender.hasPermission("minecraft.command.give")) return give(sender, args);
        sender.sendMessage("Unknown or incomplete command: " + words[0]);
        return false;
    }

    /** give PLAYER MATERIAL [AMOUNT] */
    private boolean give(CommandSender sender, String[] args) {
        Player player = args.length > 1 ? getPlayerExact(args[0]) : null;
        Material type = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        if (player == null || type == null) {
            sender.sendMessage(args.length < 2 ? "Usage: give <player> <item> [amount]" : player == null ? "No player was found" : "Unknown item: " + args[1]);
            return false;
        }
        int amount;
        try { amount = args.length > 2 ? Integer.parseInt(args[2]) : 1; } catch (NumberFormatException e) { sender.sendMessage("Invalid amount: " + args[2]); return false; }
        player.getInventory().addItem(new ItemStack(type, amount));
        sender.sendMessage("Gave " + amount + " [" + type + "] to " + player.getName());
        return true;
    }

    /** What tab completion offers for a typed line such as "king re". */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        return command == null || words.length < 2 ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }
}

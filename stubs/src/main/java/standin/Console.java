// The stand-in server's console, written for this project: the start. It sets up the stand-in
// Paper server in the working folder, loads the plug-in from plugin.yml, and reads one line for
// each thing a server or its players do (see README.md) until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class Console {
    public final Server server;
    private final PrintStream out;

    public Console(File folder, PrintStream out) throws Exception {
        this.out = out;
        server = new Server(folder, out);
        server.loadPlugins();
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Console console = new Console(new File("."), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) console.run(line);
        console.server.stop();
    }

    /** Runs one line; false, with a line saying so, when it cannot be read. */
    public boolean run(String line) {
        if (line.isBlank() || line.startsWith("#")) return true;
        try {
            act(line.trim(), line.trim().split(" +"));
            return true;
        } catch (RuntimeException e) {
            out.println("Cannot read: " + line + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")"));
            return false;
        }
    }

    private void act(String line, String[] w) {
        if (w[0].endsWith(":")) {
            String rest = line.substring(w[0].length()).trim();
            if (w[0].equals("console:")) server.dispatchCommand(server.getConsoleSender(), rest);
            else if (rest.startsWith("/")) server.dispatchCommand(player(w[0].substring(0, w[0].length() - 1)), rest.substring(1));
            else throw new IllegalArgumentException("a player's command starts with /");
            return;
        }
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(w[1]));
            case "tab" -> out.println(server.tabComplete(player(w[1]), line.split(" ", 3)[2]));
            case "goto" -> player(w[1]).walk(at(w, 2));
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "left", "right" -> player(w[1]).click(w[0].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, at(w, 2).getBlock());
            case "click" -> player(w[1]).clickSlot(Integer.parseInt(w[2]));
            case "put" -> player(w[1]).putItem(Integer.parseInt(w[2]), new ItemStack(material(w[3]), w.length > 4 ? Integer.parseInt(w[4]) : 1));
            case "close" -> player(w[1]).closeInventory();
            case "open" -> player(w[1]).openInventory(new Inventory(InventoryType.valueOf(w[2].toUpperCase())));
            case "break" -> player(w[1]).breakBlock(at(w, 2).getBlock());
            case "place" -> player(w[1]).placeBlock(at(w, 2).getBlock(), material(w[5]));
            case "drop" -> player(w[1]).dropHeld();
            case "hit" -> hit(player(w[1]), player(w[2]), Double.parseDouble(w[3]), w.length > 4 ? w[4] : "");
            case "hurt" -> player(w[1]).damage(Double.parseDouble(w[3]), null, DamageCause.valueOf(w[2].toUpperCase()));
            case "kill" -> player(w[1]).die();
            case "spectate" -> {
                Player p = player(w[1]);
                if (p.getGameMode() != GameMode.SPECTATOR) throw new IllegalArgumentException(p.getName() + " is no spectator");
                p.teleport(player(w[2]).getLocation(), TeleportCause.SPECTATE);
            }
            // Here the seconds run as ticks at once, so 1.5 gives 30 ticks, whereas a server ticks
            // on its own clock.
            case "wait" -> server.runTicks(Math.round(Double.parseDouble(w[1]) * 20));
            case "papi" -> out.println(PlaceholderAPI.setPlaceholders(player(w[1]), line.split(" ", 3)[2]));
            case "look" -> out.println(look(player(w[1])));
            case "block" -> out.println(at(w, 1).getBlock().getType());
            default -> throw new IllegalArgumentException("unknown line");
        }
    }

    private void hit(Player attacker, Player victim, double amount, String by) {
        Entity damager = switch (by) {
            case "" -> attacker;
            case "arrow" -> new Projectile(attacker);
            case "tnt" -> new TNTPrimed(attacker);
            case "cloud" -> new AreaEffectCloud(attacker);
            default -> throw new IllegalArgumentException("hit with arrow, tnt or cloud");
        };
        DamageCause cause = switch (by) {
            case "arrow" -> DamageCause.PROJECTILE;
            case "tnt" -> DamageCause.ENTITY_EXPLOSION;
            case "cloud" -> DamageCause.MAGIC;
            default -> DamageCause.ENTITY_ATTACK;
        };
        victim.damage(amount, damager, cause);
    }

    private static String look(Player p) {
        List<String> items = new ArrayList<>();
        ItemStack[] contents = p.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) if (contents[i] != null) items.add(i + ": " + contents[i]);
        return p.getName() + " at " + p.getLocation() + ", " + p.getGameMode() + ", health " + p.getHealth()
                + (p.getAbsorptionAmount() > 0 ? " + " + p.getAbsorptionAmount() : "") + ", holds slot " + p.getInventory().getHeldItemSlot() + ", items " + items;
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " online");
        return p;
    }

    private Location at(String[] w, int from) {
        return new Location(server.getWorld("world"), Double.parseDouble(w[from]), Double.parseDouble(w[from + 1]), Double.parseDouble(w[from + 2]));
    }

    private static Material material(String name) {
        Material type = Material.matchMaterial(name);
        if (type == null) throw new IllegalArgumentException("unknown material " + name);
        return type;
    }
}

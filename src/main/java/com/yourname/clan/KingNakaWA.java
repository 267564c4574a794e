/*
 * Runs a two-team king-of-the-hill event in which teams capture box-shaped control points. Admins
 * put players on teams with the /king command and set spawns, arenas and rewards through an
 * inventory menu and a selection axe, all saved to the plugin config. Starting the game runs a
 * countdown task, then startGame builds the ControlPoint list, places the beacons and starts two
 * repeating tasks: a one-second game loop that counts down respawns, updates capture progress and
 * adds score, and a faster action-bar display. Damage listeners turn lethal hits on team members
 * into a spectator wait in respawnQueue instead of a real death. stopGame restores the placed
 * blocks and saved inventories, gives rewards to the winners, announces the result and clears all
 * per-game state.
 */
package com.yourname.clan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * One object serves as the plugin, the /king command handler, its tab completer and the listener
 * for every event below. All of its state is plain fields with no locking, which relies on Bukkit
 * calling events, commands and scheduler tasks on the main server thread.
 */
public class KingNakaWA extends JavaPlugin implements CommandExecutor, Listener, TabCompleter {

    /**
     * Team membership by player UUID, which almost every listener checks first. The redteam and
     * blueteam commands remove the player from the other set before adding, so a player is in at
     * most one team. Both sets are cleared by stopGame and by the reset command, so teams must be
     * assigned again before each game.
     */
    private final Set<UUID> redTeam = new HashSet<>();
    private final Set<UUID> blueTeam = new HashSet<>();
    
    /**
     * The block corners each admin picked with the selection axe, keyed by that admin's UUID. Slot
     * 13 of the admin menu saves both corners as a new arena, and it requires both to be present.
     */
    private final Map<UUID, Location> wandPos1 = new HashMap<>();
    private final Map<UUID, Location> wandPos2 = new HashMap<>();
    /**
     * Copies of each member's inventory and armor taken at game start. A respawn from the queue
     * puts the copy back and keeps it, while quitting and stopGame put it back and then remove it.
     */
    private final Map<UUID, ItemStack[]> savedInv = new HashMap<>();
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();
    
    /**
     * Per-player kill and death counts for the end-of-game summary. startGame and stopGame both
     * clear them.
     */
    private final Map<UUID, Integer> playerKills = new HashMap<>();
    private final Map<UUID, Integer> playerDeaths = new HashMap<>();
    /**
     * Seconds left before each fake-dead player respawns. A key being present marks the player as
     * dead and spectating, and the move, teleport, damage and action-bar code all check for it.
     */
    private final Map<UUID, Integer> respawnQueue = new HashMap<>(); 

    /**
     * isStarting is true during the countdown and isRunning is true during the game. The start
     * command and menu refuse to begin a new countdown while either is set, and the placeholder
     * expansion reads both flags.
     */
    public boolean isRunning = false;
    public boolean isStarting = false;
    /**
     * Seconds left in the match, decremented once per game-loop run. Each team's score rises by
     * one per control point it owns, for every second of play.
     */
    private int timeRemaining = 0;
    private int redScore = 0;
    private int blueScore = 0;
    /**
     * Handles for the countdown, game-loop and action-bar tasks, kept so that stop, reset and
     * disable can cancel them.
     */
    private BukkitRunnable startTask; 
    private BukkitRunnable gameTask;
    private BukkitRunnable actionBarTask;
    
    /**
     * Control points of the current game, built from the "arenas" config section in startGame and
     * emptied in stopGame after their blocks are restored.
     */
    private List<ControlPoint> activePoints = new ArrayList<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when no config file exists yet, so the settings.*
        // defaults passed to the getters below apply only to keys that are missing.
        saveDefaultConfig();
        // getCommand returns null for a command not declared in the plugin descriptor, so "king"
        // has to be declared there.
        getCommand("king").setExecutor(this);
        getCommand("king").setTabCompleter(this); 
        getServer().getPluginManager().registerEvents(this, this);
        
        // The placeholder expansion is created only when PlaceholderAPI is loaded, so the plugin
        // still enables without it.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new KingPlaceholder(this).register();
        }
        
        getLogger().info("=========================================");
        getLogger().info(" KingNakaWA v1.0.0 (Full Release) loaded!");
        getLogger().info(" Ultimate Anti-Death & KOTH System Active");
        getLogger().info("=========================================");
    }

    @Override
    public void onDisable() {
        // The countdown task is cancelled first because stopGame returns early when no game is
        // running. stopGame(true) then restores blocks and inventories without giving rewards.
        if (isStarting && startTask != null) { try { startTask.cancel(); } catch (Exception ignored) {} }
        stopGame(true); 
    }

    /**
     * Turns &-prefixed color codes into section-sign codes. Every message and item name goes
     * through it, and the menu titles are compared in their colorized form.
     */
    private String colorize(String text) { return ChatColor.translateAlternateColorCodes('&', text); }
    
    private String prefix() { return colorize("&8[&eKing&8] &7"); }

    private void playError(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
    }

    private void playSuccess(Player player) {
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Players without king.admin get no suggestions, matching onCommand, which ignores them.
        if (!sender.hasPermission("king.admin")) return new ArrayList<>();
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> subCmds = Arrays.asList("help", "admin", "wand", "redteam", "blueteam", "removeteam", "addcmd", "clearcmd", "reset", "reload", "start", "stop");
            // Case-insensitive prefix match on the first argument. For example, "re" suggests
            // redteam, removeteam, reset and reload.
            for (String s : subCmds) { if (s.toLowerCase().startsWith(args[0].toLowerCase())) completions.add(s); }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("redteam") || args[0].equalsIgnoreCase("blueteam") || args[0].equalsIgnoreCase("removeteam"))) {
            // For the three team commands, the second argument is completed from the names of
            // every player the server has seen. Entries whose name is null are skipped.
            for (OfflinePlayer op : Bukkit.getOfflinePlayers()) { if (op.getName() != null && op.getName().toLowerCase().startsWith(args[1].toLowerCase())) completions.add(op.getName()); }
        }
        return completions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Non-player senders and players without permission get no reply at all. Returning true
        // stops Bukkit from printing the usage text.
        if (!(sender instanceof Player p)) return true;
        if (!p.hasPermission("king.admin")) return true;

        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            p.sendMessage(colorize("&8&m--------------------------------"));
            p.sendMessage(colorize(" &e&lKOTH Event Manager &8- &7(Admin Only)"));
            p.sendMessage(colorize(" &7/king admin &8- &fเปิดเมนูเซ็ตจุดเกิดและป้อม"));
            p.sendMessage(colorize(" &7/king wand &8- &fรับไม้เลือกพื้นที่ป้อม"));
            p.sendMessage(colorize(" &7/king redteam <ชื่อ> &8- &cยัดผู้เล่นเข้าทีมแดง"));
            p.sendMessage(colorize(" &7/king blueteam <ชื่อ> &8- &9ยัดผู้เล่นเข้าทีมฟ้า"));
            p.sendMessage(colorize(" &7/king removeteam <ชื่อ> &8- &7เตะผู้เล่นออก"));
            p.sendMessage(colorize(" &7/king addcmd <คำสั่ง> &8- &fเพิ่มรางวัลคำสั่ง"));
            p.sendMessage(colorize(" &7/king clearcmd &8- &cล้างคำสั่งรางวัล"));
            p.sendMessage(colorize(" &7/king reset &8- &cล้างค่าพื้นที่และผู้เล่นทั้งหมด"));
            p.sendMessage(colorize(" &7/king start &8- &aเริ่มนับถอยหลังเกม"));
            p.sendMessage(colorize(" &7/king stop &8- &4หยุดเกม/ยกเลิกนับถอยหลัง"));
            p.sendMessage(colorize("&8&m--------------------------------"));
            return true;
        }

        // A subcommand not matched below falls out of the switch and does nothing.
        switch (args[0].toLowerCase()) {
            case "admin":
                openAdminGUI(p);
                break;
            case "wand":
                // The wand is recognized later only by its golden axe type and the "KOTH Wand"
                // text in its display name, so changing this name breaks onWandInteract.
                ItemStack wand = new ItemStack(Material.GOLDEN_AXE);
                ItemMeta meta = wand.getItemMeta();
                meta.setDisplayName(colorize("&e&lKOTH Wand &7(ไม้เลือกจุด)"));
                meta.setLore(Arrays.asList(colorize("&7คลิกซ้าย: &fเลือกจุดที่ 1"), colorize("&7คลิกขวา: &fเลือกจุดที่ 2")));
                wand.setItemMeta(meta);
                p.getInventory().addItem(wand);
                p.sendMessage(prefix() + colorize("ได้รับไม้เลือกพื้นที่แล้ว!"));
                break;

            case "redteam":
                if (args.length < 2) return true;
                // Looks the target up by name, so an offline player or one who has never joined
                // can still be put on a team. The UUID is what the team sets store.
                OfflinePlayer tRed = Bukkit.getOfflinePlayer(args[1]);
                blueTeam.remove(tRed.getUniqueId());
                redTeam.add(tRed.getUniqueId());
                
                // If the server knows no name for the UUID, the message shows the name the admin
                // typed.
                p.sendMessage(prefix() + colorize("&aเพิ่ม &f" + (tRed.getName() != null ? tRed.getName() : args[1]) + " &aเข้า &cทีมแดง &aเรียบร้อย!"));
                playSuccess(p); 
                break;
            case "blueteam":
                if (args.length < 2) return true;
                OfflinePlayer tBlue = Bukkit.getOfflinePlayer(args[1]);
                redTeam.remove(tBlue.getUniqueId());
                blueTeam.add(tBlue.getUniqueId());
                
                p.sendMessage(prefix() + colorize("&aเพิ่ม &f" + (tBlue.getName() != null ? tBlue.getName() : args[1]) + " &aเข้า &9ทีมฟ้า &aเรียบร้อย!"));
                playSuccess(p); 
                break;
            case "removeteam":
                if (args.length < 2) return true;
                OfflinePlayer tRem = Bukkit.getOfflinePlayer(args[1]);
                redTeam.remove(tRem.getUniqueId());
                blueTeam.remove(tRem.getUniqueId());
                
                p.sendMessage(prefix() + colorize("&7นำ &f" + (tRem.getName() != null ? tRem.getName() : args[1]) + " &7ออกแล้ว"));
                playSuccess(p); 
                break;
            case "addcmd":
                if (args.length < 2) return true;
                // All words after "addcmd" make up the command. A leading slash is stripped
                // because dispatchCommand expects none. For example, "/give %player% diamond 5" is
                // stored as "give %player% diamond 5", and stopGame fills in %player% for each
                // winner.
                String cmdString = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                if (cmdString.startsWith("/")) cmdString = cmdString.substring(1);
                List<String> cmds = getConfig().getStringList("reward_commands");
                cmds.add(cmdString);
                // The extended list is written back and saved right away, so it survives a reload.
                getConfig().set("reward_commands", cmds);
                saveConfig();
                p.sendMessage(prefix() + colorize("&aเพิ่มรางวัลคำสั่งสำเร็จ: &f/" + cmdString));
                break;
            
            case "clearcmd":
                getConfig().set("reward_commands", new ArrayList<>());
                saveConfig();
                p.sendMessage(prefix() + colorize("&cล้างรางวัลแบบคำสั่งทั้งหมดเรียบร้อยแล้ว!"));
                break;
            case "reload":
                reloadConfig();
                p.sendMessage(prefix() + colorize("&aรีโหลดไฟล์ config.yml เรียบร้อย!"));
                playSuccess(p); 
                break;

            case "reset":
                // Ends a running game without rewards, cancels any countdown, empties both teams
                // and deletes every saved arena. Spawns, rewards and reward commands stay in the
                // config.
                if (isRunning) stopGame(true);
                if (isStarting && startTask != null) { isStarting = false; startTask.cancel(); }
                redTeam.clear();
                blueTeam.clear();
                
                getConfig().set("arenas", null);
                saveConfig();
                p.sendMessage(prefix() + colorize("&aรีเซ็ตผู้เล่นและพื้นที่ป้อมทั้งหมดแล้ว!"));
                p.playSound(p.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                break;
            case "start":
                if (isRunning || isStarting) { 
                    p.sendMessage(prefix() + colorize("&cเกมกำลังรัน หรือกำลังนับถอยหลังอยู่แล้ว!")); 
                    return true; 
                }
                startCountdown();
                break;
            case "stop":
                // During a countdown, stop cancels only the countdown. Otherwise stopGame(true)
                // runs, which does nothing when no game is running, although the confirmation is
                // still sent.
                if (isStarting) {
                    isStarting = false;
                    if (startTask != null) startTask.cancel();
                    Bukkit.broadcastMessage(prefix() + colorize("&cแอดมินยกเลิกการนับถอยหลังเริ่มเกมแล้ว!"));
                    return true;
                }
                stopGame(true);
                p.sendMessage(prefix() + colorize("&cบังคับหยุดเกมเรียบร้อย!"));
                break;
        }
        return true;
    }

    private void openAdminGUI(Player p) {
        // onAdminGUIClick finds this menu by this exact title, so the two title strings must stay
        // the same.
        Inventory gui = Bukkit.createInventory(null, 27, colorize("&8[&eจัดการ King of the Hill&8]"));
        
        // The arena count is the number of keys directly under "arenas", and it is 0 when that
        // section does not exist.
        int currentPoints = getConfig().contains("arenas") ? getConfig().getConfigurationSection("arenas").getKeys(false).size() : 0;

        gui.setItem(10, createItem(Material.RED_WOOL, "&cตั้งจุดเกิดทีมแดง", "&7คลิกเพื่อตั้งจุดเกิดทีมแดงตรงนี้"));
        gui.setItem(11, createItem(Material.BLUE_WOOL, "&9ตั้งจุดเกิดทีมฟ้า", "&7คลิกเพื่อตั้งจุดเกิดทีมฟ้าตรงนี้"));
        gui.setItem(12, createItem(Material.BEACON, "&eตั้งจุดรวมพลตอนจบ", "&7คลิกเพื่อตั้งจุดจบเกมตรงนี้"));
        // createItem splits lore on "\n", so this text becomes two lore lines.
        gui.setItem(13, createItem(Material.GLOWSTONE, "&aเพิ่มป้อม (Domination Point)", "&7ต้องใช้ Wand เลือกจุด 1 และ 2 ก่อน\n&7จำนวนป้อมปัจจุบัน: &e" + currentPoints));
        
        List<String> currentCmds = getConfig().getStringList("reward_commands");
        gui.setItem(15, createItem(Material.CHEST, "&6ตั้งค่าของรางวัล (ไอเทม)", "&7คลิกเพื่อนำไอเทมใส่คลังรางวัล\n&7คำสั่งรางวัลปัจจุบันมี: &e" + currentCmds.size() + " คำสั่ง"));
        
        // The slot 16 button shows start when idle and stop while counting down or running.
        // onAdminGUIClick makes the same three-way choice.
        gui.setItem(16, createItem(!isRunning && !isStarting ? Material.EMERALD_BLOCK : Material.BARRIER, 
                  !isRunning && !isStarting ? "&aเริ่มนับถอยหลังเกม (START)" : "&cบังคับหยุดเกม", 
                  "&7คลิกเพื่อสั่งการ"));
                  
        p.openInventory(gui);
    }

    /**
     * Builds a menu icon with a colorized name, and lore made by splitting the text on newlines
     * and colorizing each line separately.
     */
    private ItemStack createItem(Material mat, String name, String lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(colorize(name));
        List<String> loreList = new ArrayList<>();
        for(String line : lore.split("\n")) loreList.add(colorize(line));
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onAdminGUIClick(InventoryClickEvent e) {
        // Any open view with this title counts as the admin menu. The whole click is cancelled,
        // including clicks in the player's own inventory below the menu, so no item can be moved
        // while it is open.
        if (!e.getView().getTitle().equals(colorize("&8[&eจัดการ King of the Hill&8]"))) return;
        e.setCancelled(true);
        Player p = (Player) e.getWhoClicked();

        // Raw slots 0 to 26 belong to the 27-slot menu, so clicks in the player's inventory have
        // higher numbers and match no case.
        switch (e.getRawSlot()) {
            case 10:
                // Spawn points are the admin's current position, including facing, and the config
                // stores them as Location objects.
                getConfig().set("spawns.red", p.getLocation());
                saveConfig();
                p.sendMessage(prefix() + colorize("&aตั้งจุดเกิดทีมแดงแล้ว!"));
                p.closeInventory();
                break;
            case 11:
                getConfig().set("spawns.blue", p.getLocation());
                saveConfig();
                p.sendMessage(prefix() + colorize("&aตั้งจุดเกิดทีมฟ้าแล้ว!"));
                p.closeInventory();
                break;
            case 12:
                getConfig().set("spawns.end", p.getLocation());
                saveConfig();
                p.sendMessage(prefix() + colorize("&aตั้งจุดรวมพลตอนจบแล้ว!"));
                p.closeInventory();
                break;
            case 13:
                if (wandPos1.containsKey(p.getUniqueId()) && wandPos2.containsKey(p.getUniqueId())) {
                    // The next arena key is the current key count plus one. For example, with
                    // point1 and point2 saved the new arena becomes point3, and after a reset has
                    // deleted "arenas" numbering starts again at point1.
                    int nextId = getConfig().contains("arenas") ? getConfig().getConfigurationSection("arenas").getKeys(false).size() + 1 : 1;
                    getConfig().set("arenas.point" + nextId + ".pos1", wandPos1.get(p.getUniqueId()));
                    getConfig().set("arenas.point" + nextId + ".pos2", wandPos2.get(p.getUniqueId()));
                    saveConfig();
                    p.sendMessage(prefix() + colorize("&aบันทึกป้อมที่ &e" + nextId + " &aสำเร็จ!"));
                    p.closeInventory();
                } else {
                    p.sendMessage(prefix() + colorize("&cคุณต้องใช้ /king wand เลือกจุดก่อน!"));
                }
                break;
            case 15:
                // Fills a separate 27-slot inventory with the saved reward items in list order.
                // Closing it saves the contents again through onRewardClose.
                Inventory rewardInv = Bukkit.createInventory(null, 27, colorize("&8[&6ของรางวัลไอเทม KOTH&8]"));
                if(getConfig().contains("rewards")) {
                    List<?> items = getConfig().getList("rewards");
                    for(int i=0; i<items.size(); i++) {
                        if(items.get(i) instanceof ItemStack) rewardInv.setItem(i, (ItemStack) items.get(i));
                    }
                }
                p.openInventory(rewardInv);
                break;
            case 16:
                p.closeInventory();
                // The same button starts a countdown when idle, cancels the countdown while
                // starting, and force-stops a running game.
                if (!isRunning && !isStarting) startCountdown();
                else if (isStarting) { 
                    isStarting = false; 
                    if(startTask != null) startTask.cancel();
                    Bukkit.broadcastMessage(prefix() + colorize("&cยกเลิกการนับถอยหลัง!")); 
                } else stopGame(true);
                break;
        }
    }

    @EventHandler
    public void onRewardClose(InventoryCloseEvent e) {
        // Empty slots are skipped, so the saved list is packed. For example, items left in slots 3
        // and 20 come back in slots 0 and 1 the next time the menu opens.
        if (e.getView().getTitle().equals(colorize("&8[&6ของรางวัลไอเทม KOTH&8]"))) {
            List<ItemStack> list = new ArrayList<>();
            for(ItemStack item : e.getInventory().getContents()) if(item != null) list.add(item);
            getConfig().set("rewards", list);
            saveConfig();
            e.getPlayer().sendMessage(prefix() + colorize("&aบันทึกของรางวัลเรียบร้อย!"));
        }
    }

    @EventHandler
    public void onWandInteract(PlayerInteractEvent e) {
        Player p = e.getPlayer();
        // Only a golden axe whose display name contains "KOTH Wand" is handled. The interaction is
        // cancelled before the permission check, so the axe cannot break or use blocks for anyone.
        if (e.getItem() == null || e.getItem().getType() != Material.GOLDEN_AXE || !e.getItem().hasItemMeta() || !e.getItem().getItemMeta().getDisplayName().contains("KOTH Wand")) return;
        e.setCancelled(true); 
        // Clicks on air have no clicked block and set no corner.
        if (!p.hasPermission("king.admin") || e.getClickedBlock() == null) return;

        if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            // The block location is stored. ControlPoint adds one to the larger coordinate, so
            // both clicked blocks end up inside the box.
            wandPos1.put(p.getUniqueId(), e.getClickedBlock().getLocation());
            p.sendMessage(prefix() + colorize("&aตั้งจุดที่ 1!"));
        } else if (e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            wandPos2.put(p.getUniqueId(), e.getClickedBlock().getLocation());
            p.sendMessage(prefix() + colorize("&aตั้งจุดที่ 2!"));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent e) {
        // While a game runs, team members cannot break any block. Other players are blocked only
        // at blocks in a point's originalBlocks, which are the beacon structure blocks.
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            e.setCancelled(true);
            p.sendMessage(prefix() + colorize("&cไม่อนุญาตให้ทุบบล็อกระหว่างกิจกรรม!"));
            return; 
        }
        for (ControlPoint pt : activePoints) {
            // The lookup matches because saveAndSet keys blocks with new Location(world, x, y, z),
            // and getBlock().getLocation() gives the same world, whole-number coordinates and zero
            // yaw and pitch.
            if (pt.originalBlocks.containsKey(e.getBlock().getLocation())) { e.setCancelled(true); return; }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent e) {
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            e.setCancelled(true);
            p.sendMessage(prefix() + colorize("&cไม่อนุญาตให้วางบล็อกระหว่างกิจกรรม!"));
        }
    }

    @EventHandler
    public void onInteractBeacon(PlayerInteractEvent e) {
        if (!isRunning) return;
        // Right-clicking a point's beacon is cancelled, so its beacon window cannot be opened
        // during the game.
        if (e.getAction() == Action.RIGHT_CLICK_BLOCK && e.getClickedBlock() != null && e.getClickedBlock().getType() == Material.BEACON) {
            for (ControlPoint pt : activePoints) {
                if (pt.originalBlocks.containsKey(e.getClickedBlock().getLocation())) { e.setCancelled(true); return; }
            }
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent e) {
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            e.setCancelled(true);
            p.sendMessage(prefix() + colorize("&cไม่อนุญาตให้โยนไอเทมระหว่างกิจกรรม! (ป้องกันการปั๊มของ)"));
        }
    }

    /**
     * At HIGHEST priority this cancels any container a team member opens during the game. Only the
     * player's own inventory types are allowed.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryOpen(InventoryOpenEvent e) {
        if (!isRunning) return;
        Player p = (Player) e.getPlayer();
        
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            InventoryType type = e.getInventory().getType();
            if (type == InventoryType.CRAFTING || type == InventoryType.PLAYER) {
                return;
            }
            
            e.setCancelled(true);
            p.sendMessage(prefix() + colorize("&cไม่อนุญาตให้เปิดกล่องเก็บของระหว่างกิจกรรม! (ป้องกันปั๊มไอเทม)"));
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e) {
        // Fake-dead players keep their position. Only a change in x, y or z is undone, and the new
        // yaw and pitch are kept, so they can still look around while spectating.
        if (respawnQueue.containsKey(e.getPlayer().getUniqueId())) {
            Location from = e.getFrom();
            Location to = e.getTo();
            if (to != null && (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ())) {
                Location lock = from.clone();
                lock.setYaw(to.getYaw());
                lock.setPitch(to.getPitch());
                e.setTo(lock);
            }
        }
    }

    @EventHandler
    public void onSpectatorTeleport(PlayerTeleportEvent e) {
        if (respawnQueue.containsKey(e.getPlayer().getUniqueId())) {
            // Stops a waiting spectator from using spectator teleport to jump to another player.
            if (e.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
                e.setCancelled(true);
                e.getPlayer().sendMessage(prefix() + colorize("&cคุณกำลังรอเกิดใหม่ ไม่สามารถวาร์ปไปหาคนอื่นได้!"));
            }
        }
    }

    /**
     * Runs at HIGHEST priority so that it sees the cancel state other plugins have set for player
     * hits. It then un-cancels hits between opposing team members, and cancels same-team hits
     * unless settings.friendly_fire is true.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPvPOverride(EntityDamageByEntityEvent e) {
        if (!isRunning) return; 
        if (!(e.getEntity() instanceof Player)) return;

        Player victim = (Player) e.getEntity();
        // A hit that onFakeDeathDamage already turned into a fake death, or one on a player waiting
        // to respawn, stays cancelled.
        if (respawnQueue.containsKey(victim.getUniqueId())) return;
        Player attacker = null;
        Entity damager = e.getDamager();

        // The attacker is the player behind the damage: a direct hit, the shooter of a projectile,
        // the source of primed TNT, or the source of a lingering cloud. Damage from any other
        // entity leaves the event unchanged.
        if (damager instanceof Player) attacker = (Player) damager;
        else if (damager instanceof Projectile) {
            if (((Projectile) damager).getShooter() instanceof Player) attacker = (Player) ((Projectile) damager).getShooter();
        } else if (damager instanceof TNTPrimed) {
            if (((TNTPrimed) damager).getSource() instanceof Player) attacker = (Player) ((TNTPrimed) damager).getSource();
        } else if (damager instanceof AreaEffectCloud) {
            if (((AreaEffectCloud) damager).getSource() instanceof Player) attacker = (Player) ((AreaEffectCloud) damager).getSource();
        }

        if (attacker == null) return;

        boolean vRed = redTeam.contains(victim.getUniqueId());
        boolean aRed = redTeam.contains(attacker.getUniqueId());
        boolean vBlue = blueTeam.contains(victim.getUniqueId());
        boolean aBlue = blueTeam.contains(attacker.getUniqueId());

        boolean vInGame = (vRed || vBlue);
        boolean aInGame = (aRed || aBlue);

        // The rule applies only when both sides are team members. Hits that involve anyone outside
        // the teams keep whatever cancel state they already had.
        if (vInGame && aInGame) {
            boolean sameTeam = (vRed && aRed) || (vBlue && aBlue);
            boolean friendlyFire = getConfig().getBoolean("settings.friendly_fire", false);

            if (sameTeam) {
                // The damage is also set to 0, so a later handler that un-cancels the event deals
                // nothing.
                if (!friendlyFire) { e.setCancelled(true); e.setDamage(0); } 
                else e.setCancelled(false);
            } else {
                e.setCancelled(false);
            }
        }
    }

    /**
     * ignoreCancelled means a hit already cancelled before this handler runs never causes a fake
     * death. A server runs handlers of one priority in no set order, so the PvP rule is applied
     * here first: same-team damage with friendly fire off never causes one either.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onFakeDeathDamage(EntityDamageEvent e) {
        if (!isRunning) return;
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        // Waiting players take no damage of any kind.
        if (respawnQueue.containsKey(p.getUniqueId())) { e.setCancelled(true); return; }
        if (!redTeam.contains(p.getUniqueId()) && !blueTeam.contains(p.getUniqueId())) return;
        if (e instanceof EntityDamageByEntityEvent) { onPvPOverride((EntityDamageByEntityEvent) e); if (e.isCancelled()) return; }

        // Void damage becomes a fake death at once, whatever its amount. The teleport to the team
        // spawn in handlePlayerDeath lifts the player out of the void.
        if (e.getCause() == EntityDamageEvent.DamageCause.VOID) {
            e.setCancelled(true);
            handlePlayerDeath(p, null);
            return;
        }

        // Lethality is judged on the part of the final damage that absorption does not cover. For
        // example, with 4 health, 2 absorption and 6 final damage, 4 reaches health and 0 is left,
        // which is lethal. A 3.9 hit with no absorption leaves 0.1, which is not.
        double absorption = p.getAbsorptionAmount();
        double finalDamageToHealth = Math.max(0, e.getFinalDamage() - absorption);

        if (p.getHealth() - finalDamageToHealth <= 0.05) {
            ItemStack mainHand = p.getInventory().getItemInMainHand();
            ItemStack offHand = p.getInventory().getItemInOffHand();
            // A player holding a totem in either hand takes the hit normally, so the vanilla totem
            // can be used.
            if ((mainHand != null && mainHand.getType() == Material.TOTEM_OF_UNDYING) || 
                (offHand != null && offHand.getType() == Material.TOTEM_OF_UNDYING)) return;

            // Cancelling the hit and refilling health means the real death never happens.
            // handlePlayerDeath then moves the player into the spectator wait.
            e.setCancelled(true); 
            resetPlayerState(p);
            
            // Only a direct player hit or a player-shot projectile credits a kill here. Other
            // causes count as a death with no killer.
            Player killer = null;
            if (e instanceof EntityDamageByEntityEvent) {
                Entity damager = ((EntityDamageByEntityEvent) e).getDamager();
                if (damager instanceof Player) killer = (Player) damager;
                else if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) killer = (Player) ((Projectile) damager).getShooter();
            }
            handlePlayerDeath(p, killer);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onResurrectFallback(EntityResurrectEvent e) {
        if (!isRunning) return;
        if (!(e.getEntity() instanceof Player)) return;
        Player p = (Player) e.getEntity();
        
        // A waiting player is kept alive the same way, with no further handling.
        if (respawnQueue.containsKey(p.getUniqueId())) { e.setCancelled(false); return; }
        if (!redTeam.contains(p.getUniqueId()) && !blueTeam.contains(p.getUniqueId())) return;

        ItemStack mainHand = p.getInventory().getItemInMainHand();
        ItemStack offHand = p.getInventory().getItemInOffHand();
        if ((mainHand != null && mainHand.getType() == Material.TOTEM_OF_UNDYING) || 
            (offHand != null && offHand.getType() == Material.TOTEM_OF_UNDYING)) return; 

        e.setCancelled(false);
        // The resurrection's regeneration, fire resistance and absorption are given after this
        // handler returns, so they are removed one tick later if the player is still online.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (p.isOnline()) {
                p.removePotionEffect(PotionEffectType.REGENERATION);
                p.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
                p.removePotionEffect(PotionEffectType.ABSORPTION);
            }
        }, 1L);

        resetPlayerState(p);
        handlePlayerDeath(p, p.getKiller()); 
    }

    /**
     * Brings a player back to full state: health equal to the max-health attribute, full food, no
     * fire or fall distance, no absorption and no potion effects. It is used on fake death,
     * respawn, quit and game end.
     */
    private void resetPlayerState(Player p) {
        double maxHealth = p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
        p.setHealth(maxHealth);
        p.setFoodLevel(20);
        p.setFireTicks(0);
        p.setFallDistance(0);
        p.setAbsorptionAmount(0.0);
        for (PotionEffect effect : p.getActivePotionEffects()) p.removePotionEffect(effect.getType());
    }

    /**
     * Counts the death, credits a kill only when the killer is a different player, and tells team
     * members and admins. It then turns the player into a spectator at the team spawn and queues a
     * respawn. The game loop ends the wait.
     */
    private void handlePlayerDeath(Player p, Player killer) {
        p.getWorld().playSound(p.getLocation(), Sound.ENTITY_PLAYER_DEATH, 1f, 1f);
        playerDeaths.put(p.getUniqueId(), playerDeaths.getOrDefault(p.getUniqueId(), 0) + 1);

        String deathMsg = prefix() + colorize("&c" + p.getName() + " &7ตายแล้ว!");
        if (killer != null && killer != p) {
            playerKills.put(killer.getUniqueId(), playerKills.getOrDefault(killer.getUniqueId(), 0) + 1);
            deathMsg = prefix() + colorize("&c" + p.getName() + " &7ถูกสังหารโดย &a" + killer.getName());
            killer.playSound(killer.getLocation(), Sound.ENTITY_ARROW_HIT_PLAYER, 1f, 1f);
        }
        
        for(Player online : Bukkit.getOnlinePlayers()) {
            if(redTeam.contains(online.getUniqueId()) || blueTeam.contains(online.getUniqueId()) || online.hasPermission("king.admin")) {
                online.sendMessage(deathMsg);
            }
        }

        // The inventory is wiped on death. Respawn restores the copy taken at game start, so items
        // gained or lost during the game are not kept; a member offline at the start has its copy
        // taken at its first death.
        if (!savedInv.containsKey(p.getUniqueId())) savePlayerInventory(p);
        p.setGameMode(GameMode.SPECTATOR);
        p.getInventory().clear();
        p.getInventory().setArmorContents(null);
        p.setAllowFlight(true);
        p.setFlying(true);
        p.setVelocity(new Vector(0,0,0)); 

        // Any player not in the red set is sent to the blue spawn. Callers pass only team members.
        Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
        if (spawn != null) p.teleport(spawn);

        // The game loop shows the value, then lowers it by one, and respawns the player on the run
        // that finds 0. With the default of 5, runs show 5, 4, 3, 2 and 1, and the sixth run
        // respawns, about five to six seconds after death.
        int delay = getConfig().getInt("settings.respawn_delay_seconds", 5);
        respawnQueue.put(p.getUniqueId(), delay);
        // The title stays for 25 ticks, a little longer than the 20-tick gap between game-loop
        // runs, so each refresh replaces it before it fades.
        p.sendTitle(colorize("&cตายแล้ว!"), colorize("&7รอเกิดใหม่ที่ฐานใน &e" + delay + " &7วินาที"), 0, 25, 0);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onRealDeathDrop(PlayerDeathEvent e) {
        if (!isRunning) return;
        Player p = e.getEntity();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            e.getDrops().clear(); e.setDroppedExp(0); e.setKeepInventory(true); e.setKeepLevel(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRealDeathFallback(PlayerRespawnEvent e) {
        if (!isRunning) return;
        Player p = e.getPlayer();
        if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
            Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
            if (spawn != null) e.setRespawnLocation(spawn);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (isRunning && (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId()))) {
            if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(GameMode.SURVIVAL);
            respawnQueue.remove(p.getUniqueId());
            resetPlayerState(p);
            restorePlayerInventory(p);
            redTeam.remove(p.getUniqueId());
            blueTeam.remove(p.getUniqueId());
        }
    }

    /**
     * Stores a clone of every non-null stack, so later changes to the live inventory leave the
     * snapshot unchanged. Empty slots stay null. It overwrites any earlier snapshot for the
     * player.
     */
    private void savePlayerInventory(Player p) {
        ItemStack[] inv = p.getInventory().getContents();
        ItemStack[] armor = p.getInventory().getArmorContents();
        
        ItemStack[] cloneInv = new ItemStack[inv.length];
        ItemStack[] cloneArmor = new ItemStack[armor.length];
        
        for(int i=0; i<inv.length; i++) if(inv[i] != null) cloneInv[i] = inv[i].clone();
        for(int i=0; i<armor.length; i++) if(armor[i] != null) cloneArmor[i] = armor[i].clone();
        
        savedInv.put(p.getUniqueId(), cloneInv);
        savedArmor.put(p.getUniqueId(), cloneArmor);
    }

    /**
     * Restores the snapshot and then removes it, so a second call does nothing, and a player with
     * no snapshot keeps whatever they hold.
     */
    private void restorePlayerInventory(Player p) {
        if (savedInv.containsKey(p.getUniqueId())) {
            p.getInventory().setContents(savedInv.get(p.getUniqueId()));
            p.getInventory().setArmorContents(savedArmor.get(p.getUniqueId()));
            savedInv.remove(p.getUniqueId());
            savedArmor.remove(p.getUniqueId());
        }
    }

    /**
     * One capture zone: an axis-aligned box built from two corners, its capture state, and the
     * blocks it replaced to build a beacon under its center. The game loop calls tick and
     * drawParticles on it once per second.
     */
    private class ControlPoint {
        String name; double minX, minY, minZ, maxX, maxY, maxZ; double centerX, centerZ; 
        int beaconX, beaconZ; 
        double particleX, particleZ; 
        World world;
        /**
         * owner and capturing hold "RED", "BLUE" or "NONE". progress runs from 0 to 100 toward the
         * capturing team.
         */
        String owner = "NONE"; String capturing = "NONE"; double progress = 0;
        /**
         * The material each replaced block had before the game, keyed by location. restoreBlocks
         * uses it to undo the beacon, and the break and interact handlers use it to protect those
         * blocks.
         */
        Map<Location, Material> originalBlocks = new HashMap<>(); 
        String currentBeaconColor = "";

        public ControlPoint(String name, Location p1, Location p2) {
            this.name = name; this.world = p1.getWorld();
            minX = Math.min(p1.getX(), p2.getX()); minY = Math.min(p1.getY(), p2.getY()); minZ = Math.min(p1.getZ(), p2.getZ());
            // One is added to each larger coordinate so that the box covers both corner blocks in
            // full. For example, corners (10,64,10) and (14,66,12) give minimum (10,64,10) and
            // maximum (15,67,13), a center of x 12.5, z 11.5, a beacon column at x 12, z 11, and
            // particles at x 12.5, z 11.5.
            maxX = Math.max(p1.getX(), p2.getX()) + 1; maxY = Math.max(p1.getY(), p2.getY()) + 1; maxZ = Math.max(p1.getZ(), p2.getZ()) + 1;
            centerX = (minX + maxX) / 2.0; centerZ = (minZ + maxZ) / 2.0;
            beaconX = (int) Math.floor(centerX); beaconZ = (int) Math.floor(centerZ);
            
            particleX = beaconX + 0.5;
            particleZ = beaconZ + 0.5;
        }

        public boolean isInside(Location loc) {
            if (loc == null || loc.getWorld() == null || !loc.getWorld().equals(world)) return false;
            // Every bound is inclusive, and a location in another world is never inside.
            return loc.getX() >= minX && loc.getX() <= maxX && loc.getY() >= minY && loc.getY() <= maxY && loc.getZ() >= minZ && loc.getZ() <= maxZ;
        }

        public void tick(int rIn, int bIn) {
            // Equal numbers, including none from either team, leave the point as it is.
            if (rIn == bIn) return;
            String dom = rIn > bIn ? "RED" : "BLUE";
            int diff = Math.abs(rIn - bIn);
            // Progress moves 5 per second for each player of advantage. For example, RED capturing
            // at 60 against 2 BLUE players falls by 10 a second, reaches 0 after 6 ticks, then
            // BLUE becomes capturing and climbs 10 a second to own the point at 100. Until
            // progress reaches 0, the old owner keeps scoring.
            double rate = 5.0 * diff;
            if (capturing.equals(dom)) {
                progress += rate; if (progress >= 100) { progress = 100; owner = dom; }
            } else {
                progress -= rate;
                // At the start, capturing is "NONE", so the first team with more players spends
                // one tick claiming it at 0 before its progress begins to rise.
                if (progress <= 0) { progress = 0; owner = "NONE"; capturing = dom; }
            }
        }

        public void setupBeacon() {
            // The structure sits under the floor of the box. With minY 64, the glass is at y 63,
            // the beacon at 62 and the 3x3 iron base at 61, so the glass color tints the beam.
            int cx = beaconX; int cy = (int) minY - 1; int cz = beaconZ;
            for (int x = cx - 1; x <= cx + 1; x++) {
                for (int z = cz - 1; z <= cz + 1; z++) saveAndSet(x, cy - 2, z, Material.IRON_BLOCK);
            }
            saveAndSet(cx, cy - 1, cz, Material.BEACON);
            updateBeaconColor("WHITE");
        }

        public void updateBeaconColor(String color) {
            // The glass is replaced only when the color changes, not on every run.
            // currentBeaconColor starts as "", so the first call always places glass.
            if (this.currentBeaconColor.equals(color)) return; 
            this.currentBeaconColor = color;
            int cx = beaconX; int cy = (int) minY - 1; int cz = beaconZ;
            Material glass = Material.WHITE_STAINED_GLASS;
            if (color.equals("RED")) glass = Material.RED_STAINED_GLASS;
            else if (color.equals("BLUE")) glass = Material.BLUE_STAINED_GLASS;
            saveAndSet(cx, cy, cz, glass);
        }

        private void saveAndSet(int x, int y, int z, Material mat) {
            Location loc = new Location(world, x, y, z);
            // Only the first material seen at a location is stored, so repainting the glass does
            // not record glass as the original block.
            if (!originalBlocks.containsKey(loc)) originalBlocks.put(loc, loc.getBlock().getType());
            loc.getBlock().setType(mat);
        }

        public void restoreBlocks() {
            // Puts back every recorded block and forgets them, so a second call does nothing.
            for (Map.Entry<Location, Material> entry : originalBlocks.entrySet()) entry.getKey().getBlock().setType(entry.getValue());
            originalBlocks.clear();
        }

        public void drawParticles() {
            String targetColor = "WHITE";
            if (capturing.equals("RED")) targetColor = "RED";
            else if (capturing.equals("BLUE")) targetColor = "BLUE";
            // Ownership overrides capture color, so an owned point keeps its owner's color while
            // another team drains it.
            if (owner.equals("RED")) targetColor = "RED";
            else if (owner.equals("BLUE")) targetColor = "BLUE";

            updateBeaconColor(targetColor);

            Color pColor = Color.WHITE;
            if (targetColor.equals("RED")) pColor = Color.RED;
            else if (targetColor.equals("BLUE")) pColor = Color.BLUE;

            Particle.DustOptions dust = new Particle.DustOptions(pColor, 2.0f);
            double y = minY; 

            // Draws the box outline at floor height with a dot every half block. For example, a
            // 5-wide side from minX to maxX gets 11 dots per edge.
            for (double x = minX; x <= maxX; x += 0.5) {
                world.spawnParticle(Particle.DUST, x, y, minZ, 1, dust); world.spawnParticle(Particle.DUST, x, y, maxZ, 1, dust);
            }
            for (double z = minZ; z <= maxZ; z += 0.5) {
                world.spawnParticle(Particle.DUST, minX, y, z, 1, dust); world.spawnParticle(Particle.DUST, maxX, y, z, 1, dust);
            }
            Particle.DustOptions beamDust = new Particle.DustOptions(pColor, 4.0f);
            // A column of colored dust from the floor up to 40 blocks above marks the point from a
            // distance.
            for (double by = minY; by <= minY + 40.0; by += 0.5) {
                world.spawnParticle(Particle.DUST, particleX, by, particleZ, 5, 0.4, 0.5, 0.4, beamDust);
            }
        }
    }

    private void startCountdown() {
        // The red, blue and end spawns must be set and at least one arena section must exist, or
        // nothing starts and everyone is told so.
        if (!getConfig().contains("spawns.red") || !getConfig().contains("spawns.blue") || !getConfig().contains("spawns.end") || !getConfig().contains("arenas")) {
            Bukkit.broadcastMessage(prefix() + colorize("&cแอดมินยังตั้งจุดไม่ครบ!")); return;
        }
        
        Location rSp = getConfig().getLocation("spawns.red"); Location bSp = getConfig().getLocation("spawns.blue"); Location eSp = getConfig().getLocation("spawns.end");
        // The chunks of every spawn and arena corner are loaded ahead of time, so the teleports
        // and beacon block changes in startGame happen in loaded chunks.
        if (rSp != null) rSp.getChunk().load(); if (bSp != null) bSp.getChunk().load(); if (eSp != null) eSp.getChunk().load();
        ConfigurationSection sec = getConfig().getConfigurationSection("arenas");
        if (sec != null) {
            for (String key : sec.getKeys(false)) {
                Location p1 = getConfig().getLocation("arenas." + key + ".pos1"); Location p2 = getConfig().getLocation("arenas." + key + ".pos2");
                if (p1 != null) p1.getChunk().load();
                if (p2 != null) p2.getChunk().load();
            }
        }

        isStarting = true;
        int countdownTime = getConfig().getInt("settings.start_countdown_seconds", 20);
        
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        Bukkit.broadcastMessage(colorize(" &e&lสงคราม DOMINATION กำลังจะเริ่มใน &c" + countdownTime + " &e&lวินาที!"));
        Bukkit.broadcastMessage(colorize(" &7เตรียมตัวให้พร้อม!"));
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));

        startTask = new BukkitRunnable() {
            // The countdown starts from settings.start_countdown_seconds, default 20.
            int time = countdownTime;
            
            @Override
            public void run() {
                // stop and reset clear isStarting without relying on the cancel call alone. The
                // task also sees the flag and ends itself.
                if (!isStarting) { 
                    this.cancel(); 
                    return; 
                }
                
                // With the default of 20, the task runs at once, then every second. Runs 1 to 20
                // show 20 down to 1, and run 21, about 20 seconds in, starts the game.
                if (time <= 0) {
                    isStarting = false;
                    startGame();
                    this.cancel();
                    return;
                }

                // ประกาศนับถอยหลังทางแชทและเล่นเสียงให้ผู้เล่นในทีม
                if (time == 20 || time == 10 || time <= 5) {
                    Bukkit.broadcastMessage(prefix() + colorize("&eเกมจะเริ่มและทำการวาร์ปใน &c" + time + " &eวินาที!"));
                    for(Player p : Bukkit.getOnlinePlayers()) {
                        if(redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
                        }
                    }
                }

                time--;
            }
        };
        // The first run has no delay and later runs come every 20 ticks, which is one second.
        startTask.runTaskTimer(this, 0L, 20L);
    }

    /**
     * Resets all per-game state, then builds the points and their beacons from the saved arenas.
     * It prepares online members, then starts the one-second game loop and the five-tick action
     * bar.
     */
    private void startGame() {
        activePoints.clear(); 
        savedInv.clear(); savedArmor.clear(); 
        playerKills.clear(); playerDeaths.clear();
        respawnQueue.clear();

        ConfigurationSection sec = getConfig().getConfigurationSection("arenas");
        for (String key : sec.getKeys(false)) {
            Location p1 = getConfig().getLocation("arenas." + key + ".pos1"); Location p2 = getConfig().getLocation("arenas." + key + ".pos2");
            // Arenas with a missing or unreadable corner are skipped, so the game can run with
            // fewer points than are saved.
            if (p1 != null && p2 != null) { ControlPoint pt = new ControlPoint(key, p1, p2); pt.setupBeacon(); activePoints.add(pt); }
        }

        isRunning = true; redScore = 0; blueScore = 0;
        timeRemaining = getConfig().getInt("settings.time_limit_seconds", 300);

        Location rSpawn = getConfig().getLocation("spawns.red");
        Location bSpawn = getConfig().getLocation("spawns.blue");

        for (UUID id : redTeam) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                // The state is reset before the snapshot is taken and the player is teleported
                // afterward. Offline members are skipped and only get a snapshot on their first
                // death.
                p.setGameMode(GameMode.SURVIVAL); resetPlayerState(p); savePlayerInventory(p); p.teleport(rSpawn);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f); 
            }
        }
        for (UUID id : blueTeam) {
            Player p = Bukkit.getPlayer(id);
            if (p != null && p.isOnline()) {
                p.setGameMode(GameMode.SURVIVAL); resetPlayerState(p); savePlayerInventory(p); p.teleport(bSpawn);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f); 
            }
        }

        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        Bukkit.broadcastMessage(colorize(" &e&lสงคราม DOMINATION เริ่มแล้ว!"));
        Bukkit.broadcastMessage(colorize(" &7เข้ายึดป้อมเพื่อรับคะแนนตายของไม่ตก!"));
        Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));

        // Each run ends the game when time is up, advances the respawn queue, then updates every
        // point and adds score.
        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!isRunning) { this.cancel(); return; }
                // stopGame(false) picks a winner and gives rewards. It also cancels this task
                // through gameTask.
                if (timeRemaining <= 0) { stopGame(false); return; }
                timeRemaining--;
                
                // ลูปนับเวลาเกิดใหม่ รีสปอนอัตโนมัติ
                Iterator<Map.Entry<UUID, Integer>> it = respawnQueue.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<UUID, Integer> entry = it.next();
                    Player p = Bukkit.getPlayer(entry.getKey());
                    if (p != null && p.isOnline()) {
                        int timeLeft = entry.getValue();
                        if (timeLeft > 0) {
                            p.sendTitle(colorize("&cตายแล้ว!"), colorize("&7รอเกิดใหม่ที่ฐานใน &e" + timeLeft + " &7วินาที"), 0, 25, 0);
                            entry.setValue(timeLeft - 1);
                        } else {
                            // ถึงเวลาเกิดใหม่ รีสปอนอัตโนมัติ
                            p.setGameMode(GameMode.SURVIVAL); 
                            resetPlayerState(p); 
                            Location spawn = redTeam.contains(p.getUniqueId()) ? getConfig().getLocation("spawns.red") : getConfig().getLocation("spawns.blue");
                            if(spawn != null) p.teleport(spawn); 
                            
                            // The snapshot is copied back but kept, so every respawn in this game
                            // restores the same starting inventory.
                            if(savedInv.containsKey(p.getUniqueId())) {
                                p.getInventory().setContents(savedInv.get(p.getUniqueId()));
                                p.getInventory().setArmorContents(savedArmor.get(p.getUniqueId()));
                            }
                            
                            p.sendTitle(colorize("&aเกิดใหม่แล้ว!"), colorize("&7ลุยต่อเลย!"), 0, 40, 0);
                            it.remove(); // เอาออกจากคิว
                        }
                    } else { it.remove(); }
                }

                int rGain = 0; int bGain = 0;
                for (ControlPoint pt : activePoints) {
                    int rIn = 0; int bIn = 0;
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // Only players in survival mode are counted, so spectating dead players
                        // and admins in other modes never capture.
                        if (p.getGameMode() != GameMode.SURVIVAL) continue; 
                        if (pt.isInside(p.getLocation())) {
                            if (redTeam.contains(p.getUniqueId())) rIn++;
                            if (blueTeam.contains(p.getUniqueId())) bIn++;
                        }
                    }
                    pt.tick(rIn, bIn);
                    // Each owned point adds one point a second. For example, two red points held
                    // for 30 seconds add 60 to redScore.
                    if (pt.owner.equals("RED")) rGain++;
                    if (pt.owner.equals("BLUE")) bGain++;
                    pt.drawParticles();
                }
                redScore += rGain;
                blueScore += bGain;
            }
        };
        gameTask.runTaskTimer(this, 0L, 20L);

        // Shows each member the time, both scores and, inside a point, its progress bar, four
        // times a second. Members waiting to respawn are skipped.
        actionBarTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (!isRunning) { this.cancel(); return; }
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!redTeam.contains(p.getUniqueId()) && !blueTeam.contains(p.getUniqueId())) continue;
                    if (respawnQueue.containsKey(p.getUniqueId())) continue; 

                    ControlPoint insidePt = null;
                    // If boxes overlap, the last matching point in the list is shown.
                    for (ControlPoint pt : activePoints) { if (pt.isInside(p.getLocation())) insidePt = pt; }
                    
                    String actionBar = colorize("&7เวลา: &f" + formatTime(timeRemaining) + " &8| &cแดง: &f" + redScore + " &8| &9ฟ้า: &f" + blueScore);
                    if (insidePt != null) {
                        String cColor = insidePt.capturing.equals("RED") ? "&c" : (insidePt.capturing.equals("BLUE") ? "&9" : "&f");
                        // Each full 10 percent fills one of ten squares. For example, 37 percent
                        // gives 3 squares in the capturing color and 7 grey ones, with the color
                        // code added again after each grey square.
                        int bars = (int) (insidePt.progress / 10); 
                        StringBuilder pb = new StringBuilder(cColor);
                        for(int i=0; i<10; i++) pb.append(i < bars ? "■" : "&7■" + cColor);
                        actionBar += colorize(" &8| &7ป้อม: " + pb.toString() + " &f" + (int)insidePt.progress + "%");
                    }
                    p.sendActionBar(actionBar);
                }
            }
        };
        actionBarTask.runTaskTimer(this, 0L, 5L);
    }

    /**
     * The isRunning check makes repeat calls do nothing. With force true nobody wins, so no
     * titles, teleports, rewards or summary are produced, but blocks, inventories and player
     * states are still restored.
     */
    private void stopGame(boolean force) {
        if (!isRunning) return;
        isRunning = false;
        
        if (gameTask != null) { try { gameTask.cancel(); } catch (Exception ignored) {} gameTask = null; }
        if (actionBarTask != null) { try { actionBarTask.cancel(); } catch (Exception ignored) {} actionBarTask = null; }
        for (ControlPoint pt : activePoints) pt.restoreBlocks(); 

        String winnerText = "เสมอ";
        Set<UUID> winTeam = new HashSet<>();
        Set<UUID> loseTeam = new HashSet<>();
        
        if (!force) {
            // A tie keeps the draw text and empty sets, so nobody is rewarded. winTeam and
            // loseTeam point at the live team sets, which is why these are cleared only after the
            // summary.
            if (redScore > blueScore) { winnerText = "&c&lทีมแดง"; winTeam = redTeam; loseTeam = blueTeam; }
            else if (blueScore > redScore) { winnerText = "&9&lทีมฟ้า"; winTeam = blueTeam; loseTeam = redTeam; }
        }

        Location endSpawn = getConfig().getLocation("spawns.end");
        List<?> rewards = getConfig().getList("rewards");
        List<String> rewardCmds = getConfig().getStringList("reward_commands");

        // Only online members are restored here. Members who quit had already been restored and
        // removed by onQuit.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (redTeam.contains(p.getUniqueId()) || blueTeam.contains(p.getUniqueId())) {
                if (p.getGameMode() == GameMode.SPECTATOR) p.setGameMode(GameMode.SURVIVAL);
                resetPlayerState(p);
                restorePlayerInventory(p);

                if (!force) {
                    p.sendTitle(colorize(winnerText + " &fชนะการแข่งขัน!"), colorize("&7กิจกรรมจบลงแล้ว"), 10, 70, 20);
                    if (endSpawn != null) p.teleport(endSpawn);
                    
                    if (winTeam.contains(p.getUniqueId())) {
                        // Each reward item is cloned per winner, and anything that does not fit is
                        // dropped at the player's feet.
                        if (rewards != null) { for (Object o : rewards) if (o instanceof ItemStack) p.getInventory().addItem(((ItemStack)o).clone()).values().forEach(left -> p.getWorld().dropItemNaturally(p.getLocation(), left)); }
                        // Commands run as the console with %player% replaced by the winner's name.
                        if (rewardCmds != null) { for (String cmd : rewardCmds) Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", p.getName())); }
                        p.sendMessage(prefix() + colorize("&aคุณได้รับรางวัลแห่งชัยชนะ!"));
                    }
                }
            }
        }

        if (!force) {
            // MVP is the winning-team member with the most kills and SVP the losing-team member
            // with the most kills. In a draw, MVP is the top killer overall. Loser is the player
            // with the most deaths. Only a strictly higher count replaces the current leader, so
            // the first of several equal leaders in iteration order is kept.
            UUID mvp = null; int mvpKills = -1;
            UUID svp = null; int svpKills = -1;
            UUID loser = null; int maxDeaths = -1;

            if (!winTeam.isEmpty() && !loseTeam.isEmpty()) {
                for (UUID id : winTeam) { int k = playerKills.getOrDefault(id, 0); if (k > mvpKills) { mvpKills = k; mvp = id; } }
                for (UUID id : loseTeam) { int k = playerKills.getOrDefault(id, 0); if (k > svpKills) { svpKills = k; svp = id; } }
            } else {
                for (UUID id : playerKills.keySet()) { int k = playerKills.getOrDefault(id, 0); if (k > mvpKills) { mvpKills = k; mvp = id; } }
            }
            for (UUID id : playerDeaths.keySet()) { int d = playerDeaths.getOrDefault(id, 0); if (d > maxDeaths) { maxDeaths = d; loser = id; } }

            Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
            Bukkit.broadcastMessage(colorize(" &e&lสรุปผลสงคราม KING OF THE HILL"));
            Bukkit.broadcastMessage(colorize(" &7ผู้ชนะ: " + winnerText));
            Bukkit.broadcastMessage("");
            
            // A title is announced only when its count is above 0, so a game with no kills shows
            // no MVP.
            if (mvp != null && mvpKills > 0) {
                String name = Bukkit.getOfflinePlayer(mvp).getName(); String color = redTeam.contains(mvp) ? "&c" : "&9";
                Bukkit.broadcastMessage(colorize(" &e⭐ MVP &7" + color + name + " &fฆ่าทั้งหมด: &e" + mvpKills));
            }
            if (svp != null && svpKills > 0) {
                String name = Bukkit.getOfflinePlayer(svp).getName(); String color = redTeam.contains(svp) ? "&c" : "&9";
                Bukkit.broadcastMessage(colorize(" &6⭐ SVP &7" + color + name + " &fฆ่าทั้งหมด: &e" + svpKills));
            }
            if (loser != null && maxDeaths > 0) {
                String name = Bukkit.getOfflinePlayer(loser).getName();
                Bukkit.broadcastMessage(colorize(" &8💀 Loser &7" + name + " &fตายทั้งหมด: &7" + maxDeaths));
            }
            Bukkit.broadcastMessage(colorize("&8&m--------------------------------"));
        }

        // Teams, points and stats are all emptied, so the next game needs teams assigned again.
        redTeam.clear(); blueTeam.clear(); activePoints.clear();
        playerKills.clear(); playerDeaths.clear(); respawnQueue.clear();
    }

    /**
     * Formats seconds as minutes and seconds with two digits each. For example, 125 becomes
     * "02:05".
     */
    private String formatTime(int secs) { int m = secs / 60; int s = secs % 60; return String.format("%02d:%02d", m, s); }

    /**
     * Registered under the identifier "king", so PlaceholderAPI routes %king_color% and
     * %king_prefix% here. The values are returned with raw & codes, and they are empty unless a
     * countdown or game is in progress and the player is on a team.
     */
    private class KingPlaceholder extends PlaceholderExpansion {
        private final KingNakaWA plugin;
        
        public KingPlaceholder(KingNakaWA plugin) { 
            this.plugin = plugin; 
        }
        
        @Override public String getIdentifier() { return "king"; }
        @Override public String getAuthor() { return "PluginDev"; }
        @Override public String getVersion() { return "1.0.0"; }
        
        @Override
        public String onPlaceholderRequest(Player player, String params) {
            // Requests without an online player get an empty string.
            if (player == null) return "";
            
            boolean isRed = plugin.redTeam.contains(player.getUniqueId());
            boolean isBlue = plugin.blueTeam.contains(player.getUniqueId());

            if (params.equalsIgnoreCase("color")) {
                if (plugin.isRunning || plugin.isStarting) {
                    if (isRed) return "&c";
                    if (isBlue) return "&9";
                }
                return "";
            }

            if (params.equalsIgnoreCase("prefix")) {
                if (plugin.isRunning || plugin.isStarting) {
                    if (isRed) return "&c[RED] ";
                    if (isBlue) return "&9[BLUE] ";
                }
                return "";
            }

            // Any other parameter gives an empty string.
            return "";
        }
    }
}

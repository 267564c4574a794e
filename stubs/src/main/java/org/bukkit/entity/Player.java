// Stand-in for the Paper server API, written for this project.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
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
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * An online player. Besides the API the plug-in calls, it does what the game does when the player
 * walks, clicks, fights or dies: it fires the event where the game would, then acts on the outcome.
 * What it is told is printed on the console with its name and kept in messages, titles and sounds.
 */
public class Player extends Entity implements OfflinePlayer, CommandSender {
    public final List<String> messages = new ArrayList<>(), titles = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public String actionBar;
    private final String name;
    private final boolean op;
    private final PlayerInventory inventory = new PlayerInventory();
    private final AttributeInstance maxHealth = new AttributeInstance(20);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20, absorption;
    private int food = 20, fireTicks;
    private float fallDistance;
    private boolean online = true, allowFlight, flying;
    private Vector velocity = new Vector(0, 0, 0);
    private Player killer;
    private InventoryView view;

    public Player(UUID id, String name, boolean op, Location at) { super(id, at); this.name = name; this.op = op; }

    @Override public String getName() { return name; }
    /** An op holds every permission; others hold none of the plug-in's. */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { messages.add(message); Bukkit.getServer().log("(to " + name + ") " + message); }

    /**
     * The fade-in, stay and fade-out times are ignored in this stub, whereas the game uses them to
     * time how the title appears and goes.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(title + " " + subtitle);
        Bukkit.getServer().log("(title to " + name + ") " + title + " / " + subtitle);
    }

    public void sendActionBar(String message) {
        // A message equal to the last one is not shown again in this stub, whereas Paper sends
        // every action bar it is given.
        if (message.equals(actionBar)) return;
        actionBar = message;
        Bukkit.getServer().log("(action bar of " + name + ") " + message);
    }

    /**
     * Only the sound is recorded; the location, volume and pitch are ignored, whereas Paper plays
     * the sound to the player at that place.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { sounds.add(sound); }
    public boolean isOnline() { return online; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { gameMode = mode; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    /**
     * Every attribute gives the same max-health instance in this stub, whereas Bukkit returns the
     * instance for the attribute asked for.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return maxHealth; }
    public double getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(double amount) { absorption = amount; }
    public void setFoodLevel(int food) { this.food = food; }
    public void setFireTicks(int ticks) { fireTicks = ticks; }
    public void setFallDistance(float distance) { fallDistance = distance; }
    public void setAllowFlight(boolean allow) { allowFlight = allow; }
    public void setFlying(boolean flying) { this.flying = flying; }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    public Player getKiller() { return killer; }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
        if (type == PotionEffectType.ABSORPTION) absorption = 0;
    }

    public InventoryView getOpenInventory() { return view; }

    public boolean teleport(Location to) { return teleport(to, TeleportCause.PLUGIN); }

    public boolean teleport(Location to, TeleportCause cause) {
        if (call(new PlayerTeleportEvent(this, to.clone(), cause)).isCancelled()) return false;
        // The player lands on the target passed in even if a listener changed the event's
        // destination, whereas Paper moves the player to the event's final target.
        location = to.clone();
        return true;
    }

    /** Opening closes what is open, unless the open is cancelled. */
    public InventoryView openInventory(Inventory inventory) {
        InventoryView opened = new InventoryView(this, inventory);
        if (call(new InventoryOpenEvent(opened)).isCancelled()) return null;
        closeInventory();
        view = opened;
        Bukkit.getServer().log(name + " opened " + inventory.getTitle());
        return opened;
    }

    public void closeInventory() {
        InventoryView closed = view;
        if (closed == null) return;
        view = null;
        call(new InventoryCloseEvent(closed));
    }

    // What the game does for the player -------------------------------------------------------

    /** A walk ends where the move event leaves it; a cancelled move stays put. */
    public void walk(Location to) {
        PlayerMoveEvent move = call(new PlayerMoveEvent(this, getLocation(), to));
        if (!move.isCancelled()) location = move.getTo().clone();
    }

    /** A click on a block with what the hand holds; a right click that goes through opens a chest or beacon. */
    public void click(Action action, Block block) {
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        if (call(new PlayerInteractEvent(this, action, held, block)).isCancelled() || action != Action.RIGHT_CLICK_BLOCK) return;
        for (InventoryType type : InventoryType.values()) if (type.name().equals(block.getType().name())) openInventory(new Inventory(type));
    }

    public void clickSlot(int rawSlot) { if (view != null) call(new InventoryClickEvent(view, rawSlot)); }

    /** Lays items in a slot of the open inventory, as a click with them on the cursor would. */
    public void putItem(int rawSlot, ItemStack item) {
        InventoryView open = view;
        if (open == null || call(new InventoryClickEvent(open, rawSlot)).isCancelled()) return;
        if (rawSlot < open.getTopInventory().getSize()) open.getTopInventory().setItem(rawSlot, item);
    }

    public void breakBlock(Block block) { if (!call(new BlockBreakEvent(block, this)).isCancelled()) block.setType(Material.AIR); }
    public void placeBlock(Block block, Material type) { if (!call(new BlockPlaceEvent(block, this)).isCancelled()) block.setType(type); }

    public void dropHeld() {
        ItemStack held = inventory.getItem(inventory.getHeldItemSlot());
        if (held == null || call(new PlayerDropItemEvent(this, held)).isCancelled()) return;
        inventory.setItem(inventory.getHeldItemSlot(), null);
        getWorld().dropItemNaturally(getLocation(), held);
    }

    /**
     * Damage by an attacker (a player, or what it shot, lit or threw) or by a cause alone. Damage
     * that goes through lowers absorption, then health; lethal damage tries a resurrection, then
     * kills.
     */
    public void damage(double amount, Entity damager, EntityDamageEvent.DamageCause cause) {
        EntityDamageEvent event = call(damager == null ? new EntityDamageEvent(this, cause, amount) : new EntityDamageByEntityEvent(damager, this, cause, amount));
        if (event.isCancelled()) return;
        Player attacker = playerBehind(damager);
        if (attacker != null) killer = attacker;
        double left = event.getFinalDamage(), soaked = Math.min(absorption, left);
        absorption -= soaked;
        left -= soaked;
        if (health - left > 0) { health -= left; return; }
        boolean mainTotem = inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING;
        boolean offTotem = inventory.getItemInOffHand().getType() == Material.TOTEM_OF_UNDYING;
        EntityResurrectEvent resurrect = new EntityResurrectEvent(this);
        resurrect.setCancelled(!mainTotem && !offTotem);
        if (call(resurrect).isCancelled()) { die(); return; }
        if (mainTotem || offTotem) use(mainTotem ? inventory.getHeldItemSlot() : 40);
        health = 1;
        effects.clear();
        addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 900, 1));
        addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, 100, 1));
        addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, 800, 0));
        absorption = 8;
    }

    /** Death: the drops are the inventory unless it is kept, then the player respawns at once. */
    public void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) if (item != null) drops.add(item);
        PlayerDeathEvent death = call(new PlayerDeathEvent(this, drops));
        if (!death.getKeepInventory()) inventory.clear();
        Bukkit.getServer().log(name + " died");
        for (ItemStack item : death.getDrops()) getWorld().dropItemNaturally(getLocation(), item);
        PlayerRespawnEvent respawn = call(new PlayerRespawnEvent(this, getWorld().getSpawnLocation()));
        location = respawn.getRespawnLocation().clone();
        health = maxHealth.getValue();
        absorption = 0;
        food = 20;
        fireTicks = 0;
        effects.clear();
        killer = null;
    }

    /** Leaving the server: the quit event, then the player is offline. */
    public void quit() { call(new PlayerQuitEvent(this)); online = false; }

    public Player rejoin() { online = true; return this; }

    private void use(int slot) {
        ItemStack item = inventory.getItem(slot);
        if (item.getAmount() > 1) item.setAmount(item.getAmount() - 1); else inventory.setItem(slot, null);
    }

    private static Player playerBehind(Entity damager) {
        Entity source = damager instanceof Projectile p ? p.getShooter() : damager instanceof TNTPrimed t ? t.getSource()
                : damager instanceof AreaEffectCloud c ? c.getSource() : damager;
        return source instanceof Player p ? p : null;
    }

    private static <E extends Event> E call(E event) { Bukkit.getPluginManager().callEvent(event); return event; }
}

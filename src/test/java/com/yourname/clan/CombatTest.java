/*
 * Plays fights and deaths through console lines on a game started by game(), where Bob is red with
 * a sword and Carl is blue with a bow. It then checks each player's health, game mode, place,
 * items and messages. Most checks go through look, which folds a player's visible state into one
 * string so that a single assertEquals covers it. A lethal hit is expected to turn the player into
 * a spectator at the team spawn with an empty inventory, and the kit is expected to come back on
 * respawn.
 */
package com.yourname.clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.Test;

/** Jobs 17 to 22: fights, deaths, respawns, protection and quitting mid-game. */
class CombatTest extends ConsoleTest {
    /**
     * Joins location, mode, health and items; "world 20.0 64.0 0.0 SPECTATOR 20.0 []" reads as
     * Carl at the blue spawn, spectating, at full health and holding nothing.
     */
    String look(String name) {
        Player p = player(name);
        return p.getLocation() + " " + p.getGameMode() + " " + p.getHealth() + " " + items(name);
    }

    @Test void damageCrossesTeamsButNotWithinUnlessFriendlyFire() throws Exception {
        game();
        // Dan joins red beside Bob, so Bob's hit on Carl crosses teams while Dan's four hits on
        // Bob (plain, arrow, tnt, cloud) stay within red.
        run("join Dan", "Admin: /king redteam Dan", "hit Bob Carl 3", "hit Dan Bob 3", "hit Dan Bob 3 arrow", "hit Dan Bob 3 tnt", "hit Dan Bob 3 cloud");
        // 20 minus Bob's 3 leaves Carl at 17.
        assertEquals(17, player("Carl").getHealth());
        assertEquals(20, player("Bob").getHealth(), "same team, and what a teammate shot, lit or threw, does nothing");
        run("hit Dan Bob 30");
        assertEquals(GameMode.SURVIVAL, player("Bob").getGameMode(), "nor kills");
        // The setting is rewritten on disk and reloaded, so from here the same teammate hit lands:
        // 20 - 3 = 17.
        setting("friendly_fire", "true");
        run("hit Dan Bob 3");
        assertEquals(17, player("Bob").getHealth());
    }

    @Test void aLethalHitMakesASpectatorUntilTheDelayThenRespawnsWithTheKit() {
        game();
        // 30 is more than Carl's 20 health, so the hit is lethal.
        run("hit Bob Carl 30");
        assertEquals("world 20.0 64.0 0.0 SPECTATOR 20.0 []", look("Carl"));
        for (String name : new String[] {"Admin", "Bob", "Carl"}) assertTrue(told(name).endsWith("Carl ถูกสังหารโดย Bob"), name);
        // While Carl is a spectator, a teleport, spectating Bob, another hit and void damage must
        // all leave him untouched; five seconds is still short of the respawn.
        run("goto Carl 5 64 5", "spectate Carl Bob", "hit Bob Carl 30", "hurt Carl VOID 5", "wait 5");
        assertEquals("world 20.0 64.0 0.0 SPECTATOR 20.0 []", look("Carl"), "pinned, and no damage");
        assertTrue(told("Carl").contains("ไม่สามารถวาร์ปไปหาคนอื่นได้"));
        // Six seconds after the kill Carl is back in survival at the blue spawn with his bow.
        run("wait 1");
        assertEquals("world 20.0 64.0 0.0 SURVIVAL 20.0 [BOW x1]", look("Carl"));
        // Bob at full health takes only 1 void damage, yet ends as a spectator at the red spawn,
        // and Carl is told.
        run("goto Bob 1 64 1", "hurt Bob VOID 1");
        assertEquals("world -20.0 64.0 0.0 SPECTATOR 20.0 []", look("Bob"), "the void always kills");
        assertTrue(told("Carl").endsWith("Bob ตายแล้ว!"));
    }

    @Test void lethalMeansHealthLeftAfterAbsorptionAtMostAHundredthAndAHalf() {
        game();
        // With health 6 and absorption 4, the hit of 8 uses up the absorption first and then takes
        // 4 from health, leaving 2.
        player("Carl").setHealth(6);
        player("Carl").setAbsorptionAmount(4);
        run("hit Bob Carl 8");
        // Health is a double, so the check allows a tiny error.
        assertEquals(2, player("Carl").getHealth(), 1e-9);
        assertEquals(0, player("Carl").getAbsorptionAmount());
        // 2 - 1.9 leaves 0.1, which survives; the next 0.06 leaves 0.04, which already counts as
        // lethal.
        run("hit Bob Carl 1.9");
        assertEquals(GameMode.SURVIVAL, player("Carl").getGameMode(), "0.1 left");
        run("hit Bob Carl 0.06");
        assertEquals(GameMode.SPECTATOR, player("Carl").getGameMode(), "0.04 left");
    }

    @Test void aHeldTotemIsLeftToTheTotem() {
        game();
        // Carl holds a totem when hit for 30, so the totem is expected to act instead of the game:
        // he stays in survival at 1 health, keeps the bow, gets three effects, and no kill is
        // announced.
        run("console: give Carl totem_of_undying", "hold Carl 1", "hit Bob Carl 30");
        assertEquals("world 20.0 64.0 0.0 SURVIVAL 1.0 [BOW x1]", look("Carl"), "the totem is used up");
        assertEquals(3, player("Carl").getActivePotionEffects().size());
        assertFalse(told("Bob").contains("ถูกสังหาร"), "no death");
    }

    /** Another plug-in may cancel damage before the fake death sees it and let it through after. */
    public static class OtherPlugin implements Listener {
        /**
         * LOWEST handlers run before all others and MONITOR handlers after them, so handlers in
         * between see the damage as cancelled while it still goes through in the end.
         */
        @EventHandler(priority = EventPriority.LOWEST) public void protect(EntityDamageEvent e) { e.setCancelled(true); }
        @EventHandler(priority = EventPriority.MONITOR) public void force(EntityDamageEvent e) { e.setCancelled(false); }
    }

    @Test void aResurrectionWithoutTotemCountsAsADeath() {
        game();
        Bukkit.getPluginManager().registerEvents(new OtherPlugin(), null);
        // With the damage let through behind a cancelled event, a fall of 30 ends in a totem's
        // resurrection with no totem held; the test wants that treated as a death and announced to
        // Bob.
        run("hurt Carl FALL 30");
        assertEquals(GameMode.SPECTATOR, player("Carl").getGameMode());
        assertTrue(told("Bob").endsWith("Carl ตายแล้ว!"));
        assertEquals(3, player("Carl").getActivePotionEffects().size());
        // A tick is 0.05 seconds, so the three resurrection effects are expected to last exactly
        // one tick longer.
        run("wait 0.05");
        assertTrue(player("Carl").getActivePotionEffects().isEmpty(), "the totem's effects go a tick later");
    }

    @Test void aRealDeathKeepsTheInventoryAndRespawnsAtTheTeamSpawn() {
        game();
        // kill is a real death, not a lethal hit: during a game Carl keeps his bow and bread and
        // respawns at the blue spawn.
        run("goto Carl 5 64 5", "console: give Carl bread", "kill Carl");
        assertEquals("world 20.0 64.0 0.0 SURVIVAL 20.0 [BOW x1, BREAD x1]", look("Carl"));
        // After stop the same death empties the inventory, and the respawn is at 0 64 0, not a
        // team spawn.
        run("Admin: /king stop", "console: give Carl bread", "kill Carl");
        assertEquals("world 0.0 64.0 0.0 SURVIVAL 20.0 []", look("Carl"), "outside a game the inventory drops");
    }

    @Test void membersCannotBuildDropOrOpenAndNobodyBreaksAPoint() {
        game();
        // Bob, a red member, tries to break, place, drop and open a chest; each of the four is
        // refused with its own message.
        run("break Bob 5 63 5", "place Bob 5 64 5 stone", "drop Bob", "open Bob CHEST");
        assertEquals(Material.AIR, block(5, 64, 5));
        assertEquals("[IRON_SWORD x1]", items("Bob"));
        assertNull(player("Bob").getOpenInventory());
        assertEquals(4, player("Bob").messages.stream().filter(m -> m.contains("ไม่อนุญาต")).count());
        // A crafting view is still allowed.
        run("open Bob CRAFTING");
        assertEquals("Crafting", player("Bob").getOpenInventory().getTitle());
        // Admin, in no team, may place stone but can neither break the point's beacon nor open it
        // by right click.
        run("break Admin 11 61 11", "right Admin 11 61 11", "place Admin 7 64 7 stone");
        assertEquals(Material.BEACON, block(11, 61, 11));
        assertNull(player("Admin").getOpenInventory(), "the beacon does not open");
        assertEquals(Material.STONE, block(7, 64, 7), "others still build");
    }

    @Test void quittingMidGameRestoresTheKitAndLeavesTheTeam() {
        game();
        // Bob gets bread after the start, is killed, and quits as a spectator; on rejoining he
        // stands at the red spawn with only the sword he had at the start and no prefix, so he has
        // left the team.
        run("console: give Bob bread", "hit Carl Bob 30", "quit Bob", "join Bob");
        assertEquals("world -20.0 64.0 0.0 SURVIVAL 20.0 [IRON_SWORD x1]", look("Bob"));
        assertEquals("", papi("Bob", "%king_prefix%"));
        // Dan joins red with bread and is offline when the game starts; after he rejoins, dies and
        // waits out the respawn, the bread is back.
        run("Admin: /king stop", "join Dan", "console: give Dan bread", "Admin: /king redteam Dan", "quit Dan", "Admin: /king start",
            "wait 21", "join Dan", "hit Carl Dan 30", "wait 6");
        assertEquals("[BREAD x1]", items("Dan"), "offline at the start, its items come back after a death");
    }
}

/*
 * Checks everything before a game: the config written on load, the /king commands and who may use
 * them, tab completion, the wand, the 27-slot admin menu, the reward chest and the PlaceholderAPI
 * expansion. Most results are read back from config.yml on disk, so the expected text shows the
 * exact YAML layout, Location maps included. The menu slots used are 10 for the red spawn, 11 for
 * blue, 12 for the end, 13 to add a point, 15 for the reward chest and 16 to start or cancel.
 */
package com.yourname.clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 10 and 23: loading, the admin commands, the wand, the menu and the placeholders. */
class SetupTest extends ConsoleTest {
    @Test void loadWritesConfigAndRegistersCommandListenersAndExpansion() throws Exception {
        // The written config must equal the bundled /config.yml read as UTF-8.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8), config());
        assertNotNull(console.server.getPluginCommand("king"));
        assertNotNull(((PlaceholderAPIPlugin) console.server.getPluginManager().getPlugin("PlaceholderAPI")).getExpansion("king"));
        // Slot 13 with no corners set gets the wand hint, which shows that the menu's click
        // listener is registered.
        run("join Admin op", "Admin: /king admin", "click Admin 13");
        assertTrue(told("Admin").endsWith("/king wand เลือกจุดก่อน!"), "the menu's click listener answers");
    }

    @Test void helpOnlyForAdmins() {
        // Admin asks twice, with and without help, and the two together bring 26 lines; Bob and
        // the console get nothing.
        run("join Admin op", "join Bob", "Admin: /king", "Admin: /king help", "Bob: /king help", "console: king help");
        assertEquals(26, player("Admin").messages.size());
        assertTrue(told("Admin").contains("/king removeteam <ชื่อ>"));
        assertTrue(player("Bob").messages.isEmpty());
        assertTrue(console.server.getConsoleSender().messages.isEmpty());
    }

    @Test void tabCompletesSubCommandsAndNamesForAdminsOnly() {
        run("join Admin op", "join Bob", "join Bea", "quit Bea", "Admin: /king blueteam Carol");
        // Sub-commands starting with re, in this order.
        assertEquals(List.of("redteam", "removeteam", "reset", "reload"), console.server.tabComplete(player("Admin"), "king re"));
        // Lower-case b still matches Bob and Bea. Bea is offline but has been seen; Carol, only
        // typed into a team, is not offered.
        assertEquals(List.of("Bob", "Bea"), console.server.tabComplete(player("Admin"), "king removeteam b"));
        assertEquals(List.of(), console.server.tabComplete(player("Admin"), "king wand b"));
        assertEquals(List.of(), console.server.tabComplete(player("Bob"), "king re"));
    }

    @Test void teamsTakeOnlineAndUnseenPlayersAndMoveThem() {
        arena();
        // Bob moves from red to blue, Dana, never seen, joins red under the name as typed, and
        // Carl leaves.
        run("Admin: /king blueteam Bob", "Admin: /king redteam Dana", "Admin: /king removeteam Carl");
        assertTrue(told("Admin").endsWith("เพิ่ม Dana เข้า ทีมแดง เรียบร้อย!\n[King] นำ Carl ออกแล้ว"), "a name never seen is taken as typed");
        int answers = player("Admin").messages.size();
        // Without a name, neither command answers.
        run("Admin: /king redteam", "Admin: /king removeteam");
        assertEquals(answers, player("Admin").messages.size(), "a missing name does nothing");
        run("Admin: /king start", "join Dana");
        assertEquals("&9[BLUE] ", papi("Bob", "%king_prefix%"), "moved out of red into blue");
        // Dana's team, set before she first joined, still holds once she joins.
        assertEquals("&c[RED] ", papi("Dana", "%king_prefix%"), "the UUID taken before joining holds");
        assertEquals("", papi("Carl", "%king_prefix%"));
    }

    @Test void addcmdSavesWithoutSlashAndClearcmdEmpties() throws Exception {
        run("join Admin op", "Admin: /king addcmd /give %player% diamond 5");
        // addcmd drops the leading slash before saving.
        assertTrue(config().contains("reward_commands:\n- give %player% diamond 5\n"), config());
        run("Admin: /king clearcmd");
        assertTrue(config().contains("reward_commands: []"), config());
    }

    @Test void reloadReadsTheFileAgain() throws Exception {
        run("join Admin op");
        // The list is written inline and reloaded, and the next addcmd appends to it, which shows
        // that reload read the file.
        setting("reward_commands", "[say hello]");
        run("Admin: /king addcmd give %player% bread");
        assertTrue(config().contains("- say hello\n- give %player% bread"), config());
    }

    @Test void resetCancelsCountdownEmptiesTeamsAndArenasButKeepsSpawnsAndRewards() throws Exception {
        arena();
        // The reward chest gets a diamond. Reset comes five seconds into the countdown, and 20
        // more seconds show that no game starts.
        run("Admin: /king admin", "click Admin 15", "put Admin 0 diamond", "close Admin", "Admin: /king start", "wait 5", "Admin: /king reset", "wait 20");
        assertFalse(told(null).contains("เริ่มแล้ว"), "no game starts");
        assertEquals("", papi("Bob", "%king_prefix%"));
        // Points are gone from the file while spawns and rewards stay, so start is refused until a
        // point is set again.
        assertFalse(config().contains("arenas"));
        assertTrue(config().contains("spawns:") && config().contains("type: DIAMOND"));
        run("Admin: /king redteam Bob", "Admin: /king start");
        assertTrue(told(null).endsWith("แอดมินยังตั้งจุดไม่ครบ!"), "the arena must be set again");
    }

    @Test void wandSetsCornersForAdminsAndIsCancelledForOthers() throws Exception {
        // Corners 1 63 2 and 3 65 4 are saved as pos1 and pos2 of a point once slot 13 is clicked.
        run("join Admin op", "join Bob", "Admin: /king wand", "left Admin 1 63 2", "right Admin 3 65 4", "Admin: /king admin", "click Admin 13");
        ItemStack wand = player("Admin").getInventory().getItem(0);
        assertEquals(Material.GOLDEN_AXE, wand.getType());
        assertTrue(wand.getItemMeta().getDisplayName().contains("KOTH Wand"));
        assertTrue(config().contains("pos1:\n      ==: Location\n      world: world\n      x: 1.0\n      y: 63.0\n      z: 2.0"), config());
        assertTrue(config().contains("x: 3.0\n      y: 65.0\n      z: 4.0"), config());
        // Bob, not an admin, gets the wand; his right click on a chest is cancelled without a
        // message.
        player("Bob").getInventory().addItem(wand);
        run("place Admin 5 64 5 chest", "right Bob 5 64 5");
        assertNull(player("Bob").getOpenInventory(), "the click is cancelled, so the chest stays shut");
        assertTrue(player("Bob").messages.isEmpty());
    }

    @Test void menuSetsSpawnsWhereTheAdminStandsAndSavesPoints() throws Exception {
        arena();
        run("Admin: /king admin");
        assertEquals(27, player("Admin").getOpenInventory().getTopInventory().getSize());
        // New corners at 30 63 30 and 31 63 31 add point2 beside the arena's point1.
        run("left Admin 30 63 30", "right Admin 31 63 31", "click Admin 13");
        String config = config();
        assertTrue(config.contains("red:\n    ==: Location\n    world: world\n    x: -20.0"), config);
        assertTrue(config.contains("blue:\n    ==: Location\n    world: world\n    x: 20.0"), config);
        assertTrue(config.contains("end:\n    ==: Location\n    world: world\n    x: 0.0\n    y: 64.0\n    z: 30.0"), config);
        assertTrue(config.contains("point1:") && config.contains("point2:\n    pos1:\n      ==: Location\n      world: world\n      x: 30.0"), config);
        // Slot 16 starts the 20-second countdown; a second click cancels it, so the 25 seconds
        // pass without a game.
        run("Admin: /king admin", "click Admin 16");
        assertTrue(told(null).contains("กำลังจะเริ่มใน 20"));
        run("Admin: /king admin", "click Admin 16", "wait 25");
        assertTrue(told(null).endsWith("ยกเลิกการนับถอยหลัง!"));
    }

    @Test void addPointWithoutCornersSaysToUseTheWand() throws Exception {
        // Only the left corner is set, so slot 13 refuses, writes no point and leaves the menu
        // open.
        run("join Admin op", "Admin: /king wand", "left Admin 1 63 1", "Admin: /king admin", "click Admin 13");
        assertTrue(told("Admin").endsWith("คุณต้องใช้ /king wand เลือกจุดก่อน!"));
        assertFalse(config().contains("arenas"));
        assertNotNull(player("Admin").getOpenInventory(), "the menu stays open");
    }

    @Test void rewardChestSavesItemsOnCloseAndShowsThemAgain() throws Exception {
        // Items put in slots 4 and 9 come back after reload in slots 0 and 1, so empty slots are
        // not kept.
        run("join Admin op", "Admin: /king admin", "click Admin 15", "put Admin 4 diamond 3", "put Admin 9 golden_apple", "close Admin");
        assertTrue(told("Admin").endsWith("บันทึกของรางวัลเรียบร้อย!"));
        run("Admin: /king reload", "Admin: /king admin", "click Admin 15");
        ItemStack[] shown = player("Admin").getOpenInventory().getTopInventory().getContents();
        assertEquals("DIAMOND x3", shown[0].toString());
        assertEquals("GOLDEN_APPLE x1", shown[1].toString());
    }

    @Test void placeholdersGiveTeamColourOnlyDuringCountdownOrGame() {
        arena();
        run("join Dave");
        // When idle, both placeholders give empty text. In the countdown Bob gets red's colour and
        // prefix, and in the game Carl gets blue's. Dave, in no team, gets empty text.
        assertEquals("[][]", papi("Bob", "[%king_color%][%king_prefix%]"), "idle");
        run("Admin: /king start");
        assertEquals("[&c][&c[RED] ]", papi("Bob", "[%king_color%][%king_prefix%]"));
        run("wait 21");
        assertEquals("[&9][&9[BLUE] ]", papi("Carl", "[%king_color%][%king_prefix%]"));
        assertEquals("[][]", papi("Dave", "[%king_color%][%king_prefix%]"), "not in a team");
    }
}

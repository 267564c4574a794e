/*
 * Runs whole games through console lines and reads the results from blocks, positions,
 * inventories, titles, sounds, the action bar and console messages. Time moves only on wait lines,
 * so every capture and score number can be traced second by second. From neutral, the first second
 * on a point only claims it. After that a team alone gains 5 a second, and an owned point scores 1
 * a second. progress and redScore pull those numbers out of the action bar through the bar helper.
 */
package com.yourname.clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.junit.jupiter.api.Test;

/** Jobs 11 to 16: the countdown, the game and its end, with the capture, winner and summary rules. */
class GameTest extends ConsoleTest {
    /**
     * The digits just before the percent sign, which is the capture value.
     */
    int progress(String name) { return bar(name, "(\\d+)%"); }

    /**
     * The digits after the red label, which is red's score.
     */
    int redScore(String name) { return bar(name, "แดง: (\\d+)"); }

    @Test void countdownRefusesUntilSetUpOrWhileRunningThenCountsDownAndStarts() {
        // Admin is the only player and nothing is set, so start is refused and the console hears
        // why.
        run("join Admin op", "Admin: /king start");
        assertTrue(told(null).endsWith("แอดมินยังตั้งจุดไม่ครบ!"));
        arena();
        // The second start comes during the first countdown and is refused.
        run("Admin: /king start", "Admin: /king start");
        assertTrue(told("Admin").endsWith("เกมกำลังรัน หรือกำลังนับถอยหลังอยู่แล้ว!"));
        // Stop comes five seconds into the countdown and cancels it; twenty more seconds prove
        // that no game begins.
        run("wait 5", "Admin: /king stop", "wait 20");
        assertTrue(told(null).endsWith("แอดมินยกเลิกการนับถอยหลังเริ่มเกมแล้ว!"), "stop cancels it and nothing starts");
        run("Admin: /king start", "wait 21", "Admin: /king start");
        // Takes the digits of each countdown line: the first 20 comes from the cancelled
        // countdown, then 20, 10, 5, 4, 3, 2, 1 come from the one that runs to the start.
        List<String> counted = told(null).lines().filter(l -> l.contains("ทำการวาร์ปใน")).map(l -> l.replaceAll("\\D", "")).toList();
        assertEquals(List.of("20", "20", "10", "5", "4", "3", "2", "1"), counted);
        assertTrue(told(null).contains("สงคราม DOMINATION เริ่มแล้ว!"));
        assertTrue(told("Admin").endsWith("เกมกำลังรัน หรือกำลังนับถอยหลังอยู่แล้ว!"));
        // Only team members hear the start sound; Admin is in no team.
        assertTrue(player("Bob").sounds.contains(Sound.BLOCK_NOTE_BLOCK_PLING));
        assertFalse(player("Admin").sounds.contains(Sound.BLOCK_NOTE_BLOCK_PLING));
    }

    @Test void startBuildsPointsAndSendsHealedMembersToTheirSpawns() {
        arena();
        // Bob, in creative at 5 health, must come out at the red spawn in survival at 20.
        player("Bob").setGameMode(GameMode.CREATIVE);
        player("Bob").setHealth(5);
        run("Admin: /king start", "wait 21");
        // Below the corners 10..12 at y 63 the start builds a 3 by 3 iron base at y 60, with the
        // beacon at 61 and white glass at 62.
        for (int x = 10; x <= 12; x++) for (int z = 10; z <= 12; z++) assertEquals(Material.IRON_BLOCK, block(x, 60, z));
        assertEquals(Material.BEACON, block(11, 61, 11));
        assertEquals(Material.WHITE_STAINED_GLASS, block(11, 62, 11));
        assertEquals("world -20.0 64.0 0.0 SURVIVAL 20.0", player("Bob").getLocation() + " " + player("Bob").getGameMode() + " " + player("Bob").getHealth());
        assertEquals("world 20.0 64.0 0.0", player("Carl").getLocation().toString());
        // Admin is in no team, so he is sent to the end location.
        assertEquals("world 0.0 64.0 30.0", player("Admin").getLocation().toString(), "not in a team");
    }

    @Test void aPlayerInsideTakesThePointAndItsTeamScoresEachSecond() {
        game();
        // Twenty seconds on the point bring it to 95 (0 in the first second, then 5 each), which
        // is not yet owned.
        run("goto Bob 11 64 11", "wait 20");
        assertEquals(Material.RED_STAINED_GLASS, block(11, 62, 11), "the glass shows who captures");
        assertEquals(0, redScore("Bob"), "no score before it is owned");
        // Second 21 reaches 100 and scores 1; three more seconds off the point make 4.
        run("wait 1", "goto Bob 0 64 0", "wait 3");
        assertEquals(4, redScore("Bob"), "an owned point scores each second, with nobody on it too");
    }

    @Test void captureRules() {
        game();
        // Bob alone gets 0 in the first second and 5 in the second. Carl makes it one against one
        // and the value holds. Dan joining adds 5. Two alone gain 10 a second, so 8 seconds take
        // 10 to 90.
        run("join Dan", "Admin: /king redteam Dan", "goto Bob 11 64 11", "wait 1");
        assertEquals(0, progress("Bob"), "from neutral the first second only takes over capturing");
        run("wait 1");
        assertEquals(5, progress("Bob"));
        run("goto Carl 11 64 11", "wait 2");
        assertEquals(5, progress("Bob"), "a tie freezes it");
        run("goto Dan 12 64 12", "wait 1");
        assertEquals(10, progress("Bob"), "two against one: 5 a second");
        run("goto Carl 0 64 0", "wait 8");
        assertEquals(90, progress("Bob"), "two alone: 10 a second");
        assertEquals(0, redScore("Bob"));
        run("wait 1");
        assertEquals(1, redScore("Bob"), "owned at 100");
        // Red owns the point from 100 and scores each second while Carl drains 5 a second: after
        // 19 seconds progress is 100 - 95 = 5 and red has 1 + 19 = 20.
        run("goto Bob 0 64 0", "goto Dan 0 64 0", "goto Carl 11 64 11", "wait 19");
        assertEquals(5, progress("Carl"));
        assertEquals(20, redScore("Bob"), "red owns it while it is drained");
        assertEquals(Material.RED_STAINED_GLASS, block(11, 62, 11));
        // The next drained second reaches 0, so red stops scoring and the glass turns blue.
        run("wait 2");
        assertEquals(20, redScore("Bob"), "drained to 0: nobody owns it");
        assertEquals(Material.BLUE_STAINED_GLASS, block(11, 62, 11), "and blue takes over capturing");
    }

    @Test void actionBarShowsTimeScoresAndTheCaptureBar() {
        game();
        // After one second the bar shows the time left and both scores; colour codes are stripped
        // before comparing.
        run("wait 1");
        assertEquals("เวลา: 04:58 | แดง: 0 | ฟ้า: 0", org.bukkit.ChatColor.stripColor(player("Bob").actionBar));
        // 0 and then 5 a second for 13 seconds gives 65%, which the raw string draws as six red
        // squares out of ten; Carl, off the point, gets no capture bar.
        run("goto Bob 11 64 11", "wait 14");
        assertTrue(player("Bob").actionBar.endsWith("§7ป้อม: §c■■■■■■§7■§c§7■§c§7■§c§7■§c §f65%"), player("Bob").actionBar);
        assertFalse(player("Carl").actionBar.contains("ป้อม"));
    }

    @Test void endOnTimeRestoresAndRewardsTheWinners() throws Exception {
        arena();
        // Games last 30 seconds. Menu slot 15 opens the reward chest, which gets one golden apple,
        // and a reward command adds five diamonds.
        setting("time_limit_seconds", "30");
        run("Admin: /king admin", "click Admin 15", "put Admin 0 golden_apple", "close Admin", "Admin: /king addcmd /give %player% diamond 5",
            "join Dan", "Admin: /king redteam Dan");
        // 36 swords leave Dan, a red member, with no room for the reward.
        for (int i = 0; i < 36; i++) run("console: give Dan iron_sword");
        // Bob holds the point, so red wins when time runs out; the bread he gets mid-game must be
        // gone once the kit is restored.
        run("Admin: /king start", "wait 21", "goto Bob 11 64 11", "console: give Bob bread", "wait 31");
        assertEquals(Material.AIR, block(11, 61, 11));
        assertEquals(Material.AIR, block(11, 62, 11));
        assertEquals("[IRON_SWORD x1, GOLDEN_APPLE x1, DIAMOND x5]", items("Bob"));
        assertEquals("[BOW x1]", items("Carl"));
        // Dan's golden apple is dropped into the world and is the only dropped item.
        assertEquals("[GOLDEN_APPLE x1]", console.server.getWorld("world").dropped.toString(), "a full inventory drops the reward");
        assertTrue(player("Carl").titles.get(0).contains("ทีมแดง §fชนะการแข่งขัน!"));
        for (String name : List.of("Bob", "Carl")) assertEquals("world 0.0 64.0 30.0", player(name).getLocation().toString());
        assertTrue(told(null).contains("ผู้ชนะ: ทีมแดง"));
        // After the end, starting again shows Bob with no prefix, so the end emptied the teams.
        run("Admin: /king start");
        assertEquals("", papi("Bob", "%king_prefix%"), "the teams are emptied");
    }

    @Test void forcedStopRestoresWithoutWinnerOrRewards() {
        game();
        run("Admin: /king addcmd give %player% diamond");
        // Stops the same game in three ways: the command, menu slot 16 and stopping the server.
        // Each must leave Bob where he stood with only the sword, remove the glass, and give no
        // title or winner. Teams are then set again and a new game is started for the next way.
        for (String stop : List.of("Admin: /king stop", "menu", "server")) {
            run("goto Bob 11 64 11", "console: give Bob bread", "wait 25");
            if (stop.equals("server")) console.server.stop();
            else if (stop.equals("menu")) run("Admin: /king admin", "click Admin 16");
            else run(stop);
            assertEquals(Material.AIR, block(11, 62, 11), stop);
            assertEquals("[IRON_SWORD x1]", items("Bob"), stop);
            assertEquals("world 11.0 64.0 11.0", player("Bob").getLocation().toString(), stop);
            assertTrue(player("Bob").titles.isEmpty() && !told(null).contains("ผู้ชนะ"), stop);
            run("Admin: /king redteam Bob", "Admin: /king blueteam Carl", "Admin: /king start", "wait 21");
        }
    }

    @Test void aDrawRewardsNobody() throws Exception {
        arena();
        setting("time_limit_seconds", "5");
        // 27 seconds cover the 21-second countdown, 5 seconds of play and 1 spare; nobody takes
        // the point, so it is a draw and the reward command gives nothing.
        run("Admin: /king addcmd give %player% diamond", "Admin: /king start", "wait 27");
        assertTrue(told(null).contains("ผู้ชนะ: เสมอ"));
        assertTrue(player("Bob").titles.get(0).startsWith("เสมอ"));
        assertEquals("[IRON_SWORD x1]", items("Bob"));
        assertEquals("[BOW x1]", items("Carl"));
    }

    /** Carl's one kill is by arrow, so it counts for the shooter. */
    @Test void summaryNamesMvpSvpAndLoser() throws Exception {
        arena();
        setting("time_limit_seconds", "60");
        // Bob holds the point from the start, kills Carl twice and is killed once by Carl's arrow;
        // red wins on score.
        run("Admin: /king start", "wait 21", "goto Bob 11 64 11", "wait 22", "hit Bob Carl 30", "wait 7", "hit Carl Bob 30 arrow", "wait 7",
            "hit Bob Carl 30", "wait 30");
        // Cut at the summary heading so that earlier messages cannot match.
        String summary = told(null).substring(told(null).indexOf("สรุปผล"));
        // MVP is Bob with 2 kills, SVP is Carl with his 1, and Loser is Carl with 2 deaths.
        assertTrue(summary.contains("ผู้ชนะ: ทีมแดง\n\n ⭐ MVP Bob ฆ่าทั้งหมด: 2\n ⭐ SVP Carl ฆ่าทั้งหมด: 1\n 💀 Loser Carl ตายทั้งหมด: 2"), summary);
    }
}

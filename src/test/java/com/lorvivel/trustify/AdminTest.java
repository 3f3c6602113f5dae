/*
 * Drives a simulated server with script lines from ServerTest, such as joins, ops, slot clicks,
 * console commands and tab requests, and asserts on the printed output. The tests cover dashboard
 * navigation by clicks, the save and reload confirm screens, the text subcommands with their input
 * checks, tab completion, refusal without permission, and when the status change event fires.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivel.trustify.api.event.PlayerStatusChangeEvent;
import com.lorvivel.trustify.model.ScoreType;

import java.util.List;

import org.junit.jupiter.api.Test;

class AdminTest extends ServerTest {
    @Test
    void adminDashboardScreensByClicks() {
        start();
        run("join Alice", "op Alice");
        // Only Alice has joined, so the statistics button counts one cached profile.
        has(run("Alice /trustifyadmin"), "[Alice opens] Trustify Admin (27)", "10 BOOK Statistics | Cached profiles: 1 | Online: 1");
        // The average trust is 50.0 because a fresh profile starts at 50 trust, as the API test
        // also shows.
        line(run("Alice clicks 10"), "12 SHIELD Trust | Average: 50.0 | Dangerous: 0 | Suspicious: 0 | Trusted: 0");
        // The console change happens between clicks, so the stats screen afterwards shows the new
        // average and one Trusted player.
        run("console /trustifyadmin set Alice trust 90");
        has(run("Alice clicks 26"), "[Alice opens] Admin Stats (27)", "Average: 90.0 | Dangerous: 0 | Suspicious: 0 | Trusted: 1");
        has(run("Alice clicks 22", "Alice clicks 12"), "[Alice opens] Admin Performance (27)", "10 COMPARATOR Mode | Mode: BALANCED | Health: Healthy");
        // Both clicks reopen a screen with the same title, so the performance screen stays in
        // place.
        assertEquals(List.of("Admin Performance (27)", "Admin Performance (27)"), MenuTest.titles(run("Alice clicks 14", "Alice clicks 16")));
        has(run("Alice clicks 22", "Alice clicks 13"), "[Alice opens] Admin Modules (27)", "Chat: Enabled Rating: Enabled", "PlaceholderAPI: Hooked");
        // The player list shows Alice with the trust that was set earlier and the default trustify
        // of 0.0.
        has(run("Alice clicks 22", "Alice clicks 11"), "[Alice opens] Players - page 1 (54)", "10 PLAYER_HEAD Alice | Trustify: 0.0 | Trust: 90.0 Trusted");
        has(run("Alice clicks 10"), "[Alice opens] Inspect Alice (36)", "Trust: 90.0 Trusted");
        line(run("Alice clicks 20"), "[Alice opens] Logs - page 1 (54)");
    }

    @Test
    void adminConfirmScreensRunForceSaveAndReload() {
        start();
        run("join Alice", "op Alice", "console /trustifyadmin add Alice trust 1");
        // The single add leaves one unsaved write, which is what the Force Save button reports.
        line(run("Alice /trustifyadmin"), "16 ENDER_CHEST Force Save | Pending writes: 1");
        has(run("Alice clicks 16"), "[Alice opens] Confirm force save? (27)", "13 PAPER force save");
        line(run("Alice clicks 11"), "[Alice] [Trustify] Data saved.");
        // After the confirmed save the count drops back to 0.
        has(run("Alice clicks 15"), "[Alice opens] Trustify Admin (27)", "16 ENDER_CHEST Force Save | Pending writes: 0");
        has(run("Alice clicks 15", "Alice clicks 11"), "[Alice opens] Confirm reload? (27)", "[Alice] [Trustify] Trustify reloaded.");
    }

    @Test
    void textSubcommands() throws Exception {
        start();
        run("join Alice", "op Alice", "join Bob");
        line(run("console /trustifyadmin set Alice trust 90"), "[CONSOLE] [Trustify] Set Alice's trust to 90.0.");
        // A negative amount is accepted and echoed with one decimal.
        assertEquals(List.of("[CONSOLE] [Trustify] Added -5.0 karma to Bob."), run("console /trustifyadmin add Bob karma -5"));
        line(run("console /trustifyadmin add Bob karma x"), "[CONSOLE] [Trustify] Usage: /trustifyadmin add <player> <trustify|trust|karma> <amount>");
        // "NaN" parses as a double but fails the finite check, so it yields the usage line like
        // the non-number "x" above.
        line(run("console /trustifyadmin set Bob trust NaN"), "[CONSOLE] [Trustify] Usage: /trustifyadmin set <player> <trustify|trust|karma> <value>");
        line(run("console /trustifyadmin set Bob luck 5"), "[CONSOLE] [Trustify] Usage: /trustifyadmin set <player> <trustify|trust|karma> <value>");
        // "Nobody" has never joined, so Players.find returns null.
        line(run("console /trustifyadmin set Nobody trust 5"), "That player was not found or is offline.");
        has(run("console /trustifyadmin"), "[CONSOLE] Trustify admin commands:", "[CONSOLE] /trustifyadmin logs [player] - show recent logs");
        // Both joined players are cached and neither has been saved yet.
        has(run("console /trustifyadmin stats"), "[CONSOLE] Trustify stats:", "Cached profiles: 2 (unsaved: 2)", "Pending actions: 1");
        line(run("console /trustifyadmin save"), "[CONSOLE] [Trustify] Data saved.");
        // After the save, Bob's row keeps the starting trust of 50.0 and the karma of -5.0 from
        // the add.
        assertEquals(List.of("Alice 90.0 0.0", "Bob 50.0 -5.0"), query("SELECT name || ' ' || trust || ' ' || karma FROM trustify_players ORDER BY name"));
        line(run("console /trustifyadmin leaderboard"), "[CONSOLE] [Trustify] Leaderboards are being refreshed.");
        has(run("Alice /trustifyadmin inspect Bob"), "[Alice opens] Inspect Bob (36)", "Karma: -5.0 Balanced");
    }

    @Test
    void tabCompletesSubcommandsPlayersAndScoreTypes() {
        start();
        run("join Alice", "op Alice", "join Bob");
        // Only the subcommands starting with "s" remain, in list order.
        assertEquals(List.of("[tab] set, stats, save"), run("tab Alice /trustifyadmin s"));
        assertEquals(List.of("[tab] Bob"), run("tab Alice /trustifyadmin logs B"));
        // The trailing space gives an empty last word, so all three score keys are offered.
        assertEquals(List.of("[tab] trustify, trust, karma"), run("tab Alice /trustifyadmin add Bob "));
        assertEquals(List.of("[tab] karma"), run("tab Alice /trustifyadmin set Bob k"));
    }

    @Test
    void refusedWithoutAdminPermission() throws Exception {
        // The layout is edited before start, so that the later click in the /trustify menu answers
        // Bob with the no-permission message.
        edit("layout.yml", "[gui] help-menu-gui", "[gui] admin-player-list-gui");
        start();
        run("join Bob");
        assertEquals(List.of("[Bob] [Trustify] You do not have permission to do that."), run("Bob /trustifyadmin stats"));
        // Without permission the completion list is empty, which prints as "[tab] ".
        assertEquals(List.of("[tab] "), run("tab Bob /trustifyadmin s"));
        run("Bob /trustify");
        assertEquals(List.of("[Bob] [Trustify] You do not have permission to do that."), run("Bob clicks 15"));
    }

    @Test
    void statusChangeEventOnlyWhenStatusChanges() {
        start();
        run("join Alice");
        List<PlayerStatusChangeEvent> events = listen(PlayerStatusChangeEvent.class);
        // Trust goes from 50 to 60 without leaving NEUTRAL, so no event fires; 90 reaches TRUSTED
        // and fires exactly one.
        run("console /trustifyadmin set Alice trust 60");
        assertTrue(events.isEmpty());
        run("console /trustifyadmin set Alice trust 90");
        assertEquals(1, events.size());
        PlayerStatusChangeEvent event = events.get(0);
        assertEquals(List.of(ScoreType.TRUST, "NEUTRAL", "TRUSTED"), List.of(event.scoreType(), event.oldStatus(), event.newStatus()));
    }
}

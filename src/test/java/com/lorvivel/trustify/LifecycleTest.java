/*
 * Tests of the plug-in's start, stop, save, restart and reload across server runs in one temporary
 * folder. They check copied config files, database tables, command and placeholder registration,
 * failed starts, flushing of queued writes on shutdown, the autosave timer, batch limits, language
 * choice and reloads. Stored results are read straight from the SQLite file through query().
 * TrustifyProvider.get() is expected to throw IllegalStateException after a failed start or a
 * stop.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivel.trustify.api.TrustifyProvider;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class LifecycleTest extends ServerTest {
    @Test
    void startCopiesFilesKeepsEditsCreatesTablesAndRegistersEverything() throws Exception {
        // Editing before start puts a copy in the data folder first, so this checks that start
        // keeps an existing file rather than overwriting it.
        edit("messages/english.yml", "prefix: \"<dark_gray>[<gold>Trustify<dark_gray>] \"", "prefix: \"[Edited] \"");
        List<String> out = start();
        has(out, "[Trustify] Storage: SQLITE", "[Trustify] Hooks: PlaceholderAPI", "[Trustify] Loaded files: config.yml, layout.yml");
        for (String file : List.of("config.yml", "layout.yml", "status.yml", "rewards.yml", "permissions.yml", "integrations.yml", "modules/chat.yml",
                "modules/rating.yml", "modules/trust.yml", "modules/newbie.yml", "modules/combat.yml", "messages/english.yml", "messages/indonesia.yml")) {
            // The file name is the failure message, so a missing file names itself.
            assertTrue(Files.exists(root.resolve("plugins/Trustify/" + file)), file);
        }
        assertTrue(Files.readString(root.resolve("plugins/Trustify/messages/english.yml")).contains("[Edited] "));
        // Sorting by name makes the expected list independent of the order in which tables were
        // created.
        assertEquals(List.of("trustify_actions", "trustify_leaderboard_cache", "trustify_players", "trustify_ratings", "trustify_reward_claims", "trustify_trust_logs"),
            query("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'trustify_%' ORDER BY name"));
        // Every command is run from the console, which checks that each one is registered and
        // answers there.
        out = run("join Alice", "console /trustify", "console /rep", "console /rate", "console /top", "console /trust", "console /karma", "console /trustifyadmin", "papi Alice trust_score");
        // Three of these commands refuse the console with the same message, which carries the
        // edited prefix.
        assertEquals(3, out.stream().filter(l -> l.equals("[CONSOLE] [Edited] Only players can use this.")).count());
        // /top reports no entries on an empty database, and the placeholder shows the default
        // trust of 50.0.
        has(out, "[CONSOLE] [Edited] No trustify entries yet.", "[CONSOLE] [Edited] Usage: /trust <player>", "Usage: /karma <player>", "[CONSOLE] Trustify admin commands:", "[papi] trust_score = 50.0");
        // This throws if the API was not registered during start.
        TrustifyProvider.get();
    }

    @Test
    void failedStartLogsAndDisables() throws Exception {
        // The database path treats config.yml, which is a file, as a folder, so opening the
        // database fails during start.
        edit("config.yml", "file: database.db", "file: config.yml/database.db");
        List<String> out = start();
        has(out, "[Trustify] Trustify failed to start");
        lacks(out, "Loaded successfully.");
        assertFalse(server.plugin("Trustify").isEnabled());
        // A failed start leaves no API registered.
        assertThrows(IllegalStateException.class, TrustifyProvider::get);
    }

    @Test
    void stopSavesEveryProfileAndQueuedLogPastTheFlushCapsThenUnregisters() throws Exception {
        // Limits of 2 per batch and 4 writes per flush are too small for one flush to write
        // everything, so stop must keep going until the queue is empty.
        edit("config.yml", "batch-size: 250", "batch-size: 2");
        edit("config.yml", "max-database-writes-per-flush: 500", "max-database-writes-per-flush: 4");
        start();
        // Six admin changes queue six log rows.
        run("join Alice", "join Bob", "join Cid", "console /trustifyadmin add Alice trust 1", "console /trustifyadmin add Bob trust 2", "console /trustifyadmin add Cid trust 3",
            "console /trustifyadmin add Alice karma 1", "console /trustifyadmin add Bob karma 2", "console /trustifyadmin add Cid karma 3");
        // The server is stopped here rather than in stopServer so its output can be read. Nulling
        // the field keeps stopServer from stopping it a second time.
        server.stop();
        List<String> out = server.output();
        server = null;
        // All three profiles and all six logs are written despite the limits.
        has(out, "[Trustify] Saved profiles: 3", "[Trustify] Flushed database queue: 6");
        assertEquals(List.of("Alice 51.0 1.0", "Bob 52.0 2.0", "Cid 53.0 3.0"), query("SELECT name || ' ' || trust || ' ' || karma FROM trustify_players ORDER BY name"));
        assertEquals(6, query("SELECT amount FROM trustify_actions").size());
        assertThrows(IllegalStateException.class, TrustifyProvider::get);
    }

    @Test
    void profilesStartAtDefaultsFollowJoinAndQuitAndSurviveRestart() throws Exception {
        start();
        run("join Alice", "console /trustifyadmin save");
        // A save straight after join writes the defaults: trustify 0, trust 50, karma 0.
        assertEquals(List.of("Alice 0.0 50.0 0.0"), query("SELECT name || ' ' || trustify || ' ' || trust || ' ' || karma FROM trustify_players"));
        long joined = Long.parseLong(query("SELECT last_seen FROM trustify_players").get(0));
        run("console /trustifyadmin add Alice karma -3", "quit Alice");
        restart();
        // Quitting updates last_seen, so it has grown past the value saved at join.
        assertTrue(Long.parseLong(query("SELECT last_seen FROM trustify_players").get(0)) > joined);
        // The karma change made before quit survives the restart, and -3 still reads as Balanced.
        has(run("console /karma Alice"), "[CONSOLE] [Trustify] Alice's karma: -3.0 (Balanced)");
    }

    @Test
    void languagePicksMessageFileAndUnknownFallsBackToEnglish() throws Exception {
        edit("config.yml", "language: english", "language: indonesia");
        start();
        has(run("console /trust"), "[CONSOLE] [Trustify] Penggunaan: /trust <player>");
        // Stopping lets the next start read the edited language; stopServer later stops the second
        // server.
        server.stop();
        edit("config.yml", "language: indonesia", "language: klingon");
        start();
        // An unknown language name falls back to English.
        has(run("console /trust"), "[CONSOLE] [Trustify] Usage: /trust <player>");
    }

    @Test
    void autosaveFlushesProfilesAndLogsOnTimer() throws Exception {
        edit("config.yml", "autosave-seconds: 300", "autosave-seconds: 60");
        start();
        // Fifty seconds is short of the 60-second autosave, so nothing has been written yet.
        run("join Alice", "console /trustifyadmin add Alice trust 2", "wait 50");
        assertEquals(List.of(), query("SELECT amount FROM trustify_actions"));
        // At 61 seconds the timer has run once and written both the profile and its log.
        run("wait 11");
        assertEquals(List.of("52.0"), query("SELECT trust FROM trustify_players"));
        assertEquals(List.of("2.0"), query("SELECT amount FROM trustify_actions"));
    }

    @Test
    void saveWritesBatchesUpdatesRowsAndLogsComeNewestFirst() throws Exception {
        edit("config.yml", "batch-size: 250", "batch-size: 2");
        // With one write per flush and batches of 2, each save writes only a single batch.
        edit("config.yml", "max-database-writes-per-flush: 500", "max-database-writes-per-flush: 1");
        start();
        // Alice is made an operator so that she can read the logs later.
        run("join Alice", "join Bob", "join Cid", "op Alice", "console /trustifyadmin add Bob trust 2", "console /trustifyadmin add Bob trust -5", "console /trustifyadmin save");
        // The first save writes one batch: two of the three player rows and only the first log.
        assertEquals(2, query("SELECT uuid FROM trustify_players").size());
        assertEquals(List.of("2.0"), query("SELECT amount FROM trustify_actions"));
        // The second save writes the remaining rows. The third updates Bob's existing row rather
        // than adding one, which leaves three rows.
        run("console /trustifyadmin save", "console /trustifyadmin set Bob trust 70", "console /trustifyadmin save");
        assertEquals(List.of("Alice 50.0", "Bob 70.0", "Cid 50.0"), query("SELECT name || ' ' || trust FROM trustify_players ORDER BY name"));
        List<String> logs = run("Alice /trustifyadmin logs Bob");
        // The later -5 change is listed above the earlier +2.
        assertTrue(logs.indexOf(line(logs, "Change: - | admin TRUST -5.0")) < logs.indexOf(line(logs, "Change: + | admin TRUST 2.0")));
    }

    @Test
    void reloadAppliesNewFilesAtOnce() throws Exception {
        start();
        run("join Alice");
        edit("status.yml", "display: \"<white>Neutral\"", "display: \"<white>Calm\"");
        edit("messages/english.yml", "reload: \"%prefix%<green>Trustify reloaded.\"", "reload: \"%prefix%<green>Files read again.\"");
        // The reply comes from the edited message file, so new messages apply within the same
        // command that reloads them.
        has(run("console /trustifyadmin reload"), "[CONSOLE] [Trustify] Files read again.");
        // The status name comes from the edited status.yml without a restart.
        has(run("console /trust Alice"), "[CONSOLE] [Trustify] Alice's trust: 50.0 (Calm)");
    }
}

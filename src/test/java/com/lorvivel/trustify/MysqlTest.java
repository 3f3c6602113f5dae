/*
 * Runs one round trip against MySQL. It edits config.yml to the MySQL storage type, a server taken
 * from TRUSTIFY_MYSQL_* variables and a table prefix unique to the run. It then adds trust, rates,
 * restarts and reads the scores back. setting() supplies each variable or its default, and
 * reachable() decides whether to skip.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.Socket;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs against the MySQL or MariaDB server named by TRUSTIFY_MYSQL_* (.ci/run starts one). Outside
 * CI the test is skipped when no server answers.
 */
class MysqlTest extends ServerTest {
    static String setting(String name, String fallback) {
        String value = System.getenv("TRUSTIFY_MYSQL_" + name);
        // An unset variable gives the default, while an empty one is kept as empty.
        return value == null ? fallback : value;
    }

    @Test
    void mysqlStorageKeepsScoresAcrossRestartAndFeedsLeaderboard() throws Exception {
        String host = setting("HOST", "127.0.0.1");
        String port = setting("PORT", "3307");
        // The test is skipped only when CI is unset and nothing accepts a connection; under CI an
        // unreachable server fails the test instead.
        assumeTrue(System.getenv("CI") != null || reachable(host, Integer.parseInt(port)), "no MySQL server at " + host + ":" + port);
        edit("config.yml", "type: SQLITE", "type: MYSQL");
        // A nanoTime prefix gives each run its own tables, so rows left by earlier runs cannot
        // change the leaderboard.
        edit("config.yml", "table-prefix: trustify_", "table-prefix: t" + System.nanoTime() + "_");
        edit("config.yml", "host: localhost", "host: " + host);
        edit("config.yml", "port: 3306", "port: " + port);
        edit("config.yml", "database: minecraft", "database: " + setting("DATABASE", "trustify_test"));
        edit("config.yml", "username: root", "username: " + setting("USER", "trustify"));
        edit("config.yml", "password: \"\"", "password: \"" + setting("PASSWORD", "trustify") + "\"");
        has(start(), "[Trustify] Storage: MYSQL", "[Trustify] Loaded successfully.");
        run("join Alice", "join Bob", "console /trustifyadmin add Alice trust 5", "Bob /rate Alice helpful");
        restart();
        List<String> out = run("console /trust Alice", "console /top trust");
        // 57.0 is 50 plus 5 from the admin command plus 2 from Bob's helpful rating, read back
        // from the database after the restart.
        has(out, "[CONSOLE] [Trustify] Alice's trust: 57.0 (Neutral)", "[CONSOLE] #1 Alice - 57.0", "[CONSOLE] #2 Bob - 50.0");
    }

    /**
     * Any exception while connecting, such as a refused connection or an unknown host, counts as
     * unreachable.
     */
    static boolean reachable(String host, int port) {
        try (Socket socket = new Socket(host, port)) {
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}

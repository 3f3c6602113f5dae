/*
 * Base class for the tests. Each test gets a fresh temporary server folder, edits the plug-in's
 * bundled files there, and starts a StandinServer that loads the plug-in from target/classes.
 * Lines are then fed to it as players and console. Output comes back as lists of lines matched by
 * line, has and lacks; listen records events, and query reads the SQLite database file directly. A
 * test may call start again after stopping, and stopServer stops whatever server remains.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.lorvivel.standin.StandinServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in from target/classes in the stand-in server, as the tests' player and console.
 */
abstract class ServerTest {
    /**
     * A new folder for each test keeps data files and the database from carrying over between
     * tests.
     */
    @TempDir
    Path root;
    /**
     * Replaced on each start; null when there is no server to stop.
     */
    StandinServer server;

    /** Copies a bundled file into the data folder (unless there already) and replaces text in it. */
    void edit(String file, String from, String to) throws IOException {
        Path target = root.resolve("plugins/Trustify").resolve(file);
        // The file is copied only when absent, so several edits to one file build on each other.
        if (!Files.exists(target)) {
            Files.createDirectories(target.getParent());
            Files.copy(Path.of("target/classes", file), target);
        }
        String text = Files.readString(target, StandardCharsets.UTF_8);
        // Fails when the text is missing, so a changed bundled file cannot make an edit silently
        // do nothing.
        assertTrue(text.contains(from), file + " holds no " + from);
        // Replaces every occurrence, not just the first.
        Files.writeString(target, text.replace(from, to), StandardCharsets.UTF_8);
    }

    List<String> start() {
        // A new server on the same folder each time, so files and the database carry over across
        // restarts.
        server = new StandinServer(root.toFile(), null);
        server.start(new File("target/classes"));
        // Returns all output up to this point, including the start-up log lines.
        return server.output();
    }

    void restart() {
        server.stop();
        start();
    }

    /** Runs console lines and returns what they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // Each line's output is appended in order, so one list covers the whole script.
            out.addAll(server.run(line));
        }
        return out;
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    static String line(List<String> out, String text) {
        // Returns the first matching line, which lets tests compare positions. With no match it
        // fails and prints the whole output.
        return out.stream().filter(l -> l.contains(text)).findFirst().orElseGet(() -> fail("no line with \"" + text + "\" in:\n" + String.join("\n", out)));
    }

    static void has(List<String> out, String... texts) {
        for (String text : texts) {
            line(out, text);
        }
    }

    static void lacks(List<String> out, String text) {
        // Fails and prints the whole output if any line holds the text.
        assertTrue(out.stream().noneMatch(l -> l.contains(text)), "unexpected \"" + text + "\" in:\n" + String.join("\n", out));
    }

    /** Registers a listener that records every event of that type the plug-in fires. */
    <T extends Event> List<T> listen(Class<T> type) {
        // The returned list fills as events fire, so tests read it after running their lines.
        List<T> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(Event event) {
                // The handler also receives events of other types and keeps only instances of the
                // requested type.
                if (type.isInstance(event)) {
                    events.add(type.cast(event));
                }
            }
        }, server.plugin("Trustify"));
        return events;
    }

    /** Reads one column of a query on the SQLite database. */
    List<String> query(String sql) throws SQLException {
        List<String> values = new ArrayList<>();
        // Opens a new connection to the SQLite file in the data folder on every call, which also
        // works after the server has stopped.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + root.resolve("plugins/Trustify/database.db"));
             ResultSet rs = connection.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                // Each value is read as a string, so numbers come back like "52.0".
                values.add(rs.getString(1));
            }
        }
        return values;
    }
}

/*
 * Builds a Hikari connection pool for either MySQL or a SQLite file, chosen by storage.type, then
 * creates the plugin's tables if they are absent. open() sets prefix and mysql first, and must run
 * before dataSource() or table() give usable values. close() shuts the pool down. Table names are
 * the configured prefix plus a base name, and the schema differs between backends only in the
 * primary-key column type.
 */
package com.lorvivel.trustify.database;

import com.lorvivel.trustify.config.ConfigService;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.bukkit.plugin.java.JavaPlugin;

public final class DatabaseManager {
    private final JavaPlugin plugin;
    private final ConfigService config;
    private HikariDataSource dataSource;
    private String prefix;
    private boolean mysql;

    public DatabaseManager(JavaPlugin plugin, ConfigService config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void open() throws SQLException {
        prefix = config.config().getString("storage.table-prefix", "trustify_");
        // Any value other than MYSQL, compared without regard to case, selects SQLite.
        mysql = config.config().getString("storage.type", "SQLITE").equalsIgnoreCase("MYSQL");
        HikariConfig hikari = new HikariConfig();
        hikari.setPoolName("TrustifyPool");
        // SQLite gets a pool of one, so every caller shares a single connection and its writes run
        // one after another. MySQL reads pool-size, which defaults to 10.
        hikari.setMaximumPoolSize(mysql ? config.config().getInt("storage.mysql.pool-size", 10) : 1);
        if (mysql) {
            String host = config.config().getString("storage.mysql.host", "localhost");
            int port = config.config().getInt("storage.mysql.port", 3306);
            String database = config.config().getString("storage.mysql.database", "minecraft");
            hikari.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=" + config.config().getBoolean("storage.mysql.use-ssl", false));
            hikari.setUsername(config.config().getString("storage.mysql.username", "root"));
            hikari.setPassword(config.config().getString("storage.mysql.password", ""));
        } else {
            // The path is relative to the data folder and may include subdirectories. Those are
            // created first, because SQLite cannot open a file inside a missing directory.
            File file = new File(plugin.getDataFolder(), config.config().getString("storage.sqlite.file", "database.db"));
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            hikari.setJdbcUrl("jdbc:sqlite:" + file.getAbsolutePath());
            hikari.setConnectionTestQuery("SELECT 1");
        }
        // Constructing the data source starts the pool, so connection problems show up here,
        // before migrate runs.
        dataSource = new HikariDataSource(hikari);
        migrate();
    }

    public DataSource dataSource() {
        return dataSource;
    }

    /**
     * With the default prefix, table("players") gives trustify_players. Before open() the prefix
     * is null, which gives "nullplayers".
     */
    public String table(String name) {
        return prefix + name;
    }

    public boolean mysql() {
        return mysql;
    }

    public void close() {
        // The null check lets close run safely when open was never called or failed before the
        // pool was built.
        if (dataSource != null) {
            dataSource.close();
        }
    }

    private void migrate() throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            // WAL is applied only for SQLite, and only when it is enabled in the config.
            if (!mysql && config.config().getBoolean("storage.sqlite.wal-mode", false)) {
                statement.execute("PRAGMA journal_mode=WAL");
            }
            // The two backends need different auto-increment syntax; all other column types are
            // shared.
            String pk = mysql ? "BIGINT AUTO_INCREMENT PRIMARY KEY" : "INTEGER PRIMARY KEY AUTOINCREMENT";
            // IF NOT EXISTS leaves existing tables untouched, so a change to a column list here
            // only affects newly created databases. The UNIQUE uuid column is what the repository
            // matches rows on.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("players") + " (" +
                "id " + pk + ", uuid VARCHAR(36) UNIQUE NOT NULL, name VARCHAR(16) NOT NULL, trustify DOUBLE DEFAULT 0, trust DOUBLE DEFAULT 50, karma DOUBLE DEFAULT 0, " +
                "rating_average DOUBLE DEFAULT 0, rating_count INTEGER DEFAULT 0, helped_newbies INTEGER DEFAULT 0, positive_actions INTEGER DEFAULT 0, negative_actions INTEGER DEFAULT 0, " +
                "first_seen BIGINT, last_seen BIGINT, created_at BIGINT, updated_at BIGINT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("ratings") + " (id " + pk + ", rater_uuid VARCHAR(36) NOT NULL, target_uuid VARCHAR(36) NOT NULL, rating_type VARCHAR(32) NOT NULL, weight DOUBLE NOT NULL, comment TEXT, created_at BIGINT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("actions") + " (id " + pk + ", player_uuid VARCHAR(36) NOT NULL, target_uuid VARCHAR(36), action_type VARCHAR(64) NOT NULL, score_type VARCHAR(32) NOT NULL, amount DOUBLE NOT NULL, reason TEXT, world VARCHAR(64), x DOUBLE, y DOUBLE, z DOUBLE, created_at BIGINT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("trust_logs") + " (id " + pk + ", player_uuid VARCHAR(36) NOT NULL, old_score DOUBLE, new_score DOUBLE, old_status VARCHAR(32), new_status VARCHAR(32), reason TEXT, created_at BIGINT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("leaderboard_cache") + " (id " + pk + ", leaderboard_type VARCHAR(32) NOT NULL, player_uuid VARCHAR(36) NOT NULL, position INTEGER NOT NULL, score DOUBLE NOT NULL, updated_at BIGINT)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + table("reward_claims") + " (id " + pk + ", player_uuid VARCHAR(36) NOT NULL, reward_id VARCHAR(64) NOT NULL, claimed_at BIGINT)");
        }
    }
}

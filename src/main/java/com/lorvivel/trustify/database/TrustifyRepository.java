/*
 * Reads and writes player profiles, action logs, ratings and leaderboard rows through
 * DatabaseManager's pool. Each call borrows its own connection and closes it with
 * try-with-resources. Saving profiles is an update-then-insert upsert inside one transaction:
 * dirty flags are cleared per profile and restored if an SQLException occurs. Action logs are
 * batched and committed together. Table names come from database.table, so DatabaseManager.open
 * must have run first, and each public method performs blocking JDBC work and passes any
 * SQLException to its caller.
 */
package com.lorvivel.trustify.database;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.ActionLog;
import com.lorvivel.trustify.model.LeaderboardEntry;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.RatingRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public final class TrustifyRepository {
    private final DatabaseManager database;
    private final ConfigService config;

    public TrustifyRepository(DatabaseManager database, ConfigService config) {
        this.database = database;
        this.config = config;
    }

    /**
     * Always returns a profile. When no row matches, the caller gets a new profile stamped with
     * the current time and the configured default scores.
     */
    public PlayerProfile loadProfile(UUID uuid, String fallbackName) throws SQLException {
        String sql = "SELECT * FROM " + database.table("players") + " WHERE uuid=?";
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            try (ResultSet rs = statement.executeQuery()) {
                long now = System.currentTimeMillis();
                // Built before the row check so that an unknown player still gets defaults.
                // fallbackName survives only when no row exists, because the stored name replaces
                // it.
                PlayerProfile loaded = new PlayerProfile(uuid, fallbackName, now, config.defaultScore("trustify"), config.defaultScore("trust"), config.defaultScore("karma"));
                if (rs.next()) {
                    loaded.hydrate(
                        rs.getDouble("trustify"),
                        rs.getDouble("trust"),
                        rs.getDouble("karma"),
                        rs.getDouble("rating_average"),
                        rs.getInt("rating_count"),
                        rs.getInt("helped_newbies"),
                        rs.getInt("positive_actions"),
                        rs.getInt("negative_actions"),
                        rs.getLong("first_seen"),
                        rs.getLong("last_seen"),
                        rs.getLong("created_at"),
                        rs.getLong("updated_at")
                    );
                    loaded.name(rs.getString("name"));
                    // A freshly loaded profile matches the database, so it is not written back
                    // until something changes.
                    loaded.clearDirty();
                }
                return loaded;
            }
        }
    }

    public void saveProfiles(Collection<PlayerProfile> profiles) throws SQLException {
        // An empty collection returns without borrowing a connection.
        if (profiles.isEmpty()) {
            return;
        }
        String update = "UPDATE " + database.table("players") + " SET name=?, trustify=?, trust=?, karma=?, rating_average=?, rating_count=?, " +
            "helped_newbies=?, positive_actions=?, negative_actions=?, first_seen=?, last_seen=?, updated_at=? WHERE uuid=?";
        String insert = "INSERT INTO " + database.table("players") + " (uuid, name, trustify, trust, karma, rating_average, rating_count, helped_newbies, positive_actions, negative_actions, first_seen, last_seen, created_at, updated_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement updateStatement = connection.prepareStatement(update); PreparedStatement insertStatement = connection.prepareStatement(insert)) {
            // Auto-commit is off, so the updates and inserts for every profile commit together at
            // the end.
            connection.setAutoCommit(false);
            for (PlayerProfile profile : profiles) {
                // Insert only when no existing row was updated
                bindUpdate(updateStatement, profile);
                // A count of 0 means no row has this uuid. For example, a first-time player
                // updates 0 rows and is then inserted, which also stores createdAt.
                if (updateStatement.executeUpdate() == 0) {
                    bindInsert(insertStatement, profile);
                    insertStatement.executeUpdate();
                }
                // The flag is cleared before the commit, which is why the catch block below has to
                // restore it.
                profile.clearDirty();
            }
            connection.commit();
        } catch (SQLException exception) {
            // Nothing was committed, so every profile is marked dirty again for the next flush.
            profiles.forEach(PlayerProfile::markDirty);
            // Rethrown so the caller knows the flush failed.
            throw exception;
        }
    }

    public void insertActions(Collection<ActionLog> logs) throws SQLException {
        if (logs.isEmpty()) {
            return;
        }
        String sql = "INSERT INTO " + database.table("actions") + " (player_uuid, target_uuid, action_type, score_type, amount, reason, world, x, y, z, created_at) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            // Every log is added to a single batch and committed once, so one flush becomes one
            // round of writes.
            connection.setAutoCommit(false);
            for (ActionLog log : logs) {
                statement.setString(1, log.playerUuid().toString());
                // A missing target is stored as SQL NULL, which the target_uuid column allows.
                statement.setString(2, log.targetUuid() == null ? null : log.targetUuid().toString());
                statement.setString(3, log.actionType());
                // Score and rating types are stored by enum name, so renaming a constant changes
                // the stored text.
                statement.setString(4, log.scoreType().name());
                statement.setDouble(5, log.amount());
                statement.setString(6, log.reason());
                statement.setString(7, log.world());
                statement.setDouble(8, log.x());
                statement.setDouble(9, log.y());
                statement.setDouble(10, log.z());
                statement.setLong(11, log.createdAt());
                statement.addBatch();
            }
            statement.executeBatch();
            connection.commit();
        }
    }

    public void insertRating(RatingRecord record) throws SQLException {
        String sql = "INSERT INTO " + database.table("ratings") + " (rater_uuid, target_uuid, rating_type, weight, comment, created_at) VALUES (?, ?, ?, ?, ?, ?)";
        // Runs with the pool's default auto-commit setting, as a single insert.
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, record.raterUuid().toString());
            statement.setString(2, record.targetUuid().toString());
            statement.setString(3, record.ratingType().name());
            statement.setDouble(4, record.weight());
            statement.setString(5, record.comment());
            statement.setLong(6, record.createdAt());
            statement.executeUpdate();
        }
    }

    public List<LeaderboardEntry> top(LeaderboardType type, int limit) throws SQLException {
        // Maps each type to a fixed column name, because a column name in ORDER BY cannot be bound
        // as a parameter. Because the switch expression must cover every case, adding a
        // LeaderboardType constant breaks compilation until it is mapped here.
        String key = switch (type) {
            case TRUSTIFY -> "trustify";
            case TRUST -> "trust";
            case KARMA -> "karma";
        };
        String sql = "SELECT uuid, name, " + key + " AS score FROM " + database.table("players") + " ORDER BY " + key + " DESC LIMIT ?";
        List<LeaderboardEntry> entries = new ArrayList<>();
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, limit);
            try (ResultSet rs = statement.executeQuery()) {
                // Positions count from 1 in result order. Tied scores get consecutive positions in
                // whatever order the database returns them.
                int position = 1;
                while (rs.next()) {
                    entries.add(new LeaderboardEntry(UUID.fromString(rs.getString("uuid")), rs.getString("name"), position++, rs.getDouble("score"), ""));
                }
            }
        }
        return entries;
    }

    public List<String> recentLogs(UUID uuid, int limit) throws SQLException {
        // Newest entries come first. An action "help" with score TRUST and amount 2 is rendered as
        // "help TRUST 2.0 - <reason>", and a null reason prints as "null".
        String sql = "SELECT action_type, score_type, amount, reason FROM " + database.table("actions") + " WHERE player_uuid=? ORDER BY created_at DESC LIMIT ?";
        List<String> lines = new ArrayList<>();
        try (Connection connection = database.dataSource().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, uuid.toString());
            statement.setInt(2, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    lines.add(rs.getString("action_type") + " " + rs.getString("score_type") + " " + rs.getDouble("amount") + " - " + rs.getString("reason"));
                }
            }
        }
        return lines;
    }

    /**
     * Parameter order must match the UPDATE text, with uuid last for the WHERE clause. created_at
     * is not part of the update, so the original creation time is kept.
     */
    private void bindUpdate(PreparedStatement statement, PlayerProfile profile) throws SQLException {
        statement.setString(1, profile.name());
        statement.setDouble(2, profile.trustify());
        statement.setDouble(3, profile.trust());
        statement.setDouble(4, profile.karma());
        statement.setDouble(5, profile.ratingAverage());
        statement.setInt(6, profile.ratingCount());
        statement.setInt(7, profile.helpedNewbies());
        statement.setInt(8, profile.positiveActions());
        statement.setInt(9, profile.negativeActions());
        statement.setLong(10, profile.firstSeen());
        statement.setLong(11, profile.lastSeen());
        statement.setLong(12, profile.updatedAt());
        statement.setString(13, profile.uuid().toString());
    }

    /**
     * Parameter order must match the 14-column INSERT list, starting with uuid.
     */
    private void bindInsert(PreparedStatement statement, PlayerProfile profile) throws SQLException {
        statement.setString(1, profile.uuid().toString());
        statement.setString(2, profile.name());
        statement.setDouble(3, profile.trustify());
        statement.setDouble(4, profile.trust());
        statement.setDouble(5, profile.karma());
        statement.setDouble(6, profile.ratingAverage());
        statement.setInt(7, profile.ratingCount());
        statement.setInt(8, profile.helpedNewbies());
        statement.setInt(9, profile.positiveActions());
        statement.setInt(10, profile.negativeActions());
        statement.setLong(11, profile.firstSeen());
        statement.setLong(12, profile.lastSeen());
        statement.setLong(13, profile.createdAt());
        statement.setLong(14, profile.updatedAt());
    }
}

/*
 * Resolves PlaceholderAPI placeholders under the "trustify" identifier into a player's scores,
 * status texts, colors, icons, rating figures and leaderboard ranks. Every value is read from the
 * profile that StorageService already holds in its cache. On a cache miss it asks storage to load
 * the profile and answers with a loading text. Status values come from StatusRegistry, keyed by
 * score type and score, and ranks come from LeaderboardService's cached top lists.
 */
package com.lorvivel.trustify.placeholder;

import com.lorvivel.trustify.config.ConfigService;
import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.PlayerProfile;
import com.lorvivel.trustify.model.ScoreType;
import com.lorvivel.trustify.service.LeaderboardService;
import com.lorvivel.trustify.service.StatusRegistry;
import com.lorvivel.trustify.service.StorageService;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public final class TrustifyPlaceholderExpansion extends PlaceholderExpansion {
    private final ConfigService config;
    private final StorageService storage;
    private final StatusRegistry statuses;
    private final LeaderboardService leaderboards;

    public TrustifyPlaceholderExpansion(ConfigService config, StorageService storage, StatusRegistry statuses, LeaderboardService leaderboards) {
        this.config = config;
        this.storage = storage;
        this.statuses = statuses;
        this.leaderboards = leaderboards;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "trustify";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleStudio";
    }

    @Override
    public @NotNull String getVersion() {
        return "v1.0";
    }

    /**
     * Returning true keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // With no player context there is no profile to read, so every key resolves to an empty
        // string.
        if (player == null) {
            return "";
        }
        PlayerProfile profile = storage.cached(player.getUniqueId());
        // On a cache miss the profile is requested from storage and the configured
        // "fallback-loading" text (default "Loading") is returned. Nothing from the profile is
        // read on this request.
        if (profile == null) {
            storage.profile(player);
            return config.messages().getString("fallback-loading", "Loading");
        }
        // Keys are lowercased with Locale.ROOT, so "Trust_Score" matches "trust_score" whatever
        // the server locale is. Unknown keys return an empty string.
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "score" -> format(profile.trustify());
            case "status" -> statuses.status(ScoreType.TRUSTIFY, profile.trustify()).display();
            case "status_color" -> statuses.status(ScoreType.TRUSTIFY, profile.trustify()).color();
            case "status_icon" -> statuses.status(ScoreType.TRUSTIFY, profile.trustify()).icon();
            case "trust_score" -> format(profile.trust());
            case "trust_status" -> statuses.status(ScoreType.TRUST, profile.trust()).display();
            case "trust_status_color" -> statuses.status(ScoreType.TRUST, profile.trust()).color();
            case "trust_icon" -> statuses.status(ScoreType.TRUST, profile.trust()).icon();
            case "karma_score" -> format(profile.karma());
            case "karma_status" -> statuses.status(ScoreType.KARMA, profile.karma()).display();
            case "karma_icon" -> statuses.status(ScoreType.KARMA, profile.karma()).icon();
            case "rating_average" -> format(profile.ratingAverage());
            case "rating_count" -> String.valueOf(profile.ratingCount());
            case "helped_newbies" -> String.valueOf(profile.helpedNewbies());
            case "rank_trustify" -> rank(LeaderboardType.TRUSTIFY, player);
            case "rank_trust" -> rank(LeaderboardType.TRUST, player);
            case "rank_karma" -> rank(LeaderboardType.KARMA, player);
            // The danger level depends only on the warning flag of the player's trust status, not
            // on the trustify or karma scores.
            case "danger_level" -> statuses.status(ScoreType.TRUST, profile.trust()).warning() ? "warning" : "safe";
            default -> "";
        };
    }

    /**
     * LeaderboardService returns -1 when the player is not in its cached list, and that is shown
     * as "-".
     */
    private String rank(LeaderboardType type, OfflinePlayer player) {
        int position = leaderboards.rank(type, player.getUniqueId());
        return position < 0 ? "-" : String.valueOf(position);
    }

    /**
     * Rounds to one decimal using the JVM default locale, so 3.14159 becomes "3.1" and the
     * separator may be a comma.
     */
    private String format(double value) {
        return String.format("%.1f", value);
    }
}

/*
 * Tests of score display: leaderboards read from the database in chat and menus, /trust and /karma
 * lines for online and offline players, clamping to score limits with status bands at their edges,
 * and lenient parsing of leaderboard and rating types.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorvivel.trustify.model.LeaderboardType;
import com.lorvivel.trustify.model.RatingType;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ScoresTest extends ServerTest {
    @Test
    void topShowsLeaderboardsReadFromDatabase() throws Exception {
        // A diamond for first place sets it apart from the player heads below it.
        edit("layout.yml", "top1-item:\n    material: PLAYER_HEAD", "top1-item:\n    material: DIAMOND");
        // Two entry slots give two entries per page, which pushes the third onto page 2.
        edit("layout.yml", "entry-slots: [10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34]\n  entry-item:\n    material: PLAYER_HEAD\n    name: \"<yellow>#%rank%",
            "entry-slots: [10, 11]\n  entry-item:\n    material: PLAYER_HEAD\n    name: \"<yellow>#%rank%");
        start();
        run("join Alice", "join Bob", "join Cid", "console /trustifyadmin set Bob trust 90", "console /trustifyadmin set Cid trust 20", "console /trustifyadmin set Alice trustify 10", "console /trustifyadmin save");
        // Straight after the save, Alice still shows no rank; the same menu shows rank 1 after the
        // restart.
        has(run("Alice /trustify"), "Your Trustify rank: -");
        restart();
        // Entries are ordered by trust from the database after the restart, each with its status.
        has(run("console /top trust"), "[CONSOLE] #1 Bob - 90.0 (Trusted)", "[CONSOLE] #2 Alice - 50.0 (Neutral)", "[CONSOLE] #3 Cid - 20.0 (Suspicious)");
        run("join Alice");
        has(run("Alice /top"), "[Alice opens] Leaderboards (27)");
        has(run("Alice clicks 13"), "[Alice opens] Top trust - page 1 (54)", "  10 DIAMOND #1 Bob | Score: 90.0 | Status: Trusted", "  11 PLAYER_HEAD #2 Alice");
        has(run("Alice clicks 53"), "[Alice opens] Top trust - page 2 (54)", "  10 PLAYER_HEAD #3 Cid | Score: 20.0");
        has(run("Alice /trustify"), "Your Trustify rank: 1");
    }

    @Test
    void trustAndKarmaShowScoreAndStatus() {
        start();
        // Bob quits, so his karma is read while he is offline.
        run("join Alice", "join Bob", "console /trustifyadmin set Bob karma -20", "quit Bob");
        // With no name given, /trust shows the sender's own score.
        has(run("Alice /trust"), "[Alice] [Trustify] Alice's trust: 50.0 (Neutral)");
        has(run("Alice /karma Bob"), "[Alice] [Trustify] Bob's karma: -20.0 (Bad)");
        has(run("Alice /trust Nobody"), "[Alice] [Trustify] That player was not found or is offline.");
    }

    @Test
    void scoresClampToLimitsAndStatusesMatchBandEdges() {
        start();
        run("join Alice");
        // Each pair holds the admin input and the expected reply. Trust 150 clamps to 100 and -5
        // clamps to 0. 14.5 stays Dangerous while 15 is the first Suspicious value. Karma -130
        // clamps to -100.
        String[][] cases = {{"trust 150", "trust: 100.0 (Trusted)"}, {"trust -5", "trust: 0.0 (Dangerous)"}, {"trust 14.5", "trust: 14.5 (Dangerous)"},
            {"trust 15", "trust: 15.0 (Suspicious)"}, {"karma -130", "karma: -100.0 (Evil)"}};
        for (String[] c : cases) {
            // The first word picks both the score to set and the command used to read it back.
            String type = c[0].split(" ")[0];
            has(run("console /trustifyadmin set Alice " + c[0], "console /" + type + " Alice"), "Alice's " + c[1]);
        }
    }

    @Test
    void typesParseLeniently() {
        // null and an unknown name fall back to TRUSTIFY, "trusted" gives TRUST, and case is
        // ignored.
        assertEquals(List.of(LeaderboardType.TRUSTIFY, LeaderboardType.TRUST, LeaderboardType.KARMA, LeaderboardType.TRUSTIFY),
            Arrays.asList(LeaderboardType.parse(null), LeaderboardType.parse("trusted"), LeaderboardType.parse("KARMA"), LeaderboardType.parse("kills")));
        // A blank string gives HELPFUL.
        assertEquals(List.of(RatingType.HELPFUL, RatingType.TOXIC, RatingType.SCAM),
            List.of(RatingType.parse(" "), RatingType.parse("Toxic"), RatingType.parse("SCAM")));
    }
}

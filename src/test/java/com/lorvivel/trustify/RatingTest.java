/*
 * Tests of player ratings: choosing a target from the list menu or a command, confirming negative
 * ratings, refusals based on the rater's state, the per-target cooldown and its bypass, and
 * weights set by rater trust. Results are checked through chat lines, /trust, placeholders,
 * PlayerRatedEvent and the trustify_ratings table.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lorvivel.trustify.api.event.PlayerRatedEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

class RatingTest extends ServerTest {
    @Test
    void playerRatesFromListAndConfirmsNegativeRating() throws Exception {
        start();
        run("join Alice", "join Bob");
        has(run("Alice /rate"), "[Alice opens] Rate a Player - page 1 (54)", "  10 PLAYER_HEAD Bob | Cooldown: Ready");
        // Bob's entry in slot 10 opens his rating menu, where slot 10 is the helpful rating.
        has(run("Alice clicks 10"), "[Alice opens] Rate Bob (27)");
        has(run("Alice clicks 10"), "[Alice] [Trustify] You rated Bob as helpful.", "[Bob] [Trustify] Alice rated you as helpful.");
        // A negative type given on the command asks for confirmation in a menu instead of applying
        // at once.
        has(run("Bob /rate Alice bad"), "[Bob opens] Rate Alice bad? (27)");
        has(run("Bob clicks 11"), "[Bob] [Trustify] You rated Alice as bad.", "[Alice] [Trustify] Bob rated you as bad.");
        // The helpful rating raised Bob by 2 trust, and the bad one lowered Alice by 3.
        has(run("console /trust Bob", "console /trust Alice", "papi Bob rating_average", "papi Alice rating_count"),
            "Bob's trust: 52.0", "Alice's trust: 47.0", "[papi] rating_average = 5.0", "[papi] rating_count = 1");
        // Ordered by id, the rows follow the order of rating.
        assertEquals(List.of("HELPFUL", "BAD"), query("SELECT rating_type FROM trustify_ratings ORDER BY id"));
    }

    @Test
    void ratingRefusals() throws Exception {
        start();
        // Trust 10 is below the default minimum of 25 needed to rate.
        run("join Alice", "join Bob", "join Cid", "join Newt newbie", "console /trustifyadmin set Bob trust 10");
        // Rating oneself is refused whether or not a type is given.
        has(run("Alice /rate Alice helpful", "Alice /rate Alice"), "[Alice] [Trustify] You cannot do that to yourself.");
        has(run("Alice /rate Zed helpful"), "[Alice] [Trustify] That player was not found or is offline.");
        has(run("Alice /rate Bob meh"), "[Alice] [Trustify] Unknown rating type. Use one of: helpful, friendly, trusted, bad, toxic, scam");
        has(run("Newt /rate Alice helpful"), "[Newt] [Trustify] You need more playtime before you can rate players.");
        has(run("Bob /rate Alice helpful"), "[Bob] [Trustify] Your trust is too low to rate players.");
        // At 50, Bob passes the minimum.
        has(run("console /trustifyadmin set Bob trust 50", "Bob /rate Alice helpful"), "[Bob] [Trustify] You rated Alice as helpful.");
        run("Alice /rate Bob friendly");
        // Alice has just rated Bob, so another rating of Bob is refused whatever its type.
        has(run("Alice /rate Bob trusted"), "[Alice] [Trustify] You rated this player recently. Try again later.");
        // The list then shows Bob with a clock and the time left, just under 24 hours.
        has(run("Alice /rate"), "  10 CLOCK Bob | Rated recently | Ready in: 23h 59m");
        has(run("Alice clicks 10"), "[Alice] [Trustify] You rated this player recently.");
        // The bypass permission skips the cooldown.
        has(run("perm Alice trustify.bypass.cooldown", "Alice /rate Bob helpful"), "[Alice] [Trustify] You rated Bob as helpful.");
        edit("modules/rating.yml", "enabled: true", "enabled: false");
        // With the module disabled and reloaded, the rating does not go through.
        lacks(run("console /trustifyadmin reload", "Alice /rate Cid helpful"), "You rated Cid");
    }

    @Test
    void weightFollowsRaterTrustAndAverageRuns() throws Exception {
        // Lowering the minimum lets Cid rate at trust 20.
        edit("modules/rating.yml", "minimum-trust-to-rate: 25", "minimum-trust-to-rate: 10");
        start();
        List<PlayerRatedEvent> rated = listen(PlayerRatedEvent.class);
        run("join Ann", "join Ben", "join Cid", "join Dan", "console /trustifyadmin set Ann trust 90", "console /trustifyadmin set Cid trust 20");
        run("Ann /rate Dan helpful", "Ben /rate Dan trusted", "Cid /rate Dan scam", "Cid clicks 11");
        // Raters at trust 90, 50 and 20 give weights of 1.5, 1.0 and 0.4. Cid's scam rating counts
        // only after he confirms with slot 11.
        assertEquals(List.of(1.5, 1.0, 0.4), rated.stream().map(PlayerRatedEvent::weight).toList());
        has(run("papi Dan rating_average", "papi Dan rating_count"), "[papi] rating_average = 3.7", "[papi] rating_count = 3");
        // Each row stores the weight its event carried.
        assertEquals(List.of("1.5", "1.0", "0.4"), query("SELECT weight FROM trustify_ratings ORDER BY id"));
    }
}

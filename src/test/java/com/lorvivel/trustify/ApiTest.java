/*
 * Checks the outside interfaces: the API object from TrustifyProvider, the change and status
 * events it fires, the PlaceholderAPI expansion, and the console commands dispatched on milestones
 * and status changes. It also checks that the provider is available only while the server runs.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorvivel.trustify.api.TrustifyAPI;
import com.lorvivel.trustify.api.TrustifyProvider;
import com.lorvivel.trustify.api.event.KarmaChangeEvent;
import com.lorvivel.trustify.api.event.PlayerRatedEvent;
import com.lorvivel.trustify.api.event.PlayerStatusChangeEvent;
import com.lorvivel.trustify.api.event.TrustChangeEvent;
import com.lorvivel.trustify.api.event.TrustifyChangeEvent;

import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ApiTest extends ServerTest {
    @Test
    void milestonesOncePerRunAndStatusChangesDispatchTheirCommands() {
        start();
        run("join Bob");
        // Trustify reaches 30 twice but the bread reward is dispatched once; trust goes 50 to 90
        // and back to 50, giving the Trusted and no-longer-Trusted announcements.
        List<String> out = run("console /trustifyadmin add Bob trustify 30", "console /trustifyadmin add Bob trustify 10",
            "console /trustifyadmin set Bob trustify 0", "console /trustifyadmin add Bob trustify 30",
            "console /trustifyadmin add Bob trust 40", "console /trustifyadmin set Bob trust 50");
        assertEquals(List.of("[dispatch] give Bob bread 16", "[dispatch] say Bob is now a Trusted player!", "[dispatch] say Bob is no longer Trusted."),
            out.stream().filter(l -> l.startsWith("[dispatch]")).toList());
    }

    @Test
    void placeholdersShowEveryKeyLoadingUnknownAndRanks() {
        start();
        run("join Bob", "join Ann", "join Newt newbie", "Ann /rate Bob helpful", "Bob drops BREAD", "Newt picks",
            "console /trustifyadmin set Bob trustify 55", "console /trustifyadmin set Bob trust 20", "console /trustifyadmin set Bob karma -20");
        // Zed has no profile yet: the first request answers "Loading", the second the loaded 0.0;
        // a rank before any refresh is "-", and an unknown key is empty.
        assertEquals(List.of("[papi] score = Loading", "[papi] score = 0.0", "[papi] rank_trust = -", "[papi] nope = "),
            run("papi Zed score", "papi Zed score", "papi Bob rank_trust", "papi Bob nope"));
        // The save and the refresh run before the ranks are checked, so the ranks have data behind
        // them.
        run("console /trustifyadmin save", "console /trustifyadmin leaderboard");
        // Bob's trustify of 55 ranks him first, while his trust of 20 and karma of -20 put him
        // fourth; the rating comes from Ann, and helped_newbies from Newt picking up Bob's bread.
        String[][] expected = {{"score", "55.0"}, {"status", "<aqua>Respected"}, {"status_color", "#03A9F4"}, {"status_icon", "★"},
            {"trust_score", "20.0"}, {"trust_status", "<gold>Suspicious"}, {"trust_status_color", "#FF9800"}, {"trust_icon", "⚠"},
            {"karma_score", "-20.0"}, {"karma_status", "<gold>Bad"}, {"karma_icon", "☹"}, {"rating_average", "5.0"}, {"rating_count", "1"},
            {"helped_newbies", "1"}, {"rank_trustify", "1"}, {"rank_trust", "4"}, {"rank_karma", "4"}, {"danger_level", "warning"}};
        PlaceholderExpansion papi = PlaceholderAPIPlugin.getInstance().getExpansion("trustify");
        for (String[] e : expected) {
            String shown = papi.onRequest(Bukkit.getOfflinePlayer("Bob"), e[0]);
            assertEquals(e[1], shown, e[0]);
        }
    }

    @Test
    void apiGettersAndAddsChangeScoresFireEventsAndEndWithTheServer() {
        // Before start no provider is registered, so get throws.
        assertThrows(IllegalStateException.class, TrustifyProvider::get);
        start();
        run("join Bob", "join Ann");
        UUID bob = Bukkit.getPlayer("Bob").getUniqueId();
        List<TrustifyChangeEvent> trustify = listen(TrustifyChangeEvent.class);
        List<TrustChangeEvent> trust = listen(TrustChangeEvent.class);
        List<KarmaChangeEvent> karma = listen(KarmaChangeEvent.class);
        List<PlayerStatusChangeEvent> status = listen(PlayerStatusChangeEvent.class);
        List<PlayerRatedEvent> rated = listen(PlayerRatedEvent.class);
        TrustifyAPI api = TrustifyProvider.get();
        api.addTrustify(bob, 30, "quest");
        api.addTrust(bob, 35, "quest");
        api.addKarma(bob, -15, "grief");
        // The adds are applied in a later task, so one scheduler pass is needed before reading the
        // scores.
        run("wait 0");
        // Trust starts at 50, so +35 gives 85; trustify and karma start at 0.
        assertEquals(List.of(30.0, 85.0, -15.0), List.of(api.getTrustify(bob), api.getTrust(bob), api.getKarma(bob)));
        assertEquals(List.of(30.0, 85.0, -15.0), List.of(api.getTrustifyAsync(bob).join(), api.getTrustAsync(bob).join(), api.getKarmaAsync(bob).join()));
        assertEquals(List.of("0.0>30.0 quest", "50.0>85.0 quest", "0.0>-15.0 grief"), List.of(
            trustify.get(0).oldScore() + ">" + trustify.get(0).newScore() + " " + trustify.get(0).reason(),
            trust.get(0).oldScore() + ">" + trust.get(0).newScore() + " " + trust.get(0).reason(),
            karma.get(0).oldScore() + ">" + karma.get(0).newScore() + " " + karma.get(0).reason()));
        // Each add crossed a status boundary of its own score, so one status event per score type
        // is fired, in the order of the adds.
        assertEquals(List.of("TRUSTIFY NEWCOMER>KNOWN", "TRUST NEUTRAL>TRUSTED", "KARMA BALANCED>BAD"),
            status.stream().map(e -> e.scoreType() + " " + e.oldStatus() + ">" + e.newStatus()).toList());
        UUID zed = UUID.randomUUID();
        // A UUID that never joined still gets a profile: trust 50 + 5 = 55.
        api.addTrust(zed, 5, "quest");
        api.addKarma(zed, -5, "grief");
        run("wait 0");
        assertEquals(List.of(55.0, -5.0), List.of(api.getTrust(zed), api.getKarma(zed)));
        run("Ann /rate Bob helpful");
        assertEquals(bob + " HELPFUL", rated.get(0).targetUuid() + " " + rated.get(0).ratingType());
        server.stop();
        // Stopping the server unregisters the provider again.
        assertThrows(IllegalStateException.class, TrustifyProvider::get);
    }

    @Test
    void playerKeepsHisNameOnTopAfterApiAddTrustAndGetTrustAsync() {
        start();
        run("join Bob");
        UUID bob = Bukkit.getPlayer("Bob").getUniqueId();
        TrustifyProvider.get().addTrust(bob, 10, "quest");
        TrustifyProvider.get().getTrustAsync(bob).join();
        // After an API change and an async read, the leaderboard still shows the player's name
        // with 50 + 10 = 60.0.
        has(run("wait 0", "console /trustifyadmin save", "console /trustifyadmin leaderboard", "console /top trust"),
            "#1 Bob - 60.0");
    }
}

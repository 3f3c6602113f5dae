/*
 * Tests that drive a running server through scripted player actions and check what the plug-in's
 * detectors do to trust and karma. Each test edits module files before start() or reloads them. It
 * then runs lines such as joins, chat, kills, drops and waits, and compares scores from the API,
 * recorded danger or help events and placeholder output. Every player begins at 50.0 trust and 0.0
 * karma, so each expected string reads as a change from those values.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivel.trustify.api.TrustifyAPI;
import com.lorvivel.trustify.api.TrustifyProvider;
import com.lorvivel.trustify.api.event.DangerousActionDetectedEvent;
import com.lorvivel.trustify.api.event.HelpfulActionDetectedEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class DetectionTest extends ServerTest {
    /** "NAME trust/karma" for each player. */
    static String scores(String... names) {
        TrustifyAPI api = TrustifyProvider.get();
        return Arrays.stream(names).map(n -> {
            UUID id = Bukkit.getOfflinePlayer(n).getUniqueId();
            // Scores print as doubles, so an unchanged player reads "50.0/0.0".
            return n + " " + api.getTrust(id) + "/" + api.getKarma(id);
        }).collect(Collectors.joining(", "));
    }

    /**
     * Turns each danger event into "PLAYER ACTION" so a whole sequence can be compared in order
     * with one assertEquals.
     */
    static List<String> dangers(List<DangerousActionDetectedEvent> events) {
        return events.stream().map(e -> e.player().getName() + " " + e.actionType()).toList();
    }

    /**
     * Does the same for help events, as "HELPER TARGET ACTION".
     */
    static List<String> helps(List<HelpfulActionDetectedEvent> events) {
        return events.stream().map(e -> e.helper().getName() + " " + e.target().getName() + " " + e.actionType()).toList();
    }

    @Test
    void chatKeywordsGiveThePointsOfTheFirstMatchingCategory() {
        start();
        List<DangerousActionDetectedEvent> danger = listen(DangerousActionDetectedEvent.class);
        run("join Bob", "join Cid", "join Dan", "join Eve", "Bob says FREE OP for all, welcome", "Cid says shut up, thanks",
            "Dan says welcome! you can use /spawn", "Eve says try using a torch");
        // Bob's line holds both scam and welcome words yet only loses 15 trust and 10 karma. Cid's
        // holds toxic and thanks words yet only loses 5 and 5, so only the first matching category
        // scores. Dan and Eve each gain half a trust point.
        assertEquals("Bob 35.0/-10.0, Cid 45.0/-5.0, Dan 50.5/1.0, Eve 50.5/0.5", scores("Bob", "Cid", "Dan", "Eve"));
        // Only the two negative categories fire danger events; Dan's and Eve's lines add none.
        assertEquals(List.of("Bob scam-warning", "Cid toxic-chat"), dangers(danger));
    }

    @Test
    void chatIgnoresShortMessagesCommandsCooldownBypassAndDisabledModule() throws IOException {
        // With a minimum of 8 characters, "idiot" is too short while "you idiot" still counts.
        edit("modules/chat.yml", "minimum-message-length: 3", "minimum-message-length: 8");
        start();
        run("join Bob", "join Cid", "join Dan", "join Eve", "perm Eve trustify.chat.bypass", "Bob says idiot",
            "Cid says /msg Bob idiot", "Dan says you idiot", "Dan says you loser", "Eve says you idiot");
        // Bob is under the length and Cid's line is a command. Dan's second insult falls inside
        // the chat cooldown, so only one -5/-5 lands. Eve holds the bypass permission.
        assertEquals("Bob 50.0/0.0, Cid 50.0/0.0, Dan 45.0/-5.0, Eve 50.0/0.0", scores("Bob", "Cid", "Dan", "Eve"));
        edit("modules/chat.yml", "enabled: true", "enabled: false");
        // The disabled module takes effect only through the reload command, after which the same
        // insult costs nothing.
        run("console /trustifyadmin reload", "Bob says you idiot");
        assertEquals("Bob 50.0/0.0", scores("Bob"));
    }

    @Test
    void killingANewbieOnceInItsCooldownOrOnePlayerTooOftenCostsPoints() {
        start();
        List<DangerousActionDetectedEvent> danger = listen(DangerousActionDetectedEvent.class);
        // Newt joins with the newbie flag; Max joins as a regular player.
        run("join Bob", "join Max", "join Newt newbie", "Bob kills Newt", "Bob kills Newt", "Bob kills Max", "Bob kills Max");
        // The two kills of Newt cost one penalty of 10 trust and 15 karma, because the second
        // falls in the cooldown. The first two kills of Max cost nothing yet.
        assertEquals("Bob 40.0/-15.0", scores("Bob"));
        run("Bob kills Max");
        // The third kill of Max crosses the repeat limit and takes a further 5 trust and 10 karma.
        assertEquals("Bob 35.0/-25.0", scores("Bob"));
        // There is one event per penalty, in the order they happened.
        assertEquals(List.of("Bob kill-newbie", "Bob repeated-kill-same-player"), dangers(danger));
    }

    @Test
    void killsInAnIgnoredWorldOrWithTheBypassCostNothing() {
        start();
        // Moving Ann into the world "arena" puts her kills in an ignored world. Cal stays in the
        // default world but holds the combat bypass permission.
        run("join Ann", "join Cal", "join Newt newbie", "perm Cal trustify.combat.bypass", "Ann at 0 64 0 arena",
            "Ann kills Newt", "Ann kills Newt", "Ann kills Newt", "Cal kills Newt", "Cal kills Newt", "Cal kills Newt");
        assertEquals("Ann 50.0/0.0, Cal 50.0/0.0", scores("Ann", "Cal"));
    }

    @Test
    void aUsefulItemPickedUpByANewbieRewardsTheGiver() {
        start();
        List<HelpfulActionDetectedEvent> helpful = listen(HelpfulActionDetectedEvent.class);
        run("join Bob", "join Newt newbie", "Bob drops BREAD", "Newt picks");
        // The pickup pays the giver 2 trust and 3 karma.
        assertEquals("Bob 52.0/3.0", scores("Bob"));
        // The helped_newbies placeholder counts the rewarded pickup.
        has(run("papi Bob helped_newbies"), "helped_newbies = 1");
        assertEquals(List.of("Bob Newt give-useful-item"), helps(helpful));
    }

    @Test
    void itemHelpNeedsAUsefulItemAnOnlineGiverAndANewbiePicker() {
        start();
        List<HelpfulActionDetectedEvent> helpful = listen(HelpfulActionDetectedEvent.class);
        // There are three failing cases: dirt is not a useful item, Cal quits before Newt picks up
        // his bread, and Max picks up Dan's bread without being a newbie.
        run("join Ann", "join Cal", "join Dan", "join Max", "join Newt newbie", "Ann drops DIRT", "Newt picks",
            "Cal drops BREAD", "quit Cal", "Newt picks", "Dan drops BREAD", "Max picks");
        assertEquals("Ann 50.0/0.0, Cal 50.0/0.0, Dan 50.0/0.0", scores("Ann", "Cal", "Dan"));
        // None of the three fires a help event.
        assertTrue(helpful.isEmpty());
    }

    @Test
    void nearANewbieAHelperIsRewardedAndALowTrustPlayerIsWarnedOf() throws IOException {
        // A 10-second interval with no required time lets a single 11-second wait run one full
        // check.
        edit("modules/trust.yml", "interval-seconds: 15", "interval-seconds: 10");
        edit("modules/trust.yml", "required-seconds: 180", "required-seconds: 0");
        start();
        List<HelpfulActionDetectedEvent> helpful = listen(HelpfulActionDetectedEvent.class);
        // Far stands 100 blocks away, and Bob's trust is set to 5 so that he counts as low trust.
        run("join Ann", "join Far", "join Bob", "join Newt newbie", "Far at 100 64 0", "console /trustifyadmin set Bob trust 5");
        has(run("wait 11"), "[Newt] [Trustify] Careful: Bob nearby has a low trust score.");
        // Ann, near the newbie, gains 3 trust and 5 karma; Far, out of range, gains nothing.
        assertEquals("Ann 53.0/5.0, Far 50.0/0.0", scores("Ann", "Far"));
        // This is checked with contains, so other help events in the list do not break the test.
        assertTrue(helps(helpful).contains("Ann Newt help-newbie"));
    }

    @Test
    void newbieModeAllNeedsShortPlaytimeAndARecentFirstJoin() throws IOException {
        // Allowing 200 hours of playtime makes every fresh join short enough.
        edit("config.yml", "max-playtime-hours: 3", "max-playtime-hours: 200");
        start();
        // Under the default ANY mode, Old, who joined without the newbie flag, still counts as a
        // newbie by playtime alone, so Ann is penalized.
        run("join Ann", "join Bob", "join Cal", "join Old", "join Vet", "join Newt newbie", "Ann kills Old");
        edit("modules/newbie.yml", "mode: ANY", "mode: ALL");
        // After switching to ALL and reloading, Vet (also without the flag) no longer counts, so
        // Bob keeps his score. Newt passes both checks, so Cal pays the same penalty as Ann.
        run("console /trustifyadmin reload", "Bob kills Vet", "Cal kills Newt");
        assertEquals("Ann 40.0/-15.0, Bob 50.0/0.0, Cal 40.0/-15.0", scores("Ann", "Bob", "Cal"));
    }
}

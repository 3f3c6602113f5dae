/*
 * Tests of the inventory menus opened by commands and navigated by slot clicks. The server prints
 * "[NAME opens] TITLE (SIZE)" for each opened inventory and one line per shown item as "SLOT
 * MATERIAL name | lore". The tests match against both kinds of line. They cover navigation and
 * back buttons, click types, paging, target players, permission and self conditions, layout sizes
 * and subcommands.
 */
package com.lorvivel.trustify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MenuTest extends ServerTest {
    static List<String> titles(List<String> out) {
        // Keeps only the open lines and cuts everything up to the first "] ", so "[Alice opens]
        // Help (27)" becomes "Help (27)".
        return out.stream().filter(l -> l.contains(" opens] ")).map(l -> l.substring(l.indexOf("] ") + 2)).toList();
    }

    @Test
    void playerBrowsesMenusByClicksAndBackAndClose() {
        start();
        run("join Alice");
        // Counting /rep, these fifteen lines open thirteen menus. The click on 10 inside "Help:
        // player" opens none, and the final click on 22 closes the main menu.
        List<String> out = run("Alice /rep", "Alice clicks 10", "Alice clicks 31", "Alice clicks 13", "Alice clicks 22",
                "Alice clicks 14", "Alice clicks 11", "Alice clicks 22", "Alice clicks 22",
                "Alice clicks 15", "Alice clicks 11", "Alice clicks 10", "Alice clicks 22", "Alice clicks 22", "Alice clicks 22");
        assertEquals(List.of("Trustify Menu (27)", "Profile: Alice (36)", "Trustify Menu (27)", "Status Guide (27)", "Trustify Menu (27)",
                "Rewards (27)", "Rewards: milestones (27)", "Rewards (27)", "Trustify Menu (27)",
                "Help (27)", "Help: player (27)", "Help (27)", "Trustify Menu (27)"), titles(out));
        // Item lines show slot, material, name and lore joined with " | ".
        has(out, "10 PLAYER_HEAD My Profile | Trustify: 0.0 Newcomer | Trust: 50.0 Neutral | Karma: 0.0 Balanced",
                "11 SHIELD Trust | Score: 50.0 | Status: Neutral", "13 SHIELD Trust | Trusted 80 and above | Neutral 35 to below 80", "Karma | Saint 50+ | Good 10+ | Balanced -10 to below 10 | Bad below -10",
                "13 DIAMOND Become Trusted | Your trust: 50.0 | Status: Locked", "[Alice] [Trustify] Use /trustify for the menu");
        // The last click leaves no menu open.
        assertEquals("[Alice closes inventory]", out.get(out.size() - 1));
    }

    @Test
    void clickWithoutOwnActionsFallsBackToLeftClick() throws Exception {
        // Adds a right-click action to the help button in slot 15, which is still left with no
        // shift-click action of its own.
        edit("layout.yml", "[\"[gui] help-menu-gui\"]}", "[\"[gui] help-menu-gui\"], right-click: [\"[close]\"]}");
        start();
        run("join Alice", "Alice /trustify");
        // The new right-click action closes the menu.
        assertEquals(List.of("[Alice closes inventory]"), run("Alice clicks 15 right"));
        run("Alice /trustify");
        // Right-click on 13 and shift-click on 22 have no actions of their own, so they act as
        // left clicks. Shift-click on 15 also falls back to the left click and opens Help.
        assertEquals(List.of("Status Guide (27)", "Trustify Menu (27)", "Help (27)"),
                titles(run("Alice clicks 13 right", "Alice clicks 22 shift", "Alice clicks 15 shift")));
    }

    @Test
    void pageButtonsStayWithinPages() throws Exception {
        // A single entry slot puts one player on each page, so Bob and Carol fill two pages and
        // Alice is not listed.
        edit("layout.yml", "entry-slots: [10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34]", "entry-slots: [10]");
        start();
        run("join Alice", "join Bob", "join Carol", "Alice /trustify");
        has(run("Alice clicks 11"), "Rate a Player - page 1 (54)", "10 PLAYER_HEAD Bob", "53 ARROW Next page | Go to page 2");
        // Pressing previous page on page 1 stays on page 1.
        has(run("Alice clicks 45"), "Rate a Player - page 1 (54)", "10 PLAYER_HEAD Bob");
        has(run("Alice clicks 53"), "Rate a Player - page 2 (54)", "10 PLAYER_HEAD Carol");
        // Pressing next page on the last page stays there.
        has(run("Alice clicks 53"), "Rate a Player - page 2 (54)", "10 PLAYER_HEAD Carol");
        has(run("Alice clicks 45"), "Rate a Player - page 1 (54)", "10 PLAYER_HEAD Bob");
    }

    @Test
    void guiUuidArgumentSetsTargetAndNoArgumentKeepsIt() {
        start();
        run("join Alice", "join Bob", "Alice /trustify", "Alice clicks 11");
        // Clicking Bob in the list opens his rating menu, and the profile button there opens Bob's
        // profile. The rate button on that profile opens Bob's rating menu again without naming
        // him, so the target is kept.
        assertEquals(List.of("Rate Bob (27)", "Profile: Bob (36)", "Rate Bob (27)"),
                titles(run("Alice clicks 10", "Alice clicks 22", "Alice clicks 24")));
    }

    @Test
    void itemsFollowPermissionAndSelfCondition() {
        start();
        run("join Alice", "op Alice", "join Bob");
        // Only the operator sees the admin item in slot 16.
        line(run("Alice /trustify"), "16 COMMAND_BLOCK Admin");
        lacks(run("Bob /trustify"), "COMMAND_BLOCK");
        // The rate button is hidden on one's own profile.
        lacks(run("Alice /trustify profile"), "Rate Alice");
        line(run("Alice /trustify profile Bob"), "24 LIME_DYE Rate Bob");
    }

    @Test
    void layoutSizeRoundsUpToRowsCappedAt54() throws Exception {
        edit("layout.yml", "size: 27", "size: 10");
        edit("layout.yml", "size: 36", "size: 60");
        start();
        run("join Alice");
        // A size of 10 rounds up to two rows of 9, giving 18 slots.
        line(run("Alice /trustify"), "[Alice opens] Trustify Menu (18)");
        // A size of 60 is capped at 54, or six rows.
        line(run("Alice /trustify profile"), "[Alice opens] Profile: Alice (54)");
    }

    @Test
    void trustifySubcommands() {
        start();
        run("join Alice");
        line(run("Alice /trustify help"), "[Alice opens] Help (27)");
        line(run("Alice /trustify rewards"), "[Alice opens] Rewards (27)");
        line(run("Alice /trustify status"), "[Alice opens] Status Guide (27)");
        // An unknown name gives an error and opens nothing.
        assertEquals(List.of("[Alice] [Trustify] That player was not found or is offline."), run("Alice /trustify profile Nobody"));
        // An unknown subcommand prints the usage instead of opening a menu.
        assertEquals(List.of("[Alice] [Trustify] Usage: /rep [help|rewards|status|profile [player]]"), run("Alice /rep foo"));
    }
}

/*
 * Walks a season through the running game's menus. The tests cover starting a season, playing and
 * simulating weeks, the standings and statistics screens, the semi finals and final, and reloading
 * everything after a restart. newSeason resets the league and season statistics, sets team 3 and a
 * chosen week, and then opens the hub through main menu item 1. This lets a test begin at week 0,
 * 3, 5 or 10 with no earlier results in the way. teamGames sums wins, losses and ties over all 30
 * rows; since each game is counted for both sides, this is twice the games played.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A new season, a season week, standings and statistics, play-offs, saved data.
 */
public class SeasonTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    /** Opens the season hub of a new season of team 3 (division 0), set up as New Season does. */
    static void newSeason(int week) throws Exception {
        Harness.toMainMenu();
        synchronized (Harness.canvas) {
            Harness.midlet.resetSeasonVars();
            Harness.midlet.resetSeasonStats();
            IceHockey.shared_our_team = 3;
            IceHockey.shared_current_week = week;
        }
        // Item 1 of menu_02 continues a season, so the state set above is kept, whereas item 0
        // would start afresh.
        Harness.choose(1, Frontend.menu_02);
        Harness.choose(1, Frontend.menu_04);
    }

    static int teamGames() {
        int games = 0;
        for (int n = 0; n < 30; n++) {
            games += IceHockey.league[n][Frontend.LEAGUE_WON] + IceHockey.league[n][Frontend.LEAGUE_LOST]
                    + IceHockey.league[n][Frontend.LEAGUE_TIED];
        }
        return games;
    }

    @Test
    public void newSeasonPicksOurTeamStartsAtWeekOneAndContinuesAfterARestart() throws Exception {
        Harness.toMainMenu();
        // Without a team, menu_02 offers one item. Old league results and a stale semi finalist
        // are planted so the test can show that New Season clears them.
        IceHockey.shared_our_team = -1;
        Frontend.ApplyResultToLeague(3, 2, 4, 1, 3);		// left from an earlier season
        Frontend.semis_teams[1] = 9;
        Harness.choose(1, Frontend.menu_02);
        assertEquals(1, Frontend.item_num);
        Harness.choose(0, Frontend.menu_13);
        // Three RIGHT presses must select team 3.
        for (int n = 0; n < 3; n++) Harness.press(Harness.RIGHT);
        Harness.go(Harness.SELECT, Frontend.menu_04);
        assertEquals(3, IceHockey.shared_our_team);
        assertEquals(0, IceHockey.shared_current_week);
        for (int n = 0; n < 30; n++) {
            assertArrayEquals(new int[] {n, 0, 0, 0, 0, 0}, IceHockey.league[n]);
        }
        assertEquals(0, Frontend.semis_teams[1]);
        // Week index 0 is shown as "Week 1".
        assertTrue(Harness.paint().texts.contains("Week 1"));

        Harness.choose(3, Frontend.menu_00);
        Harness.restart();
        Harness.choose(1, Frontend.menu_02);
        // Once a season exists, menu_02 offers a second item that leads back to the hub.
        assertEquals(2, Frontend.item_num);
        Harness.choose(1, Frontend.menu_04);
        assertEquals(3, IceHockey.shared_our_team);
        assertTrue(Harness.paint().texts.contains("Week 1"));
    }

    @Test
    public void playGamesPlaysOurGameOrSimulatesTheWeek() throws Exception {
        IceHockey.shared_option_periodlen = 2;		// the code ends such a period at once
        newSeason(0);
        // week 1: positions 2 v 3 of each division, so team 3 plays team 2 as results row 1
        Harness.choose(0, Frontend.menu_05);
        assertEquals(2, IceHockey.shared_team_id[0]);
        assertEquals(3, IceHockey.shared_team_id[1]);
        assertEquals(1, IceHockey.shared_game_id);
        // Periods repeat through menu_16 until menu_01 shows the finished week.
        do {
            Harness.press(Harness.SELECT);
            Harness.waitFor("the end of a period", new Harness.Condition() {
                public boolean holds() {
                    return Harness.canvas.game == null && Frontend.menu_mode == 1
                            && (Frontend.menudat == Frontend.menu_16 || Frontend.menudat == Frontend.menu_01);
                }
            }, 90);
        } while (Frontend.menudat == Frontend.menu_16);
        assertEquals(1, IceHockey.shared_current_week);
        // After one week, 24 team entries means 12 games, ours included. Our result is stored as
        // home, away, home goals, away goals in results row 1.
        assertEquals(24, teamGames());
        assertEquals(1, IceHockey.shared_total_games_played[1]);
        int[] ours = {2, 3, IceHockey.shared_score[0], IceHockey.shared_score[1]};
        assertArrayEquals(ours, Harness.canvas.frontend.results[1]);
        assertTrue(Harness.paint().texts.contains(IceHockey.TeamNamesShort[3]));

        // week 2: team 3 rests, the whole week is simulated at once
        Harness.go(Harness.SELECT, Frontend.menu_04);
        // With team 3 resting, item 0 goes straight to menu_01, simulating the week. The count
        // doubles to 48 while our played count stays at 1.
        Harness.choose(0, Frontend.menu_01);
        assertEquals(2, IceHockey.shared_current_week);
        assertEquals(48, teamGames());
        assertEquals(1, IceHockey.shared_total_games_played[1]);
        Harness.go(Harness.SELECT, Frontend.menu_04);
    }

    @Test
    public void standingsListEachDivisionByPointsWithOurTeamHighlighted() throws Exception {
        newSeason(3);
        synchronized (Harness.canvas) {
            // Points in division 0: team 4 has 4, team 3 has 3 (a tie plus a win), and teams 2 and
            // 1 have 1 each. Team 2 ranks above team 1 on goals, 2 against 1, and team 0 has none.
            Frontend.ApplyResultToLeague(4, 3, 0, 1, 3);	// 4 wins
            Frontend.ApplyResultToLeague(4, 2, 1, 0, 3);	// 4 wins again
            Frontend.ApplyResultToLeague(3, 2, 2, 2, 3);	// 3 and 2 tie
            Frontend.ApplyResultToLeague(1, 1, 3, 3, 4);	// 3 wins, 1 loses in overtime: 1 point like 2, fewer goals
            Frontend.ApplyResultToLeague(7, 1, 6, 0, 3);	// division 1: 7 wins
            IceHockey.shared_total_games_played[1] = 4;
        }
        Harness.choose(1, Frontend.menu_06);
        List<String> texts = Harness.paint().texts;
        String[] order = {"STO", "PIN", "NOR", "IRB", "FRO"};	// 4, 3, 2, 1, 0
        int last = -1;
        for (int n = 0; n < order.length; n++) {
            int at = texts.indexOf(order[n]);
            assertTrue(order[n] + " in order", at > last);
            last = at;
        }
        assertTrue(texts.contains("Glacier"));
        Harness.Recorder r = Harness.paint();
        // Our team's name is drawn in 0xe02020, while other teams use 0x6B423D.
        assertEquals(0xe02020, r.colourOf("PIN"));
        assertEquals(0x6B423D, r.colourOf("STO"));

        Harness.press(Harness.RIGHT);
        Harness.waitFor("division 2", new Harness.Condition() {
            public boolean holds() { return Harness.paint().texts.contains("Timber"); }
        }, 5);
        texts = Harness.paint().texts;
        // The next page lists the winner 7 before the loser 6 and shows no division-0 team.
        assertTrue(texts.indexOf("RED") < texts.indexOf("SIL"));
        assertTrue(texts.indexOf("SIL") >= 0 && !texts.contains("PIN"));

        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_04);
        Harness.choose(2, Frontend.menu_07);
        texts = Harness.paint().texts;
        assertTrue(texts.contains("Season Games Won:"));
        // The value shown after the label is slot 1's played count, set directly to 4 above.
        assertEquals("4", texts.get(texts.indexOf("Games Played:") + 1));
        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_04);
    }

    @Test
    public void playOffsTakeTheTopTwoOfEachHalfThenTheFinalAndCrownTheWinner() throws Exception {
        newSeason(10);
        synchronized (Harness.canvas) {
            // First half: 7 has 12 points and 12 has 10, ahead of 13 with 8. Second half: 20 has
            // 14 and 28 has 8, while 15 has 7 points from ties and falls short.
            IceHockey.league[7][Frontend.LEAGUE_WON] = 6;
            IceHockey.league[12][Frontend.LEAGUE_WON] = 5;
            IceHockey.league[13][Frontend.LEAGUE_WON] = 4;
            IceHockey.league[20][Frontend.LEAGUE_WON] = 7;
            IceHockey.league[28][Frontend.LEAGUE_WON] = 4;
            IceHockey.league[15][Frontend.LEAGUE_TIED] = 7;
        }
        assertTrue(Harness.paint().texts.contains("Week Semi Finals"));
        Harness.choose(0, Frontend.menu_18);
        assertArrayEquals(new int[] {7, 12, 20, 28}, Frontend.semis_teams);
        List<String> lineUp = Harness.paint().texts;
        for (int n = 0; n < 4; n++) assertTrue(lineUp.contains(IceHockey.TeamNamesShort[Frontend.semis_teams[n]]));
        // Showing the line-up does not advance the week; SELECT plays both semis, neither tied,
        // and moves to week 11.
        assertEquals(10, IceHockey.shared_current_week);
        Harness.go(Harness.SELECT, Frontend.menu_19);
        assertArrayEquals(new int[] {7, 12, 20, 28}, Frontend.semis_teams);
        assertTrue(Frontend.semis_result[0] != Frontend.semis_result[1]);
        assertTrue(Frontend.semis_result[2] != Frontend.semis_result[3]);
        assertEquals(11, IceHockey.shared_current_week);

        Harness.go(Harness.SELECT, Frontend.menu_04);
        assertTrue(Harness.paint().texts.contains("Week Final"));
        Harness.choose(0, Frontend.menu_20);
        // Each finalist is the winner of its semi. The final cannot be tied, and its winner is
        // recorded. Team 3 is not involved, so seasons won stays 0.
        assertEquals(Frontend.semis_result[0] > Frontend.semis_result[1] ? 7 : 12, Frontend.final_teams[0]);
        assertEquals(Frontend.semis_result[2] > Frontend.semis_result[3] ? 20 : 28, Frontend.final_teams[1]);
        assertTrue(Frontend.final_result[0] != Frontend.final_result[1]);
        int winner = Frontend.final_teams[Frontend.final_result[0] > Frontend.final_result[1] ? 0 : 1];
        assertEquals(winner, IceHockey.final_winner);
        assertEquals(12, IceHockey.shared_current_week);
        assertEquals(0, IceHockey.shared_total_seasons_won);

        Harness.go(Harness.SELECT, Frontend.menu_21);
        Harness.Recorder r = Harness.paint();
        assertTrue(r.texts.contains(IceHockey.TeamNamesLong[winner]));
        boolean trophy = false;
        // The crowning screen must show the winner's long name and draw an image of 40 by 60
        // pixels.
        for (Image img : r.images) trophy |= img.getWidth() == 40 && img.getHeight() == 60;
        assertTrue(trophy);
        Harness.go(Harness.SELECT, Frontend.menu_04);
    }

    @Test
    public void aSemiWithOurTeamOpensItsPreGameAfterTheLineUpAndBackReturnsToTheHub() throws Exception {
        newSeason(10);
        // Team 3 and team 12 top the first half, so our semi is game 0 against 12.
        IceHockey.league[3][Frontend.LEAGUE_WON] = 8;
        IceHockey.league[12][Frontend.LEAGUE_WON] = 5;
        Harness.choose(0, Frontend.menu_18);
        Harness.go(Harness.SELECT, Frontend.menu_05);
        assertArrayEquals(new int[] {3, 12}, IceHockey.shared_team_id);
        assertEquals(0, IceHockey.shared_game_id);
        // SOFT_RIGHT leaves the pre-game screen without playing, so the week stays at 10.
        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_04);
        assertEquals(10, IceHockey.shared_current_week);
    }

    @Test
    public void optionsStatisticsAndTheSeasonComeBackAfterARestart() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        newSeason(5);
        int[][] league = new int[30][];
        synchronized (Harness.canvas) {
            Frontend.ApplyResultToLeague(0, 4, 1, 2, 3);
            Frontend.ApplyResultToLeague(3, 1, 2, 2, 4);
            Frontend.semis_teams[2] = 21;
            Frontend.semis_result[3] = 5;
            IceHockey.shared_total_games_won[1] = 2;
            IceHockey.shared_total_goals_against[0] = 9;
            IceHockey.shared_total_seasons_won = 1;
            // Each row is copied so the expected table is fixed before the save and is not the
            // live array compared with itself.
            for (int n = 0; n < 30; n++) league[n] = IceHockey.league[n].clone();
        }
        Harness.choose(3, Frontend.menu_00);
        // Main menu item 3 opens the options. DOWN then SELECT must change the period length
        // option to 1.
        Harness.choose(3, Frontend.menu_08);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        Harness.waitFor("five-minute periods", new Harness.Condition() {
            public boolean holds() { return IceHockey.shared_option_periodlen == 1; }
        }, 5);
        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_00);

        Harness.restart();
        assertEquals(1, IceHockey.shared_option_periodlen);
        assertEquals(3, IceHockey.shared_our_team);
        assertEquals(5, IceHockey.shared_current_week);
        // A deep comparison of every row: the whole league table must be reloaded.
        assertArrayEquals(league, IceHockey.league);
        assertEquals(21, Frontend.semis_teams[2]);
        assertEquals(5, Frontend.semis_result[3]);
        assertEquals(2, IceHockey.shared_total_games_won[1]);
        assertEquals(9, IceHockey.shared_total_goals_against[0]);
        assertEquals(1, IceHockey.shared_total_seasons_won);
        // The shared option is put back to 0 so later tests do not inherit the longer periods.
        IceHockey.shared_option_periodlen = 0;
    }
}

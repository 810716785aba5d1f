/*
 * Checks single rules directly by calling Frontend, Player and Sprite methods and reading the
 * IceHockey arrays, mostly inside synchronized blocks on the canvas. Holding that lock keeps each
 * test's steps from interleaving with other code that locks the same canvas. endPeriod reproduces
 * what the canvas does after a period: it sets the period, the score and entry type 1, then builds
 * a new Frontend and waits for the screen it opens. The end-of-period test walks one season game,
 * a semi final and the final in order, each step relying on the state left by the one before.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: league points, statistics, play-off line-up, the end of a period,
 * text wrapping, angles and sprite drawing.
 */
public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    /**
     * Returns the live league row, so writes through it change the table FindBestTeams reads.
     */
    static int[] row(int team) {
        return IceHockey.league[team];
    }

    @Test
    public void leagueCountsWinsTiesAndOvertimeLossesForPoints() throws Exception {
        synchronized (Harness.canvas) {
            Harness.midlet.resetSeasonVars();
            // Arguments read as team, its goals, the other team, its goals, then periods played,
            // where 4 means overtime. An overtime loss counts both as a loss and as an overtime
            // loss: team 5 ends with one win, one loss, one tie, one overtime loss and 2+1+4=7
            // goals.
            Frontend.ApplyResultToLeague(5, 2, 6, 3, 4);		// 5 loses in overtime
            Frontend.ApplyResultToLeague(7, 1, 5, 1, 3);		// tie
            Frontend.ApplyResultToLeague(8, 0, 5, 4, 3);		// 5 wins
            Frontend.ApplyResultToLeague(9, 1, 8, 2, 4);		// 9 loses in overtime, 8 wins
            assertArrayEquals(new int[] {5, 1, 1, 1, 1, 7}, row(5));
            assertArrayEquals(new int[] {6, 1, 0, 0, 0, 3}, row(6));
            assertArrayEquals(new int[] {8, 1, 1, 0, 0, 2}, row(8));
            // Points are two per win plus one per tie plus one per overtime loss. Team 7 has only
            // a tie and team 9 only an overtime loss, so each has one point.
            assertEquals(2 + 1 + 1, Frontend.CalculatePoints(5));
            assertEquals(1, Frontend.CalculatePoints(7));
            assertEquals(1, Frontend.CalculatePoints(9));
            assertEquals(0, Frontend.CalculatePoints(0));
        }
    }

    @Test
    public void statisticsCountFromTheNamedTeamsSideInItsSlot() throws Exception {
        synchronized (Harness.canvas) {
            Harness.midlet.resetSeasonStats();
            // Slot 0 is taken as a baseline rather than assumed zero, as the quick-game counters
            // are not part of the season reset.
            int quick = IceHockey.shared_total_games_played[0];
            IceHockey.shared_team_id[0] = 4;
            IceHockey.shared_team_id[1] = 9;
            IceHockey.shared_score[0] = 1;
            IceHockey.shared_score[1] = 2;
            // Goals are counted from the named team's own side of shared_score. Team 4 is home and
            // loses 1-2 in overtime, while team 9 is away and wins 2-1. This gives 2 games, 3
            // goals for and 3 against, and a team in neither slot adds nothing.
            Frontend.ApplyResultToStats(4, 4, false);	// overtime loss for 4
            Frontend.ApplyResultToStats(9, 3, false);	// a win for 9
            Frontend.ApplyResultToStats(11, 3, false);	// 11 did not play: nothing
            assertEquals(2, IceHockey.shared_total_games_played[1]);
            assertEquals(1, IceHockey.shared_total_games_lost[1]);
            assertEquals(1, IceHockey.shared_total_games_otlost[1]);
            assertEquals(1, IceHockey.shared_total_games_won[1]);
            assertEquals(1 + 2, IceHockey.shared_total_goals_for[1]);
            assertEquals(2 + 1, IceHockey.shared_total_goals_against[1]);
            assertEquals(quick, IceHockey.shared_total_games_played[0]);
            // A true last argument writes to slot 0 instead of slot 1.
            Frontend.ApplyResultToStats(4, 3, true);
            assertEquals(quick + 1, IceHockey.shared_total_games_played[0]);
        }
    }

    @Test
    public void semiFinalistsAreTheTopTwoOfEachHalfByPointsWinsThenGoals() throws Exception {
        synchronized (Harness.canvas) {
            Harness.midlet.resetSeasonVars();
            // Teams 0 to 14 and 15 to 29 form the two halves. Team 2 has 4 points from ties, and
            // team 9 has 4 points from 2 wins, so 9 ranks above 2 on wins. Team 14 matches 9 and
            // leads on goals, giving 14, 9 as the first pair.
            row(2)[Frontend.LEAGUE_TIED] = 4;			// 4 points
            row(9)[Frontend.LEAGUE_WON] = 2;			// 4 points, more wins
            row(14)[Frontend.LEAGUE_WON] = 2;			// as 9, but more goals
            row(14)[Frontend.LEAGUE_GOALSSCORED] = 3;
            row(16)[Frontend.LEAGUE_OTLOSS] = 1;		// the second half's only point
            row(23)[Frontend.LEAGUE_GOALSSCORED] = 5;	// goals alone, and the earlier of two equals
            row(24)[Frontend.LEAGUE_GOALSSCORED] = 5;
            Harness.call(Frontend.class, "FindBestTeams");
            assertArrayEquals(new int[] {14, 9, 16, 23}, Frontend.semis_teams);
        }
    }

    /** Opens the frontend as the canvas does after a period, and waits for its screen. */
    static void endPeriod(int period, int home, int away, short[] expected) throws Exception {
        // The frontend is expected to advance the period counter itself: ending period index 0
        // leaves it at 1.
        synchronized (Harness.canvas) {
            IceHockey.shared_current_period = period;
            IceHockey.shared_score[0] = home;
            IceHockey.shared_score[1] = away;
            IceHockey.shared_fe_entry_type = 1;
            Harness.canvas.frontend = new Frontend(Harness.midlet);
        }
        Harness.waitScreen(expected);
    }

    @Test
    public void endOfPeriodGoesToOvertimeOnATieAndPlayOffsNeverEndTied() throws Exception {
        Harness.toMainMenu();
        Harness.midlet.resetSeasonVars();
        // Our team 3 plays away in results row 1. Slot 1's played count is read as a baseline for
        // the season game that follows.
        IceHockey.shared_our_team = 3;
        IceHockey.shared_gametype = 0;
        IceHockey.shared_team_id[0] = 2;
        IceHockey.shared_team_id[1] = 3;
        IceHockey.shared_game_id = 1;
        int played = IceHockey.shared_total_games_played[1];

        endPeriod(0, 1, 0, Frontend.menu_16);					// on to the second period
        assertEquals(1, IceHockey.shared_current_period);
        endPeriod(2, 1, 1, Frontend.menu_16);					// tied after the third: overtime
        assertTrue(Frontend.overtime);
        assertEquals(3, IceHockey.shared_current_period);
        // A season game tied after overtime ends there. Both teams get a tie, and the week moves
        // from 0 to 1.
        endPeriod(3, 1, 1, Frontend.menu_01);					// a season game may end tied
        assertEquals(1, row(2)[Frontend.LEAGUE_TIED]);
        assertEquals(1, row(3)[Frontend.LEAGUE_TIED]);
        assertEquals(played + 1, IceHockey.shared_total_games_played[1]);
        assertEquals(1, IceHockey.shared_current_week);

        // semi final 0, ours; the other is simulated
        IceHockey.shared_current_week = 10;
        // Week 10 is the semi-final week and game_id 0 is the first semi, which pairs semis_teams
        // 0 and 1.
        Frontend.semis_teams[0] = 3;
        Frontend.semis_teams[1] = 7;
        Frontend.semis_teams[2] = 20;
        Frontend.semis_teams[3] = 25;
        IceHockey.shared_team_id[0] = 3;
        IceHockey.shared_team_id[1] = 7;
        IceHockey.shared_game_id = 0;
        // Unlike a season game, a play-off still tied after overtime stays on period 3 for another
        // overtime. A lead then ends it, and the simulated semi must not be tied either.
        endPeriod(3, 2, 2, Frontend.menu_16);					// a play-off tie: more overtime
        assertTrue(Frontend.overtime);
        assertEquals(3, IceHockey.shared_current_period);
        endPeriod(3, 3, 2, Frontend.menu_19);
        assertArrayEquals(new int[] {3, 2}, new int[] {Frontend.semis_result[0], Frontend.semis_result[1]});
        assertTrue(Frontend.semis_result[2] != Frontend.semis_result[3]);
        assertEquals(11, IceHockey.shared_current_week);

        // the final, won by our team
        Frontend.final_teams[0] = 3;
        Frontend.final_teams[1] = 20;
        IceHockey.shared_team_id[1] = 20;
        int won = IceHockey.shared_total_seasons_won;
        // Ending the third period with a 4-1 lead finishes the final at once. Our team wins it, so
        // the seasons-won count rises and the week moves to 12.
        endPeriod(2, 4, 1, Frontend.menu_20);
        assertEquals(3, IceHockey.final_winner);
        assertEquals(won + 1, IceHockey.shared_total_seasons_won);
        assertEquals(12, IceHockey.shared_current_week);
        Harness.go(Harness.SELECT, Frontend.menu_21);

        // a season game left through Quit comes back to the hub
        synchronized (Harness.canvas) {
            // Entry type 2 is the way back after Quit; the frontend must open the season hub
            // instead of a result.
            IceHockey.shared_fe_entry_type = 2;
            Harness.canvas.frontend = new Frontend(Harness.midlet);
        }
        Harness.waitScreen(Frontend.menu_04);
        Harness.choose(3, Frontend.menu_00);
    }

    @Test
    public void helpTextWrapsToTheWindowBreaksAtHashAndAddsTheVersion() throws Exception {
        synchronized (Harness.canvas) {
            Frontend fe = Harness.canvas.frontend;
            // The help string is swapped in only for the parse and put back at once, so later code
            // sees the real text.
            String old = IceHockey.strings[63];
            IceHockey.strings[63] = "Title#Version#one two three four five six seven eight nine ten eleven "
                    + "twelve thirteen fourteen##Press ~ to shoot.";
            Harness.call(fe, "ParseString", 63);
            IceHockey.strings[63] = old;
            // '#' separates lines, '##' leaves an empty line and '~' is kept as is. Every wrapped
            // line must fit within the window width minus 4 pixels. More than five lines means the
            // long sentence took at least two lines.
            int lines = (Integer) Harness.get(fe, "help_strings_num");
            assertEquals("Title", fe.help_strings[0]);
            assertEquals("Version 1.0.0", fe.help_strings[1]);
            assertTrue(fe.help_strings[2].startsWith("one two"));
            int max = IceHockey.canvasWidth - Frontend.window_left - 4;
            StringBuffer words = new StringBuffer();
            for (int n = 2; n < lines; n++) {
                assertTrue(fe.help_strings[n], Frontend.SmallBoldFont.stringWidth(fe.help_strings[n]) <= max);
                words.append(fe.help_strings[n]).append(' ');
            }
            assertTrue(lines > 5);
            assertEquals("", fe.help_strings[lines - 2]);
            assertEquals("Press ~ to shoot.", fe.help_strings[lines - 1]);
            // The lines are joined with spaces, so this passes only if the breaks fall between
            // words and keep their order.
            assertTrue(words.toString().contains("twelve thirteen fourteen"));
        }
    }

    @Test
    public void anglesRunClockwiseFromStraightUp() {
        // Screen y grows downward, so a target with smaller y is 0 degrees and angles grow
        // clockwise. For example, dx 10 with dy -10 gives 45. A target on the same point gives 0.
        assertEquals(0, Player.AngleBetweenObjects(100, 100, 100, 50));
        assertEquals(90, Player.AngleBetweenObjects(100, 100, 150, 100));
        assertEquals(180, Player.AngleBetweenObjects(100, 100, 100, 150));
        assertEquals(270, Player.AngleBetweenObjects(100, 100, 50, 100));
        assertEquals(45, Player.AngleBetweenObjects(100, 100, 110, 90));
        assertEquals(225, Player.AngleBetweenObjects(100, 100, 90, 110));
        assertEquals(0, Player.AngleBetweenObjects(100, 100, 100, 100));
    }

    @Test
    public void animationsGoOnAfterACallbackStartsAnotherSequence() throws Exception {
        synchronized (Harness.canvas) {
            Player goalie = new Player(null, 0, 0, 0);
            // a dive ends with the callback that puts the goalie back on his feet
            goalie.SetComputerMode(1);
            // The sequence is a static array read by field name. After 60 steps the animation must
            // be on frame 12 of whatever sequence the callback started, which shows that animating
            // carries on into the new sequence.
            goalie.ANIM_Init((int[]) Harness.get(Player.class, "anim_goaliedive"), goalie);
            for (int n = 0; n < 60; n++) goalie.ANIM_Animate(goalie);
            assertEquals(12, goalie.ANIM_GetFrame());
            assertTrue(!goalie.IsDiving());
        }
    }

    /**
     * Reads one pixel and masks off alpha, so expected values are plain 24-bit colours.
     */
    static int pixel(Image img, int x, int y) {
        int[] p = new int[1];
        img.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xffffff;
    }

    @Test
    public void spritesDrawOneFrameFlippedTurnedOrSunk() throws Exception {
        // four 2x2 frames side by side: red, green, blue, white; the left column of each is darker
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffffff};
        int[] rgb = new int[8 * 2];
        for (int x = 0; x < 8; x++) {
            // Masking with 0x7f7f7f halves each channel, so 0xff becomes 0x7f. Frame f covers
            // columns 2f and 2f+1 of the 8-pixel strip.
            for (int y = 0; y < 2; y++) rgb[y * 8 + x] = 0xff000000 | (x % 2 == 0 ? colours[x / 2] & 0x7f7f7f : colours[x / 2]);
        }
        Image strip = Image.createRGBImage(rgb, 8, 2, false);
        Image screen = Image.createImage(20, 20);
        Graphics g = screen.getGraphics();
        // Four frames across an 8 by 2 strip give 2 by 2 frames.
        Sprite s = new Sprite(strip, 4);
        assertEquals(2, s.width);
        assertEquals(2, s.height);

        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        s.SetXY(5, 5);
        s.SetFrame(2);
        s.Draw(g);
        // Frame 2 is blue: dark at x 5 and light at x 6. The black neighbours at x 4 and 7 show
        // that only the frame's own columns are drawn.
        assertEquals(0x00007f, pixel(screen, 5, 5));
        assertEquals(0x0000ff, pixel(screen, 6, 5));
        assertEquals(0, pixel(screen, 7, 5));
        assertEquals(0, pixel(screen, 4, 5));

        // Drawing leaves a clip on the Graphics, so it is reset before each further draw.
        GameCanvas.ResetClip(g);
        s.SetXY(10, 5);
        s.DrawFlipped(g);
        // Flipping mirrors the frame, so the light column now comes first.
        assertEquals(0x0000ff, pixel(screen, 10, 5));
        assertEquals(0x00007f, pixel(screen, 11, 5));
        assertEquals(0, pixel(screen, 12, 5));

        GameCanvas.ResetClip(g);
        s.SetXY(5, 10);
        s.DrawFromImage(strip, g, 1, 0, 2, 1);		// 2 x 1 grid of 4x2 cells: cell frame 2 + 1 is past the end
        s.SetFrame(0);
        s.DrawFromImage(strip, g, 1, 0, 2, 1);		// cell 1: blue then white
        // Only the second call draws: x 5 gets cell 1's first column, dark blue, and x 8 gets its
        // last column, light white.
        assertEquals(0x00007f, pixel(screen, 5, 10));
        assertEquals(0xffffff, pixel(screen, 8, 10));

        GameCanvas.ResetClip(g);
        s.SetXY(14, 14);
        s.slide = 1;
        s.DrawAndSlide(g);
        // With slide 1 the frame is drawn one pixel lower but clipped to its own 2-pixel box. Row
        // 15 shows the frame's top row, while rows 14 and 16 stay black.
        assertEquals(0, pixel(screen, 14, 14));
        assertEquals(0x7f0000, pixel(screen, 14, 15));
        assertEquals(0, pixel(screen, 14, 16));

        GameCanvas.ResetClip(g);
        s.SetXY(0, 16);
        s.DrawSingle(strip, g, true);				// turned: white comes first, light column leading
        assertEquals(0xffffff, pixel(screen, 0, 16));
        assertEquals(0x7f7f7f, pixel(screen, 1, 16));
        // The whole strip is mirrored, so strip column x lands at 7 - x: dark red from column 0
        // appears at x 7.
        assertEquals(0x7f0000, pixel(screen, 7, 17));

        // Once deactivated, none of the three draw calls may paint, and the screen stays black.
        s.DeActivate();
        g.setColor(0);
        g.fillRect(0, 0, 20, 20);
        s.Draw(g);
        s.DrawFlipped(g);
        s.DrawAndSlide(g);
        assertEquals(0, pixel(screen, 0, 16));
        assertEquals(0, pixel(screen, 1, 17));
    }
}

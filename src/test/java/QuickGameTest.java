/*
 * Drives the game through Harness key presses and condition waits, as a player would. One test
 * picks two teams for a quick game and plays every period until the result screen. It then checks
 * the quick-game counters in slot 0 of the shared statistics, and checks them again after a
 * restart. The other test pauses a running game, resumes it, backs out of a quit and then confirms
 * one. Both tests read and write the static state in IceHockey and Frontend, so each test first
 * sets the period length it relies on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A quick game, pause and quit.
 */
public class QuickGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void quickGameRunsItsPeriodsThenCountsAndSavesTheResult() throws Exception {
        IceHockey.shared_option_periodlen = 2;		// the code ends such a period at once
        Harness.toMainMenu();
        // Main menu item 0 opens the home team picker. The wait below requires one LEFT press to
        // land on team 29.
        Harness.choose(0, Frontend.menu_11);
        Harness.press(Harness.LEFT);
        Harness.waitFor("the picker to wrap to the last team", new Harness.Condition() {
            public boolean holds() { return Frontend.current_selected_team[0] == 29; }
        }, 5);
        // SELECT on the home picker must lead to the away picker, and the away selection after one
        // NUM6 press is pinned at 16.
        Harness.go(Harness.SELECT, Frontend.menu_12);
        Harness.press(Canvas.KEY_NUM6);
        Harness.waitFor("the away team", new Harness.Condition() {
            public boolean holds() { return Frontend.current_selected_team[1] == 16; }
        }, 5);
        Harness.go(Harness.SELECT, Frontend.menu_14);
        assertEquals(29, IceHockey.shared_team_id[0]);
        assertEquals(16, IceHockey.shared_team_id[1]);

        // Each pass starts a period and waits for the game object to appear and then vanish with
        // menu_15 or menu_17 showing. The loop has no bound of its own and ends only on menu_17,
        // the result screen.
        for (int period = 1; ; period++) {
            Harness.press(Harness.SELECT);
            Harness.waitFor("a period to start", new Harness.Condition() {
                public boolean holds() { return Harness.canvas.game != null; }
            }, 5);
            Harness.waitFor("the end of a period", new Harness.Condition() {
                public boolean holds() {
                    return Harness.canvas.game == null && Frontend.menu_mode == 1
                            && (Frontend.menudat == Frontend.menu_15 || Frontend.menudat == Frontend.menu_17);
                }
            }, 90);
            if (Frontend.menudat == Frontend.menu_17) break;
            // After the first period the counter reads 1, so pass n expects n. The overtime flag
            // must be set only on the break after the third period.
            assertEquals(period, IceHockey.shared_current_period);
            // overtime follows only a tie after the third period
            assertEquals(period == 3, Frontend.overtime);
        }
        int home = IceHockey.shared_score[0], away = IceHockey.shared_score[1];
        // A tie after three periods adds an overtime period, so the counter ends at 4; otherwise
        // it ends at 3.
        assertEquals(home == away ? 4 : 3, IceHockey.shared_current_period);
        // Quick-game results go to slot 0 only; slot 1 must stay untouched.
        assertEquals(1, IceHockey.shared_total_games_played[0]);
        assertEquals(home > away ? 1 : 0, IceHockey.shared_total_games_won[0]);
        assertEquals(home == away ? 1 : 0, IceHockey.shared_total_games_tied[0]);
        assertEquals(0, IceHockey.shared_total_games_played[1]);

        Harness.go(Harness.SELECT, Frontend.menu_00);
        // These counters are checked again after the restart, so they must come back from saved
        // data.
        Harness.restart();
        assertEquals(1, IceHockey.shared_total_games_played[0]);
        assertEquals(home == away ? 1 : 0, IceHockey.shared_total_games_tied[0]);
        assertEquals(home, IceHockey.shared_total_goals_for[0]);
    }

    @Test
    public void pauseStopsTheClockAndQuitAsksBeforeLeavingToTheMainMenu() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        Game game = Harness.startQuickGame();
        // SOFT_RIGHT pauses: state 6 with the clock stopped, and SELECT resumes to state 2 with
        // the clock running.
        Harness.press(Harness.SOFT_RIGHT);
        assertEquals(6, game.game_state);
        assertFalse((Boolean) Harness.get(game, "clock_running"));
        Harness.press(Harness.SELECT);
        assertEquals(2, game.game_state);
        assertTrue((Boolean) Harness.get(game, "clock_running"));

        Harness.press(Harness.SOFT_RIGHT);
        // NUM8 moves down the pause menu to the quit item, just as DOWN does later. The
        // confirmation opens with "no" selected after a DOWN, so SELECT here returns to play in
        // state 2.
        Harness.press(Canvas.KEY_NUM8);
        Harness.press(Harness.SELECT);
        assertTrue((Boolean) Harness.get(game, "isExitConf"));
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        assertFalse((Boolean) Harness.get(game, "isExitConf"));
        assertEquals(2, game.game_state);

        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        // UP moves to the confirming answer; the game must then be dropped and the main menu
        // shown.
        Harness.press(Harness.UP);
        Harness.press(Harness.SELECT);
        Harness.waitScreen(Frontend.menu_00);
        assertNull(Harness.canvas.game);
    }
}

/*
 * JUnit tests that drive a real match in the emulated MIDlet, which the class starts once through
 * Harness. Each test starts its own quick game through the menus; startQuickGame quits any game
 * still running, so every test begins at 0-0. Set-ups that move skaters or the puck, and asserts
 * made right after them, run under the canvas lock, so the canvas thread's Tick cannot move
 * anything in between. Each test then waits with timeouts for the game thread to act. Options are
 * static and survive from test to test, so each test sets the ones it depends on first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Match play, fights, sound, and the puck's rules.
 */
public class MatchTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    /** Sets the puck free at x, y, moving at the given angle and speed. */
    static void puckFrom(Game game, int x, int y, int angle, int speed) {
        // With no holder the puck is free, so PUCK_Process moves it by its own angle and speed.
        Game.playerWithPuck = null;
        Game.PUCK_SetX(x);
        Game.PUCK_SetY(y);
        game.PUCK_angle = angle;
        // The speed is kept shifted left by 16, so a speed of 6 is stored as 393216.
        game.PUCK_speed = speed << 16;
        game.PUCK_shot = true;
    }

    /** Puts the free puck into the top net from the front; the game counts it on its next tick. */
    static void scoreTopNet(Game game) {
        synchronized (Harness.canvas) {
            // The puck starts at 205, 84 with angle 0 and speed 6; up to five PUCK_Process calls
            // run until PUCK_Scored reports the goal.
            puckFrom(game, 205, 84, 0, 6);
            for (int n = 0; n < 5 && !game.PUCK_Scored(); n++) game.PUCK_Process(null);
            assertTrue("check 1", game.PUCK_Scored());
            assertEquals(0, game.PUCK_scorer);
        }
    }

    static int[] score(Game game) throws Exception {
        // score is private, so it is read by reflection: one goal count per side.
        return (int[]) Harness.get(game, "score");
    }

    /** Waits until the goal has been added to the score. */
    static void waitGoal(final Game game) throws Exception {
        Harness.waitFor("the goal to count", new Harness.Condition() {
            // The sum reaches 1 only after the first goal, because each test works on a fresh game
            // that starts at 0-0.
            public boolean holds() throws Exception { return score(game)[0] + score(game)[1] == 1; }
        }, 30);
    }

    static void waitState(final Game game, final int state) throws Exception {
        Harness.waitFor("game state " + state, new Harness.Condition() {
            // States used here: 2 is open play (Harness.waitPlay), 1 comes after a goal, 3 is when
            // the goal sound plays, and 5 is a fight.
            public boolean holds() { return game.game_state == state; }
        }, 30);
    }

    @Test
    public void skaterMovesInEightDirectionsPassesShootsSwitchesAndScores() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        IceHockey.shared_option_cameramode = 0;
        final Game game = Harness.startQuickGame();
        final Player me = game.players[1];
        // The test takes over skater 1, so every key below moves him.
        Game.playerInControl = me;

        // The keys are ordered so that key n must turn him to n times 45 degrees: UP 0, 3 to 45,
        // RIGHT 90, 9 to 135, DOWN 180, 7 to 225, LEFT 270, 1 to 315.
        int[] keys = {Harness.UP, Canvas.KEY_NUM3, Harness.RIGHT, Canvas.KEY_NUM9,
                Harness.DOWN, Canvas.KEY_NUM7, Harness.LEFT, Canvas.KEY_NUM1};
        for (int n = 0; n < keys.length; n++) {
            synchronized (Harness.canvas) {
                // clear ice around our skater, so no collision turns him
                me.SetX(190);
                me.SetY(300);
                game.players[2].SetX(60);
                game.players[2].SetY(480);
                game.players[4].SetX(320);
                game.players[4].SetY(120);
                game.players[5].SetX(60);
                game.players[5].SetY(120);
                Game.playerInControl = me;
                // The opponent at index 4 holds the puck, so our skater skates without it; the
                // placement is repeated on each pass because the previous hold moved him.
                Game.playerWithPuck = game.players[4];
            }
            // 600 ms is about nine ticks at 66 ms per tick, enough for the angle to settle.
            Harness.hold(keys[n], 600);
            assertEquals("key " + keys[n], n * 45, me.angle);
        }

        synchronized (Harness.canvas) {
            Game.playerWithPuck = me;
            // With the puck, # must shoot; the wait ends once the puck has left our skater.
            Harness.press('#');
        }
        Harness.waitFor("the shot", new Harness.Condition() {
            public boolean holds() { return Game.playerWithPuck != me; }
        }, 3);
        assertTrue("check 2", game.PUCK_speed > 0 || Game.playerWithPuck != null);

        synchronized (Harness.canvas) {
            Game.playerInControl = me;
            Game.playerWithPuck = me;
            // With the puck, 5 passes, and control follows the puck to the other skater at index
            // 2.
            Harness.press('5');
        }
        Harness.waitFor("the pass", new Harness.Condition() {
            public boolean holds() { return Game.playerInControl == game.players[2]; }
        }, 3);

        synchronized (Harness.canvas) {
            Game.playerWithPuck = game.players[4];
            Harness.press(Harness.SELECT);
            // This assert runs under the lock right after the press, so the switch must happen
            // inside keyPressed itself, not on a later tick.
            assertSame(me, Game.playerInControl);

            // a skater bumped straight up off his goalie still takes the goalie's pass
            Player goalie = game.players[0];
            me.SetX(goalie.GetX());
            me.SetY(goalie.GetY() - 10);
            Game.playerWithPuck = goalie;
            // The collision runs before the pass, and the pass must still leave the puck free.
            Harness.call(game, "TestAllCollisions");
            Harness.call(goalie, "PassToTeammate", 0);
            assertNull(Game.playerWithPuck);
        }

        // Camera on the puck, then on the player
        IceHockey.shared_option_cameramode = 1;
        Thread.sleep(600);
        synchronized (Harness.canvas) {
            assertTrue("check 3", Math.abs(Game.IR_GetX() - Math.max(0, Game.PUCK_GetX() - 88)) < 40);
        }

        scoreTopNet(game);
        waitGoal(game);
        assertEquals(1, score(game)[0]);
        assertEquals(0, score(game)[1]);
        // State 1 follows the goal, and play resumes in state 2.
        waitState(game, 1);
        waitState(game, 2);
        IceHockey.shared_option_cameramode = 0;
    }

    @Test
    public void puckScoresOnlyFromTheFrontBouncesOffWallsAndEndsChangeEachPeriod() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        final Game game = Harness.startQuickGame();
        synchronized (Harness.canvas) {
            // side wall: angle mirrored, speed halved
            puckFrom(game, Game.IR_RINK_RIGHT - 1, 300, 80, 8);
            game.PUCK_Process(null);
            assertEquals(280, game.PUCK_angle);
            assertEquals(4 << 16, game.PUCK_speed);
            // into the top net from behind: bounces back up
            puckFrom(game, 192, 58, 180, 6);
            game.PUCK_Process(null);
            assertEquals(0, game.PUCK_angle);
            assertTrue("check 4", !game.PUCK_Scored());
            // into the bottom net from the front: a goal for the bottom end
            puckFrom(game, 192, 522, 180, 6);
            for (int n = 0; n < 5 && !game.PUCK_Scored(); n++) game.PUCK_Process(null);
            assertTrue("check 5", game.PUCK_Scored());
            assertEquals(1, game.PUCK_scorer);
        }
        waitGoal(game);
        assertEquals(1, score(game)[1]);

        // The second period: the ends have changed, so the top net now counts for the other side.
        Harness.startQuickGame();
        Harness.press(Harness.SOFT_RIGHT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        Harness.set(Harness.canvas.game, "exit_curr_selected", 0);
        Harness.press(Harness.SELECT);
        Harness.waitScreen(Frontend.menu_00);
        Harness.choose(0, Frontend.menu_11);
        Harness.go(Harness.SELECT, Frontend.menu_12);
        Harness.go(Harness.SELECT, Frontend.menu_14);
        // Set after the menus and just before the last SELECT builds the Game, so the new match
        // starts in the second period.
        IceHockey.shared_current_period = 1;
        Harness.press(Harness.SELECT);
        final Game second = Harness.waitPlay();
        // attack_dir 1 shows that the ends have changed. The top net still reports scorer 0, but
        // the score is now added at index 1.
        assertEquals(1, second.players[1].attack_dir);
        scoreTopNet(second);
        waitGoal(second);
        assertEquals(0, score(second)[0]);
        assertEquals(1, score(second)[1]);
    }

    @Test
    public void fifteenthCheckStartsAFightWonByPressingTheKeysShown() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        final Game game = Harness.startQuickGame();
        Player me = game.players[1];
        Player opponent = game.players[4];
        synchronized (Harness.canvas) {
            // 14 checks make the next one the fifteenth. With the puck held by our other skater, #
            // checks the opponent standing 10 px to the right, and the press alone must open the
            // fight, reset numchecks and count the fight.
            Game.numchecks = 14;
            Game.numfights = 0;
            Game.playerInControl = me;
            Game.playerWithPuck = game.players[2];
            opponent.SetX(me.GetX() + 10);
            opponent.SetY(me.GetY());
            Harness.press('#');
        }
        assertEquals(5, game.game_state);
        assertEquals(0, Game.numchecks);
        assertEquals(1, Game.numfights);

        // fight_action 0 to 3 maps to the key shown; actions 2 and 3 both take key 3. Keys are
        // pressed only while runfight_state is 2, and the loop gives up after 60 s.
        int[] keyFor = {Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM3};
        long end = System.currentTimeMillis() + 60000;
        while (game.game_state == 5 && System.currentTimeMillis() < end) {
            int action = (Integer) Harness.get(game, "fight_action");
            if (action >= 0 && (Integer) Harness.get(game, "runfight_state") == 2) {
                Harness.hold(keyFor[action], 100);
            } else {
                Thread.sleep(10);
            }
        }
        assertEquals(2, game.game_state);
        assertEquals(4, game.fight_loser);
        // Our energy is still 5, so no punch was taken; the loser at index 4 is the opponent, who
        // is left checked.
        assertEquals(5, ((int[]) Harness.get(game, "fight_energy"))[0]);
        assertTrue("check 6", opponent.IsChecked());
    }

    @Test
    public void soundsPlayOnlyWhenSoundIsOnAndPauseStopsThem() throws Exception {
        IceHockey.shared_option_periodlen = 0;
        IceHockey.shared_option_sound = 0;
        final Game game = Harness.startQuickGame();
        javax.microedition.media.Player[] sounds = (javax.microedition.media.Player[]) Harness.get(Harness.midlet, "sounds");
        // With sound off from the start, the face-off sound's player is never created.
        assertNull(sounds[4]);

        IceHockey.shared_option_sound = 1;
        scoreTopNet(game);
        waitState(game, 3);
        // The goal plays sound 2, and it is started by state 3.
        assertEquals(javax.microedition.media.Player.STARTED, sounds[2].getState());
        waitState(game, 2);
        assertEquals(javax.microedition.media.Player.STARTED, sounds[4].getState());
        // Starting the face-off sound 4 stopped sound 2, because playSound stops a different sound
        // before playing.
        assertTrue("check 7", sounds[2].getState() != javax.microedition.media.Player.STARTED);
        Harness.press(Harness.SOFT_RIGHT);
        // The pause key stops the sound that is playing.
        assertTrue("check 8", sounds[4].getState() != javax.microedition.media.Player.STARTED);
        // SELECT picks the pause menu's first item, the one that startQuickGame skips with DOWN
        // before it quits.
        Harness.press(Harness.SELECT);
    }
}

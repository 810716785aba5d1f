/*
 * Sets up the game once and holds the state that the menus and the match share: startApp resets
 * the season, loads the saved record over it, then hands the screen and a new thread to
 * GameCanvas, whose run later calls LoadImages. saveRMS and loadRMS turn the options, totals,
 * play-off arrays and league table into one record. They write and read the same ints in the same
 * order. playSound builds a MIDI player for each sound id on first use and keeps one player
 * sounding at a time. The static tables at the end give each team's names and skater ratings by
 * team id.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet. It holds the state that the frontend and the match share, the game data, the saved
 * record, and the sounds.
 */
public class IceHockey extends MIDlet {

    /**
     * Null until the first startApp; it doubles as the guard that keeps a startApp after pauseApp
     * from building a second canvas and thread.
     */
    private GameCanvas canvas;

    // Slots 13-40 are the skater images, loaded by Game; 44, 46, 62 and 63 are not used.
    static Image[] static_images = new Image[66];
    /**
     * The slots LoadImages fills, each from /gfx/<slot>.png; all are below 128, so bytes hold
     * them.
     */
    private static final byte[] IMAGE_SLOTS = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
            41, 42, 43, 45, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 64, 65
    };

    /**
     * Set by GameCanvas.run from the canvas size before the images load; ResetClip clips to them,
     * so they are zero until then.
     */
    static int canvasWidth, canvasHeight;

    // Game state shared by Frontend and Game
    static int shared_current_period;
    static int shared_current_week;
    static int shared_fe_entry_type = 0;
    static int shared_game_id;
    static int shared_gametype;
    static int shared_our_team = -1;		// -1: no season started
    static int final_winner = -1;
    static int[] shared_score = new int[2];
    static int[] shared_team_id = new int[2];

    // Options
    static int shared_option_sound = 1;			// 0 off, 1 on
    static int shared_option_periodlen = 0;		// 0 three minutes, 1 five minutes
    static int shared_option_cameramode = 0;	// 0 follows the player, 1 the puck
    /**
     * playSound needs both this and shared_option_sound to be on; only shared_option_sound goes
     * into the saved record.
     */
    static boolean sound_option = true;

    // Totals: slot 0 quick play, slot 1 season
    static int[] shared_total_games_played = new int[2];
    static int[] shared_total_games_won = new int[2];
    static int[] shared_total_games_lost = new int[2];
    static int[] shared_total_games_otlost = new int[2];
    static int[] shared_total_games_tied = new int[2];
    static int[] shared_total_goals_for = new int[2];
    static int[] shared_total_goals_against = new int[2];
    static int shared_total_seasons_won;

    // Team id at each team select / division position; positions 5d..5d+4 are division d.
    static int[] division = new int[30];
    // Five rows a division, columns Frontend.LEAGUE_TEAMID .. LEAGUE_GOALSSCORED
    static int[][] league = new int[30][6];

    static {
        // The identity order: position n holds team n. resetSeasonVars copies this into the
        // league's team id column, so a fresh league lists teams 0 to 29 in order.
        for (int n = 0; n < 30; n++) division[n] = n;
    }

    /**
     * The record store name; the saved state is the store's first record, id 1.
     */
    private static final String RMS_NAME = "IceHockey";

    /**
     * One cached player per sound id 0 to 6. sound_playing is the last one started, so that
     * playSound can stop it before another one and StopSound knows what to stop.
     */
    private javax.microedition.media.Player[] sounds = new javax.microedition.media.Player[7];
    private javax.microedition.media.Player sound_playing;

    /**
     * startApp runs again after every pause, so everything inside runs only while canvas is still
     * null.
     */
    protected void startApp() {
        if (canvas == null) {
            // The reset comes before loadRMS so that a saved record overwrites these defaults;
            // with no record the reset season stays.
            resetSeasonVars();
            loadRMS();
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            // The thread runs GameCanvas.run: it measures the screen, paints the splash, calls
            // LoadImages, and then starts the tick loop.
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
        // Only the sound stops here; the canvas thread keeps running.
        StopSound();
    }

    protected void destroyApp(boolean unconditional) {
        // GameCanvas.run also calls this itself once its loop ends, just before notifyDestroyed.
        StopSound();
    }

    /**
     * Loads the static images while the canvas shows the splash.
     */
    void LoadImages() {
        // A failed image is only printed: its slot stays null and the loop goes on with the next
        // slot.
        for (int n = 0; n < IMAGE_SLOTS.length; n++) {
            try {
                static_images[IMAGE_SLOTS[n]] = Image.createImage("/gfx/" + IMAGE_SLOTS[n] + ".png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The int arrays of the saved record, after its single values: the seven per-game totals
     * first, then the semi final line-up and results.
     */
    private static int[][] SavedArrays() {
        // saveRMS and loadRMS both walk this list, so its order is the record layout: a record
        // written with another order would be read into the wrong arrays. resetSeasonStats counts
        // on the seven totals coming first.
        return new int[][] {
                shared_total_games_played, shared_total_games_won, shared_total_games_lost,
                shared_total_games_otlost, shared_total_games_tied, shared_total_goals_for,
                shared_total_goals_against, Frontend.semis_teams, Frontend.semis_result
        };
    }

    /**
     * Writes options, statistics and the season as one record.
     */
    public void saveRMS() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The seven single values lead the record in this order; loadRMS reads them back in
            // the same order.
            int[] values = { shared_option_sound, shared_option_periodlen, shared_option_cameramode,
                    shared_total_seasons_won, shared_our_team, shared_current_week, final_winner };
            int[][] arrays = SavedArrays();
            for (int n = 0; n < values.length; n++) out.writeInt(values[n]);
            for (int a = 0; a < arrays.length; a++) {
                for (int n = 0; n < arrays[a].length; n++) out.writeInt(arrays[a][n]);
            }
            // The league follows as 30 rows of 6 ints, which is 180 ints, row by row.
            for (int a = 0; a < league.length; a++) {
                for (int n = 0; n < league[a].length; n++) out.writeInt(league[a][n]);
            }
            byte[] data = bytes.toByteArray();
            // The true flag creates the store if it is missing. The first save adds the record,
            // which gets id 1 in a new store, and later saves overwrite id 1.
            RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back what saveRMS wrote; with no record the defaults stay.
     */
    private void loadRMS() {
        try {
            // Opening with create set means a first run finds an empty store, so the getNumRecords
            // check fails and the defaults stay.
            RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                shared_option_sound = in.readInt();
                shared_option_periodlen = in.readInt();
                shared_option_cameramode = in.readInt();
                shared_total_seasons_won = in.readInt();
                shared_our_team = in.readInt();
                shared_current_week = in.readInt();
                final_winner = in.readInt();
                // SavedArrays returns the live static arrays themselves, so reading into them
                // restores the state in place. A record shorter than the layout throws part way
                // through, and the fields read before that point keep their loaded values.
                int[][] arrays = SavedArrays();
                for (int a = 0; a < arrays.length; a++) {
                    for (int n = 0; n < arrays[a].length; n++) arrays[a][n] = in.readInt();
                }
                for (int a = 0; a < league.length; a++) {
                    for (int n = 0; n < league[a].length; n++) league[a][n] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Week 0, the league back to the division order with no results, no play-offs.
     */
    public void resetSeasonVars() {
        // Each row first has all six columns cleared, then takes its team id from division; with
        // the identity order, row 7 gets team 7 and zeros.
        shared_current_week = 0;
        for (int n = 0; n < 30; n++) {
            for (int c = 0; c < 6; c++) league[n][c] = 0;
            league[n][Frontend.LEAGUE_TEAMID] = division[n];
        }
        // Only the first four play-off entries are cleared.
        for (int n = 0; n < 4; n++) {
            Frontend.semis_teams[n] = 0;
            Frontend.semis_result[n] = 0;
        }
        // -1 is the same value loadRMS finds when there is no record to read.
        final_winner = -1;
    }

    /**
     * Clears the season slot (1) of the seven per-game totals.
     */
    public void resetSeasonStats() {
        // Only index 1 of each of the first seven arrays is cleared; the quick play slot 0, the
        // play-off arrays and shared_total_seasons_won keep their values.
        int[][] arrays = SavedArrays();
        for (int a = 0; a < 7; a++) arrays[a][1] = 0;
    }

    /**
     * Plays sound n: 0 fight starts, 1 fight over, 2 goal, 3 one minute left, 4 face-off, 5 period
     * over, 6 overtime. Without a working audio device nothing is heard and the game goes on.
     */
    public void playSound(int n) {
        // Either switch off means no player is even created; MatchTest checks that sound 4 stays
        // null while sound is off.
        if (!sound_option || shared_option_sound == 0) return;
        try {
            // The first play of n creates a player from /snd<n>.mid and prefetches it; for
            // example, n = 2 loads /snd2.mid. Later plays reuse the player.
            if (sounds[n] == null) {
                sounds[n] = Manager.createPlayer(getClass().getResourceAsStream("/snd" + n + ".mid"), "audio/midi");
                sounds[n].prefetch();
            }
            // A different sound still playing is stopped first, so a new sound cuts off the one
            // before it.
            if (sound_playing != null && sound_playing != sounds[n]) sound_playing.stop();
            sound_playing = sounds[n];
            sound_playing.start();
        } catch (Exception e) {
            // If createPlayer fails, the slot stays null and the next call tries again.
            System.out.println("sound " + n + ": " + e);
        }
    }

    /**
     * Stops only the last player started; it stays cached, and sound_playing still points at it.
     */
    public void StopSound() {
        try {
            if (sound_playing != null) sound_playing.stop();
        } catch (Exception e) {
            System.out.println("sound: " + e);
        }
    }

    /**
     * Looked up by index. The trailing comments mark every fifth index, and the empty entries keep
     * the later indexes in place.
     */
    static String[] strings = {
            "Main Menu",			// 0
            "Season",
            "Quick Game",
            "Options",
            "Help",
            "About",				// 5
            "Exit",
            "Season",
            "New Season",
            "Continue Season",
            "Pick Your Team",		// 10
            "Play Games",
            "Standings",
            "Statistics",
            "Pre-Game",
            "Standings",			// 15
            "Statistics",
            "Options",
            "Help",
            "About",
            "Pick Opponent",		// 20
            "First Period",
            "Second Period",
            "Third Period",
            "Overtime",
            "1st",					// 25
            "2nd",
            "3rd",
            "OT",
            "Speed",
            "Accuracy",				// 30
            "Power",
            "Games Played:",
            "",
            "Games Tied:",
            "Games Lost:",			// 35
            "Goals For:",
            "Goals Against:",
            "Glacier",
            "Timber",
            "Harbor",				// 40
            "Canyon",
            "Prairie",
            "Summit",
            "Results",
            "Sound: Off",			// 45
            "Sound: On",
            "Period: 3 min",
            "Period: 5 min",
            "Paused",
            "Resume",				// 50
            "Quit",
            "Camera: Player",
            "Camera: Puck",
            "End of Period",
            "Result",				// 55
            "Week",
            "Semi Finals",
            "Final",
            "Semi Finals",
            "Final",				// 60
            "Champions",
            "ICE HOCKEY##Skate, pass and shoot through a quick game or a whole season of league "
                    + "hockey, with play-offs for the cup.##Version##Press back to return.",
            "",
            "",
            "",						// 65
            "",
            "",
            "",
            "",
            "Season Games Won:",	// 70
            "",
            "",
            "",
            "Main Menu",
            "Controls",				// 75
            "Controls",
            "SKATING#Arrows or 2, 4, 6 and 8 skate up, down, left and right; 1, 3, 7 and 9 skate "
                    + "diagonally.##WITH THE PUCK#5 or select passes to your other skater. ~ or the "
                    + "left soft key shoots.##WITHOUT THE PUCK#~ or the left soft key checks. 5 or "
                    + "select switches to your other skater.##The right soft key pauses the game.",
            "The Match",
            "The Match",
            "A match has three periods, and the teams change ends after each one. A tie after the "	// 80
                    + "third period goes to overtime, where the first goal wins.##The bar at the bottom "
                    + "fills while your team keeps the puck. Shoot with a full bar for a power shot "
                    + "that knocks skaters over.##When the puck or your skater is off the screen an "
                    + "arrow at the edge points the way.",
            "Season",
            "Season",
            "Pick a team and play ten weeks against the teams of its division. A win is worth 2 "
                    + "points, a tie or an overtime loss 1.##After week ten the top two teams of each "
                    + "half of the league meet in the semi finals, and the winners play the final. A "
                    + "play-off game is never tied: overtime goes on until a goal is scored.",
            "Fights",
            "Fights",				// 85
            "After many hard checks a fight breaks out. Press the key shown, 1, 2 or 3, before it "
                    + "goes.##A 1 or 2 in time lands a punch. Miss a 3 and you take one. The fighter "
                    + "whose energy runs out falls, and play goes on."
    };

    /**
     * Indexed by team id 0 to 29, in the same order as TeamNamesShort and the rows of TeamStats.
     */
    static String[] TeamNamesLong = {
            "Frostvale Wolves", "Iron Bay Bears", "Northgate Owls", "Pine Ridge Elks", "Stonebrook Rams",
            "Coldwater Lynx", "Silverlake Foxes", "Redrock Hawks", "Glacier Yaks", "Maple Moose",
            "Ashford Otters", "Bluefield Bison", "Cedar Falls Crows", "Dunmore Badgers", "Eastbay Herons",
            "Fairhaven Pikes", "Greystone Boars", "Highmoor Stags", "Ivywood Ravens", "Juniper Cougars",
            "Kingsport Seals", "Lakeshore Loons", "Millbrook Bulls", "Newfield Vipers", "Oakdale Martens",
            "Portside Sharks", "Quarry Town Mules", "Riverton Geese", "Snowcrest Orcas", "Thornbury Wasps"
    };

    static String[] TeamNamesShort = {
            "FRO", "IRB", "NOR", "PIN", "STO",
            "COL", "SIL", "RED", "GLA", "MAP",
            "ASH", "BLU", "CED", "DUN", "EAS",
            "FAI", "GRE", "HIG", "IVY", "JUN",
            "KIN", "LAK", "MIL", "NEW", "OAK",
            "POR", "QUA", "RIV", "SNO", "THO"
    };

    // Speed, accuracy, strength of the goalie, then skater 1, then skater 2
    static int[][] TeamStats = {
            {4, 3, 4, 4, 4, 3, 3, 4, 4}, {3, 3, 5, 3, 4, 5, 2, 3, 5}, {4, 4, 3, 5, 4, 3, 4, 5, 3},
            {3, 4, 3, 3, 3, 4, 3, 4, 3}, {2, 3, 4, 3, 2, 4, 3, 3, 4}, {5, 4, 2, 5, 4, 2, 4, 4, 3},
            {3, 5, 3, 4, 5, 3, 3, 5, 2}, {4, 3, 3, 4, 3, 4, 5, 3, 3}, {2, 2, 5, 2, 3, 5, 3, 2, 5},
            {3, 3, 3, 3, 3, 3, 3, 3, 3}, {4, 4, 4, 5, 4, 4, 4, 4, 4}, {2, 3, 5, 3, 3, 5, 2, 4, 5},
            {5, 3, 3, 4, 4, 3, 5, 3, 2}, {3, 2, 4, 3, 3, 4, 2, 3, 4}, {4, 5, 2, 4, 5, 2, 3, 4, 3},
            {3, 4, 4, 4, 3, 4, 3, 4, 4}, {2, 2, 3, 2, 3, 3, 3, 2, 3}, {5, 5, 4, 5, 4, 4, 5, 5, 4},
            {3, 4, 2, 4, 4, 2, 3, 3, 3}, {4, 3, 4, 3, 4, 4, 4, 3, 4}, {3, 3, 2, 2, 3, 3, 3, 2, 2},
            {4, 4, 3, 4, 3, 3, 4, 4, 3}, {2, 4, 4, 3, 4, 4, 2, 3, 5}, {5, 2, 3, 5, 3, 3, 4, 2, 3},
            {3, 5, 4, 3, 5, 4, 3, 4, 4}, {4, 4, 5, 4, 4, 5, 4, 3, 5}, {1, 3, 3, 2, 2, 3, 2, 3, 2},
            {3, 3, 4, 4, 3, 3, 3, 3, 4}, {5, 4, 4, 4, 5, 4, 5, 4, 4}, {2, 3, 3, 3, 2, 3, 2, 3, 3}
    };
}

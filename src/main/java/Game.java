/*
 * Runs one period of an ice hockey match on a MIDP canvas. Tick first loads the team-coloured
 * skater images, one per call, then builds the players, rink and puck, then steps a game-state
 * machine on every later call: face-off, play, goal, period end, fight and pause. Draw renders the
 * screen for the current state. The puck position, camera scroll and the
 * playerWithPuck/playerInControl references are static and shared with the Player code. At period
 * end the scores are written back to IceHockey and Tick returns 1. HandleKey sends each key to the
 * quit confirmation, the pause menu or the controlled player.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game implements Constant {

    /**
     * While true, Draw shows only the quit confirmation and HandleKey handles only its keys. It is
     * set by choosing the second pause-menu entry and cleared by answering No.
     */
    private boolean isExitConf = false;
    /**
     * Highlighted confirmation answer: 0 is Yes and 1 is No. Up and down toggle it modulo 2, so it
     * wraps between the two.
     */
    public int exit_curr_selected = 0;

    /**
     * Owning application object, used to play and stop sounds.
     */
    public IceHockey parent;

    // STATES
    private int state;
    /**
     * Holds the loading state seen on the previous Tick; Tick only copies state into it.
     */
    private int state_previous;

    public boolean humanplayer          = true;

    /**
     * The players array holds team 0 at indices 0-2 and team 1 at 3-5. Indices 0 and
     * PLAYERS_PER_TEAM are treated as goalies by the camera and collision code, and the face-off
     * waits on indices 1, 2, 4 and 5.
     */
    public static final byte PLAYERS_PER_TEAM = 3;

    /**
     * Loading states run in order: LOAD, POSTLOAD, INITGAME, GAME. Only the first period starts at
     * LOAD, because later periods reuse images that are already loaded.
     */
    private static final byte STATE_LOAD                = 1;
    private static final byte STATE_POSTLOAD            = 2;
    private static final byte STATE_INITGAME            = 3;
    private static final byte STATE_GAME                = 4;
    /**
     * Height of the score panel at the top of the screen, in pixels. The camera clamp and the
     * off-screen arrow keep game content below it.
     */
    public  static final int  PANEL_HEIGHT = 31;

    // PLAYERS
    public static int           numchecks = 0;
    /**
     * Match-wide fight counter, reset only when a new match starts at period 0.
     */
    public static int           numfights = 0;

    /**
     * Filled by InitPlayers during POSTLOAD. Every per-frame loop assumes all six entries are
     * non-null.
     */
    public Player[]         players     = new Player[PLAYERS_PER_TEAM * 2];
    /**
     * Static so that the puck goal code can clear control and possession. The human input goes to
     * this player during play.
     */
    public static Player    playerInControl = null;
    /**
     * Null while the puck is free. When set, the puck is glued to this player, and SortAndDraw
     * draws it straight after that player.
     */
    public static Player    playerWithPuck  = null;

    public static final Font gameFont            = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final Font gameFontSmall      = Font.getFont(Font.FACE_SYSTEM, 0, Font.SIZE_SMALL);
    public static final Font gameFontSmallBold  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /**
     * Sine lookup in 16.16 fixed point, filled by InitTables. It has 450 entries, one for each
     * degree 0-359 plus 90 more, so the cosine of any angle 0-359 can be read at index angle+90
     * without wrapping.
     */
    int []                  sin_table   = new int[450];
    Random                  rand        = new Random();
    static Random           srand       = new Random();
    //
    private int[]   score = new int[2];
    /**
     * Highlighted pause entry: 0 resumes (strings[50]) and 1 opens the quit confirmation
     * (strings[51]).
     */
    private int     pause_curr_selected;
    /**
     * Set by EndGamePause so that the next fight frame redraws the rink under the fight overlay
     * after the pause box.
     */
    private boolean pause_redraw_flag       = false;
    /**
     * Match phase: 0 init, 1 face-off, 2 in play, 3 goal, 4 period finished, 5 fight, 6 paused.
     */
    public  int     game_state;
    /**
     * Phase to resume after a fight. StartFight only runs from phase 2, so that is what it stores.
     */
    public  int     game_state_save;
    /**
     * Phase to resume after a pause, stored only when the game is not already paused.
     */
    public  int     game_state_save_pause;
    private int     game_state_previous;
    /**
     * Frame counter shared by the face-off, goal and period-end sequences. Each sequence zeroes it
     * before it counts.
     */
    private int     game_state_tmpcount;
    /**
     * Face-off sub-step 0-4: reset, wait for skaters, hold, face-off pose, drop the puck.
     */
    private int     face_off_state      = 0;
    /**
     * Goal sub-step 0-2: award the goal, camera on puck, slow pan back.
     */
    private int     score_state;

    private int     finished_state;

    /**
     * Milliseconds of play counted so far. UpdateClock adds to it only while clock_running is
     * true.
     */
    private long    elapsed_time        = 0;
    /**
     * Checkpoint time from which the next stretch of running time is measured.
     */
    private long    start_time;
    private boolean clock_running;
    /**
     * Whether the clock was running when the pause began, so that EndGamePause restarts it only in
     * that case.
     */
    private boolean clock_state_when_paused;
    private int     seconds_per_period;
    /**
     * Set by DrawPanel once the remaining time reaches zero. RunGame reads it during play to end
     * the period.
     */
    private boolean period_finished;

    /**
     * Once true, Tick returns 1 in STATE_GAME. It is set at period end and by confirming Yes to
     * quit.
     */
    private boolean exit_flag           = false;

    // FIGHTS
    private int                     fight_state;
    /**
     * Both fighters share image 7 with five frames. Fighter 0 is drawn normally and fighter 1
     * mirrored, and both stay inactive outside a fight.
     */
    private Sprite[]                fighters = new Sprite[2];
    /**
     * Half-height of the white band centred on fight_centre_y. It jumps to 34, shrinks by 6 per
     * tick at the end, and a negative value finishes the fight.
     */
    private int                     fight_reveal_y;
    private int                     fight_centre_y = 100;
    /**
     * Resting x positions the fighters slide to: fighter 0 ends just left of screen centre and
     * fighter 1 just right of it.
     */
    private int                     fighter1_x;
    private int                     fighter2_x;
    /**
     * Sub-state of RunFight: 0 reset, 1 pick a prompt, 2 wait for the key or the timeout.
     */
    private int                     runfight_state;
    /**
     * Indices into players of the two skaters in the fight, used to find which one belongs to the
     * losing team.
     */
    private int                     fighter1_id;
    private int                     fighter2_id;
    /**
     * Index in players of the skater who is knocked down when the fight ends.
     */
    public int                      fight_loser;

    /**
     * Energy of the team-0 fighter (index 0) and the team-1 fighter (index 1). The fight ends when
     * either reaches zero.
     */
    private int[]                   fight_energy = new int[2];
    private int                     MAX_FIGHT_ENERGY = 5;

    // GOAL TEXT
    private Sprite[]                sprgoal = new Sprite[5];
    /**
     * Step of the goal banner animation. 0 is idle; 1-10 flash the banner twice and then reveal it
     * frame by frame.
     */
    private int                     goaltext_state;
    /**
     * Countdown between banner steps. It is reloaded with 10, so each step lasts 11 drawn frames.
     */
    private int                     goaltext_count;
    /**
     * Colour codes 1-5 used for the team strips and helmets. They pick the image folder prefix
     * during loading and index fightcolours in DrawFight.
     */
    public int                      team1mid = 2;
    /**
     * Next skaters_gfx entry to load, from 0 to 28. The loading bar also reads it.
     */
    private int                     loadindex = 0;
    private int                     team2mid = 3;
    private int                     team1top = 2;
    private int                     team2top = 1;

    /**
     * Twenty-eight skater image names. Entries 0-13 are loaded for team 1's colours and 14-27 for
     * team 2's, into static_images[13] through [40], each with the prefix "/sk3/" followed by a
     * colour code.
     */
    static final String [] skaters_gfx = {   "Mskate_ALL.png",
                                    "Mstandcel_ALL.png",
                                    "Mhit_ALL.png",
                                    "Mfaceoff_ALL.png",
                                    "Mfall_ALL.png",
                                    "Tskate_ALL.png",
                                    "Tstandcel_ALL.png",
                                    "Thit_ALL.png",
                                    "Tfaceoff_ALL.png",
                                    "Tfall_ALL.png",
                                    "Gready_ALL.png",
                                    "Gdivel_ALL.png",
                                    "Gdiver_ALL.png",
                                    "Gdivef_ALL.png",
                                    "Mskate_ALL.png",
                                    "Mstandcel_ALL.png",
                                    "Mhit_ALL.png",
                                    "Mfaceoff_ALL.png",
                                    "Mfall_ALL.png",
                                    "Tskate_ALL.png",
                                    "Tstandcel_ALL.png",
                                    "Thit_ALL.png",
                                    "Tfaceoff_ALL.png",
                                    "Tfall_ALL.png",
                                    "Gready_ALL.png",
                                    "Gdivel_ALL.png",
                                    "Gdiver_ALL.png",
                                    "Gdivef_ALL.png"
                                 };

    // white, red, blue, black, green
    private static final byte WHITE = 1;
    /**
     * These colour codes also index fightcolours in DrawFight, where index 0 is black and is never
     * chosen by these codes.
     */
    private static final byte RED = 2;
    private static final byte BLUE = 3;
    private static final byte BLACK = 4;
    private static final byte GREEN = 5;

    /**
     * Strip colour code for each team id, 30 entries, read with shared_team_id[0].
     */
    final byte [] stripcolour =      {
                                        RED  ,BLUE,BLUE ,BLACK,
                                        BLACK,BLACK,BLACK,RED  ,
                                        RED  ,BLUE ,BLUE ,RED  ,
                                        BLUE,BLACK,BLACK,RED  ,
                                        BLUE,RED  ,BLUE ,BLUE ,
                                        RED ,BLACK,BLUE ,GREEN,
                                        BLUE,BLACK,GREEN,BLACK,
                                        RED ,BLUE
                                     };

    /**
     * Helmet colour code for each team id, 30 entries, in the same order as stripcolour.
     */
    final byte [] helmetcolour =      {
                                        BLACK  , BLACK , BLUE , BLACK,
                                        BLACK , BLACK , BLACK , BLUE ,
                                        BLACK , BLUE , BLUE , RED  ,
                                        BLUE , BLACK, BLACK , BLACK,
                                        BLUE , RED , BLUE , BLUE ,
                                        BLACK ,BLACK , BLUE, BLACK,
                                        BLUE , BLACK, BLACK, BLACK,
                                        RED , BLACK
                                       };

    /**
     * Sine of 0 through 90 degrees scaled by 65536, with 65535 standing for 1.0. For example,
     * entry 30 is 32768, which is 0.5. InitTables mirrors it into all four quadrants.
     */
    static final int [] tsin = {
        0,1143,2287,3429,4571,5711,6850,7986,9120,10252,11380,12504,13625,14742,
        15854,16962,18064,19160,20251,21336,22414,23485,24550,25606,26656,27696,
        28729,29752,30767,31772,32768,33753,34728,35693,36647,37590,38521,39440,
        40347,41243,42125,42995,43852,44695,45525,46340,47142,47930,48702,49460,
        50203,50930,51643,52339,53019,53683,54331,54963,55577,56175,56755,57319,
        57864,58393,58903,59395,59870,60326,60763,61183,61583,61965,62328,62672,
        62997,63302,63589,63856,64103,64332,64540,64729,64898,65047,65177,65286,
        65376,65446,65496,65526,65535};

    /**
     * Reset to zero on every RunFight step but not read there.
     */
    private int     fight_delay;
    /**
     * Time at which the current fight prompt appeared; the player has 1750 ms from it to respond.
     */
    private long    fight_time;
    /**
     * Current fight prompt 0-3, or -1 between prompts. 0 and 1 are attacks; 2 and 3 are defences.
     */
    private int     fight_action;
    /**
     * Previous prompt, kept so that the same prompt is never picked twice in a row.
     */
    private int     fight_action_last = -1;

    /**
     * Period 0 starts a new match: fight count and overtime are cleared and skater images are
     * loaded. Later periods go straight to POSTLOAD with the images already in static_images.
     */
    Game(IceHockey parent)
    {
        this.parent = parent;
        if(IceHockey.shared_current_period == 0) {
            numfights = 0;
            Frontend.overtime = false;
            state = STATE_LOAD;
        } else {
            state = STATE_POSTLOAD;
        }

        // Places the five banner frames side by side, centred horizontally with a 13-pixel shift
        // and centred vertically in the area below the panel. With frames 20 wide on a 176-wide
        // canvas, frame n sits at x = 13 + 38 + 20n.
        for(int n = 0; n < 5; n++) {
            sprgoal[n] = new Sprite(IceHockey.static_images[6], 5);
            sprgoal[n].SetXY((13 + (IceHockey.canvasWidth - (sprgoal[0].width*5))/2) +((sprgoal[0].width)*n), ((IceHockey.canvasHeight - PANEL_HEIGHT)/2) - (sprgoal[0].height / 2));
            sprgoal[n].SetFrame(n);
        }

        // DETERMINE COLOURS FOR HOME AND VISITORS
        team1mid = stripcolour[IceHockey.shared_team_id[0]];
        // Team 1 (shared_team_id[0]) gets its table colours and team 2 is white. In game type 0,
        // when the user's team is the second id, the two colour sets swap, so team 1 draws white.
        team1top = helmetcolour[IceHockey.shared_team_id[0]];
        team2mid = WHITE;
        team2top = WHITE;
        if(IceHockey.shared_gametype == 0) {
            if(IceHockey.shared_team_id[1] == IceHockey.shared_our_team) {
                int tmp = team1mid;
                team1mid = team2mid;
                team2mid = tmp;
                tmp = team1top;
                team1top = team2top;
                team2top = tmp;
            }
        }
        
        // Must run before the puck moves, because PUCK_Move reads sin_table.
        InitTables();
        // The score carries over from the previous period through IceHockey.shared_score.
        if(IceHockey.shared_current_period == 0) {
            score[0] = 0;
            score[1] = 0;
        } else {
            score[0] = IceHockey.shared_score[0];
            score[1] = IceHockey.shared_score[1];
        }
        // period length option: 0 = three minutes, 1 = five minutes
        if(IceHockey.shared_option_periodlen == 0) {
            seconds_per_period = 3 * 60;
        }

        // Any other option value leaves seconds_per_period at 0, so the period ends on the first
        // panel drawn.
        if(IceHockey.shared_option_periodlen == 1) {
            // Five-minute periods; this and the three-minute case are the only values that set the
            // length.
            seconds_per_period = 5 * 60;
        }

    }

    /**
     * Advances one step per call and returns 1 only once exit_flag is set during STATE_GAME,
     * otherwise 0.
     */
    public int Tick() {
        if(state != state_previous) {
            state_previous = state;
        }
        switch(state) {
        case STATE_LOAD:
                // Picks the colour folder for the current image by index range: 0-4 and 10-13 use
                // team1mid, 5-9 use team1top, 14-18 and 24-27 use team2mid, 19-23 use team2top.
                // For example, index 6 with team1top 4 loads "/sk3/4Tstandcel_ALL.png".
                int sk = 0;
                if(loadindex >=  0 && loadindex < 5) sk = team1mid;
                if(loadindex >=  5 && loadindex < 10) sk = team1top;
                if(loadindex >= 10 && loadindex < 14) sk = team1mid;
                if(loadindex >= 14 && loadindex < 19) sk = team2mid;
                if(loadindex >= 19 && loadindex < 24) sk = team2top;
                if(loadindex >= 24 && loadindex < 28) sk = team2mid;

                String newstr = "/sk3/" + sk + skaters_gfx[loadindex];
                System.out.println("newstr = " + newstr);
                // A failed load prints the stack trace and records the path in GameCanvas.bug.
                // loadindex still advances, so loading always completes after 28 calls.
                try {
                    IceHockey.static_images[13 + loadindex]   = Image.createImage(newstr);
                } catch(Exception ioe) {
                    ioe.printStackTrace();
                    GameCanvas.bug = "" + newstr;
                }
                newstr = null;
                loadindex++;
                // Loading one image per Tick lets Draw show the progress bar between images.
                if(loadindex >= 28) {
                    state = STATE_POSTLOAD;
                }
            break;
        // Builds everything that depends on loaded images: players, rink sprites, puck sprite and
        // the two fight sprites, which stay hidden until a fight starts.
        case STATE_POSTLOAD:
            InitPlayers();
            IR_Construct();
            PUCK_Construct();
            
            // FIGHTS
            fighters[0] = new Sprite(IceHockey.static_images[7], 5);
            fighters[1] = new Sprite(IceHockey.static_images[7], 5);
            fighters[0].DeActivate();
            fighters[1].DeActivate();

            state = STATE_INITGAME;
            break;
        // Runs one game step before entering STATE_GAME and puts game_state at 0, the init case.
        case STATE_INITGAME:
            RunGame();
            state = STATE_GAME;
            game_state = 0;
            break;
        case STATE_GAME:
            // Every in-game frame goes through RunGame, whatever the phase.
            RunGame();
            if(exit_flag) return 1;
            break;
        default:
            break;
        }
        return 0;
    }

    /**
     * Draws the quit dialog as a black box offset by 2 pixels behind a white box, with a two-line
     * question and Yes/No. The highlighted answer is bold. Exceptions are caught and printed.
     */
    public void DrawConfirmation(Graphics g){
        try{
        g.setClip(0, 0, IceHockey.canvasWidth, IceHockey.canvasHeight);
        g.setColor(0);
        g.fillRect(15, 45, IceHockey.canvasWidth-26+2, IceHockey.canvasHeight-86+2);
        g.setColor(0xffffff);
        g.fillRect(13, 43, IceHockey.canvasWidth-26, IceHockey.canvasHeight-86);
        g.setFont(Frontend.MediumPlainFont);
        int y = 60;
        int x = IceHockey.canvasWidth/2;
        g.setColor(0x000000);
        g.drawString("Are you sure", x, y, Graphics.HCENTER | Graphics.TOP);
        g.drawString("you want to quit?", x, y+20, Graphics.HCENTER | Graphics.TOP);
        y += 45;
        g.setColor(0x000000);
        if(exit_curr_selected == 0){
            g.setFont(Frontend.MediumBoldFont);
        }else{
            g.setFont(Frontend.MediumPlainFont);
        }
        g.drawString("Yes", x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        y += 20;
        if(exit_curr_selected == 1){
            g.setFont(Frontend.MediumBoldFont);
        }else{
            g.setFont(Frontend.MediumPlainFont);
        }
        g.drawString("No", x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
        // Image 53 is placed at the bottom left of the dialog, 45 pixels above the canvas bottom.
        g.drawImage(IceHockey.static_images[53], 20, IceHockey.canvasHeight - IceHockey.static_images[53].getHeight() - 45, Graphics.LEFT | Graphics.TOP);
     }catch(Exception e){
         System.out.println("error in DrawConfirmation() ="+e);
     }
    }

    /**
     * Resets the clip to the whole canvas. Drawing code calls it before each layer, because sprite
     * drawing may leave a smaller clip.
     */
    public static void SetClip(Graphics g) {
        g.setClip(0, 0, IceHockey.canvasWidth, IceHockey.canvasHeight);
    }

    /*
     * draw
     */

    int frame_counter = 0;

    /**
     * The quit confirmation takes precedence over every other state. During STATE_LOAD only a
     * progress bar is drawn, and STATE_POSTLOAD and STATE_INITGAME draw nothing.
     */
    public void Draw(Graphics g) {
        if(isExitConf){
            DrawConfirmation(g);
            return;
        }
        switch(state) {
            case STATE_LOAD:
                // loading progress bar
                SetClip(g);
                // Bar width is canvasWidth*loadindex/20. On a 176-wide canvas, index 10 gives 88
                // pixels. From index 20 upward the bar spans the full width, and its green
                // component is the width's low 8 bits.
                int pct = (IceHockey.canvasWidth * (loadindex * 100) / 20) / 100;
                g.setColor(220, pct & 0xff, 0);
                g.fillRect(0, IceHockey.canvasHeight - 6, pct, 6);
            break;

            case STATE_GAME:
                // paused
                if(game_state == 6) {
                    // The pause box is drawn over whatever the last frame left on screen; the rink
                    // is not redrawn.
                    DrawPause(g);
                    return;
                }

                // fight
                if(game_state == 5) {
                    // During a fight the rink is normally left as drawn. It is redrawn only while
                    // the band closes in state 11, or once after a pause, and the fight overlay is
                    // then drawn over it.
                    if(fight_state == 11) {
                        DrawRink(g);
                    }
                    if(pause_redraw_flag) {
                        pause_redraw_flag = false;
                        DrawRink(g);
                    }
                    DrawFight(g);
                } else {
                    DrawRink(g);
                    // Image 65 is positioned so that its bottom-right corner sits at the canvas
                    // corner.
                    g.drawImage(IceHockey.static_images[65], IceHockey.canvasWidth - IceHockey.static_images[65].getWidth(), IceHockey.canvasHeight - IceHockey.static_images[65].getHeight(), Graphics.TOP | Graphics.LEFT);
                }

                // Called on every in-game frame that is not paused, so the banner timer runs even
                // when no goal is showing.
                ShowGoalText(g);

                // finished
                if(game_state == 4) {
                    // The period-end message is drawn over the rink during phase 4.
                    DrawFinished(g);
                }
                break;
        }
    }

    /**
     * The guard keeps a second pause from storing phase 6 as the phase to resume. The clock is
     * stopped so that paused time is not counted.
     */
    public void StartGamePause() {
        if(game_state != 6) {
            game_state_save_pause = game_state;
            clock_state_when_paused = clock_running;
            parent.StopSound();
            pause_curr_selected = 0;
            StopClock();
            game_state = 6;
        }
    }

    /**
     * Restores the phase saved at pause and restarts the clock only if it had been running. The
     * flag makes a fight screen repaint its background.
     */
    public void EndGamePause() {
        if(clock_state_when_paused) {
            StartClock();
        }
        game_state = game_state_save_pause;
        pause_redraw_flag = true;
    }

    /**
     * Draws strings[54] in black and then in white one pixel lower and to the right, giving a drop
     * shadow.
     */
    private void DrawFinished(Graphics g) {
        SetClip(g);
        g.setFont(Frontend.MediumBoldFont);
        int x = IceHockey.canvasWidth/2;
        int y = IceHockey.canvasHeight/2;

        g.setColor(0x000000);
        g.drawString(IceHockey.strings[ 54 ], x, y, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(IceHockey.strings[ 54 ], x + 1, y + 1, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Pause menu: a title, then two entries with the selected one in bold, inside a white box with
     * a black box 2 pixels behind it.
     */
    private void DrawPause(Graphics g) {
        SetClip(g);
        g.setColor(0);
        g.fillRect(12, 42, (IceHockey.canvasWidth-20)+2, (IceHockey.canvasHeight-80)+2);
        g.setColor(0xffffff);
        g.fillRect(10, 40, IceHockey.canvasWidth-20, IceHockey.canvasHeight-80);
        g.setFont(Frontend.MediumBoldFont);
        int y = 70;
        int x = IceHockey.canvasWidth/2;
        g.setColor(0x000000);
        g.drawString(IceHockey.strings[49], x, y, Graphics.HCENTER | Graphics.TOP);
        y += 30;
        if(pause_curr_selected == 0) {
            g.setFont(Frontend.MediumBoldFont);
        } else {
            g.setFont(Frontend.MediumPlainFont);
        }
        g.drawString(IceHockey.strings[50], x, y, Graphics.HCENTER | Graphics.TOP);
        y += 20;
        if(pause_curr_selected == 1) {
            g.setFont(Frontend.MediumBoldFont);
        } else {
            g.setFont(Frontend.MediumPlainFont);
        }
        g.drawString(IceHockey.strings[51], x, y, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(IceHockey.static_images[53], 15, IceHockey.canvasHeight - IceHockey.static_images[53].getHeight() - 42, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Layer order matters: grey ice below the panel, then rink pieces, then depth-sorted skaters,
     * goals and puck, then the rink top layer over the skaters, then the power bar and off-screen
     * arrow. The score panel goes last so that nothing covers it.
     */
    private void DrawRink(Graphics g) {
        SetClip(g);
        g.setColor(204, 206, 204);
        g.fillRect(0, PANEL_HEIGHT, IceHockey.canvasWidth, IceHockey.canvasHeight -PANEL_HEIGHT);
        SetClip(g);
        IR_DrawRink(g);
        SetClip(g);
        SortAndDraw(g);
        SetClip(g);
        IR_DrawRinkTopLayer(g);
        DrawPowerBar(g);
        PUCK_DrawIndicator(g);
        DrawPanel(g);
    }

    /**
     * Height used to fill and border the panel background, 4 pixels taller than PANEL_HEIGHT.
     */
    private int panelHeight = 35;

    private void DrawPanel(Graphics g) {

        // period_finished is set only here. The end of a period is therefore noticed only on
        // frames that draw the rink panel.
        long time = UpdateClock()/1000;
        // Remaining time is the period length minus whole seconds played. For 180 seconds with 125
        // played it shows 0:55, and 65 remaining shows 1:05, because seconds under 10 get a
        // leading zero.
        int remain = seconds_per_period - (int) time;
        if(remain <= 0) {
            remain = 0;
            period_finished = true;
        }
        // Plays on every panel frame during the second when exactly 60 seconds remain, not just
        // once.
        if(remain == 60) {
            parent.playSound(3);
        }
        SetClip(g);
        g.setColor(0);
        g.fillRect(0, 0, IceHockey.canvasWidth, panelHeight);
        SetClip(g);
        g.setFont(gameFontSmall);
        g.setColor(220, 220, 0);

        // The first team id is listed on the top line with score[0] and the second on the bottom
        // line with score[1]. The period label is strings[25 + current period].
        Frontend.drawTeamLongName(g, IceHockey.shared_team_id[0], 3, 4, Graphics.TOP | Graphics.LEFT, true);
        Frontend.drawTeamLongName(g, IceHockey.shared_team_id[1], 3, PANEL_HEIGHT-14, Graphics.TOP | Graphics.LEFT, true);

        g.setFont(gameFontSmallBold);
        g.drawString("" + score[0], IceHockey.canvasWidth - 45, 4, Graphics.TOP | Graphics.RIGHT);
        g.drawString("" + score[1], IceHockey.canvasWidth - 45, PANEL_HEIGHT-14, Graphics.TOP | Graphics.RIGHT);
        g.drawString(IceHockey.strings[25+IceHockey.shared_current_period], (IceHockey.canvasWidth - 17), 4, Graphics.HCENTER | Graphics.TOP);
        g.drawString(((remain/60)+":") + (((remain % 60) >= 10) ? "" : "0") + ((remain % 60)), (IceHockey.canvasWidth - 18), PANEL_HEIGHT-14, Graphics.HCENTER | Graphics.TOP);

        // DRAW BORDER
        g.setColor(  10, 30, 220);
        g.fillRect(  0,                         0, IceHockey.canvasWidth, 2);
        g.fillRect(  0,                         panelHeight - 1, IceHockey.canvasWidth, 2);
        g.fillRect(  0,                         0, 2, panelHeight);
        g.fillRect(  IceHockey.canvasWidth - 2,           0, 2, panelHeight);
        // Vertical divider that separates the period and clock column on the right.
        g.fillRect(  IceHockey.canvasWidth - panelHeight - 5, 0, 2, panelHeight);
    }

    /**
     * Adds the time since the last checkpoint and moves the checkpoint to now, so each running
     * interval is counted once however often this is called.
     */
    private long UpdateClock() {
        if(clock_running) {
            elapsed_time += System.currentTimeMillis() - start_time;
            StartClock();
        }
        return elapsed_time;
    }

    private void ResetClock() {
        elapsed_time = 0;
        clock_running = false;
    }

    /**
     * Only sets a new checkpoint. Time accumulates later through UpdateClock.
     */
    public void StartClock() {
        clock_running = true;
        start_time = System.currentTimeMillis();
    }

    /**
     * Counts the time up to now before stopping, so no interval is lost.
     */
    public void StopClock() {
        UpdateClock();
        clock_running = false;
    }

    /**
     * Shows the power of the team holding the puck. Player.powershot_counter is treated as 0-1000
     * and scaled to an 80-pixel bar, so 500 becomes 50 percent and a 40-pixel red fill over green.
     */
    private void DrawPowerBar(Graphics g) {
        if(playerWithPuck == null) {
            return;
        }
        int team = playerWithPuck.team;
        int pc1 = (100*Player.powershot_counter[team]) / 1000;
        int pc2 = (pc1*80) / 100;
        g.setColor(0,255,0);
        g.fillRect(10, IceHockey.canvasHeight - 10, 80, 6);
        g.setColor(255,0,0);
        g.fillRect(10, IceHockey.canvasHeight - 10, pc2, 6);
    }

    /*
     * DepthSort
     */

    private void SortAndDraw(Graphics g) {

        // players plus both goals; the free puck is added below
        int num = (PLAYERS_PER_TEAM * 2) + 1 + 1;
        // Sort keys for up to nine items: six skaters, a free puck and two goals. Codes 0-5 are
        // skaters, 20 the puck, 21 the top goal and 22 the bottom goal.
        int [] y = new int[9];
        int [] ix = new int[9];
        int n = 0, t;

        for(n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
            y[n] = players[n].GetY();
            ix[n] = n;
        }

        // A held puck is left out of the sort and drawn straight after its holder, so it never
        // ends up behind that player.
        if(playerWithPuck == null) {
            ix[n] = 20;
            y[n++] = PUCK_GetY();
            num++;
        }

        ix[n] = 21;
        // Goals sort by their drawn y plus their height, which is 73 for the top goal and 538 for
        // the bottom goal, so a skater standing in front of a goal mouth draws over it.
        y[n++] = IR_GOAL_TOP_YPOS + IR_GOAL_SORT_OFFSET;

        ix[n] = 22;
        y[n++] = IR_GOAL_BOTTOM_YPOS + IR_GOAL_SORT_OFFSET;

        // SORT
        for(int z = 0; z < num - 1; z++) {
            // Bubble sort by ascending y, so items lower on the rink are drawn later and appear in
            // front.
            for (n = 0; n < num - 1 - z; n++) {
                if (y[n] > y[n+1]) {
                    t = y[n+1];
                    y[n+1] = y[n];
                    y[n] = t;
                    t = ix[n+1];
                    ix[n+1] = ix[n];
                    ix[n] = t;
                }
            }
        }

        for(n = 0; n < num; n++) {
            switch(ix[n]) {
            case 20: // puck
                PUCK_Draw(g);
                break;
            case 21: // top goal
                IR_DrawTopGoal(g);
                break;
            case 22: // bottom goal
                IR_DrawBottomGoal(g);
                break;
            default:
                players[ix[n]].Draw(g);
                if(playerWithPuck == players[ix[n]]) {
                    PUCK_Draw(g);
                }
                break;
            }
        }
    }

    /*
     * destroy
     */

    public void Destroy() {
        // Frees the players, rink, puck, fight and banner sprites and drops the arrays. The object
        // must not be ticked or drawn afterwards.
        for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
            players[n].Destroy();
        }
        players = null;
        sin_table = null;
        rand = null;
        IR_Destroy();
        PUCK_Destroy();
        for(int i = 0; i < 2; i++) {
            fighters[i].Destroy();
            fighters[i] = null;
        }
        fighters = null;
        for(int n = 0; n < 5; n++) {
            sprgoal[n].Destroy();
            sprgoal[n] = null;
        }
        sprgoal = null;
        PUCK_arrow.Destroy();
        PUCK_arrow = null;
        PUCK_power_x = null;
        PUCK_power_y = null;
    }

    /*
     * InitPlayers
     */

    private void InitPlayers() {

        // In game type 0 with the user's team as the second id, team 0 attacks in direction 1;
        // otherwise in direction 0. Team 1 always attacks the opposite way.
        int count = 0;
        int attack_dir = 0;
        if(IceHockey.shared_gametype == 0) {
            if(IceHockey.shared_team_id[1] == IceHockey.shared_our_team) {
                attack_dir = 1;
            }
        }

        for(int n = 0; n < PLAYERS_PER_TEAM; n++) {
            players[count++] = new Player(this, 0, n, attack_dir);
        }
        for(int n = 0; n < PLAYERS_PER_TEAM; n++) {
            players[count++] = new Player(this, 1, n, attack_dir ^ 1);
        }
        // Each skater is told its two teammates within its own block of three.
        players[0].SetTeamMates(players[1], players[2]);
        players[1].SetTeamMates(players[0], players[2]);
        players[2].SetTeamMates(players[0], players[1]);
        players[3].SetTeamMates(players[4], players[5]);
        players[4].SetTeamMates(players[3], players[5]);
        players[5].SetTeamMates(players[3], players[4]);

        // SSET STATS
        int team = IceHockey.shared_team_id[0];
        // Each TeamStats row holds nine values, three per player in index order, applied to team 0
        // from shared_team_id[0] and team 1 from shared_team_id[1].
        players[0].SetStats(IceHockey.TeamStats[team][0],
                            IceHockey.TeamStats[team][1],
                            IceHockey.TeamStats[team][2]);
        players[1].SetStats(IceHockey.TeamStats[team][3],
                            IceHockey.TeamStats[team][4],
                            IceHockey.TeamStats[team][5]);
        players[2].SetStats(IceHockey.TeamStats[team][6],
                            IceHockey.TeamStats[team][7],
                            IceHockey.TeamStats[team][8]);

        team = IceHockey.shared_team_id[1];
        players[3].SetStats(IceHockey.TeamStats[team][0],
                            IceHockey.TeamStats[team][1],
                            IceHockey.TeamStats[team][2]);
        players[4].SetStats(IceHockey.TeamStats[team][3],
                            IceHockey.TeamStats[team][4],
                            IceHockey.TeamStats[team][5]);
        players[5].SetStats(IceHockey.TeamStats[team][6],
                            IceHockey.TeamStats[team][7],
                            IceHockey.TeamStats[team][8]);
    }


    /*
     * Distance
     */

    public static int Distance(int ax, int ay, int bx, int by) {
        // Squared distance with no square root, for comparing against squared radii. Points (0,0)
        // and (3,4) give 25.
        return ((ax - bx) * (ax - bx)) + ((ay - by) * (ay - by));
    }

    /**
     * Approximates the length of (x, y) without a square root as ((x²+y²)/s + s)/2, with s =
     * |x|+|y|. For 3 and 4, s is 7, and (25/7 + 7)>>1 gives 5. A zero vector returns 0 early, so
     * there is no division by zero.
     */
    static int SqDistanceApprox(int x, int y) {
        if(x < 0) x = -x;
        if(y < 0) y = -y;
        int s;
        if((s = x + y) == 0) return 0;
        return ( ((x * x) + (y * y)) / s  + s) >> 1;
    }

    /*
     * InitTables
     */

    public void InitTables() {
        // Fills four quadrants from the 0-90 table, then repeats the first quadrant at 360-449 for
        // the cosine lookups. Entry 90 is tsin[90], entry 180 is 0, entry 270 is -tsin[90], and
        // entry 359 is -tsin[1].
        for(int i = 0; i < 90; i++) {
            sin_table[i]              =  tsin[i];
            sin_table[i + 90]         =  tsin[90-i];
            sin_table[i + 180]        = -tsin[i];
            sin_table[i + 270]        = -tsin[90-i];
            sin_table[i + 360]        =  tsin[i];
        }
    }

    /**
     * Wraps the angle by at most one turn, so it is correct only for inputs from -360 to 719. For
     * example, -30 becomes 330 and 370 becomes 10.
     */
    public int ClampAngle(int angle) {
        if(angle < 0) angle += 360;
        if(angle > 359) angle -= 360;
        return angle;
    }

    /*
     * Run
     */

    private void RunGame() {

        // game_state_previous only mirrors game_state.
        if(game_state != game_state_previous) {
            game_state_previous = game_state;
        }

        switch(game_state) {
        // Puts the puck at centre ice and snaps the camera onto it (speed 1 moves the whole
        // distance). It resets skaters, possession and the clock to zero, then goes straight to
        // face-off step 0.
        case 0: // init

            face_off_state = 0;

            game_state = 1;

            PUCK_Reset();
            IR_CentreOverPuck(1);

            for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                players[n].ResetPosition();
            }
            playerWithPuck = null;
            playerInControl = null;
            ResetClock();
            period_finished = false;

            break;

        case 1: // face-off


            switch(face_off_state) {

            // Clears possession and powershot power and sends every skater back toward its
            // face-off spot; sound 4 marks the start.
            case 0:
                playerWithPuck = null;
                playerInControl = null;
                
                PUCK_Reset();

                for(int n = 0; n < PLAYERS_PER_TEAM; n++) {
                    players[n].StartReturn();
                }

                // Processes the second team separately from the first, with the same call.
                for(int n = PLAYERS_PER_TEAM; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].StartReturn();
                }

                face_off_state++;
                Player.powershot_counter[0] = 0;
                Player.powershot_counter[1] = 0;
                parent.playSound(4);
                break;

            case 1: // wait for the outfield players to reach their positions
                IR_AutoCentre(playerInControl);
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].Process(playerInControl, playerWithPuck);
                }
                int numfin = 0;
                // The goalies at 0 and PLAYERS_PER_TEAM are not waited for. FinishedReturn is
                // summed as a count, so 4 means every outfield skater has arrived.
                numfin += players[1].FinishedReturn();
                numfin += players[2].FinishedReturn();
                numfin += players[PLAYERS_PER_TEAM + 1].FinishedReturn();
                numfin += players[PLAYERS_PER_TEAM + 2].FinishedReturn();

                if(numfin == 4) {
                    game_state_tmpcount = 0;
                    face_off_state++;
                }
                break;

            case 2:
                IR_AutoCentre(playerInControl);
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].Process(playerInControl, playerWithPuck);
                }
                // Keeps the skaters in place for 25 more frames, then switches them all to the
                // face-off pose.
                if(++game_state_tmpcount <= 25) break;
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].StartFaceOff();
                }
                game_state_tmpcount = 0;
                face_off_state++;
                break;

            case 3:
                IR_AutoCentre(playerInControl);
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].Process(playerInControl, playerWithPuck);
                }
                // The face-off pose is held and processed for 21 frames before the drop.
                if(++game_state_tmpcount > 20) {
                    game_state_tmpcount = 0;
                    face_off_state++;
                }
                break;

            case 4:
                IR_AutoCentre(playerInControl);
                // Waits 20 more frames without processing skaters. Then abs(nextInt()%100) is
                // 0-99; values above 50 (49 of 100) give the puck to team 0's player 1, and the
                // rest to team 1's player at PLAYERS_PER_TEAM+1.
                if(++game_state_tmpcount <= 20) break;
                if(Math.abs(rand.nextInt() % 100) > 50) {
                    playerWithPuck = players[1];
                } else {
                    playerWithPuck = players[PLAYERS_PER_TEAM + 1];
                }
                // The human always controls team 0's player at index 1 after a face-off. The clock
                // restarts here, and only here after a goal.
                playerInControl = players[1];
                players[0].StartSkate();
                players[1].StartSkate();
                players[2].StartSkate();
                players[3].StartSkate();
                players[4].StartSkate();
                players[5].StartSkate();

                game_state = 2;
                StartClock();
                break;
            }

            break;

        case 2: // in play
            // Skaters move first, then collisions push them apart, and only then does the puck
            // follow its holder or travel freely, so the puck uses this frame's positions.
            for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                players[n].Process(playerInControl, playerWithPuck);
            }

            TestAllCollisions();

            PUCK_Process(playerWithPuck);

            // A goal freezes the clock until the next face-off drop.
            if(PUCK_Scored()) {
                parent.playSound(2);
                game_state = 3;
                score_state = 0;
                StopClock();
            }

            // goalies are players 0 and PLAYERS_PER_TEAM
            if(!PUCK_shot       && playerWithPuck != players[0] &&
                                   playerWithPuck != players[PLAYERS_PER_TEAM] &&
                                   players[0].IsDiving() == false &&
                                   players[PLAYERS_PER_TEAM].IsDiving() == false &&
                                   PUCK_Scored() == false) {
                // Camera mode 0 follows the controlled player; other modes follow the puck. A
                // shot, a goalie holding the puck, a diving goalie or a goal instead snap the
                // camera straight onto the puck.
                if(IceHockey.shared_option_cameramode == 0) {
                    IR_AutoCentre(playerInControl);
                } else {
                    IR_AutoCentre(null);
                }
            } else {
                IR_CentreOverPuck(1);
            }

            // Checked after the goal test, so a period ending on the same frame replaces the goal
            // phase with the period-end phase.
            if(period_finished) {
                game_state = 4;
                finished_state = 0;
                parent.playSound(5);
            }
            break;

        case 3: // goal celebration

            switch(score_state) {

            case 0:

                // PUCK_scorer 0 means the puck went into the top net. Ends swap every period, so
                // an even period credits score[0] for the top net and score[1] for the bottom net,
                // and an odd period does the reverse.
                if(PUCK_scorer == 0) {
                    if((IceHockey.shared_current_period & 1) == 0) {
                        score[0]++;
                    } else {
                        score[1]++;
                    }
                } else {
                    if((IceHockey.shared_current_period & 1) == 0) {
                        score[1]++;
                    } else {
                        score[0]++;
                    }
                }
                goaltext_count = 0;
                goaltext_state = 1;
                // The two outfield skaters of the team index PUCK_scorer celebrate.
                players[(PUCK_scorer * PLAYERS_PER_TEAM) + 1].StartCelebrate();
                players[(PUCK_scorer * PLAYERS_PER_TEAM) + 2].StartCelebrate();
                game_state_tmpcount = 0;
                score_state++;
                // In overtime the first goal ends the period at once.
                if(Frontend.overtime) {
                    game_state = 4;
                    finished_state = 0;
                }
                break;

            case 1:
                // For 51 frames the camera eases toward the puck while skaters keep moving.
                IR_AutoCentre(null);
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].Process(playerInControl, playerWithPuck);
                }
                if(++game_state_tmpcount > 50) {
                    score_state++;
                    game_state_tmpcount = 0;
                }
                break;

            case 2:
                // Speed 20 makes the camera drift slowly. After 51 more frames the banner is cut
                // off and a new face-off starts from step 0.
                IR_CentreOverPuck(20);
                for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                    players[n].Process(playerInControl, playerWithPuck);
                }
                if(++game_state_tmpcount > 50) {
                    face_off_state = 0;
                    game_state = 1;
                    goaltext_state = 0;
                }
                break;
            }
            break;

      case 4: // period finished
        switch(finished_state) {
        // Period end waits 51 frames with play still processed. It then stores the scores, sets
        // entry type 1 and raises exit_flag, so Tick returns 1.
        case 0:
            game_state_tmpcount = 0;
            finished_state++;
            break;
        case 1:
            for(int n = 0; n < PLAYERS_PER_TEAM * 2; n++) {
                players[n].Process(playerInControl, playerWithPuck);
            }
            IR_AutoCentre(playerInControl);
            if(++game_state_tmpcount > 50) {
                IceHockey.shared_score[0] = score[0];
                IceHockey.shared_score[1] = score[1];
                IceHockey.shared_fe_entry_type = 1;
                exit_flag = true;
            }
            break;
        }
        break;

        /*
         * FIGHT
         */

        case 5:
            // Fight sequence: place fighters off screen (0), open the band (1), slide fighter 0 in
            // (2), slide fighter 1 in (3), fight (6), winner stands (8), loser slides down (9),
            // winner leaves (10), band closes (11).
            switch(fight_state) {
            case 0:
                fight_reveal_y = 0;
                fight_state++;
                // Fighter 0 starts just past the left edge and fighter 1 just past the right edge,
                // both 26 pixels above the band centre.
                fighters[0].SetXY(-fighters[0].width, fight_centre_y - 26);
                fighters[1].SetXY(IceHockey.canvasWidth, fight_centre_y - 26);
                fighters[0].SetFrame(1);
                fighters[1].SetFrame(1);
                fighters[0].slide = 0;
                fighters[1].slide = 0;
            break;
            case 1:
                fight_reveal_y = 34;
                fight_state++;
                // Targets put the fighters back to back at screen centre. On a 176-wide canvas
                // with 60-wide frames, fighter 0 stops at x 28 and fighter 1 at 88.
                fighter1_x = IceHockey.canvasWidth/2 - fighters[0].width;
                fighter2_x = IceHockey.canvasWidth/2;
                fighters[0].Activate();
                fighters[1].Activate();
            break;
            case 2: // move first fighter into position
                // Steps 5 pixels per tick and clamps on overshoot. From -60 toward 28 it passes at
                // 30 on tick 18 and is set to 28.
                fighters[0].SetX(fighters[0].GetX() + 5);
                if(fighters[0].GetX() > fighter1_x)
                {
                    fighters[0].SetX(fighter1_x);
                    fight_state++;
                }
            break;
            case 3: // move second fighter into position
                fighters[1].SetX(fighters[1].GetX() - 5);
                if(fighters[1].GetX() < fighter2_x)
                {
                    fighters[1].SetX(fighter2_x);
                    runfight_state = 0;
                    fight_state = 6;
                }
            break;
            case 6: // fight in progress
                RunFight();
                // fight_energy[0] belongs to team 0's fighter, so the loser is whichever of the
                // two ids is on that team. Only one energy drops per RunFight call.
                if(fight_energy[0] == 0)
                {
                    if(players[fighter1_id].team == 0) fight_loser = fighter1_id;
                    else fight_loser = fighter2_id;
                    fight_state = 8;
                }
                if(fight_energy[1] == 0)
                {
                    if(players[fighter1_id].team == 1) fight_loser = fighter1_id;
                    else fight_loser = fighter2_id;
                    fight_state = 8;
                }
            break;
            case 8:
                // The fighter with energy left returns to frame 1.
                fighters[fight_energy[0] != 0 ? 0 : 1].SetFrame(1);
                fight_state = 9;
            break;
            case 9: // loser slides out of view
                int loseid = fight_energy[0] != 0 ? 1 : 0;

                if(fight_energy[loseid] == 0)
                {
                    // The loser sinks 4 pixels per tick. DrawFight cuts the colour boxes at
                    // fighter 0's bottom edge, and the sprite is hidden once the slide passes its
                    // height.
                    fighters[loseid].slide += 4;
                    if(fighters[loseid].slide > fighters[loseid].height)
                    {
                        fight_state = 10;
                        fighters[loseid].DeActivate();
                    }
                }
            break;
            case 10: // winner leaves the screen
                // The winner walks off 5 pixels per tick toward its own side of the screen.
                int winid = fight_energy[0] != 0 ? 0 : 1;
                if(winid == 0)
                {
                    fighters[0].SetX(fighters[0].GetX() - 5);
                    if(fighters[0].GetX() < -fighters[0].width)
                    {
                        fighters[0].DeActivate();
                        fight_state = 11;
                    }
                }
                else
                {
                    fighters[1].SetX(fighters[1].GetX() + 5);
                    if(fighters[1].GetX() > IceHockey.canvasWidth)
                    {
                        fighters[1].DeActivate();
                        fight_state = 11;
                    }
                }
            break;
            case 11:
                // The band shrinks by 6 per tick from 34: 28, 22, 16, 10, 4, then -2, which ends
                // the fight on the sixth tick.
                fight_reveal_y -= 6;
            break;
            }
            // At the end the loser is knocked down, play resumes in the saved phase and the clock
            // checkpoint is reset.
            if(fight_reveal_y < 0)
            {
                parent.playSound(1);
                players[fight_loser].KnockDownPlayer();
                game_state = game_state_save;
                StartClock();
            }

        break;
        }
    }

    /*
     * goaltext
     */

    private void ShowGoalText(Graphics g) {
        // Moves one step every 11 drawn frames. Steps 1-4 flash the whole banner on and off twice,
        // steps 5-9 reveal one frame each from left to right, and step 10 hides it and returns to
        // idle.
        goaltext_count--;
        if(goaltext_count < 0) {
            goaltext_count = 10;
            switch(goaltext_state) {
            case 1:
                for(int n = 0; n < 5; n++) {
                    sprgoal[n].Activate();
                }
                goaltext_state++;
                break;
            case 2:
                for(int n = 0; n < 5; n++) {
                    sprgoal[n].DeActivate();
                }
                goaltext_state++;
                break;
            case 3:
                for(int n = 0; n < 5; n++) {
                    sprgoal[n].Activate();
                }
                goaltext_state++;
                break;
            case 4:
                for(int n = 0; n < 5; n++) {
                    sprgoal[n].DeActivate();
                }
                goaltext_state++;
                break;
            case 5:
                sprgoal[0].Activate();
                goaltext_state++;
                break;
            case 6:
                sprgoal[1].Activate();
                goaltext_state++;
                break;
            case 7:
                sprgoal[2].Activate();
                goaltext_state++;
                break;
            case 8:
                sprgoal[3].Activate();
                goaltext_state++;
                break;
            case 9:
                sprgoal[4].Activate();
                goaltext_state++;
                break;
            case 10:
                for(int n = 0; n < 5; n++) {
                    sprgoal[n].DeActivate();
                }
                goaltext_state = 0;
                break;
            }
        }

        // The banner draws from step 2 on. Step 1 becomes step 2 in the same call, so the first
        // flash draws at once.
        if(goaltext_state > 1) {
            for(int n = 0; n < 5; n++) {
                sprgoal[n].Draw(g);
            }
        }
    }

    /*
     * TestAllCollisions
     */

    private void TestAllCollisions() {

        // Tests each skater pair once (i < j). If either is checked, the remaining partners of i
        // are skipped by breaking the inner loop.
        for(int i = 0; i < PLAYERS_PER_TEAM * 2 - 1; i++) {
            for(int j = i+1; j < PLAYERS_PER_TEAM * 2; j++) {

                if(players[i].IsChecked() || players[j].IsChecked()) {
                    break;
                }

                int dx = players[i].GetX() - players[j].GetX();
                int dy = players[i].GetY() - players[j].GetY();
                int rad = 25;
                // A quick axis test lets through pairs close on either axis. The squared distance
                // then has to be under 25² = 625, and pairs at exactly the same point are ignored.
                if((dy < rad && dy > -rad) || (dx < rad && dx > -rad)) {
                    int d = ((players[i].GetX() - players[j].GetX()) *
                             (players[i].GetX() - players[j].GetX())) +
                             ((players[i].GetY() - players[j].GetY()) *
                             (players[i].GetY() - players[j].GetY()));
                    if(d < rad * rad && d > 0) {
                        int fov1 = players[i].GetFOV(players[j].GetX(), players[j].GetY());
                        int fov2 = players[j].GetFOV(players[i].GetX(), players[i].GetY());
                        // ang1 is the angle from j's position to i's, and ang2 is the opposite
                        // direction. Speeds are 16.16 fixed point: 65536 is 1.0, 131072 is 2.0,
                        // 196608 is 3.0 and 57344 is 0.875.
                        int ang1 = Player.AngleBetweenObjects(players[j].GetX(),
                                players[j].GetY(), players[i].GetX(), players[i].GetY());
                        int ang2 = ang1 + 180;
                        if(ang2 > 359) ang2 -= 360;
                        // collisions involving a goalie (players 0 and PLAYERS_PER_TEAM)
                        if(i == 0 || i == PLAYERS_PER_TEAM ||
                                j == 0 || j == PLAYERS_PER_TEAM) {
                            // When a goalie is involved, any non-goalie is turned away along the
                            // line between them. Speeds above 2.0 lose 1.0, and non-goalies below
                            // 0.875 stand still. The FOV logic below is skipped.
                            int ang = Player.AngleBetweenObjects(players[j].GetX(),
                                    players[j].GetY(), players[i].GetX(),
                                    players[i].GetY());
                            if(!players[i].is_goalie) players[i].angle = ang;
                            ang += 180;
                            if(ang > 359) ang -= 360;
                            if(!players[j].is_goalie) players[j].angle = ang;
                            if(players[i].speed > 131072)
                                players[i].speed -= 65536;
                            if(players[j].speed > 131072)
                                players[j].speed -= 65536;
                            if(players[i].speed < 57344 &&
                               !players[i].is_goalie)
                                players[i].StartStand();
                            if(players[j].speed < 57344 &&
                               !players[j].is_goalie)
                                players[j].StartStand();
                            continue;
                        }
                        // When GetFOV of i toward j exceeds 150, j is turned to ang2 and loses 2.0
                        // of speed if above 3.0, while i gains 2.0. Otherwise i turns to ang1 and
                        // both lose 1.0 if above 2.0.
                        if(fov1 > 150) {
                            if(!players[j].is_goalie) players[j].angle = ang2;
                            if(players[j].speed > 196608)
                                players[j].speed -= 131072;
                            players[i].speed += 131072;
                        } else {
                            if(!players[i].is_goalie) players[i].angle = ang1;
                            if(players[i].speed > 131072)
                                players[i].speed -= 65536;
                            if(players[j].speed > 131072)
                                players[j].speed -= 65536;
                        }
                        // The same rule with the roles swapped, using j's view of i. Both rules
                        // run, so one pair can receive two speed changes in a frame.
                        if(fov2 > 150) {
                            if(!players[i].is_goalie) players[i].angle = ang1;
                            if(players[i].speed > 196608)
                                players[i].speed -= 131072;
                            players[j].speed += 131072;
                        } else {
                            if(!players[j].is_goalie) players[j].angle = ang2;
                            if(players[i].speed > 131072)
                                players[i].speed -= 65536;
                            if(players[j].speed > 131072)
                                players[j].speed -= 65536;
                        }
                        // Non-goalies slowed below 0.875 switch to standing.
                        if(players[i].speed < 57344 &&
                           !players[i].is_goalie)
                            players[i].StartStand();
                        if(players[j].speed < 57344 &&
                           !players[j].is_goalie)
                            players[j].StartStand();
                    }
                }
            }
        }
    }

    /*
     * fight
     */

    public void StartFight(int id1, int id2) {
        // Fights start only during open play. Both fighters get 5 energy, and the phase to resume
        // is saved before switching to the fight phase.
        if(game_state != 2) return;
        fighter1_id = id1;
        fighter2_id = id2;
        fight_energy[0] = MAX_FIGHT_ENERGY;
        fight_energy[1] = MAX_FIGHT_ENERGY;
        game_state_save = game_state;
        game_state = 5;
        fight_state = 0;
        parent.playSound(0);
    }

    private void DrawFight(Graphics g) {

        // per frame: two rectangles, each given as top-left and bottom-right corner
        int [] rects = { 23,0, 39,17, 23,18, 67,51,
                         55,0, 75,14, 35,15, 70,51,
                         39, 1, 59, 16, 40, 16, 76,51,
                         54, 3, 73, 16, 26, 15, 63,51,
                         24, 1, 43, 14, 3, 15, 60,51 };

        // Colours indexed by the colour codes 1-5 (white, red, blue, black, green), with black at
        // unused index 0.
        int [] fightcolours = {  0x000000,
                                 0xffffff,
                                 0xD81823,
                                 0x29334C,
                                 0x141817,
                                 0x2A4638, };

        // Bottom edge of fighter 0's frame. Colour boxes of either fighter are cut at this line,
        // so a sliding loser disappears below it.
        int yb = fighters[0].GetY() + fighters[0].height;

        SetClip(g);

        // The white band spans fight_centre_y ± fight_reveal_y, edged by two 2-pixel lines.
        if(fight_reveal_y > 0) {
            g.setColor(255, 255, 255);
            g.fillRect(0, fight_centre_y - fight_reveal_y, IceHockey.canvasWidth, fight_reveal_y << 1);
            g.setColor(140, 180, 140);
            g.fillRect(0, fight_centre_y - fight_reveal_y, IceHockey.canvasWidth, 2);
            g.fillRect(0, fight_centre_y + fight_reveal_y, IceHockey.canvasWidth, 2);
        }

        if(fighters[0].IsActive()) {
            // Each frame has two boxes of four values (left, top, right, bottom) in sprite
            // coordinates: the first is filled with the helmet colour, the second with the strip
            // colour. The box moves down with the slide offset.
            int ix = fighters[0].GetFrame() * 8;
            int yt = fighters[0].GetY() + rects[ix+1] + fighters[0].slide;
            int yh = (rects[ix+3] - rects[ix+1]) + 1;
            if(yt < yb) {
                if(yt + yh > yb) {
                    yh = yb - yt;
                }
                g.setColor(fightcolours[team1top]);
                g.fillRect(fighters[0].GetX() + rects[ix],
                           yt,
                           (rects[ix+2] - rects[ix]) + 1,
                           yh);
            }
            ix+=4;
            yt = fighters[0].GetY() + rects[ix+1] + fighters[0].slide;
            yh = (rects[ix+3] - rects[ix+1]) + 1;
            if(yt < yb) {
                if(yt + yh > yb) {
                    yh = yb - yt;
                }
                g.setColor(fightcolours[team1mid]);
                g.fillRect(fighters[0].GetX() + rects[ix],
                           yt,
                           (rects[ix+2] - rects[ix]) + 1,
                           yh);
            }
        }

        if(fighters[1].IsActive()) {
            int ix = fighters[1].GetFrame() * 8;
            int yt = fighters[1].GetY() + rects[ix+1] + fighters[1].slide;
            int yh = (rects[ix+3] - rects[ix+1]) + 1;

            if(yt < yb) {
                if(yt + yh > yb) {
                    yh = yb - yt;
                }
                g.setColor(fightcolours[team2top]);
                // For the mirrored fighter the box left edge is sprite x + width - right. With a
                // right edge of 39 on an 80-wide sprite, the box starts at x + 41.
                g.fillRect((fighters[1].GetX() + fighters[1].width - rects[ix] - (rects[ix+2] - rects[ix])),
                           yt,
                           (rects[ix+2] - rects[ix]) + 1,
                           yh);
            }
            ix+=4;

            yt = fighters[1].GetY() + rects[ix+1] + fighters[1].slide;
            yh = (rects[ix+3] - rects[ix+1]) + 1;

            if(yt < yb) {
                if(yt + yh > yb) {
                    yh = yb - yt;
                }
                g.setColor(fightcolours[team2mid]);
                g.fillRect((fighters[1].GetX() + fighters[1].width - rects[ix] - (rects[ix+2] - rects[ix])),
                           yt,
                           (rects[ix+2] - rects[ix]) + 1,
                           yh);
            }
        }

        // The colour boxes are drawn first so that the sprite's transparent areas show the team
        // colours.
        fighters[0].DrawAndSlide(g);
        
        SetClip(g);
        fighters[1].DrawFlipped(g);

        // ENERGY POWER
        if(fight_state == 6) {
            // Each energy point is (canvasWidth/2)/5 pixels. Full energy uses the exact half width
            // to hide the rounding: 176 wide gives 17 per point, 51 for 3 energy, and 88 when
            // full.
            SetClip(g);
            int seg = (IceHockey.canvasWidth/2) / MAX_FIGHT_ENERGY;
            if(fight_energy[0] > 0) {
                int len;
                if(fight_energy[0] == MAX_FIGHT_ENERGY) {
                    len = IceHockey.canvasWidth/2;
                } else {
                    len = seg * fight_energy[0];
                }
                g.setColor(255, 0, 0);
                g.fillRect(0, fight_centre_y + 29, len, 3);
            }
            if(fight_energy[1] > 0) {
                int len;
                if(fight_energy[1] == MAX_FIGHT_ENERGY) {
                    len = IceHockey.canvasWidth/2;
                } else {
                    len = seg * fight_energy[1];
                }
                g.setColor(255, 255, 0);
                g.fillRect(IceHockey.canvasWidth - len, fight_centre_y + 29, len, 3);
            }

            g.setColor(255, 255, 255);
            // Prompt box at a fixed position. Prompt 0 shows "1", prompt 1 shows "2", and prompts
            // 2 and 3 both show "3".
            g.fillRoundRect(150, 150, 20, 20, 10, 10);
            g.setColor(100, 70, 90);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            int fightY = 148;
            switch(fight_action) {
            case 0:
                g.drawString("1",160, fightY, Graphics.TOP | Graphics.HCENTER  );
                break;
            case 1:
                g.drawString("2",160, fightY, Graphics.TOP | Graphics.HCENTER );
                break;
            case 2:
            case 3:
                g.drawString("3",160, fightY, Graphics.TOP | Graphics.HCENTER  );
                break;
            }
        }
    }

    /**
     * Called once per tick while the fight runs. Each prompt waits for the matching key, with 1750
     * ms to respond.
     */
    private void RunFight() {
        switch(runfight_state) {
        case 0: // INIT
            fight_delay = 0;
            runfight_state++;
            fight_action = -1;
            break;
        case 1: // WAITING FOR NEXT ACTION
            fight_delay = 0;
            fight_time = System.currentTimeMillis();
            int rnum;
            // Draws 0-3 until the value differs from the previous prompt, so repeats are rejected.
            while(true) {
                rnum = Math.abs(rand.nextInt() % 4);
                if(rnum != fight_action_last) break;
            }
            fight_action = rnum;
            fight_action_last = rnum;
            runfight_state++;
            break;
        case 2: // PROCCESSING ACTION

            // get key id
            int ckey = 0;
            // Prompt 0 wants key bit 8192, prompt 1 wants 16384, and prompts 2 and 3 share 32768.
            switch(fight_action) {
            case 0:
                ckey = 8192;
                break;
            case 1:
                ckey = 16384;
                break;
            case 2:
            case 3:
                ckey = 32768;
                break;
            }
            int keys = GameCanvas.GetKeys();
            // Only the three fight key bits count. Pressing any of them is an answer, and an
            // answer counts as right whenever the wanted bit is among them.
            keys &= 0xe000;
            boolean wrong = false;
            if(keys > 0) {
                // A right answer to an attack prompt (0 or 1) takes one energy from the opponent.
                // A right answer to a defence prompt (2 or 3) only shows a block, with no damage.
                if((keys & ckey) == ckey) {
                    switch(fight_action) {
                    case 0:
                        fighters[0].SetFrame(4);
                        fighters[1].SetFrame(0);
                        fight_energy[1]--;
                        break;
                    case 1:
                        fighters[0].SetFrame(3);
                        fighters[1].SetFrame(0);
                        fight_energy[1]--;
                        break;
                    case 2:
                        fighters[0].SetFrame(2);
                        fighters[1].SetFrame(4);
                        break;
                    case 3:
                        fighters[0].SetFrame(2);
                        fighters[1].SetFrame(3);
                        break;
                    }
                    fight_action = -1;
                    runfight_state = 0;
                } else {
                    wrong = true;
                }
            }
            long curr_time = System.currentTimeMillis();
            // A wrong key or 1750 ms without an answer: a missed attack only changes frames, but a
            // missed defence costs fighter 0 one energy. After a right answer fight_action is -1,
            // so this switch does nothing.
            if(wrong || curr_time > (fight_time + (3500 >> 1))) {
                switch(fight_action) {
                case 0:
                    fighters[0].SetFrame(4);
                    fighters[1].SetFrame(2);
                    break;
                case 1:
                    fighters[0].SetFrame(3);
                    fighters[1].SetFrame(2);
                    break;
                case 2:
                    fighters[0].SetFrame(0);
                    fighters[1].SetFrame(4);
                    fight_energy[0]--;
                    break;
                case 3:
                    fighters[0].SetFrame(0);
                    fighters[1].SetFrame(3);
                    fight_energy[0]--;
                    break;
                }
                fight_action = -1;
                runfight_state = 0;
            }

            break;
        }
    }

    /*
     * INGAME RINK GRAPHICS
     */

    private static boolean IR_destroyed = false;

    /**
     * The rink is laid out as 32-pixel blocks, 12 by 19, giving a 384 by 608 pixel area that
     * bounds the camera.
     */
    private static final byte IR_BLOCK_SIZE = 32;

    /**
     * Camera top-left in rink pixels. Every draw call subtracts it to get screen positions.
     */
    public static int IR_scroll_x;
    public static int IR_scroll_y;
    private static int IR_rink_block_width;
    private static int IR_rink_block_height;
    private static int IR_rink_pixel_width;
    private static int IR_rink_pixel_height;

    /**
     * Walls the free puck is kept inside: x from 32 to 346 and y from 32 to 572.
     */
    public static final int IR_RINK_LEFT         = 32;
    public static final int IR_RINK_RIGHT        = IR_RINK_LEFT + 314;
    public static final int IR_RINK_TOP          = 32;
    public static final int IR_RINK_BOTTOM       = IR_RINK_TOP + 540;

    public static final int IR_RINK_HALFWAY      = 302;

    public static final int IR_GOAL_TOP          = 80;
    public static final int IR_GOAL_BOTTOM       = 528;
    public static final int IR_GOAL_CENTRE       = 192;
    public static final int IR_GOAL_WIDTH        = 32;
    public static final int IR_GOAL_HEIGHT       = 20;

    /**
     * 53, the y at which the top goal sprite is drawn.
     */
    public static final int IR_GOAL_TOP_YPOS     = IR_GOAL_TOP - (IR_GOAL_HEIGHT+7);
    public static final int IR_GOAL_BOTTOM_YPOS  = 518;

    public static final int IR_GOAL_SORT_OFFSET  = IR_GOAL_HEIGHT;

    /**
     * Goal boxes as left, top, right, bottom: the top net spans x 176-208, y 60-80 and the bottom
     * net x 176-208, y 528-548. The puck enters the top net from below and the bottom net from
     * above.
     */
    public static int[][] IR_goal_collision = {
                                            { IR_GOAL_CENTRE - (IR_GOAL_WIDTH/2)         , IR_GOAL_TOP - IR_GOAL_HEIGHT,
                                              IR_GOAL_CENTRE + (IR_GOAL_WIDTH/2) ,IR_GOAL_TOP },

                                            { IR_GOAL_CENTRE - (IR_GOAL_WIDTH/2)         , IR_GOAL_BOTTOM,
                                              IR_GOAL_CENTRE + (IR_GOAL_WIDTH/2) , IR_GOAL_BOTTOM + IR_GOAL_HEIGHT } };


    // GOAL
    private Sprite IR_topgoal;
    /**
     * The two end logos show the teams' logos, chosen per period in IR_Construct.
     */
    private Sprite IR_bottomgoal;
    private Sprite IR_logo_top;
    private Sprite IR_logo_bottom;
    /**
     * Draws image 41 over the skaters near the bottom of the rink.
     */
    private static Sprite IR_rinktopspr;

    /**
     * Offsets used to lay out the rinkpos and lights tables.
     */
    private static final int XG = 28;
    private static final int YG = 34;

    private static final int XX = 40;
    private static final int YY = 80;

    // RINK
    private Sprite [] IR_rinkspr;
    /**
     * Each row is x, y and a static_images index. Rows are drawn in order, so later rows cover
     * earlier ones.
     */
    private static final short IR_rinkpos[][] =
    {
        {0,0,       50},    // far top
        {0,64,      49},
        {352,64,    49},    // bk top
        {32,80,48},            // top
        {192, 80,   48},
        {32,304,    48},    // bk top
        {192,304,   48},
        {32,528,48},            // top
        {192, 528,   48},
        {32,223,47},            // half left
        {192,223,47},           // half right
        {32,385,47},            // side
        {192,385,47},           // side

        // top left
        {48+7 ,48+57,42},
         // extra to fit screen
        {48-1 ,48+97,43},
        {48+87 ,48+97,43},

        // top right
        {250 ,48+57,42},
         // extra to fit screen
        {250-8,48+97,43},
        {330,48+97,43},

        // bottom left
        {48+7 ,48+378,42},
         // extra to fit screen
        {48-1 ,48+418,43},
        {48+87 ,48+418,43},

        // bottom right
        {250 ,48+378,42},
         // extra to fit screen
        {250-8,48+418,43},
        {330,48+418,43},

        // netting
        {XX+122, YY+194, 64},
        {(XX+122) - 10, (YY+194) - 10, 61},

        // logo
        {XX+130, (YY + 2), 45},
        {XX+130, (YY + 420), 45},
    };

    /**
     * Twenty x, y points in four groups of five: left, right, top and bottom sides.
     */
    private static final short[][] IR_lights = {

        // left
        { XX+0, YY+34     },
        { XX+0, YY+68       },
        { XX+0, YY+102      },
        { XX+0, YY+136      },
        { XX+0, YY+170      },

        // right
        { XX+196 ,YY+34     },
        { XX+196 ,YY+68     },
        { XX+196 ,YY+102    },
        { XX+196 ,YY+136    },
        { XX+196 ,YY+170    },

        // top
        { XX+XG*1 ,YY+0},
        { XX+XG*2 ,YY+0},
        { XX+XG*3 ,YY+0},
        { XX+XG*4 ,YY+0},
        { XX+XG*5 ,YY+0},

        // bottom
        { XX+XG*1 ,YY+204},
        { XX+XG*2 ,YY+204},
        { XX+XG*3 ,YY+204},
        { XX+XG*4 ,YY+204},
        { XX+XG*5 ,YY+204},
    };

    /*
     * CONSTRUCT
     */

    void IR_Construct() {
        // The camera starts at (95, 253) and is moved by the centring code from the first game
        // step.
        IR_topgoal = new Sprite(IceHockey.static_images[1], 1);
        IR_bottomgoal = new Sprite(IceHockey.static_images[2], 1);
        IR_scroll_x = 95;
        IR_scroll_y = 253;
        // 314x540

        IR_rink_block_width = 12;
        IR_rink_block_height = 19;

        IR_rink_pixel_width  = IR_rink_block_width * IR_BLOCK_SIZE;
        IR_rink_pixel_height = IR_rink_block_height * IR_BLOCK_SIZE;

        IR_rinkspr = new Sprite[IR_rinkpos.length];

        for(int n = 0; n < IR_rinkpos.length; n++) {
            IR_rinkspr[n] = new Sprite(null, 1);
        }
        IR_rinktopspr = new Sprite(null, 1);

        int logotop = 1;
        // The logo ends swap each period. The top logo shows shared_team_id[1] in even periods and
        // shared_team_id[0] in odd ones, and the bottom logo the other team.
        int team = IceHockey.shared_team_id[(logotop ^ IceHockey.shared_current_period) & 1];
        // logos are split over image files of 15 teams each
        int logofile = 58 + (team/15);
        // Logos come 15 teams per image from index 58 on. Team 17 uses image 59, frame 2.
        IR_logo_top = new Sprite(IceHockey.static_images[logofile], 15);
        IR_logo_top.SetFrame(team >= 15 ? team - 15 : team);

        team = IceHockey.shared_team_id[(logotop ^ 1 ^ IceHockey.shared_current_period) & 1];
        logofile = 58 + (team/15);
        IR_logo_bottom = new Sprite(IceHockey.static_images[logofile], 15);
        IR_logo_bottom.SetFrame(team >= 15 ? team - 15 : team);

        // Lets IR_DrawRink draw again after an earlier destroy.
        IR_destroyed = false;
    }

    /*
     * DESTROY
     */

    public void IR_Destroy() {
        // Set first so that IR_DrawRink returns early instead of using freed sprites.
        IR_destroyed = true;
        IR_topgoal.Destroy();
        IR_bottomgoal.Destroy();
        IR_logo_top.Destroy();
        IR_logo_bottom.Destroy();
        IR_rinktopspr.Destroy();
        for(int n = 0; n < IR_rinkpos.length; n++) {
            IR_rinkspr[n].Destroy();
            IR_rinkspr[n] = null;
        }

        IR_rinkspr = null;
    }

    /*
     * DrawRink
     */

    public void IR_DrawRink(Graphics g) {
        // Rink pieces are positioned in rink pixels minus the scroll, so the same tables serve
        // every camera position.
        if(IR_destroyed) return;
        SetClip(g);

        int x = IR_GetX();
        int y = IR_GetY();

        for(int n = 0; n < IR_rinkspr.length; n++) {
            IR_rinkspr[n].SetXY(IR_rinkpos[n][0] - x,
                                IR_rinkpos[n][1] - y);
            // The last row and row 1 pass true to DrawSingle; the rest pass false.
            IR_rinkspr[n].DrawSingle(IceHockey.static_images[ IR_rinkpos[n][2] ], g, n == IR_rinkspr.length - 1 || n == 1);

            // Pieces using image 42 or 61 are drawn twice, the second copy shifted down by the
            // image's own height.
            if(IR_rinkpos[n][2] == 42 || IR_rinkpos[n][2] == 61) {
                IR_rinkspr[n].SetXY(IR_rinkpos[n][0] - x,
                                    IR_rinkpos[n][1] - y +
                                    IceHockey.static_images[ IR_rinkpos[n][2] ].getHeight());
                IR_rinkspr[n].DrawSingle(IceHockey.static_images[ IR_rinkpos[n][2] ], g, true);
            }
        }
        IR_logo_top.SetXY((IR_RINK_LEFT+XX+96+8) - x, (IR_RINK_TOP+YY+48) - y);
        IR_logo_top.Draw(g);
        IR_logo_bottom.SetXY((IR_RINK_LEFT+XX+96+8 )-x, 415 - y);
        IR_logo_bottom.Draw(g);
    }

    /*
     * DrawRinkTopLayer
     */

    public static void IR_DrawRinkTopLayer(Graphics g) {

        // Drawn after the depth-sorted objects, so this strip covers skaters passing behind it.
        SetClip(g);

        int x = IR_GetX();
        int y = IR_GetY();

        IR_rinktopspr.SetXY(0 - x, 512 - y);
        IR_rinktopspr.DrawSingle(IceHockey.static_images[ 41 ], g, false);
    }

    /**
     * Both goals are drawn at rink x 175, the top one at y 53 and the bottom at y 518.
     */
    public void IR_DrawTopGoal(Graphics g) {
        IR_topgoal.SetXY(175 - IR_GetX(), 53 -   IR_GetY());
        IR_topgoal.Draw(g);
    }

    public void IR_DrawBottomGoal(Graphics g) {
        IR_bottomgoal.SetXY(175 - IR_GetX(),518 -   IR_GetY());
        IR_bottomgoal.Draw(g);
    }

    /*
     * Scroll centre over object so its on screen
     */

    public static boolean IR_CentreOverTarget(int dest_x, int dest_y, int speed) {
        // Aims so the target is centred horizontally and 15 pixels above vertical centre, clamped
        // to the rink. The top may reach -PANEL_HEIGHT, so the rink's top edge can sit just under
        // the panel.
        int target_x = dest_x - IceHockey.canvasWidth/2;
        int target_y = dest_y - IceHockey.canvasHeight/2 - 15;

        if(target_x < 0) target_x = 0;
        if(target_y < -PANEL_HEIGHT) target_y = -PANEL_HEIGHT;
        if(target_x > IR_rink_pixel_width - IceHockey.canvasWidth - 1) target_x = IR_rink_pixel_width - IceHockey.canvasWidth - 1;
        if(target_y > IR_rink_pixel_height - IceHockey.canvasHeight - 1) target_y = IR_rink_pixel_height - IceHockey.canvasHeight - 1;

        // Moves 1/speed of the gap with integer division, so speed 1 snaps. With speed 4, scroll
        // 95 and target 135, it moves 10. A gap smaller than speed gives no movement.
        int xoff = ((target_x - IR_scroll_x) / speed);
        int yoff = ((target_y - IR_scroll_y) / speed);

        IR_scroll_x += xoff;
        IR_scroll_y += yoff;
        // Reports true when the x and y steps add up to zero.
        return (xoff + yoff) == 0;
    }

    public static boolean IR_CentreOverPuck() {
        // Eases toward the puck at the default rate of a quarter of the gap per call.
        return IR_CentreOverTarget(PUCK_GetX(), PUCK_GetY(), 4);
    }

    public static boolean IR_CentreOverPuck(int speed) {
        return IR_CentreOverTarget(PUCK_GetX(), PUCK_GetY(), speed);
    }

    /**
     * Follows the given player with a vertical lead: 30 pixels below when attack_dir is nonzero,
     * 50 above otherwise. With no player it follows the puck.
     */
    public boolean IR_AutoCentre(Player curr) {
        if(curr != null) {
            int yoff = curr.attack_dir != 0 ? (200/4)-20 : -(200/4);
            return IR_CentreOverTarget(curr.GetX(), curr.GetY()+ yoff, 4);
        } else {
            return IR_CentreOverTarget(PUCK_GetX(), PUCK_GetY(), 4);
        }
    }

    public static int IR_GetX() {
        return IR_scroll_x;
    }

    public static int IR_GetY() {
        return IR_scroll_y;
    }

    /*
     * PUCK
     */

    private static int      PUCK_xPos;
    /**
     * Puck position in 16.16 fixed point, static so that PUCK_GetX/GetY can be read without an
     * instance.
     */
    private static int      PUCK_yPos;
    /**
     * Position at the start of this frame's move, restored when a goal-box collision must undo a
     * step.
     */
    private static int      PUCK_xPosOld;
    private static int      PUCK_yPosOld;
    /**
     * Whole-pixel position before the latest sub-step, used to tell which side of a goal box the
     * puck came from.
     */
    private static int      PUCK_xPosLast;
    private static int      PUCK_yPosLast;
    private Sprite          PUCK_sprite;
    /**
     * Eight-frame arrow pointing toward the off-screen puck or player.
     */
    private Sprite          PUCK_arrow = new Sprite(IceHockey.static_images[5], 8);

    private static final int     PUCK_X_ORIGIN = 0;
    private static final int     PUCK_Y_ORIGIN = 0;

    /**
     * Heading in degrees, 0-359. 0 moves up the screen and 90 moves right, because x adds the sine
     * and y subtracts the cosine.
     */
    public int PUCK_angle;
    /**
     * Speed in 16.16 pixels per frame. Only the whole-pixel part decides how far the puck moves.
     */
    public int PUCK_speed;
    public boolean PUCK_powershot;
    private boolean PUCK_goalscored;
    /**
     * 0 for the top net and 1 for the bottom net, fixed by the first entry once a goal is scored.
     */
    public int PUCK_scorer;
    /**
     * Sub-step positions of the last free-puck move, ended by a 0 entry, drawn as a trail during a
     * power shot.
     */
    private int [] PUCK_power_x = new int[20];
    private int [] PUCK_power_y = new int[20];
    /**
     * Centre-ice start point; y 302 matches IR_RINK_HALFWAY.
     */
    public int PUCK_puck_x_start = 190;
    public int PUCK_puck_y_start = 302;
    public boolean PUCK_shot = false;

    /*
     * construct
     */

    void PUCK_Construct() {
        PUCK_sprite = new Sprite(IceHockey.static_images[0], 1);

        PUCK_Init();
    }

    /*
     * destroy
     */

    public void PUCK_Destroy() {
        PUCK_sprite.Destroy();
        PUCK_sprite = null;
    }

    /*
     * init
     */

    public void PUCK_Init() {
        PUCK_Reset();
    }

    public void PUCK_Reset() {
        // positions are 16.16 fixed point
        PUCK_xPos = PUCK_puck_x_start<<16;
        // Reset clears the goal, shot and powershot flags and stops the puck.
        PUCK_yPos = PUCK_puck_y_start<<16;
        PUCK_goalscored = false;
        PUCK_shot = false;
        PUCK_powershot = false;
        PUCK_angle = 0;
        PUCK_speed = 0;
    }

    /*
     * Process
     */

    public void PUCK_Process(Player playerWithPuck) {

        // MOVE
        PUCK_xPosOld = PUCK_xPos;
        // Saved before any movement so that the goal tests can undo this frame's step.
        PUCK_yPosOld = PUCK_yPos;

        if(playerWithPuck == null) {
            PUCK_ProcessFreePuck();
        } else {
            PUCK_ProcessPuckWithPlayer(playerWithPuck);
        }
    }

    /*
     * Draw
     */
    public void PUCK_Draw(Graphics g) {

        // A power shot draws one puck at every recorded sub-step position up to the 0 marker,
        // giving a streak. After the period ends only the single puck is drawn.
        if(PUCK_powershot && !period_finished) {
            for(int n = 0; PUCK_power_x[n] != 0; n++) {
                PUCK_sprite.SetXY(PUCK_power_x[n] - IR_GetX() - PUCK_X_ORIGIN,
                                  PUCK_power_y[n] - IR_GetY() - PUCK_Y_ORIGIN);
                PUCK_sprite.Draw(g);
            }
        } else {
            PUCK_sprite.SetXY((PUCK_xPos>>16) - IR_GetX() - PUCK_X_ORIGIN,
                              (PUCK_yPos>>16) - IR_GetY() - PUCK_Y_ORIGIN);
            PUCK_sprite.Draw(g);
        }
    }

    /**
     * Camera mode 0 tracks the puck; other modes track the controlled player and draw nothing
     * without one. It returns early when the tracked point is on screen below the panel.
     */
    public void PUCK_DrawIndicator(Graphics g) {
        int x;
        int y;
        if(IceHockey.shared_option_cameramode == 0) {
            x = PUCK_GetX() - IR_GetX();
            y = PUCK_GetY() - IR_GetY();
        } else {
            if(playerInControl == null) {
                return;
            }
            x = playerInControl.GetX() - IR_GetX();
            y = playerInControl.GetY() - IR_GetY();
        }
        if(x > 0 && x < IceHockey.canvasWidth && y > PANEL_HEIGHT && y < IceHockey.canvasHeight) return;

        // Edges choose frames 6 (left), 2 (right), 0 (top) and 4 (bottom). A clamped corner
        // overrides them with 7 (top-left), 1 (top-right), 3 (bottom-right) or 5 (bottom-left). A
        // puck above and left of view is clamped to (0, 31) and gets frame 7.
        int fr = -1;
        if(x < 0) {
            x = 0;
            fr = 6;
        } else if(x > IceHockey.canvasWidth) {
            x = IceHockey.canvasWidth;
            fr = 2;
        }

        if(y < PANEL_HEIGHT) {
            y = PANEL_HEIGHT;
            fr = 0;
        } else if(y > IceHockey.canvasHeight) {
            y = IceHockey.canvasHeight;
            fr = 4;
        }

        if(x == 0 && y == PANEL_HEIGHT) {
            fr = 7;
        }
        if(x == IceHockey.canvasWidth && y == PANEL_HEIGHT) {
            fr = 1;
        }
        if(x == IceHockey.canvasWidth && y == IceHockey.canvasHeight) {
            fr = 3;
        }
        if(x == 0 && y == IceHockey.canvasHeight) {
            fr = 5;
        }

        // Keeps the 18-pixel arrow fully inside the right and bottom edges.
        if(x > (IceHockey.canvasWidth - 18)) x = IceHockey.canvasWidth - 18;
        if(y > (IceHockey.canvasHeight - 18)) y = IceHockey.canvasHeight - 18;

        PUCK_arrow.SetFrame(fr);
        PUCK_arrow.SetXY(x, y);
        PUCK_arrow.Draw(g);
    }

    /*
     * processes when a player controls the ball
     */

    public void PUCK_ProcessPuckWithPlayer(Player playerWithPuck) {
        // A held puck sits at the holder's position plus its stick offset, and any power-shot
        // trail is cancelled.
        PUCK_xPos = (playerWithPuck.GetX() + playerWithPuck.GetPuckX())<<16;
        PUCK_yPos = (playerWithPuck.GetY() + playerWithPuck.GetPuckY())<<16;
        PUCK_powershot = false;
    }

    /*
     * processes what happens when the ball is free
     */

    public void PUCK_ProcessFreePuck() {
        PUCK_Move();
    }

    /*
     * BOUNCE
     */

    private void PUCK_BounceOffLeft() {
        // Mirrors the horizontal component: the result is 360 - angle, so 270 (moving left)
        // becomes 90 (moving right).
        PUCK_angle = 90 + (360 - 90 - PUCK_angle);
        PUCK_angle = ClampAngle(PUCK_angle);
        PUCK_powershot = false;
    }

    private void PUCK_BounceOffRight() {
        // Also works out to 360 - angle, so 80 becomes 280.
        PUCK_angle = 270 + (180 - 90 - PUCK_angle);
        PUCK_angle = ClampAngle(PUCK_angle);
        PUCK_powershot = false;
    }

    private void PUCK_BounceOffTop() {
        // Mirrors the vertical component: 30 becomes 150, and 200 becomes -20, wrapped to 340.
        PUCK_angle = 180 - PUCK_angle;
        PUCK_angle = ClampAngle(PUCK_angle);
        PUCK_powershot = false;
    }

    private void PUCK_BounceOffBottom() {
        PUCK_angle = 180 - PUCK_angle;
        PUCK_angle = ClampAngle(PUCK_angle);
        PUCK_powershot = false;
    }

    /*
     * returns object on inside of rink if it goes outside
     */

    private void TestWallCollision() {
        // Each wall pins the puck to that wall, reflects its heading, halves its speed and ends
        // the shot. A corner hit applies two of these.
        int nx = PUCK_xPos >> 16;
        int ny = PUCK_yPos >> 16;
        if(nx < IR_RINK_LEFT) {
            PUCK_xPos = IR_RINK_LEFT<<16;
            PUCK_BounceOffLeft();
            PUCK_speed /= 2;
            PUCK_shot = false;
        }

        if(nx > IR_RINK_RIGHT) {
            PUCK_xPos = IR_RINK_RIGHT<<16;
            PUCK_BounceOffRight();
            PUCK_speed /= 2;
            PUCK_shot = false;
        }

        if(ny < IR_RINK_TOP) {
            PUCK_yPos = IR_RINK_TOP<<16;
            PUCK_BounceOffTop();
            PUCK_speed /= 2;
            PUCK_shot = false;
        }

        if(ny > IR_RINK_BOTTOM) {
            PUCK_yPos = IR_RINK_BOTTOM<<16;
            PUCK_BounceOffBottom();
            PUCK_speed /= 2;
            PUCK_shot = false;
        }
    }

    private boolean PUCK_TestGoalCollision() {
        int nx = PUCK_xPos >> 16;
        int ny = PUCK_yPos >> 16;

        // Rink y under 300 is tested against the top net and the rest against the bottom net. Box
        // edges are strict, so a puck exactly on an edge is outside.
        if(ny < 300) {
            if(nx > IR_goal_collision[0][0] && nx < IR_goal_collision[0][2] &&
               ny > IR_goal_collision[0][1] && ny < IR_goal_collision[0][3]) {
                // Coming from above means hitting the back of the top net. The puck bounces back
                // up, stays above the box and halves its speed.
                if(PUCK_yPosLast <= IR_goal_collision[0][1]) {
                    PUCK_BounceOffBottom();
                    PUCK_xPos = PUCK_xPosOld;
                    PUCK_yPos = (IR_goal_collision[0][1] - 1)<<16;
                    PUCK_speed /= 2;
                } else if(PUCK_xPosLast <= IR_goal_collision[0][0]) {
                    PUCK_BounceOffLeft();
                    PUCK_xPos = (IR_goal_collision[0][0] - 1)<<16;
                    PUCK_yPos = PUCK_yPosOld;
                    PUCK_speed /= 2;
                } else if(PUCK_xPosLast >= IR_goal_collision[0][2]) {
                    PUCK_BounceOffRight();
                    PUCK_xPos = (IR_goal_collision[0][2] + 1)<<16;
                    PUCK_yPos = PUCK_yPosOld;
                    PUCK_speed /= 2;
                } else if(PUCK_yPosLast >= IR_goal_collision[0][3]) {
                    if(!PUCK_goalscored) {
                        PUCK_scorer = 0;
                    }
                    PUCK_goalscored = true;
                    PUCK_shot = false;
                    PUCK_powershot = false;
                    playerInControl = null;
                    playerWithPuck = null;
                    PUCK_speed /= 3;
                    if((PUCK_speed >> 16) < 1) {
                        return true;
                    }
                    // A puck still moving and within 2 pixels of the back or sides is put back to
                    // its frame-start position, so it stays inside the net.
                    if(ny < IR_goal_collision[0][1] + 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                    if(nx < IR_goal_collision[0][0] + 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                    if(nx > IR_goal_collision[0][2] - 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                }
            }
        } else {
            if(nx > IR_goal_collision[1][0] && nx < IR_goal_collision[1][2] &&
               ny > IR_goal_collision[1][1] && ny < IR_goal_collision[1][3]) {
                // Coming from below the bottom net's back face bounces the puck downward.
                if(PUCK_yPosLast >= IR_goal_collision[1][3]) {
                    PUCK_BounceOffTop();
                    PUCK_xPos = PUCK_xPosOld;
                    PUCK_yPos = (IR_goal_collision[1][3] + 1)<<16;
                    PUCK_speed /= 2;
                } else if(PUCK_xPosLast <= IR_goal_collision[1][0]) {
                    PUCK_BounceOffLeft();
                    PUCK_xPos = (IR_goal_collision[1][0] - 1)<<16;
                    PUCK_yPos = PUCK_yPosOld;
                    PUCK_speed /= 2;
                } else if(PUCK_xPosLast >= IR_goal_collision[1][2]) {
                    PUCK_BounceOffRight();
                    PUCK_xPos = (IR_goal_collision[1][2] + 1)<<16;
                    PUCK_yPos = PUCK_yPosOld;
                    PUCK_speed /= 2;
                } else if(PUCK_yPosLast <= IR_goal_collision[1][3]) {
                    if(!PUCK_goalscored) {
                        PUCK_scorer = 1;
                    }
                    PUCK_goalscored = true;
                    PUCK_shot = false;
                    PUCK_powershot = false;
                    playerInControl = null;
                    playerWithPuck = null;
                    PUCK_speed /= 3;
                    if((PUCK_speed >> 16) < 1) return true;
                    if(ny > IR_goal_collision[1][3] - 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                    if(nx < IR_goal_collision[1][0] + 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                    if(nx > IR_goal_collision[1][2] - 2) {
                        PUCK_xPos = PUCK_xPosOld;
                        PUCK_yPos = PUCK_yPosOld;
                    }
                }
            }
        }
        return false;
    }

    public static int PUCK_GetX() {
        // Whole-pixel position, dropping the 16.16 fraction.
        return PUCK_xPos >> 16;
    }

    public static int PUCK_GetY() {
        return PUCK_yPos >> 16;
    }

    public static void PUCK_SetX(int x) {
        // Sets a whole-pixel position and clears the fraction.
        PUCK_xPos = x << 16;
    }

    public static void PUCK_SetY(int y) {
        PUCK_yPos = y << 16;
    }

    /*
     * Move
     */

    private void PUCK_Move() {

        // Under 1 pixel per frame the puck does not move and any power shot ends.
        if((PUCK_speed >> 16) <= 0) {
            PUCK_powershot = false;
            return;
        }

        // Moves in 2-pixel sub-steps until the whole-pixel speed is used up, testing walls and
        // nets after each. At 7 pixels per frame that is four sub-steps of 2, 8 pixels in all,
        // with trail slots 0-3 and the 0 marker in slot 4.
        int spd = PUCK_speed >> 16;
        int mv = 2;
        int pwr = 0;

        do {
            if(PUCK_xPos>>16 != PUCK_xPosLast) {
                PUCK_xPosLast = PUCK_xPos>>16;
            }
            if(PUCK_yPos>>16 != PUCK_yPosLast) {
                PUCK_yPosLast = PUCK_yPos>>16;
            }

            // sin_table values are 16.16 scaled, so multiplying by 2 moves two pixels along the
            // heading.
            PUCK_xPos += (sin_table[PUCK_angle] * mv);
            PUCK_yPos -= (sin_table[PUCK_angle + 90] * mv);

            PUCK_power_x[pwr] = PUCK_xPos >> 16;
            PUCK_power_y[pwr++] = PUCK_yPos >> 16;

            TestWallCollision();

            // A goal with almost no speed left ends the loop after this sub-step.
            if(PUCK_TestGoalCollision()) spd = 0;
            spd -= mv;

        } while(spd > 0);

        PUCK_power_x[pwr] = 0;
        PUCK_power_y[pwr++] = 0;
    }

    public boolean PUCK_Scored() {
        return PUCK_goalscored;
    }

    /*
     * keys
     */

    public void HandleKey(int  key,int  action) {

        // While the confirmation is shown, keys -6, -7 and -5 pick the highlighted answer, as this
        // code treats them. Yes sets entry type 2 and raises exit_flag; No closes the dialog and
        // resumes the saved phase.
        if(isExitConf){
        // soft keys and fire
        if(key == -6 || key == -7 || key == -5){
            if(exit_curr_selected == 0){
               IceHockey.shared_fe_entry_type = 2;
               exit_flag = true;
            }
            else{
               isExitConf = false;
               EndGamePause();
            }
        }
        // Up or down toggles the answer. Every key returns here, so nothing reaches the pause menu
        // or the game.
        if(action == Canvas.UP || action == Canvas.KEY_NUM2 || action == Canvas.DOWN || action == Canvas.KEY_NUM8){
            exit_curr_selected = (++exit_curr_selected) % 2;
            return;
        }else{
            return;
        }
        }

        // In the pause menu, up and down move between entries 0 and 1 without wrapping. Keys -6
        // and -5 resume or open the quit confirmation.
        if(game_state == 6) {
            if(action == Canvas.UP || action == Canvas.KEY_NUM2) {
                if(pause_curr_selected > 0) {
                    pause_curr_selected--;
                }
            }
            if(action == Canvas.DOWN || action == Canvas.KEY_NUM8) {
                if(pause_curr_selected < 1) {
                    pause_curr_selected++;
                }
            }
            if(key == -6 || key == -5) {
                if(pause_curr_selected == 0) {
                    EndGamePause();
                }
                if(pause_curr_selected == 1) {
                    isExitConf = true;
                }
            }
        } else if(key == -7 ){
            StartGamePause();
        } else {
            // Other keys go to the controlled skater only during open play.
            if(playerInControl != null && game_state == 2) {
                playerInControl.HandleKey(key, action);
            }
        }
    }
}

/*
 * Runs the game's front-end menus and its season. Each screen is a short[] layout of opcodes with
 * fixed operand counts, found in menus by its SCREEN_ number. InitNewScreen parses a layout once
 * into the static item arrays, title, flags and specials. Each Tick slides the items in or out and
 * runs per-tick specials. Draw paints the background, the item bars and a second walk of the
 * layout. HandleKey moves the highlight, option values and menu_var, and starts the slide-out that
 * ends in InitNewScreen or in PopScreen on a six-entry stack, while fixtures, simulated results,
 * league and stats are saved through parent.saveRMS.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Much of the menu and season state is static, so it is shared by every Frontend instance and is
 * still there when a new instance is built; the constructor reads it, with IceHockey's shared_
 * fields, to pick the first screen.
 */
public class Frontend implements Constant {

    //Exit Confirmation
    public int  exit_curr_selected = 0;
    /**
     * While true, Draw paints the Yes/No box over the menu and HandleKey sends every key to that
     * box instead of the menu; exit_curr_selected holds 0 for Yes and 1 for No.
     */
    public boolean isExitConf=false;


    private IceHockey parent;
    private int entrytype;
    /**
     * Value returned by Tick: 0 keeps the front end running, HandleKey sets 1 on a layout with an
     * exit button, and MenuLeave sets 2 when a forward slide-out lands on a SCREEN_NULL
     * destination; the constructor resets it to 0.
     */
    private static int exitflag;


    // Menu state machine modes
    private static int curr_screen;
    /**
     * menu_mode is 0 while items slide in (MenuEntry), 1 when they are at rest, and 2 while they
     * slide out (MenuLeave); InitNewScreen sets 0, MenuEntry sets 1, HandleKey sets 2.
     * curr_screen, above, is the screen last set up by InitNewScreen.
     */
    static int menu_mode;

    /**
     * 0 leaves forwards to the highlighted item's destination, 1 leaves backwards to the screen
     * returned by PopScreen.
     */
    static int menu_leave_type;

    // Menu option flags
    static short curr_flags;


    //To Calculate Slide on;
    static int[] slide_pos = new int[100];
    /**
     * slide_pos holds the cumulative x offset for each animation step; slide_index is where items
     * start when entering and where they stop when leaving, the last entry whose offset does not
     * pass the canvas width.
     */
    static int slide_index;

    // Title/header coords
    int
            iFirstY,
            iSecondY,
            iTitleColor,
            iTitleOffsetX,
            iTitleOffsetY;

    // Header fade
    int[] iFadeColors = {0x57AEDD, 0x6DB9E2, 0x86C4E7, 0x9ACEEB, 0xADD7EF, 0xB8DCF1};

    // Border coords
    static int iBorderX = 13;
    int
            iBorderY;

    // Border fade
    int[] iBorderFadeColors = {0x1790D3, 0x319DD8, 0x4BA9DC, 0x5BB1E0, 0x72BBE4, 0x7DC1E6};

    /**
     * Origins of the border fades in DrawBG: the horizontal fade starts at (iBorderFadeX,
     * iBorderFadeY) and runs to the right edge, the vertical one starts at (iBorderVertFadeX,
     * iBorderVertFadeY) and runs to the bottom, one line per colour in iBorderFadeColors.
     */
    int iBorderFadeX,
            iBorderFadeY,
            iBorderVertFadeX,
            iBorderVertFadeY;

    // Colour config
    int
            our_team_hicolour;

    // Window coords
    static int window_left;
    /**
     * Set by the constructor when it is entered after a period; true means the coming period is
     * extra time, which keeps the result from being recorded and makes it play sound 6.
     */
    static boolean overtime=false;
    static int window_width;
    static int window_centre;
    static int window_top;

    // Sprites/images
    private Sprite
            spr_teamselect1,
            spr_teamselect2;

    // Menu colour config
    int
            item_text_colour_hi,
            item_text_colour_lo,
            item_back_colour_hi,
            item_back_colour_lo,
            item_shadow_colour_hi,
            item_shadow_colour_lo,
            line_colour,
            dark_text_colour;

    // Menu item management
    static int
            item_num,				// total current menu items
            item_curr_hilite;		// current hilighted item

    /**
     * Screen that the forward key opens at once, with no slide-out, on layouts with MENU_ONBUTTON;
     * -1 when the layout has none. InitNewScreen resets it before parsing.
     */
    static int onbutton_dest;
    /**
     * Set by MENU_EXITBUTTON; the forward key then makes Tick return 1.
     */
    static boolean exitbutton_flag;

    /**
     * Parallel per-item arrays, filled in order by MENU_ITEM and MENU_OPTION, so a layout holds at
     * most 8 items. item_slide is the item's current index into slide_pos and item_xoff the offset
     * read there. item_text plus item_option is the string drawn, so an option's states use
     * consecutive strings; item_option_max of 0 marks a plain item.
     */
    static int
        item_destscreen[] = new int[8],	// destination screen
     	 item_x[] = new int[8],			// x coord
     	 item_xoff[] = new int[8],		// x offset
     	 item_slide[] = new int[8],		// slide
     	 item_y[] = new int[8],			// y coord
     	 item_option[] = new int[8],			// current option index for multiple options entry
     	item_option_id[] = new int[8],
     	item_option_max[] = new int[8],	// max option index for multiple option entries
     	 item_text[] = new int[8];		// reference into the string table

    // Titlebar text
    static String
            screen_title = new String();

    // Team logo box size
    int LOGO_SIZE,LOGO_SIZE_HALF;

    // Help stuff
    String help_strings[];
    /**
     * help_strings_num is the count of wrapped lines ParseString produced, help_strings_curr the
     * first one shown, help_max_lines how many DrawHelp shows; scrolling keeps help_strings_curr
     * between 0 and help_strings_num - help_max_lines.
     */
    private int help_strings_num,
            help_strings_curr,
            help_max_lines,			// number of lines to display at once
            help_justification;		// 0 == left, 1 == centre
    /**
     * Ids given as the fourth operand of MENU_OPTION; InitNewScreen uses them to preload an option
     * from the shared settings. OPT_ID_CAMERA has the same value as OPT_ID_PERIOD, so the camera
     * item first gets the period setting and is then overwritten by SPECIAL_SETOPTIONS, which
     * comes after the options in their layout.
     */
    static final short
            OPT_ID_SOUND = 0,
            OPT_ID_PERIOD = 1,
            OPT_ID_CAMERA = 1;

    /**
     * Fixture tables for ten regular weeks, two fixtures per week: week w uses entries 2w and
     * 2w+1, and each value is a team position 0-4 inside a division of five league rows. In week 0
     * every division plays 0 v 1 and 2 v 3, and position 4 sits out.
     */
    int[] hometeams = { 0, 2, 4, 1, 3, 2, 1, 4, 0, 3, 4, 0, 1, 2, 3, 1, 0, 3, 3, 4 };
    /**
     * Away sides for the same entries; in week 1 the pairings are 4 v 0 and 1 v 2.
     */
    int[] awayteams = { 1, 3, 0, 2, 0, 4, 0, 3, 2, 1, 2, 3, 4, 0, 4, 2, 4, 1, 2, 1 };
    // screen names. IMPORTANT: Must match up with the order of the menus table below!!
    private static byte
    SCREEN_NULL = -1,
            SCREEN_MAIN		    = 0,
            SCREEN_SEASONRESULTS	= 0 + 1,
            SCREEN_SEASON				= 1 + 1,
            SCREEN_SEASONPLAYGAMES	= 2 + 1,
            SCREEN_SEASONHUB			= 3 + 1,
            SCREEN_SEASONPREGAME	= 4 + 1,
            SCREEN_SEASONSTANDINGS	= 5 + 1,
            SCREEN_SEASONSTATS		= 6 + 1,
            SCREEN_OPTIONS			= 7 + 1,
            SCREEN_HELP				= 8 + 1,
            SCREEN_ABOUT			= 9 + 1,
            SCREEN_QUICKTEAMSELECT1	= 10 + 1,
            SCREEN_QUICKTEAMSELECT2	= 11 + 1,
            SCREEN_SEASONTEAMSELECT	= 12 + 1,
            SCREEN_QUICKPREGAME		= 13 + 1,
            SCREEN_QUICKPOSTGAME	= 14 + 1,
            SCREEN_SEASONPOSTGAME	= 15 + 1,
            SCREEN_QUICKRESULT		= 16 + 1,
            SCREEN_SEASONPREGAMESEMI	= 17 + 1,
            SCREEN_SEASONSEMIRESULTS	= 18 + 1,
            SCREEN_SEASONFINALRESULT	= 19 + 1,
            SCREEN_SEASONWINNER		= 20 + 1,
            SCREEN_QUICKSTATS		= 21 + 1,
            SCREEN_HELP_1				= 22 + 1,
            SCREEN_HELP_2				= 23 + 1,
            SCREEN_HELP_3				= 24 + 1,
            SCREEN_HELP_4				= 25 + 1;
    // Special menu layout actions
    private static final int
            SPECIAL_TEAMSELECT		= 0,
    SPECIAL_PREGAME			= 1,
    SPECIAL_SETGAMEVARS		= 2,
    SPECIAL_SHOWSTANDINGS	= 3,
    SPECIAL_SHOWSTATS		= 4,
    SPECIAL_PLAYGAMES		= 5,
    SPECIAL_SETOPTIONS		= 6,
    SPECIAL_QUICKRESULT		= 7,
    SPECIAL_SEASONRESULTS	= 8,
    SPECIAL_SHOWSEASONWEEK	= 9,
    SPECIAL_SEASONSEMIRESULT	= 10,
    SPECIAL_SEASONSEMILINEUP	= 11,
    SPECIAL_SEASONFINALRESULT	= 12,
    SPECIAL_SEASONWINNER		= 13;


    /**
     * Weeks 0-9 are the regular season; week 10 is the semi finals, 11 the final and 12 the
     * finished season that shows the winner.
     */
    private static final int SEMI_WEEK = 10;
    /**
     * Fonts are fetched once when the class loads and shared by all drawing code.
     */
    static Font
            SmallPlainFont = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL),
            SmallBoldFont = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_BOLD, Font.SIZE_SMALL),
            MediumPlainFont = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Font
            MediumBoldFont = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    // Layout of the current screen
    static short menudat[] = null;

    // Screen stack. This works just like a regular stack
    private static final int STACKSIZE = 6;
    /**
     * stack[0] is the current screen. PushScreen shifts the entries up and writes index 0;
     * PopScreen shifts them down and returns the new stack[0], the screen that was below. A
     * seventh push drops the oldest entry.
     */
    static int stack[] = new int[STACKSIZE];

    // Team selection and pre-game stuff

    static int current_selected_team[] = new int[2];


    //tick to show exit splash
    boolean exitSplash = false;

    //Timer For Display
    int exitTime;

    /**
     * Sets layout constants and colours, derives the window rectangle, then picks the first screen
     * from IceHockey.shared_fe_entry_type. 0 is a fresh start on the main menu. 1 follows a period
     * of play: it advances shared_current_period and either shows the next period's screen or
     * records the result. 2 opens the season hub or the main menu by game type, and any other
     * value opens the main menu.
     */
    Frontend(IceHockey parent) {
        iFirstY=4;
        iSecondY=20;
        iTitleColor=0;

        iTitleOffsetX=6;
        iTitleOffsetY=7;
        iBorderY=26;

        iBorderFadeX=54;
        iBorderFadeY=26;
        iBorderVertFadeX=13;
        iBorderVertFadeY=63;

        // Colour DrawStandings uses for the player's team name.
        our_team_hicolour = 0xe02020;	// red

        // Separate sprites for the two logos in DrawVersusTeams; DrawTeamSelect uses the first.
        // Each is given its logo sheet at draw time through DrawFromImage.
        spr_teamselect1 = new Sprite(null, 1);
        spr_teamselect2 = new Sprite(null, 1);

        // menu colours
        item_text_colour_hi = 0xffffff;
        item_text_colour_lo = 0x666666;
        item_back_colour_hi = 0x000000;
        item_back_colour_lo = 0xffffff;
        item_shadow_colour_hi = 0x666666;
        item_shadow_colour_lo = 0x666666;

        line_colour = 0x195b80;
        dark_text_colour = 0x040204;

        // Logo boxes are 37 pixels square; the half used for centring is rounded down to 18.
        LOGO_SIZE = 37;
        LOGO_SIZE_HALF = 18;

        // Holds the wrapped lines of one help text; ParseString fills it from index 0 each time a
        // help layout is set up.
        help_strings = new String[110];
        help_strings_curr = 0;
        // Twelve lines are shown at once, and scrolling down stops when the last line is in view.
        help_max_lines = 12;

        this.parent = parent;

        // set some global vars
        exitflag = 0;

        // The window starts just right of the vertical border fade: 13 + 6 colours = 19. With a
        // 176-pixel-wide canvas, for example, window_width is 157 and window_centre is 19 + 78 =
        // 97.
        window_left = iBorderX + iBorderFadeColors.length;
        window_width = IceHockey.canvasWidth - window_left;
        window_centre = window_left + window_width / 2;
        // The body starts under the six one-pixel header fade lines: 20 + 6 = 26.
        window_top = iSecondY + iFadeColors.length;

        // Determine the first screen
        switch (IceHockey.shared_fe_entry_type) {
            // Only this case builds the slide table; the other entry types use the static
            // slide_pos and slide_index left by an earlier case-0 construction, which
            // InitNewScreen reads for each item.
            case 0:
                CalculateSlide();
                InitNewScreen(SCREEN_MAIN, true);
                break;

            // shared_current_period counts finished periods from 0, so after the third period it
            // becomes 3 here. A tie at that point (period 2 on entry) turns the next period into
            // overtime instead of a result.
            case 1:
                // Example: entering with period 2 at 3-3 sets overtime, the period becomes 3 and
                // the between-periods screen opens; entering with period 3 after that overtime
                // makes it 4 and decides the game, and numperiods 4 then marks any overtime loss.
                overtime = (IceHockey.shared_current_period == 2) &&
                        (IceHockey.shared_score[0] == IceHockey.shared_score[1]);
                // In the play-offs (a season game in week 10 or later) a tie after an overtime
                // period is not allowed: stepping the period back makes the increment below leave
                // it at 3, so another overtime period follows until one side leads.
                if ((IceHockey.shared_gametype == 0) &&
                        (IceHockey.shared_current_period == 3) &&
                        (IceHockey.shared_current_week >= SEMI_WEEK) &&
                        (IceHockey.shared_score[0] == IceHockey.shared_score[1])) {
                    // Add one on for a shootout
                    IceHockey.shared_current_period--;
                    overtime = true;
                }

                IceHockey.shared_current_period++;
                // A result is recorded once three or more periods are done and no overtime is
                // pending.
                if (IceHockey.shared_current_period >= 3 && !overtime) {
                    // Determined the result
                    if (IceHockey.shared_gametype == 0) {
                        // Week 10: the player's semi is over, so the other semi is simulated here;
                        // shared_game_id says which pair the player was in, and PlayComputerGame
                        // gets the other pair and its result slot.
                        if (IceHockey.shared_current_week == SEMI_WEEK) {
                            // Must be semis results
                            if (IceHockey.shared_game_id == 0) {
                                PlayComputerGame(semis_teams[2], semis_teams[3], 1);
                            } else {
                                PlayComputerGame(semis_teams[0], semis_teams[1], 0);
                            }
                            // The player's score goes into its semi's slot after the simulated
                            // one, so both pairs of semis_result are filled before the week
                            // advances to the final.
                            semis_result[IceHockey.shared_game_id * 2] = IceHockey.shared_score[0];
                            semis_result[(IceHockey.shared_game_id * 2) + 1] = IceHockey.shared_score[1];
                            IceHockey.shared_current_week++;
                            parent.saveRMS();
                            InitNewScreen(SCREEN_SEASONSEMIRESULTS, true);
                        } else if (IceHockey.shared_current_week == SEMI_WEEK + 1) {
                            // Must be the final
                            final_result[0] = IceHockey.shared_score[0];
                            final_result[1] = IceHockey.shared_score[1];
                            // A tied final does not reach this branch, since a play-off tie sends
                            // the game into another period; the else takes the second team on any
                            // other score.
                            if (final_result[0] > final_result[1]) {
                                IceHockey.final_winner = final_teams[0];
                            } else {
                                IceHockey.final_winner = final_teams[1];
                            }
                            IceHockey.shared_current_week++;
                            // Only the player's own title win adds to shared_total_seasons_won.
                            if (IceHockey.final_winner == IceHockey.shared_our_team) {
                                // We have won the season!
                                IceHockey.shared_total_seasons_won++;
                            }
                            parent.saveRMS();
                            InitNewScreen(SCREEN_SEASONFINALRESULT, true);
                        } else {
                            // Must be a regular season game
                            ApplyResultToLeague(
                                    IceHockey.shared_team_id[0],
                                    IceHockey.shared_score[0],
                                    IceHockey.shared_team_id[1],
                                    IceHockey.shared_score[1],
                                    IceHockey.shared_current_period
                            );
                            // shared_current_period is 3 or 4 here, so a game decided in overtime
                            // reaches both the league table above and the player's season totals
                            // (index 1) as numperiods 4, which counts an overtime loss.
                            ApplyResultToStats(IceHockey.shared_our_team, IceHockey.shared_current_period, false);
                            // Simulates every other fixture of the week, then advances the week,
                            // saves and opens the results screen. Fixtures with the player's team
                            // are skipped there, which is why our game's row of results is filled
                            // right after.
                            PlayComputerGames();
                            results[IceHockey.shared_game_id][LEAGUE_TEAMID] = IceHockey.shared_team_id[0];
                            results[IceHockey.shared_game_id][LEAGUE_TEAMID + 1] = IceHockey.shared_team_id[1];
                            results[IceHockey.shared_game_id][LEAGUE_TEAMID + 2] = IceHockey.shared_score[0];
                            results[IceHockey.shared_game_id][LEAGUE_TEAMID + 3] = IceHockey.shared_score[1];
                            // PlayComputerGames already opened this screen without pushing it;
                            // this call sets it up again and pushes it.
                            InitNewScreen(SCREEN_SEASONRESULTS, true);
                        }
                    }
                    // Quick games count totals from team 0's side in the quick-play slot (index 0)
                    // and leave the league table alone.
                    if (IceHockey.shared_gametype == 1) {
                        ApplyResultToStats(IceHockey.shared_team_id[0], IceHockey.shared_current_period, true);
                        parent.saveRMS();
                        InitNewScreen(SCREEN_QUICKRESULT, true);
                    }
                } else {
                    // Display the new period text then start the next period
                    if (IceHockey.shared_gametype == 0) {
                        // Between periods the matching pre-game layout shows the next period's
                        // title and the current score; it has no SPECIAL_SETGAMEVARS, so score and
                        // period carry over.
                        InitNewScreen(SCREEN_SEASONPOSTGAME, true);
                    }
                    if (IceHockey.shared_gametype == 1) {
                        InitNewScreen(SCREEN_QUICKPOSTGAME, true);
                    }
                    // Sound 6 plays when the coming period is overtime.
                    if (overtime) {
                        parent.playSound(6);
                    }
                }
                break;

            // Entry type 2 records no result: a season game lands on its hub, a quick game on the
            // main menu.
            case 2:
                if (IceHockey.shared_gametype == 0)
                    InitNewScreen(SCREEN_SEASONHUB, true);
                if (IceHockey.shared_gametype == 1)
                    InitNewScreen(SCREEN_MAIN, true);
                break;

            default:
                InitNewScreen(SCREEN_MAIN, true);
                break;
        }
    }

    /**
     * One frame of front-end logic: advance the slide animation, then run the per-tick specials,
     * such as copying option values and team choices into shared state. The caller acts on a
     * non-zero return.
     */
    public int Tick() {
        ProcessMenuItems();
        TickMenu();
        return (exitflag);
    }

    /**
     * Paint order matters: background first, then item bars, then layout text and special drawings
     * over them, and the exit box last so it covers everything. Once the exit splash is set only
     * the splash image is drawn, because the Yes answer has set every static image to null.
     */
    public void Draw(Graphics g) {

        if(exitSplash){
            if(GameCanvas.LOAD_img_splash != null) {
                g.drawImage(GameCanvas.LOAD_img_splash,IceHockey.canvasWidth >> 1,IceHockey.canvasHeight>> 1,Graphics.HCENTER|Graphics.VCENTER);
            }
            return;
        }

        GameCanvas.ResetClip(g);
        DrawBG(g);
        DrawCurrentMenuItems(g);
        TickMenuDraw(g);

         if (isExitConf){
             DrawConfirmation(g);
             return;
         }
    }

    /**
     * Draws a white box with a black shadow 2 pixels down and right, the question on two lines,
     * and Yes and No stacked below with the selected one in bold. An exception while drawing is
     * caught and printed, so the frame is left partly drawn instead of stopping the game.
     */
    public void DrawConfirmation(Graphics g){
    try{
        g.setClip(0,0,IceHockey.canvasWidth,IceHockey.canvasHeight);
        //bg
        g.setColor(0x000000);
        g.fillRect(15,45,IceHockey.canvasWidth-26+2, IceHockey.canvasHeight - 86+2);
        g.setColor(0xffffff);
        g.fillRect(13,43,IceHockey.canvasWidth-26, IceHockey.canvasHeight - 86);

        //confirm
        g.setFont(MediumPlainFont);
        int y = 60;
        int x = IceHockey.canvasWidth/2;
        g.setColor(0x000000);
        g.drawString("Are you sure", x, y, Graphics.TOP | Graphics.HCENTER);
        g.drawString("you want to exit?", x, y+20, Graphics.TOP | Graphics.HCENTER);

        //yes options
        y += 45;
        g.setColor(0x000000);
        if(exit_curr_selected == 0)     g.setFont(MediumBoldFont);
        else        g.setFont(MediumPlainFont);
        g.drawString("Yes", x+1, y+1, Graphics.TOP | Graphics.HCENTER);

        //no
        y += 20;
        if(exit_curr_selected == 1)     g.setFont(MediumBoldFont);
        else        g.setFont(MediumPlainFont);
        g.drawString("No", x+1, y+1, Graphics.TOP | Graphics.HCENTER);

        //draw soft keys
        g.drawImage(IceHockey.static_images[53], 20, IceHockey.canvasHeight - IceHockey.static_images[53].getHeight()-45, Graphics.LEFT|Graphics.TOP);

     }catch(Exception e){System.out.println("error in DrawConfirmation() ="+e);};
    }//end method

    /**
     * Drops the help lines and both sprites; after this the instance can no longer wrap help text
     * or draw logos.
     */
    public void Destroy() {
        // Free up memory
        for (int i=0; i<help_strings.length; i++) help_strings[i] = null;
        help_strings = null;
        spr_teamselect1.Destroy();
        spr_teamselect1 = null;
        spr_teamselect2.Destroy();
        spr_teamselect2 = null;
    }

    /**
     * Nothing moves in menu_mode 1, so items stay put until a key starts a slide-out.
     */
    private void ProcessMenuItems()
    {
        // Perform sliding and other in/out stuff
        switch (menu_mode) {
            case 0:
                MenuEntry();
                break;
            case 2:
                MenuLeave();
                break;
            default:
                break;
        }
    }

    /**
     * Runs a layout's MENU_SPECIAL entries once, while InitNewScreen parses it. Only
     * SPECIAL_PLAYGAMES returns true: PlayThisWeeksGames opens another screen itself, replacing
     * menudat, so the caller must stop parsing the old layout at once.
     */
    private boolean InitSpecials(int num, int value) {
        // Do stuff required for certain screens to be initialised

        boolean retval = false;
        switch (num) {
            // Resets score and period for the start of a game; a quick game also copies in the two
            // chosen teams, while season games get shared_team_id from PlayThisWeeksGames.
            case SPECIAL_SETGAMEVARS:	//just before pregame
                if (IceHockey.shared_gametype==1) {
                    IceHockey.shared_team_id[0]=current_selected_team[0];
                    IceHockey.shared_team_id[1]=current_selected_team[1];
                }

                IceHockey.shared_score[0]=0;
                IceHockey.shared_score[1]=0;
                IceHockey.shared_current_period=0;
                break;
            case SPECIAL_PLAYGAMES:
                PlayThisWeeksGames();
                retval=true;
                break;
            case SPECIAL_SEASONSEMILINEUP:
                FindBestTeams();
                break;
            // Loads all three option values from the shared settings, overriding what the
            // MENU_OPTION entries before it preloaded.
            case SPECIAL_SETOPTIONS:
                item_option[0] = IceHockey.shared_option_sound;
                item_option[1] = IceHockey.shared_option_periodlen;
                item_option[2] = IceHockey.shared_option_cameramode;
                break;
            default:
                break;
        }
        return retval;
    }


    /**
     * Called for each MENU_SPECIAL on every tick. For options it writes item_option straight back
     * to the shared settings, so a changed option takes effect with no confirm step. For team
     * select it copies the team under menu_var into the left (0) or right (1) slot.
     */
    private void HandleSpecials(int num, int value) {
        // Run this method IMMEDIATELY BEFORE an item is drawn
        switch (num) {
            case SPECIAL_SETOPTIONS:
                IceHockey.shared_option_sound = item_option[0];
                IceHockey.shared_option_periodlen = item_option[1];
                IceHockey.shared_option_cameramode = item_option[2];
                break;
            case SPECIAL_TEAMSELECT:
                ProcessTeamSelect(value);
                break;
            default:
                break;
        }
    }
    /**
     * Maps a special id to its drawing routine during TickMenuDraw; ids with no drawing routine,
     * such as SETGAMEVARS and PLAYGAMES, draw nothing here.
     */
    private void DrawSpecials(Graphics g, int num, int value)
    {
        // Run this method IMMEDIATELY AFTER an item is drawn
        switch (num) {
            case SPECIAL_SHOWSTANDINGS:
                DrawStandings(g);
                break;
            case SPECIAL_SHOWSTATS:
                DrawStats(g, (curr_screen==SCREEN_QUICKSTATS));
                break;
            case SPECIAL_QUICKRESULT:
                DrawQuickResult(g);
                break;
            case SPECIAL_SEASONRESULTS:
                DrawSeasonResults(g);
                break;
            case SPECIAL_SHOWSEASONWEEK:
                DrawSeasonWeek(g);
                break;
            case SPECIAL_SEASONSEMIRESULT:
                DrawSemiResults(g);
                break;
            case SPECIAL_SEASONSEMILINEUP:
                DrawSemilineUp(g);
                break;
            case SPECIAL_SEASONFINALRESULT:
                DrawFinalResult(g);
                break;
            case SPECIAL_SEASONWINNER:
                DrawWinner(g);
                break;
            case SPECIAL_TEAMSELECT:
                DrawTeamSelect(g, value);
                break;
            case SPECIAL_PREGAME:
                DrawPreGame(g);
                break;
        }
    }
    /**
     * Each tick moves every item one step down slide_pos toward offset 0. Items start 2 steps
     * apart (slide_index, slide_index + 2, ...), so lower items land later. fin counts items
     * already at 0 before this tick, so the mode becomes 1 one tick after the last item lands, and
     * at once when there are no items.
     */
    private void MenuEntry() {
        // Slide menu items in from right to left with an acceleration algo
        int n;
        int ix;
        int fin = 0;

        if (item_num > 0)    {
            for (n = 0; n < item_num; n++) {
                if (item_slide[n] > 0) item_slide[n]--;
                else fin++;
                ix = item_slide[n];
                ix = (ix<0) ? 0 : ix;
                item_xoff[n] = slide_pos[ix];
            }
        }

        if (fin == item_num) menu_mode = 1;
    }


    /**
     * HandleKey sets item n's slide to -2n, so item 0 moves at once and item n waits 2n ticks
     * before moving right. When every item has reached slide_index the next screen is set up:
     * forwards to the highlighted item's destination, or backwards to the popped screen.
     */
    private void MenuLeave()
    {
        // Slide menu items out either forwards or backwards
        int n;
        int ix;
        int fin = 0;

        if (item_num > 0) {
            for (n = 0; n < item_num; n++) {
                if (item_slide[n] < slide_index) item_slide[n]++;
                else fin++;
                ix = item_slide[n];
                // Clamping lets waiting items, whose slide is still negative, read slide_pos[0]
                // instead of a negative index.
                ix = (ix<0) ? 0 : ix;
                item_xoff[n] = slide_pos[ix];
            }
        }

        // With no items, fin equals item_num at once, so the screen changes on the first tick.
        if (fin == item_num) {
            // Change to a new screen
            if (menu_leave_type == 0) {
                // forwards
                if (item_destscreen[item_curr_hilite]==SCREEN_NULL)
                    exitflag = 2;
                else
                    InitNewScreen(item_destscreen[item_curr_hilite], true);
            }
            if (menu_leave_type == 1) {
                // backwards
                InitNewScreen(PopScreen(), false);
            }
        }
    }

    /**
     * The entry in the last slot is overwritten by the shift.
     */
    private static void PushScreen(int screen)
    {
        int n;

        for (n = STACKSIZE - 1; n > 0; n--) {
            stack[n] = stack[n - 1];
        }
        stack[0] = screen;
    }

    /**
     * Example: with the hub on top of season on top of main, popping returns season and leaves it
     * at stack[0].
     */
    private static int PopScreen()
    {
        int n;
        int scr;

        for (n = 0; n < STACKSIZE - 1; n++) {
            stack[n] = stack[n + 1];
        }
        scr = stack[0];
        return(scr);
    }

    /**
     * Sets curr_screen and walks the screen's layout once, reading each opcode's operands and
     * moving off past them. Items are placed 28 pixels apart down the screen, 6 pixels further
     * right each, and 2 slide steps further out each. Example: the main menu starts at window_top
     * 26 and MENU_SETY adds 26, so its items sit at y 52, 80, 108 and x 33, 39, 45. It ends in
     * menu_mode 0 so the items slide in.
     */
    private void InitNewScreen(int screen, boolean push) {
        // Initialise a menu layout
        int
                curr_y,
                curr_x,
                curr_x_off,
                off;

        curr_screen = screen;    // carry it out
        // Without sound support the options screen starts on item 1, skipping the sound item.
        if (!IceHockey.sound_option && curr_screen == SCREEN_OPTIONS) {
            item_curr_hilite = 1;
        } else {
            item_curr_hilite = 0;
        }
        off = 0;
        item_num = 0;
        help_strings_num = 0;
        curr_y = window_top;
        curr_x = iBorderX + 20;
        // Every item starts at slide_index, the far end of the slide; each next item starts 2
        // steps further out.
        curr_x_off = slide_index;
        onbutton_dest = -1;
        exitbutton_flag = false;
        menu_var = 0;

        // Option values and maxima are cleared so that items left from the previous screen do not
        // act as options.
        for (int n=0; n<8; n++) {
            item_option[n]=0;
            item_option_max[n]=0;
        }

        // Parse through menu looking for the special menu tags
        menudat = menus[screen];

        // Pushing happens before the specials run, so when SPECIAL_PLAYGAMES opens another screen
        // without pushing it, the play-games screen stays on top of the stack and back from the
        // opened screen returns to the screen below it.
        if (push) PushScreen(screen);
        do {
            // Opcode sizes: TITLE, FLAGS, SETY, ONBUTTON and EXITBUTTON take 2 entries; ITEM, VAR,
            // SPECIAL and SHOWHELP take 3; TEXT, COLOUR and OPTION take 4. TickMenu and
            // TickMenuDraw skip by the same sizes, so all three switches must change together. An
            // opcode none of them handles leaves off unchanged and the loop never ends.
            switch (menudat[off]) {

                case MENU_TITLE:
                    screen_title = IceHockey.strings[menudat[off + 1]];
                    off += 2;
                    break;
                case MENU_ITEM:
                    // On the season screen the second item (index 1, the way on to the hub) is
                    // left out while there is no season team, that is, while shared_our_team is
                    // -1; its operands are still skipped.
                    if (curr_screen==SCREEN_SEASON && item_num==1 && IceHockey.shared_our_team==-1) {
                        // We have no current season so don't show the continue option
                    } else {
                        item_destscreen[item_num] = menudat[off + 2];
                        // In the semi final week the hub's Play Games shows the line-up first.
                        if (item_destscreen[item_num] == SCREEN_SEASONPLAYGAMES && IceHockey.shared_current_week == SEMI_WEEK)
                            item_destscreen[item_num] = SCREEN_SEASONPREGAMESEMI;
                        item_text[item_num] = menudat[off + 1];
                        item_y[item_num] = curr_y;
                        item_x[item_num] = curr_x;
                        item_slide[item_num] = curr_x_off;
                        item_xoff[item_num] = slide_pos[curr_x_off];
                        item_option_max[item_num] = 0;
                        item_option_id[item_num] = 0;	// not a switch
                        curr_y += items_gap;
                        curr_x += 6;
                        curr_x_off += 2;
                        item_num++;
                    }
                    off += 3;
                    break;
                case MENU_FLAGS:
                    curr_flags = menudat[off + 1];
                    // A layout's flags can switch the game type as soon as it is entered: SEASON
                    // sets 0 and QUICKGAME sets 1.
                    if ((curr_flags & SEASON) > 0) IceHockey.shared_gametype = 0;
                    if ((curr_flags & QUICKGAME) > 0) IceHockey.shared_gametype = 1;
                    off += 2;
                    break;
                case MENU_SETY:
                    curr_y += menudat[off + 1];
                    off += 2;
                    break;
                case MENU_VAR:
                    // MENU_VAR operands are the count and then the starting value; left and right
                    // in HandleKey wrap menu_var within 0..count-1.
                    menu_var = menudat[off + 2];
                    menu_var_max = menudat[off + 1];

                    off += 3;
                    break;
                case MENU_SPECIAL:
                    // Stop at once when the special opened another screen; the nested
                    // InitNewScreen has already replaced menudat and set menu_mode.
                    if (InitSpecials(menudat[off + 1], menudat[off + 2]) == true) return;
                    off += 3;
                    break;
                case MENU_TEXT:
                    // TEXT and COLOUR only take effect in TickMenuDraw.
                    off += 4;
                    break;
                case MENU_COLOUR:
                    off += 4;
                    break;
                case MENU_ONBUTTON:
                    onbutton_dest = menudat[off + 1];
                    off += 2;
                    break;
                case MENU_EXITBUTTON:
                    exitbutton_flag=true;
                    off+=2;
                    break;
                // An option item has destination -1. The forward key cycles item_option through
                // 0..max-1, and the string shown is item_text plus the current option.
                case MENU_OPTION:
                    item_destscreen[item_num] = -1;
                    item_y[item_num] = curr_y;
                    item_x[item_num] = curr_x;
                    item_slide[item_num] = curr_x_off;
                    item_xoff[item_num] = slide_pos[curr_x_off];
                    item_option_max[item_num] = menudat[off + 2];
                    item_option_id[item_num] = menudat[off + 3];
                    // Sound and period options are preloaded from the shared settings.
                    if (item_option_id[item_num] == OPT_ID_SOUND)
                        item_option[item_num] = IceHockey.shared_option_sound;
                    if (item_option_id[item_num] == OPT_ID_PERIOD)
                        item_option[item_num] = IceHockey.shared_option_periodlen;

                    item_text[item_num] = menudat[off + 1];
                    curr_y += items_gap;
                    curr_x += 6;
                    curr_x_off += 2;
                    item_num++;

                    off += 4;
                    break;
                case MENU_SHOWHELP:
                    // The help text is wrapped once here into help_strings, so DrawHelp only has
                    // to draw lines.
                    ParseString(menudat[off + 1]);
                    help_strings_curr = 0;
                    help_justification = menudat[off + 2];
                    off += 3;
                    break;
            }
        } while (off < menudat.length);

        menu_mode = 0;
    }

    /**
     * Walks the current layout on every tick, using the same operand sizes as InitNewScreen, to
     * run HandleSpecials for each MENU_SPECIAL in layout order.
     */
    private void TickMenu() {
        int
                curr_y,
                curr_x,
                off;

        off = 0;
        curr_y = window_top;
        curr_x = iBorderX + 20;

        do {
            switch (menudat[off]) {
                case MENU_TITLE: off += 2; break;
                case MENU_ITEM: curr_y += items_gap; curr_x += 6; off += 3; break;
                case MENU_FLAGS: off += 2; break;
                case MENU_SETY: curr_y += menudat[off + 1]; off += 2; break;
                case MENU_VAR:	off += 3; break;
                case MENU_SPECIAL:
                    HandleSpecials(menudat[off + 1], menudat[off + 2]);
                    off += 3;
                    break;
                case MENU_TEXT:	off += 4; break;
                case MENU_COLOUR:	off += 4; break;
                case MENU_ONBUTTON:	off += 2; break;
                case MENU_EXITBUTTON:
                    off+=2;
                    break;
                case MENU_OPTION:
                    curr_y += items_gap;
                    curr_x += 6;
                    off += 4;
                    break;
                case MENU_SHOWHELP:	off += 3; break;
            }
        } while (off < menudat.length);
    }

    /**
     * Second walk of the layout, at draw time. MENU_COLOUR sets the colour for what follows,
     * MENU_TEXT draws a string at the running y, MENU_SPECIAL calls its drawing routine and
     * MENU_SHOWHELP draws the help window. Items move curr_y here as in InitNewScreen, so a
     * MENU_TEXT line lands below the items placed before it.
     */
    private void TickMenuDraw(Graphics g) {
        int
                curr_y,
                curr_x,
                off;

        off = 0;
        curr_y = window_top;
        curr_x = iBorderX + 20;

        do {
            switch (menudat[off]) {
                case MENU_TITLE: off += 2; break;
                case MENU_ITEM: curr_y += items_gap; curr_x += 6; off += 3;	break;
                case MENU_FLAGS: off += 2; break;
                case MENU_SETY: curr_y += menudat[off + 1];	off += 2; break;
                case MENU_VAR:	off += 3; break;
                case MENU_SPECIAL:
                    DrawSpecials(g, menudat[off + 1], menudat[off + 2]);
                    off += 3;
                    break;
                case MENU_TEXT:
                    int strnum = menudat[off + 1];
                    // Font code: 0 is small plain, 1 small bold, 2 MediumPlainFont; any other
                    // value keeps the current font.
                    if (menudat[off + 2] == 0) {
                        g.setFont(SmallPlainFont);
                    }
                    if (menudat[off + 2] == 1) {
                        g.setFont(SmallBoldFont);
                    }
                    if (menudat[off + 2] == 2)		{
                        g.setFont(MediumPlainFont);
                    }
                    int tx;
                    // x operand: -1 centres the string in the window, -2 sets x to the canvas
                    // width less half the string width, and any other value is an absolute x.
                    if (menudat[off + 3] == -1) {
                        tx = window_centre - g.getFont().stringWidth(IceHockey.strings[strnum]) / 2;
                    } else if (menudat[off + 3] == -2) {
                        tx = IceHockey.canvasWidth - g.getFont().stringWidth(IceHockey.strings[strnum]) / 2;
                    } else {
                        tx = menudat[off + 3];
                    }
                    g.drawString(IceHockey.strings[strnum], tx, curr_y, Graphics.TOP | Graphics.LEFT);
                    off += 4;
                    break;
                case MENU_COLOUR:
                    g.setColor(menudat[off + 1], menudat[off + 2], menudat[off + 3]);
                    off += 4;
                    break;
                case MENU_ONBUTTON:
                    off += 2;
                    break;
                case MENU_EXITBUTTON:
                    off += 2;
                    break;
                case MENU_OPTION:
                    curr_y += items_gap;
                    curr_x += 6;
                    off += 4;
                    break;
                case MENU_SHOWHELP:
                    DrawHelp(g);
                    off += 3;
                    break;
            }
        } while (off < menudat.length);
    }

    /**
     * Runs on every tick through HandleSpecials, so the stored team follows each left or right
     * press at once.
     */
    private void ProcessTeamSelect(int index) {
        // menu_var contains the division team index
        // index is either 0 or 1 to indicate right/left team

        current_selected_team[index] = IceHockey.division[menu_var];
    }


    /**
     * Draws the team under menu_var: arrows on each side, a shadowed logo box, the long name, a
     * rule, then Speed, Accuracy and Power, each as a row of star images centred on the window.
     */
    private void DrawTeamSelect(Graphics g, int index) {
        int
                im,
                logox,
                numstars,
                sx,
                ty,
                team;
        team = IceHockey.division[menu_var];

        ty = window_top + 12;
        // Logos come 15 to a sheet: teams 0-14 use image 58 at frame team, teams 15-29 use image
        // 59 at frame team - 15. Example: team 17 is frame 2 of image 59.
        im = 58 + (team / 15);
        logox = window_centre - LOGO_SIZE_HALF;

        // selection arrows
        g.drawImage(IceHockey.static_images[54], window_left + 40, ty + 13, Graphics.TOP | Graphics.LEFT);
        g.drawImage(IceHockey.static_images[55], IceHockey.canvasWidth - 40 - IceHockey.static_images[55].getWidth(), ty + 13, Graphics.TOP | Graphics.LEFT);

        // Draw logo
        g.setColor(140, 140, 140);
        g.fillRect(logox + 1, ty + 1, LOGO_SIZE,LOGO_SIZE);
        g.setColor(255, 255, 255);
        g.fillRect(logox, ty, LOGO_SIZE,LOGO_SIZE);

        spr_teamselect1.SetFrame(team >= 15 ? team - 15 : team);
        spr_teamselect1.SetXY(logox, ty);
        spr_teamselect1.DrawFromImage(IceHockey.static_images[im], g, 15);

        // The clip is reset after the sprite draw, before the text and lines below.
        GameCanvas.ResetClip(g);

        // long team name
        ty += LOGO_SIZE + 4;
        g.setFont(SmallPlainFont);
        g.setColor(dark_text_colour);
        // The name is centred by measuring it and drawing left-aligned, so drawTeamLongName places
        // the '%' image right after the measured prefix.
        drawTeamLongName(g, team, window_centre - g.getFont().stringWidth(IceHockey.TeamNamesLong[team]) / 2, ty, Graphics.TOP | Graphics.LEFT,false);
        ty += g.getFont().getHeight() + 4;
        g.setColor(line_colour);
        g.drawLine(window_left + 5, ty, IceHockey.canvasWidth - 5, ty);

        // stats
        ty += 4;
        g.setFont(SmallPlainFont);
        numstars = 0;
        int starwidth = IceHockey.static_images[56].getWidth();
        int starheight = IceHockey.static_images[56].getHeight();
        int fontheight = g.getFont().getHeight();
        g.setColor(item_text_colour_lo);

        // Display Speed
        g.drawString(IceHockey.strings[29], window_centre - g.getFont().stringWidth(IceHockey.strings[29]) / 2, ty, Graphics.TOP | Graphics.LEFT);
        ty += fontheight + 1;
        numstars = GetTeamSpeed(team);
        // Star rows are centred: they start half the row's width left of window_centre, e.g. 3
        // stars 8 pixels wide start 12 pixels left of it.
        sx = window_centre - ((numstars * starwidth) / 2);
        for (int n=0; n<numstars; n++) {
            g.drawImage(IceHockey.static_images[56], sx, ty, Graphics.TOP | Graphics.LEFT);
            sx += starwidth;
        }

        // Accuracy
        ty += starheight + 5;
        g.drawString(IceHockey.strings[30], window_centre - g.getFont().stringWidth(IceHockey.strings[30]) / 2, ty, Graphics.TOP | Graphics.LEFT);
        ty += fontheight + 1;
        numstars = GetTeamAccuracy(team);
        sx = window_centre - ((numstars * starwidth) / 2);
        for (int n=0; n<numstars; n++) {
            g.drawImage(IceHockey.static_images[56], sx, ty, Graphics.TOP | Graphics.LEFT);
            sx += starwidth;
        }

        // Power
        ty += starheight + 5;
        g.drawString(IceHockey.strings[31], window_centre - g.getFont().stringWidth(IceHockey.strings[31]) / 2, ty, Graphics.TOP | Graphics.LEFT);
        ty += fontheight + 1;
        numstars = GetTeamPower(team);
        sx = window_centre - ((numstars * starwidth) / 2);
        for (int n=0; n<numstars; n++) {
            g.drawImage(IceHockey.static_images[56], sx, ty, Graphics.TOP | Graphics.LEFT);
            sx += starwidth;
        }
    }

    /**
     * Title string 21 + shared_current_period names the coming period, since the period counts
     * from 0. The two teams are then centred vertically between the title and 6 pixels above the
     * bottom of the canvas.
     */
    private void DrawPreGame(Graphics g) {
        int
                middle,
                tx,
                ty;
        int height;
        int strnum;

        // "First Period", "Second Period" etc
        strnum = 21 + IceHockey.shared_current_period;
        g.setFont(SmallBoldFont);
        tx = window_centre - g.getFont().stringWidth(IceHockey.strings[strnum]) / 2;
        ty = window_top + 20;
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[strnum], tx, ty, Graphics.TOP | Graphics.LEFT);
        ty += g.getFont().getHeight() + 4;

        height = IceHockey.canvasHeight - ty - 6;
        middle = ty + (height / 2);

        DrawVersusTeams(g, IceHockey.shared_team_id[0], IceHockey.shared_team_id[1], IceHockey.shared_score[0], IceHockey.shared_score[1], middle, true);
    }

    /**
     * Draws image 57 at the centre with a short line above and below it, two shadowed logo boxes
     * either side, short names above them and, when showscores is set, the scores below them.
     * middle is the vertical centre of the logos.
     */
    private void DrawVersusTeams(Graphics g, int team1, int team2, int score1, int score2, int middle, boolean showscores)	{
        int x1, x2;
        int im, tty;

        g.drawImage(IceHockey.static_images[57], window_centre, middle - IceHockey.static_images[57].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
        g.setColor(line_colour);
        g.fillRect(window_centre, middle - (IceHockey.static_images[57].getHeight() / 2) - 4 - 18, 1, 18);
        g.fillRect(window_centre, middle + (IceHockey.static_images[57].getHeight() / 2) + 4, 1, 18);

        // x1 and x2 are the logo centres, 15 + 18 = 33 pixels either side of window_centre; boxes
        // and sprites both start 18 pixels left of them.
        x1 = (window_centre - 15 - LOGO_SIZE / 2);
        x2 = (window_centre + 15 + LOGO_SIZE / 2);

        g.setColor(140, 140, 140);
        g.fillRect(x1 - LOGO_SIZE_HALF + 1, middle + 1 - LOGO_SIZE_HALF,  LOGO_SIZE,  LOGO_SIZE);
        g.fillRect(x2 - LOGO_SIZE_HALF + 1, middle + 1 - LOGO_SIZE_HALF,  LOGO_SIZE,  LOGO_SIZE);

        g.setColor(255, 255, 255);
        g.fillRect(x1 - LOGO_SIZE_HALF, middle - LOGO_SIZE_HALF,  LOGO_SIZE,  LOGO_SIZE);
        g.fillRect(x2 - LOGO_SIZE_HALF, middle - LOGO_SIZE_HALF,  LOGO_SIZE,  LOGO_SIZE);

        im = 58 + (team1 / 15);
        spr_teamselect1.SetXY(x1 - LOGO_SIZE / 2, middle - LOGO_SIZE_HALF);

        spr_teamselect1.SetFrame(team1 >= 15 ? team1 - 15 : team1);
        spr_teamselect1.DrawFromImage(IceHockey.static_images[im], g, 15);

        im = 58 + (team2 / 15);
        spr_teamselect2.SetXY(x2 - LOGO_SIZE / 2, middle - LOGO_SIZE_HALF);

        spr_teamselect2.SetFrame(team2 >= 15 ? team2 - 15 : team2);
        spr_teamselect2.DrawFromImage(IceHockey.static_images[im], g, 15);
        GameCanvas.ResetClip(g);

        tty = middle - LOGO_SIZE_HALF - g.getFont().getHeight() - 4;
        g.setColor(dark_text_colour);
        g.drawString(IceHockey.TeamNamesShort[team1], x1, tty, Graphics.TOP | Graphics.HCENTER);
        g.drawString(IceHockey.TeamNamesShort[team2], x2, tty, Graphics.TOP | Graphics.HCENTER);

        if (showscores) {
            tty = middle + LOGO_SIZE_HALF + 4;
            g.setColor(item_back_colour_hi);
            g.drawString("" + score1, x1, tty, Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + score2, x2, tty, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void DrawQuickResult(Graphics g) {
        DrawVersusTeams(g, IceHockey.shared_team_id[0], IceHockey.shared_team_id[1], IceHockey.shared_score[0], IceHockey.shared_score[1], IceHockey.canvasHeight / 2, true);
    }

    private void DrawFinalResult(Graphics g) {
        DrawVersusTeams(g, final_teams[0], final_teams[1], final_result[0], final_result[1], 120, true);
    }

    private void DrawSemiResults(Graphics g) {
        DrawVersusTeams(g, semis_teams[0], semis_teams[1], semis_result[0], semis_result[1], 70, true);
        DrawVersusTeams(g, semis_teams[2], semis_teams[3], semis_result[2], semis_result[3], 170, true);
    }

    private void DrawSemilineUp(Graphics g) {
        DrawVersusTeams(g, semis_teams[0], semis_teams[1], 0, 0, 70, false);
        DrawVersusTeams(g, semis_teams[2], semis_teams[3], 0, 0, 170, false);
    }

    /**
     * menu_var picks one of six divisions. Each week has two fixtures per division, stored in
     * results rows 2*division and 2*division + 1, and string 38 + menu_var is the heading.
     * Example: division 3 shows rows 6 and 7.
     */
    private void DrawSeasonResults(Graphics g) {
        int off = menu_var * 2;

	g.drawImage(IceHockey.static_images[54], window_left + 5, 115, Graphics.TOP | Graphics.LEFT);
	g.drawImage(IceHockey.static_images[55], IceHockey.canvasWidth - 5 - IceHockey.static_images[54].getWidth(), 115, Graphics.TOP | Graphics.LEFT);
		
	g.setColor(dark_text_colour);
	g.setFont(SmallBoldFont);
	g.drawString(IceHockey.strings[38 + menu_var],
		     window_centre,
		     115,
		     Graphics.TOP | Graphics.HCENTER);
	DrawVersusTeams(g, results[off][LEAGUE_TEAMID], results[off][LEAGUE_TEAMID + 1], results[off][LEAGUE_TEAMID + 2],
			results[off][LEAGUE_TEAMID + 3], 70, true);
	DrawVersusTeams(g, results[off + 1][LEAGUE_TEAMID], results[off + 1][LEAGUE_TEAMID+1], results[off + 1][LEAGUE_TEAMID+2],
			results[off + 1][LEAGUE_TEAMID+3], 170, true);
    }

    /**
     * Draws the winning team's long name and the trophy image. The image is loaded on every call
     * and dropped after drawing; if it cannot be loaded only the name is shown.
     */
    private void DrawWinner(Graphics g) {
        g.setColor(iTitleColor);
        g.setFont(SmallBoldFont);
        drawTeamLongName(g, IceHockey.final_winner, window_centre, 45, Graphics.TOP | Graphics.HCENTER, false);
        Image tmp=null;
        // Draw the trophy
        try { tmp = Image.createImage("/stanleycup.png"); }
        catch (Exception e) { return; }
        int
                wid,
                hgt;
        wid=tmp.getWidth();
        hgt=tmp.getHeight();
        g.drawImage(tmp, window_centre + 20 - (wid/2), IceHockey.canvasHeight - hgt - 10, Graphics.TOP | Graphics.LEFT);
        tmp=null;
    }

    /**
     * Regular weeks count from 0, so week 3 is shown as 4.
     */
    private void DrawSeasonWeek(Graphics g) {
        int
                x,
                y;
        String
                str1;

        // Week 10 == Semis
        // Week 11 == Final
        // Week 12 shows nothing

        x = window_left + 15;
        y = window_top + 26;
        g.setColor(iTitleColor);
        g.setFont(SmallBoldFont);
        switch (IceHockey.shared_current_week) {
            case SEMI_WEEK:
                str1 = IceHockey.strings[56] + " " + IceHockey.strings[57];
                g.drawString(str1, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case SEMI_WEEK + 1:
                str1 = IceHockey.strings[56] + " " + IceHockey.strings[58];
                g.drawString(str1, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case SEMI_WEEK + 2: break;
            default:
                str1=IceHockey.strings[56] + " " + (IceHockey.shared_current_week+1);
                g.drawString(str1, x, y, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * Each item is a bar from its x plus slide offset to the right edge, with a half-disc at its
     * left end, two one-pixel shadow lines under it, and its text right-aligned 5 pixels from the
     * right. The bar and text both move by item_xoff, so the whole item slides as one.
     */
    private void DrawCurrentMenuItems(Graphics g) {
        // Draws a standard menu layout
        int
                n,
                ht,
                txtcol,
                shadowcol,
                backcol,
                wid;

        ht=SmallBoldFont.getHeight();
        if (item_num > 0) {
            g.setFont(SmallBoldFont);
            for (n = 0; n < item_num; n++) {
                if (n == item_curr_hilite) 	{
                    txtcol = item_text_colour_hi;
                    backcol = item_back_colour_hi;
                    shadowcol = item_shadow_colour_hi;
                } else {
                    txtcol = item_text_colour_lo;
                    backcol = item_back_colour_lo;
                    shadowcol = item_shadow_colour_lo;
                }

                // Without sound support the sound option is not drawn while it shows string 45,
                // its first state.
                if (!(IceHockey.sound_option) && curr_screen == SCREEN_OPTIONS && item_text[n] + item_option[n] == 45) {
                    //don't do anything
                } else {
                    g.setColor(backcol);
                    g.fillRect(item_x[n] + item_xoff[n], item_y[n] - 2, IceHockey.canvasWidth - item_x[n], ht + 2 + 2);
                    wid = ht;
                    // An arc from 270 degrees sweeping -180 fills the left half of an ht-wide
                    // ellipse centred on the bar's start, which rounds the bar's left end.
                    g.fillArc(item_x[n] + item_xoff[n] - (wid / 2), item_y[n] - 2, wid, ht + 2 + 2, 270, -180);
                    g.setColor(shadowcol);
                    g.fillRect(item_x[n] + item_xoff[n], item_y[n] + ht + 2, IceHockey.canvasWidth - item_x[n], 1);
                    g.fillRect(item_x[n] + item_xoff[n] + 2, item_y[n] + ht + 2 + 1, IceHockey.canvasWidth - item_x[n] + 2, 1);
                    g.setColor(txtcol);
                    // The string index is item_text plus item_option, so option states use
                    // consecutive strings.
                    g.drawString(IceHockey.strings[item_text[n]+item_option[n]], IceHockey.canvasWidth + item_xoff[n] - 5, item_y[n], Graphics.TOP | Graphics.RIGHT);
                }
            }
        }
    }

    /**
     * Paints back to front: header bands, the title right-aligned, the six-line header fade, the
     * light body, the border area from (13, 26) with its top and left fades, the top bar image,
     * and the soft-key images chosen by the layout's BACK and FORWARD flags.
     */
    private void DrawBG(Graphics g)
    {
        int i;
        // Draw the background

        g.setColor(0xC3E2FB);
        g.fillRect(0, 0, IceHockey.canvasWidth, iFirstY);
        g.setColor(0x90CAEA);
        g.fillRect(0, iFirstY, IceHockey.canvasWidth, iSecondY - iFirstY);

        // Display the top line text
        g.setColor(iTitleColor);
        g.setFont(SmallBoldFont);
        g.drawString(screen_title, IceHockey.canvasWidth - iTitleOffsetX, iTitleOffsetY-3, Graphics.TOP | Graphics.RIGHT);

        // Fade effect underneath header
        for (i = 0; i < iFadeColors.length; i++) {
            g.setColor(iFadeColors[i]);
            g.fillRect(0, iSecondY + i,  IceHockey.canvasWidth, 1);
        }

        g.setColor(0xC3E2F3);
        g.fillRect(0, iSecondY + iFadeColors.length,  IceHockey.canvasWidth, IceHockey.canvasHeight - (iSecondY + iFadeColors.length));
        g.fillRect(14, 29, 5, 25);

        g.setColor(0x90CAEA);
        g.fillRect(iBorderX, iBorderY, IceHockey.canvasWidth - iBorderX,  IceHockey.canvasHeight - iBorderY);

        g.setColor(0xC3E2F3);
        g.fillRect(13, 29, 5, 25);

        // Top border fade effect
        for (i = 0; i < iBorderFadeColors.length; i++) {
            g.setColor(iBorderFadeColors[i]);
            g.fillRect(
                    iBorderFadeX,
                    iBorderFadeY + i,
                    IceHockey.canvasWidth - iBorderFadeX,
                    1
            );

            // Vertical border fade effect
            g.fillRect(
                    iBorderVertFadeX + i,
                    iBorderVertFadeY,
                    1,
                    IceHockey.canvasHeight - iBorderVertFadeY
            );
        }

        // Top bar background
        g.drawImage(IceHockey.static_images[52], 0, 0, Graphics.TOP | Graphics.LEFT);


        // Back soft key graphic, bottom right
        if ((curr_flags & BACK) > 0)
            g.drawImage(IceHockey.static_images[51], IceHockey.canvasWidth - IceHockey.static_images[51].getWidth(), IceHockey.canvasHeight - IceHockey.static_images[51].getHeight(), Graphics.TOP | Graphics.LEFT);
        // Forward soft key graphic, bottom left
        if ((curr_flags & FORWARD) > 0)
            g.drawImage(IceHockey.static_images[53], 0, IceHockey.canvasHeight - IceHockey.static_images[53].getHeight(), Graphics.TOP | Graphics.LEFT);
        GameCanvas.ResetClip(g);
    }

    /**
     * TeamStats rows hold nine values in three groups; speed averages columns 0, 3 and 6 with
     * integer division, e.g. 3 + 4 + 4 = 11 gives 3 stars. Accuracy and power below use columns 1,
     * 4, 7 and 2, 5, 8 the same way.
     */
    private int GetTeamSpeed(int team) {
        int val;

        val = IceHockey.TeamStats[team][0];
        val += IceHockey.TeamStats[team][3];
        val += IceHockey.TeamStats[team][6];

        return (val / 3);
    }


    private int GetTeamAccuracy(int team) {
        int val;

        val = IceHockey.TeamStats[team][1];
        val += IceHockey.TeamStats[team][4];
        val += IceHockey.TeamStats[team][7];

        return (val / 3);
    }


    private int GetTeamPower(int team) {
        int val;

        val = IceHockey.TeamStats[team][2];
        val += IceHockey.TeamStats[team][5];
        val += IceHockey.TeamStats[team][8];

        return (val / 3);
    }

    /**
     * Key handling in order: the exit splash ignores input, and the exit box takes every key.
     * Forward (-6 or -5) acts on an option, a direct button, an exit button or the slide-out. Back
     * (-7) leaves the screen or asks to quit. The game actions move menu_var, the highlight and
     * the help scroll.
     */
    public void HandleKey(int key,int action) {

        if(exitSplash) return;

        if(isExitConf){
            // Only -6 and -5 answer the box; up or down flips between Yes (0) and No (1).
            if(key != -6 && key != -5){
                // Up/down switches between yes and no
                if (action == Canvas.UP || action == Canvas.KEY_NUM2 || action == Canvas.DOWN || action == Canvas.KEY_NUM8)
                    exit_curr_selected = (exit_curr_selected + 1) % 2;
            }
            else {
                // Yes: every entry of IceHockey.static_images is set to null and exitSplash is
                // raised, so from here Draw shows only LOAD_img_splash and HandleKey ignores keys.
                // If the splash fails to load, LOAD_img_splash keeps its earlier value.
                if(exit_curr_selected == 0){
                    //YES
                    for (int i=0;i < IceHockey.static_images.length;i++) {
                        IceHockey.static_images[i] = null;
                    }

                    exitSplash = true;

                    try{
                        GameCanvas.LOAD_img_splash=Image.createImage("/aeExit.png");
                    }catch(Exception e){ };

                    exitTime = 0;
                }
                else{
                    // No: closes the box and clears exitflag.
                    isExitConf=false;
                    exitflag=0;
                }
            }
            return;
        }

        if (key == -6 || key == -5) {
            // Forward cycles an option item: with a max of 2, 0 goes to 1 and 1 wraps back to 0.
            if (item_option_max[item_curr_hilite] > 0) {
                item_option[item_curr_hilite]++;
                if (item_option[item_curr_hilite]>= item_option_max[item_curr_hilite])
                    item_option[item_curr_hilite] = 0;
            }

            // A layout's direct button overrides the slide-out: the next screen opens at once.
            if (onbutton_dest != -1) {
                // Confirming a team on the season team-select screen starts a new season: season
                // variables and stats are reset, the team under menu_var becomes the player's
                // team, and the state is saved before the hub opens.
                if (curr_screen == SCREEN_SEASONTEAMSELECT && onbutton_dest == SCREEN_SEASONHUB) {
                    parent.resetSeasonVars();
                    parent.resetSeasonStats();


                    IceHockey.shared_our_team = IceHockey.division[menu_var];

                    parent.saveRMS();
                }
                // The semi line-up stays on the stack in place of SCREEN_SEASONPLAYGAMES, so back
                // on our semi's pre-game returns to the hub as in other weeks.
                InitNewScreen(onbutton_dest, curr_screen != SCREEN_SEASONPREGAMESEMI);
                return;
            }
            // Exit-button layouts make Tick return 1; clearing curr_flags hides the soft-key
            // images and turns off the back key.
            if (exitbutton_flag == true)	{
                exitflag = 1;
                curr_flags=0;
                return;
            }

            // Forward on a plain menu starts the slide-out. Index 6 is reached only on the main
            // menu, the one layout with seven items, where it opens the exit box instead of
            // leaving toward its SCREEN_NULL destination.
            if ((curr_flags & FORWARD) > 0 && item_num > 0)    {
               if(item_curr_hilite == 6){
                   // Quit item on the main menu
                   isExitConf = true;
               } else {
                   menu_mode = 2;
                   menu_leave_type = 0;	// forwards
                   for (int n = 0; n < item_num; n++) {
                       // Item n waits 2n ticks before it starts moving out.
                       item_slide[n] = -n * 2;
                   }
               }
            }
        }

        // Back from the main menu asks to quit. Back from options calls saveRMS first, because
        // HandleSpecials has already written the options to the shared fields.
        if(key==-7 && (curr_flags & BACK) > 0){
            if(curr_screen == SCREEN_MAIN){
                    isExitConf = true;
                    return;
            }
            if(curr_screen == SCREEN_OPTIONS){
                parent.saveRMS();
            }

            menu_mode = 2;
            menu_leave_type = 1;	// backwards
            for (int n = 0; n < item_num; n++) {
                item_slide[n] = -n * 2;
            }
        }

        // Left and right wrap menu_var: with 6 divisions, left from 0 goes to 5 and right from 5
        // goes to 0.
        if ((action == Canvas.LEFT || action == Canvas.KEY_NUM4) && menu_var_max > 0) {
            menu_var--;
            if (menu_var < 0) menu_var = menu_var_max - 1;
        }
        if ((action == Canvas.RIGHT || action == Canvas.KEY_NUM6) && menu_var_max > 0) {
            menu_var++;
            if (menu_var >= menu_var_max) menu_var = 0;
        }


        if (action == Canvas.UP || action == Canvas.KEY_NUM2) {
            if (item_curr_hilite > 0 && item_num > 0) item_curr_hilite--;
            // Up and down also scroll help text one line, within 0..help_strings_num -
            // help_max_lines; InitNewScreen sets help_strings_num to 0 on layouts without help.
            if (help_strings_num > 0 && help_strings_curr > 0) help_strings_curr--;
        }
        if (action == Canvas.DOWN || action == Canvas.KEY_NUM8) {
            if (item_curr_hilite < item_num - 1 && item_num > 0) item_curr_hilite++;
            if (help_strings_num > 0 && help_strings_curr < help_strings_num - help_max_lines) help_strings_curr++;
        }

        // Keeps the highlight off the sound item when sound is unavailable.
        if(curr_screen == SCREEN_OPTIONS && item_curr_hilite == 0){
            if(!IceHockey.sound_option) item_curr_hilite = 1;
        }
    }




    /**
     * Draws a table of totals, reading index 0 of each shared total for quick play and index 1 for
     * the season; each row has its label on the left, its value on the right and a rule under it.
     * Losses show overtime losses in brackets, e.g. 5(2), and only the season table adds seasons
     * won.
     */
    private void DrawStats(Graphics g, boolean isQP) {
        int
                right,
                left,
                fh,
                ty;

        ty = window_top + 35;
        g.setFont(SmallBoldFont);
        left = window_left + 4;
        right = IceHockey.canvasWidth - 4;
        fh = g.getFont().getHeight();
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[32], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_games_played[(isQP) ? 0 : 1], right, ty, Graphics.TOP | Graphics.RIGHT);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        ty += 3;
        g.setColor(item_back_colour_hi);
        g.drawString((isQP) ? "Quick Plays Won:" : IceHockey.strings[70], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_games_won[(isQP) ? 0 : 1], right, ty, Graphics.TOP | Graphics.RIGHT);
        g.setColor(line_colour);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        ty += 3;
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[35], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_games_lost[(isQP) ? 0 : 1] + "(" + IceHockey.shared_total_games_otlost[(isQP) ? 0 : 1] + ")", right, ty, Graphics.TOP | Graphics.RIGHT);
        g.setColor(line_colour);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        ty += 3;
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[34], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_games_tied[(isQP) ? 0 : 1], right, ty, Graphics.TOP | Graphics.RIGHT);
        g.setColor(line_colour);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        ty += 3;
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[36], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_goals_for[(isQP) ? 0 : 1], right, ty, Graphics.TOP | Graphics.RIGHT);
        g.setColor(line_colour);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        ty += 3;
        g.setColor(item_back_colour_hi);
        g.drawString(IceHockey.strings[37], left, ty, Graphics.TOP | Graphics.LEFT);
        g.drawString("" + IceHockey.shared_total_goals_against[(isQP) ? 0 : 1], right, ty, Graphics.TOP | Graphics.RIGHT);
        g.setColor(line_colour);
        ty += fh + 1;
        g.drawLine(left, ty, right, ty);

        if (!isQP) {
            ty += 3;
            g.setColor(item_back_colour_hi);
            g.drawString("Seasons Won:", left, ty, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + IceHockey.shared_total_seasons_won, right, ty, Graphics.TOP | Graphics.RIGHT);
            g.setColor(line_colour);
            ty += fh + 1;
            g.drawLine(left, ty, right, ty);
        }
    }

    /**
     * menu_var picks a division of five consecutive league rows: division d is rows 5d to 5d+4.
     * Teams are sorted ascending by GetTeamValue and drawn from the end, so the best is on top.
     * The team id read from each row is then used as a row index into IceHockey.league, both for
     * its value and for the drawn columns.
     */
    private void DrawStandings(Graphics g) {
        int
                n,
                z,
                lg_off,
                t,
                ty;
        int[] values = new int[5];
        int[] indexes = new int[5];

        ty = window_top + 40;

        lg_off = menu_var * 5;
        for (n = 0; n < 5; n++) {
            values[n] = GetTeamValue(IceHockey.league[lg_off + n][LEAGUE_TEAMID]);
            indexes[n] = IceHockey.league[lg_off + n][LEAGUE_TEAMID];
        }

        // Four bubble passes over five entries, swapping values and team ids together; e.g. values
        // 30, 10, 20 end as 10, 20, 30.
        for (z = 0; z < 4; z++) {
            for (n = 0; n < 4 - z; n++) {
                if (values[n] > values[n + 1]) {
                    t = values[n + 1];
                    values[n + 1] = values[n];
                    values[n] = t;
                    t = indexes[n + 1];
                    indexes[n + 1] = indexes[n];
                    indexes[n] = t;
                }
            }
        }

        // Headings + labels
        g.setColor(dark_text_colour);
        g.setFont(SmallBoldFont);
        g.drawString(IceHockey.strings[38 + menu_var],window_centre,51,Graphics.TOP | Graphics.HCENTER);

        // division arrows
        g.drawImage(IceHockey.static_images[54], window_left + 5, 51, Graphics.TOP | Graphics.LEFT);
        g.drawImage(IceHockey.static_images[55], IceHockey.canvasWidth - 5 - IceHockey.static_images[54].getWidth(), 51, Graphics.TOP | Graphics.LEFT);

        String[] sColumnTitles = {"GP", "W", "L", "T", "OTL", "PTS"};


        // column headings
        for (int i = 0; i < 5; i++) {
            g.setColor(0x658DA3);
            // Header cells are 20 pixels wide on a 21-pixel pitch from x 44, each with a one-pixel
            // divider down its column; the wider points cell is drawn separately at x 149.
            g.fillRect(44 + (i * 21), 74, 20, 14);
            g.fillRect(64 + (i * 21), 88, 1, 92);

            g.setColor(0xffffff);
            g.setFont(MediumPlainFont);
            g.drawString(sColumnTitles[i], 54 + (i * 21), 72, Graphics.TOP | Graphics.HCENTER);
        }

        // do points
        g.setColor(0x658DA3);
        g.fillRect(149, 74, 26, 14);

        g.setColor(0xffffff);
        g.drawString(sColumnTitles[5], 162, 72, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xE3F2FA);
        g.fillRect(17, 96, 28, 14);
        g.fillRect(17, 114, 28, 14);

        for (int i = 0; i < 5; i++) {
            // indexes is ascending, so 4 - i puts the highest value in the first row.
            int team = indexes[4 - i];

            // team/stats
            g.setFont(SmallBoldFont);
            g.setColor(0x6B423D);
            if (IceHockey.league[team][LEAGUE_TEAMID] == IceHockey.shared_our_team) g.setColor(our_team_hicolour);
            g.drawString(IceHockey.TeamNamesShort[team], 19, 94 + (i * 18), Graphics.TOP |
                    Graphics.LEFT);
            int played;
            g.setColor(dark_text_colour); //normal stats color
            g.setFont(MediumPlainFont);
            // Games played is wins + losses + ties; overtime losses are already counted in losses,
            // so the OTL column is part of the L column.
            played = IceHockey.league[team][LEAGUE_WON] + IceHockey.league[team][LEAGUE_LOST] + IceHockey.league[team][LEAGUE_TIED];

            g.drawString("" + played, 54, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + IceHockey.league[team][LEAGUE_WON], 75, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + IceHockey.league[team][LEAGUE_LOST], 96, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + IceHockey.league[team][LEAGUE_TIED], 117, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + IceHockey.league[team][LEAGUE_OTLOSS], 138, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
            g.drawString("" + CalculatePoints(team), 162, 94 + (i * 18), Graphics.TOP | Graphics.HCENTER);
        }
    }
    /**
     * Example: 4 wins, 1 tie and 2 overtime losses give 8 + 1 + 2 = 11. Overtime losses also sit
     * in LEAGUE_LOST, but only LEAGUE_OTLOSS earns the point.
     */
    static int CalculatePoints(int leagueID) {
        // Calculate number of points
        // 2 per win, 1 per draw and 1 per OT loss
        return ((IceHockey.league[leagueID][LEAGUE_WON] * 2) + IceHockey.league[leagueID][LEAGUE_TIED] + IceHockey.league[leagueID][LEAGUE_OTLOSS]);
    }

    /**
     * Column indexes of an IceHockey.league row. Rows of results reuse LEAGUE_TEAMID + 0..3 for
     * the two team ids and the two scores.
     */
    public static final int
            LEAGUE_TEAMID		= 0,
            LEAGUE_WON			= 1,
            LEAGUE_LOST			= 2,
            LEAGUE_TIED			= 3,
            LEAGUE_OTLOSS		= 4,
            LEAGUE_GOALSSCORED 	= 5;
    /**
     * One row per fixture of the current week, 12 rows for 6 divisions of 2 fixtures each, row = 2
     * * division + fixture; the columns are team1, team2, score1, score2.
     */
    int [][] results = new int[12][4];
    /**
     * The semis pair semis_teams 0 v 1 and 2 v 3, with matching slots in semis_result; final_teams
     * holds the two semi winners and final_result their scores.
     */
    static int[] semis_teams = new int[4],semis_result = new int[4],final_teams = new int[2],final_result = new int[2];
    /**
     * Scans all 30 league rows and updates the row of each team: goals scored, plus a win, loss or
     * tie. numperiods 4 marks a game that went to overtime, so its loser also gets an overtime
     * loss; a tie adds a tie to both teams.
     */
    static void ApplyResultToLeague(int team1, int score1, int team2, int score2, int numperiods) {
        for (int n = 0; n < 30; n++) {
            if (IceHockey.league[n][LEAGUE_TEAMID] == team1) {
                IceHockey.league[n][LEAGUE_GOALSSCORED] += score1;
                if (score1 == score2) IceHockey.league[n][LEAGUE_TIED]++;
                if (score1 < score2) {
                    IceHockey.league[n][LEAGUE_LOST]++;
                    if (numperiods == 4) IceHockey.league[n][LEAGUE_OTLOSS]++;
                }
                if (score1 > score2) IceHockey.league[n][LEAGUE_WON]++;
            }
            if (IceHockey.league[n][LEAGUE_TEAMID] == team2) {
                IceHockey.league[n][LEAGUE_GOALSSCORED] += score2;
                if (score2 == score1) {
                    IceHockey.league[n][LEAGUE_TIED]++;
                }
                if (score2 < score1) {
                    IceHockey.league[n][LEAGUE_LOST]++;
                    if (numperiods == 4) IceHockey.league[n][LEAGUE_OTLOSS]++;
                }
                if (score2 > score1) IceHockey.league[n][LEAGUE_WON]++;
            }
        }
    }
    /**
     * Adds a finished game to the player's totals from teamid's side, at index 0 for quick play or
     * 1 for the season; if teamid is neither side of the current match nothing changes. Example:
     * teamid is side 1 of a 2-3 game, so it records a win with 3 goals for and 2 against.
     */
    static void ApplyResultToStats(int teamid, int numperiods, boolean isQP) {
        int score1, score2;
        if (IceHockey.shared_team_id[0] == teamid) {
            score1 = IceHockey.shared_score[0];
            score2 = IceHockey.shared_score[1];
        } else if (IceHockey.shared_team_id[1] == teamid) {
            score1 = IceHockey.shared_score[1];
            score2 = IceHockey.shared_score[0];
        } else {
            return;
        }
        IceHockey.shared_total_games_played[(isQP) ? 0 : 1]++;
        IceHockey.shared_total_goals_for[(isQP) ? 0 : 1] += score1;
        IceHockey.shared_total_goals_against[(isQP) ? 0 : 1] += score2;
        if (score1 == score2) IceHockey.shared_total_games_tied[(isQP) ? 0 : 1]++;
        if (score1 < score2) {
            IceHockey.shared_total_games_lost[(isQP) ? 0 : 1]++;
            if (numperiods == 4) IceHockey.shared_total_games_otlost[(isQP) ? 0 : 1]++;
        }
        if (score1 > score2) IceHockey.shared_total_games_won[(isQP) ? 0 : 1]++;
    }
    /**
     * Simulates one game: each side scores 0-3, the absolute value of a random int mod 4. A tie
     * goes to overtime: one random side gains 0-2 goals and numperiods becomes 4, so the tie
     * stands if it gains 0. Example: 2-2, side 1 gains 1, ending 2-3 with an overtime loss for
     * team1.
     */
    void PlayComputerGame(int team1, int team2, int resultnumber) {
        int
                numperiods, //insert variable for regular results only
                score1, score2, //the two scores,the rands
                week=IceHockey.shared_current_week;
        numperiods = 3;
        score1 = Math.abs(Game.srand.nextInt() % 4);
        score2 = Math.abs(Game.srand.nextInt() % 4);
        if (score1 == score2) {
            // OT time!
            int sc_idx = Math.abs(Game.srand.nextInt() % 2);
            int sc_add = Math.abs(Game.srand.nextInt() % 3);
            if (sc_idx == 0) {
                score1 += sc_add;
            }
            else {
                score2 += sc_add;
            }
            numperiods = 4;
        }
        // Play-off games cannot end tied: the low bit of a random int gives one side an extra
        // goal. Semi results go to resultnumber's pair of slots and the final also sets
        // final_winner; only regular games touch the league and results.
        if (week == SEMI_WEEK) {

            // Semis
            if (score1 == score2) {
                // Still tied, so force a winner
                int tmp = Game.srand.nextInt();
                if ((tmp & 1) > 0) score1++;
                else score2++;
            }
            semis_result[(resultnumber * 2)] = score1;
            semis_result[(resultnumber * 2) + 1] = score2;
        } else if (week == SEMI_WEEK + 1) {
            // Final
            if (score1 == score2) {
                // Still tied, so force a winner
                int tmp = Game.srand.nextInt();
                if ((tmp & 1) > 0) score1++;
                else score2++;
            }
            final_result[0] = score1;
            final_result[1] = score2;
            if (final_result[0] > final_result[1]) IceHockey.final_winner = final_teams[0];
            else IceHockey.final_winner = final_teams[1];
        } else {
            // Regular season game
            ApplyResultToLeague(team1, score1, team2, score2, numperiods);
            results[resultnumber][LEAGUE_TEAMID] = team1;
            results[resultnumber][LEAGUE_TEAMID + 1] = team2;
            results[resultnumber][LEAGUE_TEAMID + 2] = score1;
            results[resultnumber][LEAGUE_TEAMID + 3] = score2;
        }
    }
    /**
     * Runs when the Play Games screen opens. Week 10 picks the four semi finalists, week 11 the
     * two finalists from the semi results, and week 12 shows the winner; other weeks read the
     * fixture tables. If the player's team is in a game it becomes the current match and the
     * pre-game screen opens; otherwise the games are simulated at once. None of the screens opened
     * here are pushed.
     */
    private void PlayThisWeeksGames() {
        int
                n,
                team1,
                team2,
                team3,
                team4,
                week;
        boolean us_playing = false;

        week = IceHockey.shared_current_week;
        if (week == SEMI_WEEK) {

            // We need to find the top four teams in the league
            FindBestTeams();

            // Look through the semi final line-up
            team1 = semis_teams[0];
            team2 = semis_teams[1];
            // shared_game_id 0 or 1 records which semi the player is in, for the constructor's
            // result handling.
            if (team1 == IceHockey.shared_our_team || team2 == IceHockey.shared_our_team) {
                us_playing = true;
                IceHockey.shared_team_id[0] = team1;
                IceHockey.shared_team_id[1] = team2;
                IceHockey.shared_game_id = 0;
            }

            team1 = semis_teams[2];
            team2 = semis_teams[3];
            if (team1 == IceHockey.shared_our_team || team2 == IceHockey.shared_our_team) {
                us_playing = true;
                IceHockey.shared_team_id[0] = team1;
                IceHockey.shared_team_id[1] = team2;
                IceHockey.shared_game_id = 1;
            }
            if (us_playing) {
                // We're playing
                InitNewScreen(SCREEN_SEASONPREGAME, false);
            } else {
                PlayComputerGames();
            }
        } else if (week == SEMI_WEEK + 1) {

            // Decide the team's in the final
            if (semis_result[0] > semis_result[1]) {
                final_teams[0] = semis_teams[0];
            } else {
                final_teams[0] = semis_teams[1];
            }

            // Semi results cannot be tied, since a winner is forced, so > decides each pair.
            if (semis_result[2] > semis_result[3]) {
                final_teams[1] = semis_teams[2];
            } else {
                final_teams[1] = semis_teams[3];
            }


            if (final_teams[0] == IceHockey.shared_our_team || final_teams[1] == IceHockey.shared_our_team) {
                us_playing = true;
            } else {
                us_playing = false;
            }

            if (us_playing) {
                IceHockey.shared_team_id[0] = final_teams[0];
                IceHockey.shared_team_id[1] = final_teams[1];
                InitNewScreen(SCREEN_SEASONPREGAME, false);
            } else {
                PlayComputerGames();
            }
        } else if (week == SEMI_WEEK + 2) {
            InitNewScreen(SCREEN_SEASONWINNER, false);
        } else {
            // For each of 6 divisions, league rows 5n to 5n+4 are its teams and the fixture tables
            // give positions inside it. Example: week 1 in division 2 plays rows 14 v 10 and 11 v
            // 12, and the player's game, if found there, gets results row 4 or 5.
            for (n = 0; n < 6; n++) {
                team1 = IceHockey.league[hometeams[(week * 2)] + (n * 5)][LEAGUE_TEAMID];
                team2 = IceHockey.league[(awayteams[(week * 2)]) + (n * 5)][LEAGUE_TEAMID];
                team3 = IceHockey.league[(hometeams[(week * 2) + 1]) + (n * 5)][LEAGUE_TEAMID];
                team4 = IceHockey.league[(awayteams[(week * 2) + 1]) + (n * 5)][LEAGUE_TEAMID];

                if (team1 == IceHockey.shared_our_team || team2 == IceHockey.shared_our_team) {
                    us_playing = true;
                    IceHockey.shared_team_id[0] = team1;
                    IceHockey.shared_team_id[1] = team2;
                    IceHockey.shared_game_id = n * 2;
                }

                if (team3 == IceHockey.shared_our_team || team4 == IceHockey.shared_our_team) {
                    us_playing = true;
                    IceHockey.shared_team_id[0] = team3;
                    IceHockey.shared_team_id[1] = team4;
                    IceHockey.shared_game_id = (n * 2) + 1;
                }
            }
            // Work out if we're playing, otherwise play the computer game
            if (us_playing) {
                InitNewScreen(SCREEN_SEASONPREGAME, false);
            } else {
                PlayComputerGames();
            }

        }
    }
    /**
     * In semi and final weeks it plays every game, as it is only called there when the player has
     * none; in regular weeks it skips fixtures with the player's team, which lets the constructor
     * call it after the player's own game. It then advances the week, saves and opens the results
     * screen without pushing it.
     */
    private void PlayComputerGames() {
        // Play all games involving the computer controlled teams
        int team1, team2, team3, team4, n;
        int week = IceHockey.shared_current_week;
        boolean us_playing = false;

        if (week == SEMI_WEEK) {
            // Semis
            PlayComputerGame(semis_teams[0], semis_teams[1], 0);
            PlayComputerGame(semis_teams[2], semis_teams[3], 1);
            InitNewScreen(SCREEN_SEASONSEMIRESULTS, false);
            IceHockey.shared_current_week++;
            parent.saveRMS();
        } else if (week == SEMI_WEEK + 1) {
            // The final
            PlayComputerGame(final_teams[0], final_teams[1], 0);
            InitNewScreen(SCREEN_SEASONFINALRESULT, false);
            IceHockey.shared_current_week++;
            parent.saveRMS();
        } else {
            // Standard season games
            for (n = 0; n < 6; n++) {
                // Work out the team ID numbers for the teams playing
                team1 = IceHockey.league[hometeams[(week * 2)] + (n * 5)][LEAGUE_TEAMID];
                team2 = IceHockey.league[(awayteams[(week * 2)]) + (n * 5)][LEAGUE_TEAMID];
                team3 = IceHockey.league[(hometeams[(week * 2) + 1]) + (n * 5)][LEAGUE_TEAMID];
                team4 = IceHockey.league[(awayteams[(week * 2) + 1]) + (n * 5)][LEAGUE_TEAMID];
                if (team1 != IceHockey.shared_our_team && team2 != IceHockey.shared_our_team)
                    PlayComputerGame(team1, team2, (n * 2));
                if (team3 != IceHockey.shared_our_team && team4 != IceHockey.shared_our_team)
                    PlayComputerGame(team3, team4, (n * 2) + 1);
            }
            IceHockey.shared_current_week++;
            parent.saveRMS();
            InitNewScreen(SCREEN_SEASONRESULTS, false);
        }
    }

    /**
     * Ranks by points, then wins, then goals scored, packed into one int: 11 points, 4 wins and 23
     * goals give 110000 + 400 + 23 = 110423. The packing keeps that order while wins and goals
     * stay below 100.
     */
    private static int GetTeamValue(int id) {
        // Calculate a value for a team based on its performance
        return ((CalculatePoints(id) * 10000) + (IceHockey.league[id][LEAGUE_WON] * 100) + IceHockey.league[id][LEAGUE_GOALSSCORED]);
    }

    /**
     * Semi finalists are the two highest values among league rows 0-14 (semis_teams 0 and 1) and
     * among rows 15-29 (semis_teams 2 and 3). Each pick zeroes its total so the next scan finds
     * the runner-up, and the strict > keeps the lowest row among equal totals.
     */
    private static void FindBestTeams() {
        // This scans the league table and finds four "best" teams for the semis
        int high_ix = 0, high = 0, n;
        int[] totals = new int[30];

        for (n = 0; n < 30; n++) {
            totals[n] = (GetTeamValue(n));
        }
        for (n = 0; n < 15; n++) {
            if (totals[n] > high) {
                high_ix = n;
                high = totals[n];
            }
        }

        semis_teams[0] = IceHockey.league[high_ix][LEAGUE_TEAMID];
        totals[high_ix] = 0;
        high = 0;
        for (n = 0; n < 15; n++) {
            if (totals[n] > high) {
                high_ix = n;
                high = totals[n];
            }
        }
        semis_teams[1] = IceHockey.league[high_ix][LEAGUE_TEAMID];
        totals[high_ix] = 0;
        high = 0;
        for (n = 15; n < 30; n++) {
            if (totals[n] > high) {
                high_ix = n;
                high = totals[n];
            }
        }
        semis_teams[2] = IceHockey.league[high_ix][LEAGUE_TEAMID];
        totals[high_ix] = 0;
        high = 0;
        for (n = 15; n < 30; n++) {
            if (totals[n] > high) {
                high_ix = n;
                high = totals[n];
            }
        }
        semis_teams[3] = IceHockey.league[high_ix][LEAGUE_TEAMID];
        totals[high_ix] = 0;
        high = 0;
    }

    /**
     * Speed grows by 1.1875 pixels a step (0x13000) up to 32 pixels (0x200000), and slide_pos[n]
     * is the whole-pixel distance after step n + 1: 1, 3, 7, and so on. Reaching 500 pixels takes
     * 29 entries, well inside the array of 100. Example: on a 176-pixel-wide canvas the first
     * offset past 176 is slide_pos[16] = 181, so slide_index is 15, at offset 161.
     */
    private void CalculateSlide() {
        // Builds the accelerating slide offsets, in 16.16 fixed point
        int v, curr, curr2, n, acc, max;
        boolean gotedge = false;

        v = 0;
        curr = 0;
        acc = 0x1 << 16;
        acc += 0x3000;
        max = 0x1 << 21;
        n = 0;
        do {
            v += acc;
            if (v > max) v = max;

            curr += v;
            curr2 = curr >> 16;
            slide_pos[n] = curr2;
            n++;
            if (!gotedge && curr2 > IceHockey.canvasWidth) {
                slide_index = n - 2;
                gotedge = true;
            }
        } while (curr2 < 500);
    }


    /**
     * Word-wraps one string into help_strings using SmallBoldFont and a width of canvasWidth -
     * window_left - 4. The inner loop extends the line to each next space until it is too wide,
     * then the outer loop emits it up to the space before. A '#' in a word forces a break there,
     * and a line reading exactly Version gets the MIDlet-Version property appended.
     * help_strings_num ends as the count of lines written.
     */
    private void ParseString(int strnum) {
        int
                n,
                strlen,
                nextspace = 0,
                lastspace = 0,
                curridx = 0,
                currstr = 0,
                maxwid;
        String
                str,
                tmpstr;
        Font f;

        str = IceHockey.strings[strnum];
        strlen = str.length();

        maxwid = IceHockey.canvasWidth - window_left - 4;
        f = SmallBoldFont;
        do {
            n = 0;
            do {
                lastspace = nextspace;
                nextspace = str.indexOf(" ", lastspace + 1);
                // Last word: if the rest of the string fits it becomes the final line; otherwise
                // it is first split once at the last space.
                if (nextspace == -1) {
                    tmpstr = str.substring(curridx, strlen);
                    n = f.stringWidth(tmpstr);
                    if (n > maxwid) {
                        help_strings[currstr++] = str.substring(curridx, lastspace);
                        curridx = lastspace + 1;
                    }
                    // End of the line, so break out
                    lastspace = strlen;
                    break;
                } else {
                    tmpstr = str.substring(curridx, nextspace);
                    //Checking if new line "#" is found
                    int cr = tmpstr.indexOf("#");
                    // The text before '#' becomes a line of its own, and wrapping restarts just
                    // after the '#'.
                    if (cr != -1) {
                        help_strings[currstr++] = tmpstr.substring(0, cr);
                        // The version comes from the MIDlet-Version application property.
                        if (tmpstr.substring(0, cr).equals("Version"))
                            help_strings[currstr - 1] += " " + parent.getAppProperty("MIDlet-Version");
                        curridx += cr + 1;
                        nextspace = curridx;
                        n = 0;
                    } else
                        n = f.stringWidth(tmpstr);
                }
            } while (n <= maxwid);
            help_strings[currstr++] = str.substring(curridx, lastspace);
            curridx = lastspace + 1;
        } while (curridx <= strlen);
        help_strings_num = currstr;
    }

    /**
     * Draws up to help_max_lines wrapped lines from help_strings_curr, left-aligned or centred by
     * help_justification, then arrows where there are lines to scroll to. A '~' in help text is
     * shown as '#', since ParseString reads '#' itself as a line break.
     */
    private void DrawHelp(Graphics g) {
        int
                align,
                curr,
                n,
                tmp,
                tx,
                ty;

        tx = window_left + 1;
        ty = window_top + 28;
        curr = help_strings_curr;

        g.setColor(0xf8f8f8);
        g.setFont(SmallBoldFont);

        for (n = 0; n < help_max_lines; n++) {
            if (curr < help_strings_num) {
                // Draw in window
                if (help_justification == 0) {
                    align = Graphics.TOP | Graphics.LEFT;
                    tx = window_left + 1;
                } else {
                    align = Graphics.TOP | Graphics.HCENTER;
                    tx = window_centre;
                }
                help_strings[curr] = help_strings[curr].replace('~', '#');
                // '%' marks where the trademark image is drawn
                tmp = help_strings[curr].indexOf('%');
                if (tmp == -1) {
                    //NO trademark found
                    g.drawString(help_strings[curr].replace('~', '#'), tx, ty, align);
                } else {
                    g.drawString(help_strings[curr].substring(0, tmp), tx, ty, align);
                    int tmpX = tx + g.getFont().stringWidth(help_strings[curr].substring(0, tmp));
                    // A 10 by 4 clip shows only the top-left corner of image 60 where the '%' was,
                    // and the text resumes 10 pixels further right; the clip is then reset to the
                    // whole canvas.
                    g.setClip(tmpX, ty, 10, 4);
                    g.drawImage(IceHockey.static_images[60], tmpX, ty, Graphics.TOP | Graphics.LEFT);

                    g.setClip(0, 0, IceHockey.canvasWidth, IceHockey.canvasHeight);

                    g.drawString(help_strings[curr].substring(tmp + 1), tmpX + 10, ty, align);
                }

                ty += g.getFont().getHeight() + 1;
                curr++;
            }
        }

        if (help_strings_curr > 0) { 	// scroll up arrow
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            // The left arrow image 54 is reused, turned 270 degrees for up and 90 for down through
            // Nokia's DirectGraphics.
            dg.drawImage(IceHockey.static_images[54], window_centre, window_top + 8, Graphics.TOP | Graphics.HCENTER, DirectGraphics.ROTATE_270);
        }
        if (help_strings_curr < help_strings_num - help_max_lines) {	// scroll down arrow
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(IceHockey.static_images[54], window_centre, IceHockey.canvasHeight - 12, Graphics.TOP | Graphics.HCENTER, DirectGraphics.ROTATE_90);
        }
    }


    // Menu flag bits
    private static final short BACK = 1;
    /**
     * Flag bits for a MENU_FLAGS operand: BACK turns on the back key and its soft-key image,
     * FORWARD the slide-out on the forward key and its image, and SEASON or QUICKGAME sets the
     * game type when the layout is entered.
     */
    private static final short FORWARD = 2;
    private static final short SEASON = 4;
    private static final short QUICKGAME = 8;

    /**
     * Left/right value of the current layout, such as a division or a team position; menu_var_max
     * is its count, and at 0 left and right do nothing.
     */
    private static int menu_var = 0;
    private static int menu_var_max = 0;

    /**
     * Layout opcodes; the operands after each one are read in InitNewScreen's switch.
     */
    static final short MENU_TITLE		= 0;
    static final short MENU_ITEM		= MENU_TITLE + 1;
    static final short MENU_FLAGS		= MENU_ITEM + 1;
    static final short MENU_SETY		= MENU_FLAGS + 1;
    static final short MENU_VAR			= MENU_SETY + 1;
    static final short MENU_SPECIAL		= MENU_VAR + 1;
    static final short MENU_TEXT		= MENU_SPECIAL + 1;
    static final short MENU_COLOUR		= MENU_TEXT + 1;
    static final short MENU_ONBUTTON	= MENU_COLOUR + 1;
    static final short MENU_EXITBUTTON	= MENU_ONBUTTON + 1;
    static final short MENU_OPTION		= MENU_EXITBUTTON + 1;
    static final short MENU_SHOWHELP	= MENU_OPTION + 1;


    /**
     * Extra y added above the main menu items.
     */
    static short MENU_Y1 = 26;
    /**
     * Main menu: destinations are quick team select, season, quick stats, options, help and about,
     * then a seventh item with destination SCREEN_NULL that HandleKey turns into the exit box.
     */
    static short[] menu_00 = {
            MENU_TITLE,			0,
            MENU_FLAGS,			BACK | FORWARD,
            MENU_SETY,			MENU_Y1,

            MENU_ITEM,			2,		SCREEN_QUICKTEAMSELECT1,
            MENU_ITEM,			1,		SCREEN_SEASON,
            MENU_ITEM,			13,		SCREEN_QUICKSTATS,
            MENU_ITEM,			3,		SCREEN_OPTIONS,
            MENU_ITEM,			4,		SCREEN_HELP,
            MENU_ITEM,			5,		SCREEN_ABOUT,
            MENU_ITEM,			6,		SCREEN_NULL
    };
    /**
     * Week results: left and right pick one of six divisions, and forward returns to the hub.
     */
    static short[] menu_01 = {
            MENU_TITLE,			44,
            MENU_FLAGS,			FORWARD,

            MENU_VAR,			6,			0,
            MENU_ONBUTTON,		SCREEN_SEASONHUB,
            MENU_SPECIAL,		SPECIAL_SEASONRESULTS,	0
    };
    /**
     * Season menu; entering it sets the season game type, and its second item, to the hub, is
     * hidden when there is no season team.
     */
    static short[] menu_02 = {
            MENU_TITLE,			7,
            MENU_FLAGS,			BACK | FORWARD | SEASON,
            MENU_SETY,			50,

            MENU_ITEM,			8,		SCREEN_SEASONTEAMSELECT,
            MENU_ITEM,			9,		SCREEN_SEASONHUB
    };
    /**
     * Play games: no title and no items, only the special that starts or simulates this week's
     * games and opens the next screen in its place.
     */
    static short[] menu_03 = {
            MENU_SPECIAL,		SPECIAL_PLAYGAMES,	0
    };
    /**
     * Season hub: shows the week, then Play Games, standings, season stats and the main menu.
     */
    static short[] menu_04 = {
            MENU_TITLE,			7,
            MENU_FLAGS,			FORWARD,
            MENU_SETY,			45,

            MENU_SPECIAL,		SPECIAL_SHOWSEASONWEEK,	0,
            MENU_ITEM,			11,		SCREEN_SEASONPLAYGAMES,
            MENU_ITEM,			12,		SCREEN_SEASONSTANDINGS,
            MENU_ITEM,			13,		SCREEN_SEASONSTATS,
            MENU_ITEM,			74,		SCREEN_MAIN
    };
    /**
     * Season pre-game: resets score and period and shows the matchup; its exit button makes Tick
     * return 1. The operand after MENU_EXITBUTTON is skipped and never read.
     */
    static short[] menu_05 = {
            MENU_TITLE,			14,
            MENU_FLAGS,			BACK | FORWARD,

            MENU_SPECIAL,		SPECIAL_SETGAMEVARS,	0,
            MENU_SPECIAL,		SPECIAL_PREGAME,	0,
            MENU_EXITBUTTON,	1
    };
    /**
     * Standings, with left and right picking one of six divisions.
     */
    static short[] menu_06 = {
            MENU_TITLE,			15,
            MENU_FLAGS,			BACK,

            MENU_VAR,			6,			0,
            MENU_SPECIAL,		SPECIAL_SHOWSTANDINGS,	0
    };
    /**
     * Season stats; DrawStats reads the season slot because this is not SCREEN_QUICKSTATS.
     */
    static short[] menu_07 = {
            MENU_TITLE,			16,
            MENU_FLAGS,			BACK,

            MENU_SPECIAL,		SPECIAL_SHOWSTATS,	0
    };
    /**
     * Options: three two-state options whose first states are strings 45, 47 and 52.
     */
    static short[] menu_08 = {
            MENU_TITLE,			17,
            MENU_FLAGS,			BACK,
            MENU_SETY,			50,

            MENU_OPTION,		45,		2, OPT_ID_SOUND,
            MENU_OPTION,		47,		2, OPT_ID_PERIOD,
            MENU_OPTION,		52,		2, OPT_ID_CAMERA,
            MENU_SPECIAL,		SPECIAL_SETOPTIONS,	0
    };
    /**
     * Help menu leading to the four help pages.
     */
    static short[] menu_09 = {
            MENU_TITLE,			18,
            MENU_FLAGS,			BACK | FORWARD,
            MENU_SETY,			45,

            MENU_ITEM,			75,		SCREEN_HELP_1,
            MENU_ITEM,			78,		SCREEN_HELP_2,
            MENU_ITEM,			81,		SCREEN_HELP_3,
            MENU_ITEM,			84,		SCREEN_HELP_4
    };
    /**
     * About page, wrapped from string 62 and left-aligned.
     */
    static short[] menu_10 = {
            MENU_TITLE,			19,
            MENU_FLAGS,			BACK,

            MENU_SHOWHELP,		62,		0
    };
    /**
     * Quick game, first team: 30 choices starting at position 0; entering sets the quick game
     * type.
     */
    static short[] menu_11 = {
            MENU_TITLE,			10,
            MENU_FLAGS,			BACK | FORWARD | QUICKGAME,

            MENU_ONBUTTON,		SCREEN_QUICKTEAMSELECT2,
            MENU_VAR,			30,			0,
            MENU_SPECIAL,		SPECIAL_TEAMSELECT,	0
    };
    /**
     * Quick game, second team: starts at position 15 so it differs from the first team's default.
     */
    static short[] menu_12 = {
            MENU_TITLE,			20,
            MENU_FLAGS,			BACK | FORWARD,

            MENU_ONBUTTON,		SCREEN_QUICKPREGAME,
            MENU_VAR,			30,			15,
            MENU_SPECIAL,		SPECIAL_TEAMSELECT,	1
    };
    /**
     * Season team select; its direct button to the hub starts a new season in HandleKey.
     */
    static short[] menu_13 = {
            MENU_TITLE,			10,
            MENU_FLAGS,			BACK | FORWARD,

            MENU_ONBUTTON,		SCREEN_SEASONHUB,
            MENU_VAR,			30,			0,
            MENU_SPECIAL,		SPECIAL_TEAMSELECT,	0
    };
    /**
     * Quick pre-game: resets score and period before the matchup.
     */
    static short[] menu_14 = {
            MENU_TITLE,			14,
            MENU_FLAGS,			BACK | FORWARD,

            MENU_SPECIAL,		SPECIAL_SETGAMEVARS,	0,
            MENU_SPECIAL,		SPECIAL_PREGAME,	0,
            MENU_EXITBUTTON,	0
    };
    /**
     * Between-period screen for a season game, keeping the score.
     */
    static short[] menu_15 = {
            MENU_TITLE,			14,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_PREGAME,	0,
            MENU_EXITBUTTON,	0
    };
    /**
     * Between-period screen for a quick game, keeping the score.
     */
    static short[] menu_16 = {
            MENU_TITLE,			14,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_PREGAME,	0,
            MENU_EXITBUTTON,	0
    };
    /**
     * Quick game result, then back to the main menu.
     */
    static short[] menu_17 = {
            MENU_TITLE,			55,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_QUICKRESULT,	0,
            MENU_ONBUTTON,		SCREEN_MAIN
    };
    /**
     * Semi line-up; forward opens Play Games, which starts the player's semi or simulates both.
     */
    static short[] menu_18 = {
            MENU_TITLE,			59,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_SEASONSEMILINEUP,	0,
            MENU_ONBUTTON,		SCREEN_SEASONPLAYGAMES
    };
    /**
     * Semi results, then back to the hub.
     */
    static short[] menu_19 = {
            MENU_TITLE,			59,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_SEASONSEMIRESULT,	0,
            MENU_ONBUTTON,		SCREEN_SEASONHUB
    };
    /**
     * Final result, then the winner screen.
     */
    static short[] menu_20 = {
            MENU_TITLE,			60,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_SEASONFINALRESULT,	0,
            MENU_ONBUTTON,		SCREEN_SEASONWINNER
    };
    /**
     * Season winner, then back to the hub.
     */
    static short[] menu_21 = {
            MENU_TITLE,			61,
            MENU_FLAGS,			FORWARD,

            MENU_SPECIAL,		SPECIAL_SEASONWINNER,	0,
            MENU_ONBUTTON,		SCREEN_SEASONHUB
    };
    /**
     * Quick-play stats; DrawStats reads the quick slot because curr_screen is SCREEN_QUICKSTATS.
     */
    static short[] menu_22 = {
            MENU_TITLE,			16,
            MENU_FLAGS,			BACK,

            MENU_SPECIAL,		SPECIAL_SHOWSTATS,	0
    };
    /**
     * Help page 1, left-aligned.
     */
    static short[] menu_23 = {
            MENU_TITLE,			76,
            MENU_FLAGS,			BACK,

            MENU_SHOWHELP,		77,		0
    };
    /**
     * Help page 2, left-aligned.
     */
    static short[] menu_24 = {
            MENU_TITLE,			79,
            MENU_FLAGS,			BACK,

            MENU_SHOWHELP,		80,		0
    };
    /**
     * Help page 3, left-aligned.
     */
    static short[] menu_25 = {
            MENU_TITLE,			82,
            MENU_FLAGS,			BACK,

            MENU_SHOWHELP,		83,		0
    };
    /**
     * Help page 4, left-aligned.
     */
    static short[] menu_26 = {
            MENU_TITLE,			85,
            MENU_FLAGS,			BACK,

            MENU_SHOWHELP,		86,		0
    };

    /**
     * Vertical distance between items, used by all three walks of a layout.
     */
    static int items_gap = 28;

    // Menu layouts, indexed by screen number
    static short[][] menus= {
            menu_00, menu_01, menu_02, menu_03, menu_04, menu_05, menu_06, menu_07,
            menu_08, menu_09, menu_10, menu_11, menu_12, menu_13, menu_14, menu_15,
            menu_16, menu_17, menu_18, menu_19, menu_20, menu_21, menu_22, menu_23,
            menu_24, menu_25, menu_26
    };



    /**
     * Draws a team's long name; a '%' in it is replaced by a 10 by 4 slice of image 60 placed
     * right after the text before it. For any alignment other than TOP | LEFT, tmpX adds half the
     * prefix width, which fits a centred string. Shifting the image 10 or 20 pixels left under the
     * fixed clip picks which slice shows, and the clip is reset to the whole canvas afterwards.
     */
    public static void drawTeamLongName(Graphics g,int index,int x,int y,int align,boolean isYellow) {
        // '%' marks where the trademark image is drawn
        int tmp = IceHockey.TeamNamesLong[index].indexOf('%');
        if (tmp == -1) g.drawString(IceHockey.TeamNamesLong[index],x,y,align);
        else {
            g.drawString(IceHockey.TeamNamesLong[index].substring(0, tmp), x, y, align);
            int tmpX = 0;
            if (align == (Graphics.TOP | Graphics.LEFT)) tmpX = x +g.getFont().stringWidth(IceHockey.TeamNamesLong[index].substring(0, tmp));
            else tmpX = x +(g.getFont().stringWidth(IceHockey.TeamNamesLong[index].substring(0, tmp)) /2);
            g.setClip(tmpX, y , 10, 4);
            g.drawImage(IceHockey.static_images[60], tmpX - (isYellow?20:10), y, Graphics.TOP | Graphics.LEFT);
            g.setClip(0, 0, IceHockey.canvasWidth, IceHockey.canvasHeight);
        }
    }

}

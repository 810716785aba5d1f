/*
 * Runs one hockey player, goalie or skater, for a tick-driven rink game. Process runs once per
 * tick and hands control to the goalie logic, to keyboard control for the human-steered skater, or
 * to the computer skater logic; skaters then get collision tests against the rink and both goals.
 * Static state links all players: Game.playerWithPuck names the carrier, Game.playerInControl
 * names the human-steered player, and powershot_counter holds one meter per team. Shots, passes
 * and checks start as animation sequences, and the ANIM_CALLBACK entries in those sequences call
 * Callback, which does the actual pass, shot or check. SetTeamMates has to run before the decision
 * and passing code, because that code dereferences the teammate slots.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Position, speed and puck speed are 16.16 fixed point: the pixel value sits in the upper 16 bits,
 * so GetX returns xPos >> 16 and a speed of 1 << 16 moves one pixel per tick.
 */
public class Player implements Constant
{
	private Game parent;	

	public int team;
	/**
	 * id 0 is the goalie (Init sets is_goalie from it) and ids 1 and 2 are the skaters.
	 * Game.players is indexed as team * PLAYERS_PER_TEAM + id, which DoCheck, MakeDecision and
	 * CheckOpponent rely on.
	 */
	private int id;
	/**
	 * 0 attacks the goal at IR_GOAL_TOP and 1 the one at IR_GOAL_BOTTOM. It also mirrors the
	 * destination points and selects the start_points row.
	 */
	public int attack_dir;
	public boolean is_goalie;
	
	/**
	 * Set by SetStats from ratings clamped to 1..5: max_speed ends up 5 to 7 whole pixels per
	 * tick, accuracy stays 1..5 and strength becomes 11..15.
	 */
	private int max_speed;
	private int accuracy;
	private int strength;

	//default mode
	private int player_mode_default = 0;
	
	//stats
	private int speed_orig, strength_orig, turnspeed;

	//physics
	public int speed = 0;
	/**
	 * Countdown of ticks between one-pixel goalie moves, reloaded in GoalieControl.
	 */
	private int goalie_speed;
	private int xPos, yPos;
	/**
	 * Position before this tick's movement. Process saves it first, so TestGoalCollision and
	 * ResetXYPos can undo the step.
	 */
	private int xPosOld, yPosOld;
        /**
         * Number of further TakePuck calls during which this player may not take the puck. It is
         * set to 10 on every take, pass and shot, so a released puck is not grabbed back at once.
         * It is only decremented when TakePuck reaches that check.
         */
        private int justFiredPuck = 0;
	private int timeWithPuck;		//how long a player has the puck for
	private int numchecks;
	
	/**
	 * Game.Distance is compared with radius * radius in TakePuck and passed through sqrt in
	 * PassToTeammate, so these thresholds are squared: 900 is 30 pixels and 225 is 15. The two
	 * take radii are plain pixels and are squared in TakePuck.
	 */
	private int CHECKING_DISTANCE = 900;
	private int TACKLE_DISTANCE = 900;
	private int GOALIE_TAKE_RAD = 8;
	private int PLAYER_TAKE_RAD = 20;
	private int POINT_DISTANCE = 225;
	
	/**
	 * Filled by SetTeamMates. Skater logic always uses teammates[1] as its passing and chasing
	 * partner; only the goalie chooses between both slots.
	 */
	private Player[] teammates = new Player[2];
		
	private Sprite sprite;
	
 	public Player(Game pg, int team, int id, int dir)
	{
		parent = pg;
		
		this.team = team;
		this.id = id;
		// The direction flips on odd periods, e.g. dir 0 in period 1 gives attack_dir 1.
		this.attack_dir = dir ^ (IceHockey.shared_current_period & 1);
                angle = 0;

		//Assign initial animation sequence
                if (id == 0)
                    ANIM_Init(anim_goaliestand, this);
                else
                    ANIM_Init(anim_skate, this);
		
		//initialise sprites
		sprite = new Sprite(null, 1);		

		// Sets the goalie flag and mode, then places the player through ResetPosition, which
		// overwrites the angle set above.
		Init();
	}
	
	/**
	 * Ratings outside 1..5 are clamped first. Speed 4 gives max_speed 5 + 4/2 = 7 and turnspeed 21
	 * degrees per tick; speed 1 gives 5 and 15. The parameter speed shadows the field, so
	 * speed_orig stores the clamped rating, not a physics speed.
	 */
	public void SetStats(int speed, int accuracy, int strength)
	{
		if (speed > 5) speed = 5;
		if (speed < 1) speed = 1;
		max_speed = 5 + (speed/2);
		turnspeed = max_speed*3;
		
		if (accuracy > 5) accuracy = 5;
		if (accuracy < 1) accuracy = 1;
		this.accuracy = accuracy;
		
		if (strength > 5) strength = 5;
		if (strength < 1) strength = 1;		
		this.strength = 10 + strength;
		
		speed_orig = speed;
		strength_orig = strength;
	}
	
	public void Destroy()
	{
		sprite.Destroy();
		sprite = null;	
	}
	
	public void Process(Player incontrol, Player withpuck)
	{	

		int keys = GameCanvas.GetKeys();
		
		xPosOld = xPos;
		yPosOld = yPos;

		// Outside game state 2, input is ignored. The human skater then gets no keys and only
		// decelerates.
		if (parent.game_state != 2)
			keys = 0;
		
		if (Game.playerWithPuck == this)
			timeWithPuck++;
		
		// Incremented for every player on every tick. COMP_CHASING adds a second increment, so its
		// limit of 100 is passed after about 50 ticks of chasing.
		++computer_mode_count;
		
		if (parent.game_state == 2)
			UpdatePowerShot();
		
		//Do goalie algorithm
		if (is_goalie)
		{
			GoalieControl();
			// The goalie gets a collision box but no rink or goal test, since GoalieControl keeps
			// it within 12 pixels of x 190.
			CreatePlayerCollision();
		}
		else 
		{						
			//Control player
			if (parent.humanplayer && incontrol == this)
			{
				PlayerControl(keys);	
				
				// The box must be rebuilt after PlayerControl has moved the player, because
				// TestRinkCollision and TestGoalCollision read it.
				CreatePlayerCollision();	

				if (TestRinkCollision())
				{
					speed /= 2;
					// 57344 is below 1 << 16, so the integer speed that Move uses is already 0 and
					// the skater is shown standing.
					if (speed < 57344)
						StartStand();
				}				

				TestGoalCollision(0);
				TestGoalCollision(1);

			}
			else
			{

				//Control Computer player
				ComputerControl();
							
				CreatePlayerCollision();
															
				// Computer skaters turn 90 degrees on hitting the boards instead of stopping. Each
				// goal test undoes the step, and the two goals turn them in opposite directions.
				if (TestRinkCollision())
				{
					angle += 90;
					speed /= 2;
				}

				if (TestGoalCollision(0))
					angle += 90;
				if (TestGoalCollision(1))
					angle -= 90;
					
				angle = parent.ClampAngle(angle);

			}
		}

	}

	/**
	 * Restarts the sequence only when it differs, so calling this every tick does not reset the
	 * skate frames. id 0 gets the goalie standing sequence instead. When a restart happens, the
	 * computer mode returns to COMP_SKATING, which ends a chase, a return or a knock-down.
	 */
	public void StartSkate()
	{
		if (ANIM_sequence != anim_skate)
		{
			if (id == 0)
			{
				ANIM_Init(anim_goaliestand, this);
				SetComputerMode(COMP_SKATING);
			}
			else
			{
				ANIM_Init(anim_skate, this);
				SetComputerMode(COMP_SKATING);
			}
		}
	}
        /**
         * Undoes this tick's movement by restoring the position saved at the start of Process.
         */
        public void ResetXYPos()
        {
           this.xPos = this.xPosOld; 
           this.yPos = this.yPosOld;

        }

	/**
	 * Skaters head back to their start_points entry through COMP_RETURNING. The goalie only resets
	 * to standing and stays in COMP_SKATING, so FinishedReturn reports it done at once.
	 */
	public void StartReturn()
	{
		if (id == 0)
		{
			ANIM_Init(anim_goaliestand, this);
			SetComputerMode(COMP_SKATING);
		}
                else
                {
                    ANIM_Init(anim_skate, this);
                    SetComputerMode(COMP_RETURNING);
                }
	}
	
	/**
	 * Only the animation changes; position and computer mode are left as they are. Skater 1 plays
	 * the faceoff frames in the order that matches attack_dir.
	 */
	public void StartFaceOff()
	{
		if (id == 0)
		{
			ANIM_Init(anim_goaliestand, this); 
		}
		if (id == 1)
		{
			if (attack_dir == 0)
				ANIM_Init(anim_faceoff, this);				
			else
				ANIM_Init(anim_faceoffrev, this);
		}
		if (id == 2)
		{		
			ANIM_Init(anim_standing, this);
		}
	}
	
	public void StartCelebrate()
	{
		ANIM_Init(anim_celebrate, this);
		// With attack mode already current, MakeDecision will not reselect a destination just to
		// switch modes.
		player_mode_current = MODE_ATTACK;
		SetComputerMode(COMP_SKATING);
	}
	
	/**
	 * The player stays down for 61 ticks: ComputerControl or PlayerControl decrements
	 * checked_counter each tick and restarts skating once it drops below 0.
	 */
	public void KnockDownPlayer()
        {
            checked_counter = 60;
            ANIM_Init(anim_fall, this);
            SetComputerMode(COMP_CHECKED);
	}
        
        public boolean IsChecked()
	{
            return (computer_mode == COMP_CHECKED);
	}
		
	/**
	 * This and the next two methods only start animations. The tackle, shot or pass happens later,
	 * when the sequence's ANIM_CALLBACK entry calls Callback. The guard stops repeated requests
	 * from restarting the sequence and delaying that callback.
	 */
	public void StartTackle()
	{
		if (ANIM_sequence != anim_tackle)
                {
                    ANIM_Init(anim_tackle, this);
		}
	}
	
	public void StartShoot()
	{
		if (ANIM_sequence != anim_shoot)
                {
                    ANIM_Init(anim_shoot, this);
		}
	}
	
	public void StartPass()
	{
		if (ANIM_sequence != anim_pass)
                {
                    ANIM_Init(anim_pass, this);
		}
	}
	
	public void StartStand()
	{
		if (ANIM_sequence != anim_standing)
                {
                    ANIM_Init(anim_standing, this);
		}
	}

	/**
	 * Adjusts the team's shared power-shot meter every tick. The carrier adds 3, or 7 when y <
	 * 302, and 2 more while facing up the rink. A teammate of the carrier adds 1, or 3 in the same
	 * half. Every player of a team without the puck subtracts 15, so three of them drain 45 per
	 * tick. The result is clamped to 0..POWERSHOT_MAX.
	 */
	private void UpdatePowerShot()
	{

		int dir = 0;
		Player in = Game.playerWithPuck;
		
		if (in == this)
		{
			dir = 3;
			if (this.GetY() < Game.IR_RINK_HALFWAY && dir > 0)
				dir += 4;
			
			if (angle > 270 || angle < 90)
				dir += 2;
		}
		else if (in == this.teammates[0] || in == this.teammates[1])
		{
			dir = 1;
			if (this.GetY() < Game.IR_RINK_HALFWAY && dir > 0)
				dir += 2;
		}
		else dir = -5 * 3;
		
		
		//timer goes up while the team has the puck
		powershot_counter[this.team] += dir;
                
		//clamp to range
		if (powershot_counter[this.team] < 0)
			powershot_counter[this.team] = 0;
                
                
		if (powershot_counter[this.team] > POWERSHOT_MAX)
			powershot_counter[this.team] = POWERSHOT_MAX;

	}

	/**
	 * Builds a 24 by 14 pixel box in whole pixels whose bottom edge sits 4 pixels above the feet.
	 * At pixel (190, 300) it spans x 178..202 and y 282..296.
	 */
	private void CreatePlayerCollision()
	{

		collision_left = (xPos >> 16) - (COLLISION_WIDTH / 2);
		collision_right = (xPos >> 16) + (COLLISION_WIDTH / 2);
		
		collision_bottom = (yPos >> 16) + COLLISION_Y_OFF;
		collision_top = collision_bottom - COLLISION_HEIGHT;

		collision_x_centre = xPos;
		collision_y_centre = collision_top + COLLISION_HEIGHT2;
		
	}

	/**
	 * Steps the position by the integer speed along angle. sin_table[angle] drives x and
	 * sin_table[angle + 90] serves as the cosine for y, so for angles up to 359 the table needs
	 * indices up to 449. A carrier faster than one pixel per tick moves one pixel less, e.g. speed
	 * 6 moves as 5.
	 */
	public void Move()
	{
		int spd = speed >> 16;
		if (spd < 0) return;
		
		if (spd > 1 && Game.playerWithPuck == this) spd --;		
				
		xPos += parent.sin_table[angle] * spd;
		yPos -= parent.sin_table[angle + 90] * spd;
				
	}
			
	private void GoalieControl()
	{

		TakePuck();
                TestGoalieDive();
		
		if (Game.playerWithPuck == this)
		{
			// A goalie holding the puck does not move. On the 26th tick after taking it,
			// timeWithPuck exceeds 25 and PassToClosestTeammate releases it.
			if (timeWithPuck > 25)
				PassToClosestTeammate();
			
			return;
		}
		
		// The goalie moves one pixel every (5 - speed_orig) ticks, one tick sooner while a shot is
		// travelling. For example, speed_orig 2 reloads 3 and moves every third tick; speed_orig 5
		// reloads 0 and moves every tick.
		if (--goalie_speed > 0) return; goalie_speed = (5 - speed_orig);
		if (parent.PUCK_shot) goalie_speed --;
		
		// Integer division truncates toward zero, so a puck within 3 pixels of the goalie's x
		// leaves it in place.
		int diff = (Game.PUCK_GetX( )- GetX()) / 4;
		int dir = 0;
		if (diff < 0) dir = -1;
		else if (diff > 0) dir = 1;
		
		SetX(GetX() + dir);
		
		// Keeps the goalie between x 178 and 202.
		if (this.GetX() < GOALIE_X_POS-12)
                {
                    SetX(GOALIE_X_POS - 12);
                }
		if (this.GetX() > GOALIE_X_POS+12)
                {
                    SetX(GOALIE_X_POS + 12);
                }
	}
        /**
         * GOALIE_DIVING and COMP_CHASING share the value 1, so this reports a dive, and TakePuck
         * still lets a diving goalie take the puck.
         */
        public boolean IsDiving()
        {
            return (computer_mode == COMP_CHASING);
        }

        /**
         * Decides whether the goalie dives. It only runs while the goalie is in COMP_SKATING,
         * without the puck, and before a goal is scored. The puck's squared distance, measured
         * from 7 pixels above the feet, is kept in a four-entry history.
         */
        private void  TestGoalieDive()
        {
            //If already making a decision about something...
            if (computer_mode != COMP_SKATING)
                return;

            if (Game.playerWithPuck == this)                        //goalie has puck
                return;
            if (this.parent.PUCK_Scored())                          //goal has been scored
                return;

		// strength_orig 5 reloads 1, so the check runs every tick; strength_orig 1 reloads 5, so
		// it runs every fifth tick.
		if (--decision_timer > 0) return;	//only update from time to time (strength stat)
                decision_timer = 6 - strength_orig;

                //Copy distances to previous values
		distancebuf[3] = distancebuf[2];
		distancebuf[2] = distancebuf[1];
		distancebuf[1] = distancebuf[0];

                //find distance to puck
                distancebuf[0] = Game.Distance(this.GetX(), this.GetY()-7, Game.PUCK_GetX(), Game.PUCK_GetY());

                //opponent with the puck is close
                if (distancebuf[0] < TACKLE_DISTANCE && Game.playerWithPuck != null &&
                    Game.playerWithPuck != teammates[0] && Game.playerWithPuck != teammates[1])
                {
                    this.ANIM_Init(anim_goaliedive, this);
                    this.SetComputerMode(GOALIE_DIVING);
                    return;
                }

                //in distance to puck and possibly approaching net so catch it
                if (Game.playerWithPuck == null && distancebuf[0] < distancebuf[1] && distancebuf[1] < distancebuf[2] &&
                    distancebuf[2] < distancebuf[3] && distancebuf[0] < 5000)
                {
                    int px = Game.PUCK_GetX() << 16;
                    int py = Game.PUCK_GetY() << 16;
                    int pan = this.parent.PUCK_angle;
                    int gy = 0;

                    // Headings strictly between 90 and 270 are treated as travelling toward
                    // IR_GOAL_BOTTOM; all others toward IR_GOAL_TOP.
                    if (pan > 90 && pan < 270)
                    {
			gy = Game.IR_GOAL_BOTTOM;
                    }
                    else
                    {
			gy = Game.IR_GOAL_TOP;
		    }

                    // Walks the puck's heading 8 pixels per step in 16.16 until its y is within 8
                    // pixels of the goal line or its x leaves the rink. This gives the x where the
                    // puck would reach the net.
                    for (; Math.abs((py >> 16) - gy) > 8 && px >> 16 > Game.IR_RINK_LEFT && px>>16 < Game.IR_RINK_RIGHT;)     //scale line to goal Y-pos
		    {
			px += parent.sin_table[pan] * 8;
			py -= parent.sin_table[pan + 90] * 8;
		    }
                    px = px >> 16;

                    int diff = Math.abs(px - this.GetX());

                    // Example with the goalie at x 190: a projected x of 180 (diff 10) gives a
                    // catch; 150 (diff 40) gives a left dive; 240 (diff 50) gives no reaction.
                    // Each dive sequence ends with callback 4, which restores standing and
                    // COMP_SKATING.
                    if (diff < 50)
		    {
                        this.SetComputerMode(GOALIE_DIVING);
                        if (diff < 15)
                            ANIM_Init(anim_goaliecatch, this);
			else if (px < this.GetX())              //is puck to left or right of goalie??
                            ANIM_Init(anim_goaliediveleft, this);
                        else
                            ANIM_Init(anim_goaliediveright, this);

                    }

                    return;

                }

        }
	
	
	/**
	 * Picks a random index in mode_table's window. Math.abs of nextInt() % n lies in 0..n-1. For
	 * example, MODE_ATTACK {0, 10} gives points 0..9, the two rows nearest the top. With
	 * attack_dir 1 the index is mirrored to 24 - p, giving 15..24.
	 */
	private void ChooseNewDestination()
	{
		int r1 = Math.abs(parent.rand.nextInt() % mode_table[player_mode_current][1]);
		current_point = mode_table[player_mode_current][0] + r1;
		
		if (attack_dir == 1)
		{
			current_point = points.length - 1 - current_point;
		}
		
		StartSkate();
	}
	
	/**
	 * Per-tick state machine for computer skaters. Skating follows destination points, chasing
	 * steers at the puck, returning walks to the start spot and then settles, and checked waits
	 * out the knock-down.
	 */
	private void ComputerControl()
	{
		
		int ptx, pty,newangle = this.angle;

		switch (this.computer_mode)
		{
		
			case COMP_SKATING:
				MakeDecision();

				ptx = points[current_point][0];
				pty = points[current_point][1];
									
				int distance = parent.Distance(GetX(), GetY(), ptx,  pty);
				// Within 15 pixels of the target point, a new point is chosen and steered at in
				// the same tick.
				if (distance < POINT_DISTANCE)
				{
					ChooseNewDestination();
					
					ptx = points[current_point][0];
					pty = points[current_point][1];
					newangle = AngleBetweenObjects(GetX(), GetY(), ptx,  pty);
				}
				else
					newangle = AngleBetweenObjects(GetX(), GetY(), ptx,  pty);
				
				DoComputerMove(newangle);						
				
				break;
								
			case COMP_CHASING:
				
				MakeDecision();	
										
				if (Game.playerWithPuck == this)
				{
					this.SetComputerMode(COMP_SKATING);
					ChooseNewDestination();
				}

				// See Process: the count grows by two per chasing tick, so the chase gives up
				// after about 50 ticks.
				if (computer_mode_count++ > 100)
				{
					this.SetComputerMode(COMP_SKATING);
					ChooseNewDestination();
				}
					
				newangle = AngleBetweenObjects(GetX(), GetY(), Game.PUCK_GetX(),  Game.PUCK_GetY());
				DoComputerMove(newangle);
							
				break;

			case COMP_RETURNING:
			
				// Rows 0..2 of start_points belong to attack_dir 0 and rows 3..5 to attack_dir 1,
				// one per id.
				ptx = start_points[this.attack_dir*3 + id][0];
				pty = start_points[this.attack_dir*3 + id][1];
				
				distance = Game.Distance(GetX(), GetY(), ptx, pty);
				if (distance < POINT_DISTANCE)
				{
                                    if (id > 0)
                                        ANIM_Init(anim_standing, this);
				    SetComputerMode(COMP_RETURNING2);
				}
				else
				{
					newangle = AngleBetweenObjects(GetX(), GetY(), ptx, pty);
					DoComputerMove(newangle);
				}

				break;

			case COMP_RETURNING2:
			
				// Final settling: moves at most one pixel per axis per tick onto the start spot
				// and turns by up to turnspeed toward 0 or 180, depending on attack_dir.
				int na = ((attack_dir != 0) ? 180 : 0);
				
				ptx = start_points[this.attack_dir*3 + id][0];
				pty = start_points[this.attack_dir*3 + id][1];
				
				if (GetX() > ptx) this.SetX(GetX() - 1);
				else if (GetX() < ptx) this.SetX(GetX() + 1);

				if (GetY() > pty) this.SetY(GetY() - 1);
				else if (GetY() < pty) this.SetY(GetY() + 1);
				
				if (AngleDifference(angle, na) < turnspeed)
				{
					angle = na;
				}
				else
				{
					angle += GetRotationDirection(angle, na) * turnspeed;
				}
				angle = parent.ClampAngle(angle);			
				break;

			case COMP_CHECKED:
				// Same 61-tick knock-down as in PlayerControl, but the computer skater also
				// chooses a fresh destination.
				if (--checked_counter < 0)
				{
                                    this.speed = 0;
                                    this.StartSkate();
                                    this.ChooseNewDestination();
				}
				break;
			
			default:;
		}
	}
	
	/**
	 * Returns 0 only while the player is still travelling in COMP_RETURNING. COMP_RETURNING2 and
	 * every other mode count as finished.
	 */
	public int FinishedReturn()
	{
		if (computer_mode == COMP_RETURNING) return 0;
		return 1;
	}
	
	/**
	 * Turns by at most turnspeed toward newangle, nudges speed toward max_speed, moves, and tries
	 * for a loose puck.
	 */
	private void DoComputerMove(int newangle)
	{

		if (AngleDifference(angle, newangle) < turnspeed)
		{
			angle = newangle;
		}
		else
		{
			// totally different angle
			angle += GetRotationDirection(angle, newangle) * turnspeed;
		}
		angle = parent.ClampAngle(angle);
		
		int curspd = speed >> 16;
				
		// Speed changes by half a pixel per tick until its integer part equals max_speed. From a
		// stop it settles at exactly max_speed << 16.
		if (curspd < max_speed) speed += Player.ACCELERATION;
		else if (curspd > max_speed) speed -= Player.ACCELERATION;
		
		Move();
			
		if (Game.playerWithPuck == null && TakePuck())
		{
			// After a pickup the mode is randomly MODE_ATTACK or MODE_FORWARD (0 or 1).
			player_mode_current = Math.abs(parent.rand.nextInt() % 2);
			ChooseNewDestination();
		}
	}
	
	/**
	 * Chooses the computer skater's next action while in play, at most once per decision_timer
	 * period. Possible actions are tackle, pass, shoot, advance, stop chasing, or start chasing,
	 * depending on who holds the puck.
	 */
	private void MakeDecision()
	{
		int opponent1_dist = 0;
		int opponent2_dist = 0;
		
		if (this.parent.game_state != 2) return;	//not in play
		
		if (--decision_timer > 0) return;	//only update from time to time
		
		// nextInt() % 4 lies in -3..3, so the timer is reloaded with 0..6. A value of 0 or 1 makes
		// the next tick decide again.
		decision_timer = Math.abs(parent.rand.nextInt() % 4 + 3);
				
		//get opponent distance
		int opponent1_id = (team ^ 1) * Game.PLAYERS_PER_TEAM + 1;         //get opponent 1 id
		opponent1_dist = Game.Distance(GetX(), GetY(), parent.players[opponent1_id].GetX(),
                    parent.players[opponent1_id].GetY());
				
		int opponent2_id = (team ^ 1) * Game.PLAYERS_PER_TEAM + 2;         //get opponent 2 id
		opponent2_dist = Game.Distance(GetX(), GetY(), parent.players[opponent2_id].GetX(),
                    parent.players[opponent2_id].GetY());
				
		
		//if either opponent is close, tackle them
		if (Game.playerWithPuck != this && (opponent1_dist < CHECKING_DISTANCE || opponent2_dist < CHECKING_DISTANCE))
		{
			StartTackle();
		}

		
		//if player has the puck
		if (Game.playerWithPuck == this)
		{
                    boolean forcepass = false;

                    // Near the attacked end (y below 105 going up, above 503 going down), a pass
                    // is forced when teammates[1] is on the far side of that line and inside the
                    // field of view.
                    if (attack_dir == 0)            //attacking up screen
                    {
                        if (GetY() < 105 &&
                            teammates[1].GetY() > 105)
                            forcepass = true;
                    } else                          //attacking down screen
                    {
			if (GetY() > 503 &&
                            teammates[1].GetY() < 503)
                            forcepass = true;
                    }

                    //if attacking close to corner and teammate is in opposite corner
                    if (forcepass)
                    {
                        int tx = teammates[1].GetX();
                        int ty = teammates[1].GetY();
			//teammate in fov
			if (GetFOV(tx, ty) < FOV)
			{
                            StartPass();
                            decision_timer = 5;
                            return;
                        }
                    }

                    // A 15% roll compares both skaters' squared distances to the attacked goal
                    // centre. The pass happens only if the teammate is closer and visible;
                    // otherwise this decision period is spent doing nothing else.
                    int rnum = Math.abs(parent.rand.nextInt() % 100);

                    //now and then look for a pass to a better placed teammate
                    if (rnum < 15)
                    {
			int gx = Game.IR_GOAL_CENTRE, gy;

                        //Test distances to goal of both players
			if (attack_dir == 0) gy = Game.IR_GOAL_TOP;
			else gy = Game.IR_GOAL_BOTTOM;


			int mydist = Game.Distance(this.GetX(), this.GetY(), gx,  gy);
			int othdist = Game.Distance(teammates[1].GetX(), teammates[1].GetY(), gx,  gy);
			
			//mate is on a better angle
			if (othdist < mydist)
			{
                            int tx = teammates[1].GetX();
                            int ty = teammates[1].GetY();
			
                            if((GetFOV(tx, ty) < FOV))
                                StartPass();
                               
			}

                        decision_timer = 5;
			return;
		    }
		
                    int gx = Game.IR_GOAL_CENTRE, gy;

                    if (attack_dir == 0) gy = Game.IR_GOAL_TOP;
                    else gy = Game.IR_GOAL_BOTTOM;

                    // 18000 is a squared distance of about 134 pixels. The shot also needs the
                    // goal within FOV of the facing angle.
                    int gdist = Game.Distance(GetX(), GetY(), gx,  gy);
			
                    if ((gdist < 18000) && (GetFOV(gx, gy) < FOV))
		    {
                        StartShoot();
                        decision_timer = 5;
			return;
		    }
		
                    //lastly roam in attack mode
                    if (player_mode_current != MODE_ATTACK)
		    {
                        player_mode_current = MODE_ATTACK;
			ChooseNewDestination();
		    }

                    return;
                }
		
		
		//somebody else has the puck
		if (!is_goalie && Game.playerWithPuck == teammates[1])
		{                    
                    if (this.computer_mode == COMP_CHASING)
                        this.SetComputerMode(COMP_SKATING);				
                    //calm down for a bit
                    if (player_mode_current != MODE_ATTACK)
                    {
			player_mode_current = MODE_ATTACK;
			ChooseNewDestination();
                    }
                    return;
                }
		
		//nobody has the puck
		if (Game.playerWithPuck == null)
		{
                    //check if other forward is chasing puck
                    if (teammates[1].computer_mode != COMP_CHASING)
                    {
                        //if not then chase the puck
                        SetComputerMode(COMP_CHASING);

		    }
                    return;
                }
		
		//opponent has puck
		if (Game.playerWithPuck != this && Game.playerWithPuck != teammates[0] &&
                    Game.playerWithPuck != teammates[1])
		{		
                    // rnum above 60 is 39 of the 100 values, so the chase starts on about 39% of
                    // decisions.
                    int rnum = Math.abs(parent.rand.nextInt() % 100);

                    //sometimes chase, unless the other forward already is
                    if (rnum > 60 && teammates[1].computer_mode != COMP_CHASING)
                    {
                        SetComputerMode(COMP_CHASING);
                    }
                    return;
                }
		
	}
	
	/**
	 * Human control. While checked, only the knock-down counter runs. Otherwise the keys set a
	 * target angle and acceleration, the player turns and moves, and a loose puck in reach is
	 * taken.
	 */
	private void PlayerControl(int keys)
	{

		int destangle = angle;		
		boolean moved = false;
		
		if (IsChecked())
		{
                    if (--checked_counter < 0)
                    {
                        speed = 0;
                        StartSkate();
                    }
                    
                    return;
                }

		// Later tests win when several bits are set. A diagonal bit (13, 15, 19 or 21) therefore
		// overrides the four single directions, and bit 8 overrides 4, 2 and 1.
		if ((keys & 1) > 0)
		{
			destangle = 270; moved = true;
		}
		if ((keys & 2) > 0)
		{
			destangle = 90; moved = true;
		}
		if ((keys & 4) > 0)
		{
			destangle = 0; moved = true;
		}
		if ((keys & 8) > 0)
		{
			destangle = 180; moved = true;
		}
		if ((keys & (1 << 13)) > 0)
		{
			destangle = 315; moved = true;
		}
		if ((keys & (1 << 15)) > 0)
		{
			destangle = 45; moved = true;
		}
		if ((keys & (1 << 19)) > 0)
		{
			destangle = 225; moved = true;
		}
		if ((keys & (1 << 21)) > 0)
		{
			destangle = 135; moved = true;
		}		

		int speedlast = speed;
		
		// Acceleration is half a pixel per tick per tick and deceleration 1/32. Coasting down from
		// 6 pixels per tick therefore takes 192 ticks.
		if (moved) speed += Player.ACCELERATION;
		else {speed -= Player.DECELERATION;
		
			if (speed < 0) {speed = 0; StartStand();}
		}
		
		// Starting from below half a pixel per tick, or from the standing sequence, switches to
		// skating frames.
		if (moved && speedlast < 1 << 15) StartSkate();
		if (moved && ANIM_sequence == anim_standing) StartSkate();
		
		if (speed >> 16 > max_speed) speed = max_speed << 16;
		if (speed < 0) speed = 0;
		
		// Turns fully onto the target if it is within turnspeed, otherwise by turnspeed in the
		// shorter direction, e.g. 15 degrees at a time from 0 toward 180.
		if (AngleDifference(angle, destangle) < turnspeed)
		{
			angle = destangle;
		}
		else
		{
			// totally different angle
			angle += GetRotationDirection(angle, destangle) * turnspeed;
		}
		angle = parent.ClampAngle(angle);	
		
		Move();
		
		//may have picked puck up
		if (Game.playerWithPuck == null) TakePuck();
		
	}
	
	//Returns true if a player takes the puck
	private boolean TakePuck()
	{
		// Taking only happens in play and in the skating or chasing modes, which also covers a
		// diving goalie.
		if (this.parent.game_state != 2) return false;	//not in play
		
		if (this.computer_mode != COMP_SKATING && 
			this.computer_mode != COMP_CHASING) return false;

		// A puck held by either goalie, players[0] or players[PLAYERS_PER_TEAM], cannot be taken.
		if (Game.playerWithPuck == this.parent.players[0]) return false;
		if (Game.playerWithPuck == this.parent.players[Game.PLAYERS_PER_TEAM]) return false;

		if (Game.playerWithPuck == this) return false;
		
                if (justFiredPuck > 0)
                {
                    --justFiredPuck;
                    return false;
                }
	
		int distfrompuck = 0;	
		
		// A steal from a carrier fails outright 60% of the time. Otherwise the distance is
		// measured to the carrier instead of to the puck.
		if (Game.playerWithPuck != null)
		{
			int rnum = Math.abs(parent.rand.nextInt() % 100);

			if (rnum < 60) return false;
			
			distfrompuck = Game.Distance(GetX(), GetY()-7,
                            Game.playerWithPuck.GetX(), Game.playerWithPuck.GetY());
		}
		else distfrompuck = Game.Distance(GetX(), GetY()-7, Game.PUCK_GetX(), Game.PUCK_GetY());
		
		// Example: a skater with accuracy 3 reaching for a loose puck needs a squared distance
		// below (20 + 6)^2 = 676, about 26 pixels. A goalie with accuracy 5 needs less than 18^2 =
		// 324.
		int range = (is_goalie) ? GOALIE_TAKE_RAD : PLAYER_TAKE_RAD;

		//add some radius if another player has the puck
		if (Game.playerWithPuck != null) range +=5;

		range += accuracy * 2;
		
		if (distfrompuck < (range*range))
		{
			// A loose power shot cannot be taken: a skater in reach is knocked down, and a goalie
			// just lets it pass.
			if (this.parent.PUCK_powershot && Game.playerWithPuck == null)
			{
				if (id > 0)
					KnockDownPlayer();			
				return false;
			}
			
			Game.playerWithPuck = this;
			this.parent.PUCK_powershot = false;
			this.parent.PUCK_shot = false;
                        justFiredPuck = 10;
                        timeWithPuck = 0;

			//Make sure player is under control
			if (team == 0) Game.playerInControl = this;
			
			return true;
		}
		return false;	
	}
	
	/**
	 * Takes raw key codes. -6 or '#' shoots when holding the puck and tackles otherwise. -5 or '5'
	 * passes when holding the puck and otherwise hands human control to teammates[1]. Goalies
	 * ignore keys.
	 */
	public void HandleKey(int key, int action)
	{
	
		if (is_goalie) return;
			
		if (Game.playerWithPuck == this)
		{
		
			if ((key == -6)||(key == '#'))
			{
				StartShoot();
			}
			
			if ((key == -5)||(key == '5'))
			{
				StartPass();
			}
		
		}
		else
		{
			if ((key == -6)||(key == '#'))
			{
				StartTackle();
			}
			
			if (((key == -5)||(key == '5')) && !is_goalie)
			{
				Game.playerInControl = teammates[1];
			}
		}
	}
	
	/**
	 * Compares the box from CreatePlayerCollision with the rink limits and snaps the position to a
	 * fixed pixel coordinate on each side that is crossed. Two sides can apply at once in a
	 * corner.
	 */
	private boolean TestRinkCollision()
	{
		boolean found = false;
	
		if (collision_left < Game.IR_RINK_LEFT)
		{
			xPos = 45 << 16;
			found = true;
		}
		if (collision_right > Game.IR_RINK_RIGHT)
		{
			xPos = 334 << 16;
			found = true;
		}
		if (collision_top < Game.IR_RINK_TOP)
		{
			yPos = 50 << 16;
			found = true;
		}
		if (collision_bottom > Game.IR_RINK_BOTTOM)
		{
			yPos = 576 << 16;
			found = true;
		}

		return found;
	}

	private void Init()
	{	
		if (id == 0)
                    is_goalie = true;     //this is goalie!!!
		else
                    is_goalie = false;     //this is player
	
		if (id == 1) player_mode_default = MODE_FORWARD;
		if (id == 2) player_mode_default = MODE_ATTACK;
		
		player_mode_current = player_mode_default;
			
		ResetPosition();		
	}
	
	/**
	 * Places the player at x 190 at its own end: y 528 facing 0 when attacking up, y 98 facing 180
	 * otherwise. Speed and the pass cooldown are cleared; player_mode_current is left unchanged.
	 */
	public void ResetPosition()
	{	
		xPos = 190 << 16;
		
		if (attack_dir == 0) yPos = 528 << 16;
		else yPos = 98 << 16;		
		
		if (attack_dir == 0) angle = 0;
		else angle = 180;
		
		if (id == 1) player_mode_default = MODE_FORWARD;
		if (id == 2) player_mode_default = MODE_ATTACK;
		
		speed = 0;
                justFiredPuck = 0;
	}
		
	/**
	 * Draws a marker under the player, then the body as several image parts whose layout comes
	 * from anim_table.
	 */
	public void Draw(Graphics g)
	{		

		sprite.SetXY((xPos>>16) - parent.IR_GetX() - 5, (yPos>>16) - parent.IR_GetY() - 15);

		// The human-steered player gets frame 0 of image 4, a team 1 carrier gets frame 1 of image
		// 4, and everyone else gets image 3.
		if (Game.playerInControl == this)
		{
			sprite.SetFrame(0);
			sprite.DrawFromImage(IceHockey.static_images[4],g ,2);
		}
		else  if (Game.playerWithPuck == this && this.team == 1)
		{
			sprite.SetFrame(1);
			sprite.DrawFromImage(IceHockey.static_images[4],g ,2);
		}
		else
		{
	    	        sprite.SetFrame(0);
			sprite.DrawFromImage(IceHockey.static_images[3],g ,1);
		}

		int x = GetX() - parent.IR_GetX() - PLAYER_X_ORIGIN;
		int y = GetY() - parent.IR_GetY() - PLAYER_Y_ORIGIN;
		
		//get frame from animation sequence
		int fr = ANIM_Animate(this);												//get current frame
                // Rows 17 and above of anim_table repeat rows 0..16 with other image indices for
                // team 1.
                if (team == 1) fr += P2_FR_OFF;                                                //add team player offset

		//Start of bitmap details
		int numwid = anim_table[fr][0];                                                         //numwidth
		int numhgt = anim_table[fr][1];                                                         //numheight
		int x_off = anim_table[fr][2];                                                          //source x
		int y_off = anim_table[fr][3];                                                          //source y

		// Each row starts with four values used by DrawFromImage, followed by triples of image
		// index, x offset and y offset. Row 0 has 13 entries, so it draws (13 - 4) / 3 = 3 parts.
		int index = 4;
		int numfr = (anim_table[fr].length - index)/3;

                //Calculate rotated angle and frame number
                int nangle = parent.ClampAngle(angle + 22);
		sprite.SetFrame(nangle / (360/numwid));						//set frame in image

		while (numfr > 0)
		{
			sprite.SetXY(x + anim_table[fr][index + 1], y + anim_table[fr][index + 2]);		//set position
                        sprite.DrawFromImage(IceHockey.static_images[anim_table[fr][index]], g, x_off, y_off, numwid, numhgt);

			index += 3;
			--numfr;
		}

	}
        
        /**
         * Pixel coordinates are the integer parts of the 16.16 position.
         */
        public int GetX() {if (xPos != 0) return xPos >> 16; return 0;}
	public int GetY() {if (yPos != 0) return yPos >> 16; return 0;}
	public void SetX(int x) {xPos = x << 16;}
	public void SetY(int y) {yPos = y << 16;}
	
	/**
	 * Integer square root by the bit-pair method, returning the floor, e.g. 900 gives 30 and 1000
	 * gives 31. The starting bit 1 << 30 covers inputs below 2^32.
	 */
	public static int sqrt(long x)
	{
		long r = 0, m = 1 << (31-1);
		do {
			long nr = r + m;
			if (nr <= x) {x -= nr; r = nr + m;}
			r >>= 1; m >>= 2;
		} while (m != 0);
		return (int)r;
	}
	
	void SetTeamMates(Player teammate1, Player teammate2)
	{
		teammates[0] = teammate1;
		teammates[1] = teammate2;
	}

	/**
	 * Tests the box against IR_goal_collision[goalnum], read as left, top, right, bottom. On
	 * overlap it restores the start-of-tick position and returns true. Goalies are exempt.
	 */
	boolean TestGoalCollision(int goalnum)
	{
		if (is_goalie) return false;
	
		if (collision_right < Game.IR_goal_collision[goalnum][0]) return false;	//1
		if (collision_left > Game.IR_goal_collision[goalnum][2]) return false;	//2
		if (collision_top > Game.IR_goal_collision[goalnum][3]) return false;		//3
		if (collision_bottom < Game.IR_goal_collision[goalnum][1]) return false;	//4

		xPos = xPosOld;
		yPos = yPosOld;

		return true;
	}
	
        /**
         * Returns Game.Distance unchanged, i.e. a squared distance; PassToTeammate takes its sqrt.
         */
        int DistanceToTeamMate(int teammate)
	{
            return parent.Distance(GetX(), GetY(), teammates[teammate].GetX(), teammates[teammate].GetY());
	}
	
	/**
	 * Returns how far objx, objy lies off the facing direction, in 0..180 degrees. Facing 350 with
	 * the target at 10 gives -340 + 360 = 20.
	 */
	public int GetFOV(int objx, int objy)
	{				
		int d_angle = AngleBetweenObjects(GetX(), GetY(), objx, objy);
		int d_diff = d_angle - angle;
			
		if (d_diff < 0) d_diff += 360;
		if (d_diff > 359) d_diff -= 360;
		if (d_diff > 180) d_diff = 360 - d_diff;
		
		return d_diff;
	}
	
	 /**
	  * Approximates the bearing from point 1 to point 2 in degrees without trigonometry. The ratio
	  * of the smaller to the larger axis difference is used linearly within one of eight 45-degree
	  * octants. A point with smaller y returns 0 and a point with larger x returns 90; equal
	  * points return 0.
	  */
	 public static int AngleBetweenObjects(int x1, int y1, int x2, int y2)
	 {
		int xx = ((x1)-(x2)) << 16;
		int yy = ((y1)-(y2)) << 16;
		int axx = Math.abs(xx);
		int ayy = Math.abs(yy);
		int quad = 0, result = 0, angle = 0;

		if (xx == 0 && yy == 0) return 0;	//prevent div by zero

		try {

		if (xx > 0)
		{
			if (yy > 0)
			{
				if (axx < ayy) {quad = 1; result = (1 << 16) - (axx / (ayy >> 16));}
				else {quad = 0; result = (ayy / (axx >> 16));}
			}
			else 
			{
				if (axx < ayy) {quad = 6; result = (axx / (ayy >> 16));}
				else {quad = 7; result = (1 << 16) - (ayy / (axx >> 16));}
			}
		}
		else
		{
			if (yy > 0)
			{
				if (axx < ayy) {quad = 2; result = (axx / (ayy >> 16));}
				else {quad = 3; result = (1 << 16) - (ayy / (axx >> 16));}
			}
			else
			{
				if (axx < ayy) {quad = 5; result = ((1 << 16) - (axx / (ayy >> 16)));}
				else {quad = 4; result = ayy / (axx >> 16);}
			}
		}

		// The octant number is added to the fraction and the sum is scaled by 45. For example,
		// octant 2 with fraction 0 gives 90, which the -90 below turns into 0. Within an octant
		// the value is linear, so a 1:2 ratio gives 22.5 rather than the true 26.6.
		result += (quad << 16);
		result *= 45;	//360/8 degrees per octant

		angle = result >> 16;
		angle -= 90;
		if (angle < 0) angle+= 360;
		
		}
		catch (ArithmeticException aa) {}
		return angle;
	}


        /**
         * Set to the current facing by every GetRotationDirection call.
         */
        public int angle_previous;

	/**
	 * Returns +1 or -1 for the shorter way round, or 0 when equal. From 350 toward 10, it returns
	 * +1 because 10 is below 350 - 180.
	 */
	private int  GetRotationDirection(int currentangle, int newangle)
	{
            //remember previous angle
            angle_previous = angle;
			
            //check if angles are the same!
            if (newangle == currentangle) return 0;

            //dest is on left hand of dest, current facing up...
            if (currentangle >= 180 && newangle < currentangle - 180) return 1;

            //dest is on right hand of dest, current facing up...
            if (currentangle < 180 && newangle > currentangle + 180) return -1;

            return ((newangle >= currentangle) ? 1 : -1);
	}

	/**
	 * Shortest angular gap across the 0/360 wrap: 350 and 10 give 360 - 350 + 10 = 20.
	 */
	private int AngleDifference(int currentangle, int newangle)
	{
            int diff = 0;

            //check if angles are the same
            if (newangle == currentangle) return 0;

            //dest is on left hand of dest, current facing up...
            if (currentangle >= 180 && newangle < currentangle - 180)
            {
		diff = 360 - currentangle + newangle;
            }

            //dest is on right hand of dest, current facing up...
            else if (currentangle < 180 && newangle > currentangle + 180)
            {
		diff = 360 - newangle + currentangle;
            }

            else if ((newangle) < currentangle)
            {
		diff = currentangle - newangle;
            }
            else 
            {
		diff = newangle - currentangle;
            }

            return diff;
	}
	
	
	/**
	 * Codes come from the ANIM_CALLBACK entries: 0 ends shoot, pass and tackle with skating; 1
	 * passes; 2 shoots; 3 checks and tries to take the puck; 4 ends goalie dives and catches.
	 */
	public void Callback(int num)
	{
            switch (num)
            {
                case 0:                 //reset to skate sequence
                    ANIM_Init(anim_skate, this);
                    break;

                case 1:                 //pass puck to closest team mate
                    if (Game.playerWithPuck == this) PassToClosestTeammate();
                    break;

                case 2:                 //fire puck towards net
                    if (Game.playerWithPuck == this) ShootPuck();
                    break;

                case 3:                 //if opponent nearby, knock them down
                    if (Game.playerWithPuck != this)
                    {
                        CheckOpponent();

                        TakePuck();
                    }
                    break;

		// Falls through into default, which does nothing.
		case 4:
                    ANIM_Init(anim_goaliestand, this);
                    SetComputerMode(COMP_SKATING);

                default:;
            }
	}

	/**
	 * Every mode change restarts the mode tick count that the chase limit reads.
	 */
	public void SetComputerMode(int mode)
	{
            computer_mode = mode;
            computer_mode_count = 0;
	}
	
	/**
	 * The goalie passes to the nearer slot, and slot 1 wins ties. A team 0 passer hands human
	 * control to the receiver.
	 */
	private void PassToClosestTeammate()
	{
            int[] distances = new int[2];
            int teammate;

            //calculate closest teammate if goalie has puck
            if (is_goalie)
            {
		distances[0] = DistanceToTeamMate(0);
		distances[1] = DistanceToTeamMate(1);
		teammate = (distances[0] >= distances[1]) ? 1 : 0;
            }
            else
            {
                //forwards always pass to teammate 1
		teammate = 1;
            }

            PassToTeammate(teammate);

            if (team == 0) Game.playerInControl = teammates[teammate];
        }
	
	private void PassToTeammate(int teammate)
	{
            int fov = 0, distance = 0, dismult = 0, xoff = 0, yoff = 0;

            // If accuracy is still 0 because SetStats has not run, the division below throws, the
            // catch ends the method, and the puck stays with the carrier.
            try
            {
		//check if teammate is in fov for a pass
		fov = GetFOV(teammates[teammate].GetX(), teammates[teammate].GetY());

		//get distance from teammate
		distance = sqrt(DistanceToTeamMate(teammate));
				
		//high accuracy equals correct pass all the time, with less equals not quite
		//distance multiplier depends on accuracy (higher for less accuracy)
		dismult = distance / (accuracy*3);
				
		// Leads the receiver along its heading by its speed times distance / (accuracy * 3). At 60
		// pixels, accuracy 5 gives a multiplier of 4 and accuracy 1 gives 20, so less accurate
		// passers aim further ahead.
		xoff = parent.sin_table[teammates[teammate].angle] *
                    ((teammates[teammate].speed >> 16)* dismult);
		yoff = parent.sin_table[teammates[teammate].angle + 90] *
                    ((teammates[teammate].speed >> 16)* dismult);
				
		parent.PUCK_powershot = false;
		parent.PUCK_shot = false;
		parent.PUCK_angle = AngleBetweenObjects(GetX(), GetY()-7,
                    teammates[teammate].GetX()+(xoff>>16),
                    teammates[teammate].GetY()-7-(yoff>>16));						
		// Puck speed is the passer's skating speed plus strength whole pixels per tick.
		parent.PUCK_speed = speed + (strength<<16);
                
		Game.playerWithPuck = null;
                justFiredPuck = 10;
             }
            catch (ArithmeticException aa) {}

	}
	
	/**
	 * Fires at the attacked goal's centre. It is a power shot if the team meter exceeds
	 * POWERSHOT_FULL.
	 */
	private void ShootPuck()
	{
            int gx = Game.IR_GOAL_CENTRE, gy;
						
            if (attack_dir == 0) gy = Game.IR_GOAL_TOP;
            else gy = Game.IR_GOAL_BOTTOM;
			
            int fov = GetFOV(gx, gy);
				
            if (powershot_counter[team] > POWERSHOT_FULL) parent.PUCK_powershot = true;
            else parent.PUCK_powershot = false;

            parent.PUCK_shot = true;
				
            // A team 0 shooter aims at the net only with the net in view and otherwise shoots
            // straight along its facing; team 1 always aims.
            if (team == 0)
            {
                //aim at the net if it is in view, otherwise shoot straight ahead
                if (fov < FOV)
                {
                    // Random spread on the aim's x: accuracy 5 gives nextInt() % 8, i.e. -7..7
                    // pixels, and accuracy 1 gives -23..23.
                    int tmp = parent.rand.nextInt() % ((7-accuracy)*4);
                    parent.PUCK_angle = AngleBetweenObjects(GetX(), GetY(), gx + tmp, gy);
                }
		else
                    parent.PUCK_angle = angle;
		}
		else
		{
                    int tmp = parent.rand.nextInt() % ((7-accuracy)*4);
                    parent.PUCK_angle = AngleBetweenObjects(GetX(), GetY(), gx + tmp, gy);
		}

		parent.PUCK_speed = speed + (strength<<16);
				
		Game.playerWithPuck = null;
                justFiredPuck = 10;
        }
	
	/**
	 * Tries the two opposing skaters in id order. The first one that is not carrying the puck, not
	 * already down and within 30 pixels is checked.
	 */
	private boolean CheckOpponent()
	{				
            //First check the opponent 1 then opponent 2
            int pid = ((team ^ 1)*Game.PLAYERS_PER_TEAM) + 1;

            for(int n = 0; n < 2; ++n)
            {
                    if (Game.playerWithPuck != parent.players[pid] && !parent.players[pid].IsChecked())
                    {
                            int dist = Game.Distance(GetX(), GetY(), parent.players[pid].GetX(), parent.players[pid].GetY());
                            if (dist < CHECKING_DISTANCE)
                            {
                                    DoCheck(pid);
                                    return true;
                            }
                    }
                    pid++;
            }
            return false;
        }
	
	/**
	 * Counts checks in play across the whole game. The 5th and 10th knock the opponent down. The
	 * 15th, if no fight has happened, stops the clock, starts a fight between the two players and
	 * resets the count. No other branch here resets Game.numchecks.
	 */
	private void DoCheck(int opponent)
	{
		int this_id = (team * Game.PLAYERS_PER_TEAM) + id;
				
		if (parent.players[opponent].IsChecked()) return;
		if (parent.players[this_id].IsChecked()) return;
				
		//only count checks while in play
		if (parent.game_state == 2)
		{
			++Game.numchecks;
                        if (Game.numchecks == 5 || Game.numchecks == 10)
                            parent.players[opponent].KnockDownPlayer();

                        else if (Game.numchecks == 15 && Game.numfights == 0)
                        {
				parent.StopClock();
                                Game.numfights = 1;
                                parent.StartFight(team * Game.PLAYERS_PER_TEAM + id, opponent);
                                Game.numchecks = 0;
                        }
		}			
        }
	
	/**
	 * Puck position offset for the facing sector, using the current frame's rotation count. With 8
	 * rotations the index is 0..7; two-rotation frames only yield 0 or 1.
	 */
	public int GetPuckX()
	{
		int fr = ANIM_GetFrame();
		int nangle = angle + 22;
		if (nangle > 359) nangle -= 360;
		int an = nangle / (360 / anim_table[fr][0]);
		
		return puck_offsets[an][0];
	}
	
	public int GetPuckY()
	{
		int fr = ANIM_GetFrame();
		int nangle = angle + 22;
		if (nangle > 359) nangle -= 360;
		int an = nangle / (360 / anim_table[fr][0]);
		
		return puck_offsets[an][1];
	}
		
	/**
	 * Squared distances to the puck, newest first, filled by TestGoalieDive.
	 */
	private int[] distancebuf = new int[4];
	
	/**
	 * In 16.16 these are half a pixel and 1/32 pixel per tick.
	 */
	private static int ACCELERATION = 1 << 15;
	private static int DECELERATION = 1 << 11;
	
	private static final int PLAYER_X_ORIGIN = 23;
	private static final int PLAYER_Y_ORIGIN = 46;

        public int angle;
	
	private int decision_timer = 0;	
        
        private int checked_counter = 0;

	/**
	 * The meter runs 0..1000, and a shot fired above 900 is a power shot.
	 */
	public static final int POWERSHOT_MAX = 1000;
	public static final int POWERSHOT_FULL = 900;
	/**
	 * Static, so it is shared by all players and indexed by team. UpdatePowerShot runs once per
	 * player, so each team's meter gets one contribution per player per tick.
	 */
	public static int[] powershot_counter = new int[2];



	

	//computer modes
	private int computer_mode = 0;
	private int computer_mode_count = 0;
	
	//collision data
	private int collision_top;
	private int collision_bottom;
	private int collision_left;
	private int collision_right;
	private int collision_x_centre;
	private int collision_y_centre;

	private static final int COLLISION_WIDTH = 24;
	private static final int COLLISION_HEIGHT = 14;
	private static final int COLLISION_HEIGHT2 = 7;
	private static final int COLLISION_Y_OFF = -4;
	
	/**
	 * Values of computer_mode. COMP_RETURNING2 is the final settling step after reaching the start
	 * spot.
	 */
	private static final int COMP_SKATING = 0;
	private static final int COMP_CHASING = 1;
	private static final int COMP_RETURNING = 2;
	private static final int COMP_RETURNING2 = 3;
        private static final int COMP_CHECKED = 4;
        
	private static final int GOALIE_STANDING = 0;
	private static final int GOALIE_DIVING = 1;
	
	/**
	 * Team 1 frames sit 17 rows after team 0's in anim_table.
	 */
	private static final int P2_FR_OFF = 17;       //player 2 frame offset for animation data
	
	/**
	 * Compared with GetFOV's 0..180 result, so a target counts as visible within 100 degrees
	 * either side of the facing.
	 */
	private static final int FOV = 100;     //view range (in degrees)
	
	private static final int GOALIE_X_POS = 190;       //default goalie x position
	
	//destination points
	private int current_point = 0;
	/**
	 * Five rows of five points, from y 148 to 468. Index 24 - p mirrors a point for the other
	 * attack direction, e.g. 2 (190, 178) becomes 22 (190, 468).
	 */
	private static final int[][] points = {
		{100, 148}, {140, 168}, {190, 178}, {240, 168}, {280, 148}, 	//0 - 4
		{100, 228}, {140, 238}, {190, 248}, {240, 238}, {280, 228},	//5 - 9
		{100, 298}, {140, 298}, {190, 298}, {240, 298}, {280, 298},		//10 - 14
		{100, 398}, {140, 388}, {190, 378}, {240, 388}, {280, 398},		//15 - 19
		{100, 468}, {140, 468}, {190, 468}, {240, 468}, {280, 468}};	//20 - 24
		
	//computer start area
	private static final int[][] start_points = {
		{190, 523}, {180, 333}, {230, 378},
		{190, 103}, {190, 303}, {150, 248}};
	
	//index into mode_table
	private int player_mode_current;

	/**
	 * Indexes into mode_table. The shown code only ever assigns MODE_ATTACK and MODE_FORWARD.
	 */
	private static final int MODE_ATTACK = 0;
	private static final int MODE_FORWARD = 1;
	private static final int MODE_MID = 2;
	private static final int MODE_BACK = 3;
	private static final int MODE_DEFEND = 4;
	private static final int MODE_ROAM = 5;
	
	/**
	 * Each row is {first point index, number of points}. The random pick spans first..first +
	 * count - 1.
	 */
	private static final int[][] mode_table = {
	
		{0, 10},		//mode attack
		{0, 15},		//mode forward
		{4, 15},		//mode mid
		{9, 15},		//mode back
		{14, 10},		//mode defend
		{0, 25}			//mode roam
		
	};
	
	/**
	 * Command codes 32768..32771 sit above every frame number used, so ANIM_Advance treats any
	 * other value as a frame.
	 */
	private static final int ANIM_RATE = 1 << 15;
	private static final int ANIM_END = ANIM_RATE + 1;
	private static final int ANIM_REPEAT = ANIM_END + 1;
	private static final int ANIM_CALLBACK = ANIM_REPEAT + 1;
	
	/*
		Animation Constants
	*/
	
	private static int[] anim_standing =
	{
		ANIM_RATE, 5, 9, ANIM_END
	};
	
	/**
	 * A sequence is a list of frame numbers mixed with commands: ANIM_RATE takes the following
	 * tick count, ANIM_CALLBACK takes the following Callback code, ANIM_REPEAT jumps back to the
	 * start, and ANIM_END holds the last frame.
	 */
	private static int[] anim_skate =
	{
		ANIM_RATE, 5, 0, 1, 2, 1,
		ANIM_REPEAT
	};
	
	/**
	 * Trace: rate 1, frame 3, then Callback(2) fires the shot while frame 3 is still shown, then
	 * frames 4 and 5, then Callback(0) switches to skating, so the ANIM_END entry is never
	 * reached.
	 */
	private static int[] anim_shoot =
	{
		ANIM_RATE, 1, 3, ANIM_CALLBACK, 2, 4, 5, ANIM_CALLBACK, 0,
		ANIM_END
	};

	private static int[] anim_faceoff =
	{
		ANIM_RATE, 5, 6, 7, 8,
		ANIM_REPEAT
	};

	private static int[] anim_faceoffrev =
	{
		ANIM_RATE, 5, 8, 7, 6,
		ANIM_REPEAT
	};
	private static int[] anim_celebrate =
	{
		ANIM_RATE, 10, 9,  10,
		ANIM_REPEAT
	};
	
	private static int[] anim_pass =
	{
		ANIM_RATE, 1, 4, ANIM_CALLBACK, 1, 5, ANIM_CALLBACK, 0,
		ANIM_END
	};

	/**
	 * Frame 2, then Callback(3) makes the check, then frames 3 and 5, then Callback(0) returns to
	 * skating.
	 */
	private static int[] anim_tackle =
	{
		ANIM_RATE, 2, ANIM_CALLBACK, 3, 5, ANIM_CALLBACK, 0,
		ANIM_END
	};

        private static int[] anim_fall =
	{
		ANIM_RATE, 5, 11,	//lying down
		ANIM_END
	};

	private static int[] anim_goaliestand =
	{
		ANIM_RATE, 5, 12,	//stand up
		ANIM_END
	};
	
	/**
	 * The goalie sequences hold one frame for 10 ticks, after which Callback(4) puts the goalie
	 * back to standing.
	 */
	private static int[] anim_goaliecatch =
	{
		ANIM_RATE, 10, 15, ANIM_CALLBACK, 4,	//catch
		ANIM_END
	};

	private static int[] anim_goaliediveleft =
	{
		ANIM_RATE, 10, 13, ANIM_CALLBACK, 4,	//dive left	st
		ANIM_END
	};

	private static int[] anim_goaliediveright =
	{
		ANIM_RATE, 10, 14, ANIM_CALLBACK, 4,	//dive right st
		ANIM_END
	};

        private static int[] anim_goaliedive =
	{
		ANIM_RATE, 10, 16, ANIM_CALLBACK, 4,	//dive
		ANIM_END
	};


	/*
		this table defines all the animation frames and properties
		such as width, height, sx, sy
	*/
	
	private static final int[][] anim_table =
	{
		{8, 3, 0, 0, 8, 5, 20, 13, 8, 9, 18, 17, 9},
		{8, 3, 0, 1, 8, 5, 20, 13, 8, 9, 18, 17, 9},
		{8, 3, 0, 2, 8, 5, 20, 13, 8, 9, 18, 17, 9},
		{8, 3, 0, 0, 10, 9, 20, 15, 0, 0, 20, 14, 9},
		{8, 3, 0, 1, 10, 9, 20, 15, 0, 0, 20, 14, 9},
		{8, 3, 0, 2, 10, 9, 20, 15, 0, 0, 20, 14, 9},
		{2, 3, 0, 0, 11, 15, 15, 16, 18, 11, 21, 22, 9},
		{2, 3, 0, 1, 11, 15, 15, 16, 18, 11, 21, 22, 9},
		{2, 3, 0, 2, 11, 15, 15, 16, 18, 11, 21, 22, 9},
		{8, 2, 0, 0, 9, 20, 22, 14, 1, 1, 19, 22, 6},
		{8, 2, 0, 1, 9, 20, 22, 14, 1, 1, 19, 22, 6},
		{2, 1, 0, 0, 12, 4, 20, 17, 4, 27, 22, 17, 28},		//falling
		{2, 1, 0, 0, 23, 10, 8},
		{2, 1, 0, 0, 24, 10, 8},
		{2, 1, 0, 0, 25, 10, 8},
		{2, 2, 0, 0, 26, 10, 8},
		{2, 2, 0, 1, 26, 10, 8},
		
		{8, 3, 0, 0, 8, 5, 20, 27, 8, 9, 32, 17, 9},
		{8, 3, 0, 1, 8, 5, 20, 27, 8, 9, 32, 17, 9},
		{8, 3, 0, 2, 8, 5, 20, 27, 8, 9, 32, 17, 9},
		{8, 3, 0, 0, 10, 9, 20, 29, 0, 0, 34, 14, 9},
		{8, 3, 0, 1, 10, 9, 20, 29, 0, 0, 34, 14, 9},
		{8, 3, 0, 2, 10, 9, 20, 29, 0, 0, 34, 14, 9},
		{2, 3, 0, 0, 11, 15, 15, 30, 18, 11, 35, 22, 9},
		{2, 3, 0, 1, 11, 15, 15, 30, 18, 11, 35, 22, 9},
		{2, 3, 0, 2, 11, 15, 15, 30, 18, 11, 35, 22, 9},
		{8, 2, 0, 0, 9, 20, 22, 28, 1, 1, 33, 22, 6},
		{8, 2, 0, 1, 9, 20, 22, 28, 1, 1, 33, 22, 6},
		{2, 1, 0, 0, 12, 4, 20, 31, 4, 27, 36, 17, 28},	//falling
		{2, 1, 0, 0, 37, 10, 8},
		{2, 1, 0, 0, 38, 10, 8},
		{2, 1, 0, 0, 39, 10, 8},
		{2, 2, 0, 0, 40, 10, 8},
		{2, 2, 0, 1, 40, 10, 8}
	};	
	
	//x/y offsets for the puck (depending on skater angle)
	
	private static final int[][] puck_offsets = 
	{
		{12, -18},	// 0 degrees east
		{12, -15},	// 45
		{12, -12},	// 90
		{9, -5},	// 135
		{-6, -6},	// 180
		{-11, -8},	// 225
		{-11, -12},	// 270
		{-9, -15}	// 315
	};
		
	//ANIMATION DATA	
	
	private static final int ANIM_DEFAULT_RATE = 5;
	private boolean ANIM_paused = true;
						
	private int ANIM_curr_index;		//index to current data
	private int ANIM_repeat_index;		//points to data when restarting
	private int ANIM_curr_timer;		//counter towards current rate
	private int ANIM_curr_rate;		//rate in counter value for dispaying one animation (lower is faster)
	private int ANIM_curr_frame;		//current frame

	private int[] ANIM_sequence;
	
	void ANIM_Construct()
	{
		ANIM_Pause();
	}
	
	//initializes the animation ANIMData
	//must be called before doing anything else
	public void ANIM_Init(int[] sequence, Player player)
	{
		// Starts the sequence immediately: ANIM_Advance is called here, so the first frame is
		// shown and a leading ANIM_RATE entry is already consumed.
		ANIM_sequence = sequence;

		ANIM_curr_rate = ANIM_DEFAULT_RATE;
		ANIM_curr_timer = 0;
		ANIM_curr_index = 0;
		ANIM_repeat_index = 0;

		ANIM_UnPause();
		ANIM_Advance(player);
		
	}	
	
	//called every frame to advance the animation
	public int ANIM_Animate(Player player)
	{
		//skip if not initialized or paused
		if (ANIM_paused || ANIM_sequence == null) return ANIM_curr_frame;

		// A frame stays for ANIM_curr_rate + 1 calls. Rate 5 changes frames every 6 draws.
		if (++ANIM_curr_timer > ANIM_curr_rate)
		{
			ANIM_curr_timer = 0;
			ANIM_Advance(player);	
		}		
	
		return ANIM_curr_frame;
	}
	
	//advance function, loads up everything based on data contents
	//returns current frame
	public int ANIM_Advance(Player player)
	{

		// ANIM_RATE and ANIM_REPEAT recurse, so they never use up a tick; a frame or a callback
		// does.
		switch (ANIM_sequence[ANIM_curr_index])
		{
			case ANIM_RATE:
				ANIM_curr_index ++;								//next item
				ANIM_curr_rate = ANIM_sequence[ANIM_curr_index];
				ANIM_curr_index++;
				ANIM_Advance(player);					
				break;
				
			// The index is not moved, so every later advance hits ANIM_END again and the last
			// frame stays.
			case ANIM_END:
				break;				
				
			// ANIM_repeat_index is always 0, so the sequence restarts from its ANIM_RATE entry and
			// rereads the rate.
			case ANIM_REPEAT:
				ANIM_curr_index = ANIM_repeat_index;
				ANIM_Advance(player);					
				break;
					
			// Fires Player.Callback with the next entry as its argument and leaves the shown frame
			// unchanged for this tick. The index moves past the argument before the callback runs,
			// since a callback may start a new sequence.
			case ANIM_CALLBACK:
				ANIM_curr_index += 2;
				player.Callback(ANIM_sequence[ANIM_curr_index - 1]);
				break;
				
			default: ANIM_curr_frame = ANIM_sequence[ANIM_curr_index++];
				break;
		}
		
		return ANIM_curr_frame;
	}

	//pauses animation - does not reset
	public void ANIM_Pause()
	{
		ANIM_paused = true;
	}
	
	//unpauses animation - does not reset
	public void ANIM_UnPause()
	{
		ANIM_paused = false;
	}
	
	public int ANIM_GetFrame()
	{
		return ANIM_curr_frame;
	}			
}

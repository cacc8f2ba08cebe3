/*
 * Animates a weather layer as rows of int particles. start picks one of six effects, sets the
 * particle count and builds the rows for it, loading a sprite where the effect needs one. update
 * then moves or ages the particles every frame, and render draws them after subtracting the game
 * state's mapWidth/mapHeight. While looping, positions wrap inside an area sized from GameConfig.
 * resetLifetime switches to a wind-down in which particles are marked -1 and counted, and update
 * calls release once every particle is counted. The init methods depend on start having created
 * the Random and the count.
 */
package app.game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WeatherEffect {
	/**
	 * Width and height of the wrap area, which the position-wrapping steps use as the modulus.
	 */
	private short areaWidth;
	private short areaHeight;

	/**
	 * The area width comes from GameConfig.hpBonus and the height from GameConfig.mpBonus.
	 */
	public WeatherEffect()
	{
		areaWidth = GameConfig.hpBonus;
		areaHeight = GameConfig.mpBonus;
	}
	public void release() {
		self = null;
	}

	/**
	 * Ends looping and starts a 7000-unit wind-down that update counts down by delta. Lines,
	 * leaves, flakes and clouds stop wrapping and are marked dead once lifetime reaches zero.
	 * Sparks and stars stop respawning straight away and do not wait for lifetime.
	 */
	public void resetLifetime()
	{
		lifetime = 7000;
		looping = false;
	}
	
	/**
	 * direction is reduced to +1 when it is 1 and to -1 for any other value, and the drift sign
	 * follows it. Wider areas, over 230 px, get roughly twice as many particles.
	 */
	public void start(byte weather, byte direction)
	{
		looping = true;
		random = new Random();
		this.direction = (byte)(direction == 1 ? 1 : -1);
		boolean adjustParticles = GameConfig.hpBonus > 230;
		switch (weather)
		{
		case 1:	// coloured streaks
			count = (byte)(adjustParticles ? 90 : 50);
			initLines();
			this.drift = (byte)(6 * (direction == 1 ? 1 : -1));
			break;
		case 2:	// drifting sprites with wind gusts
			count = (byte)(adjustParticles ? 80 : 40);
			initLeaves();
			this.drift = (byte)(4 * (direction == 1 ? 1 : -1));
			break;
		case 3:	// clouds sliding across the view
			count = 8;
			initClouds();
			break;
		case 4:	// short-lived animated sparks
			// The remainder of nextInt can be negative, so the count before abs ranges around 2.
			// With hpBonus 240, nextInt % 8 gives -7..7, plus 2 gives -5..9, and abs gives 0..9. A
			// count of 0 gives an empty array.
			count = (byte)Math.abs(random.nextInt() % (GameConfig.hpBonus / 30) + 2);
			initSparks();
			break;
		case 5:	// drifting flakes with wind gusts
			count = (byte)(adjustParticles ? 30 : 15);
			initFlakes();
			this.drift = (byte)(5 * (direction == 1 ? 1 : -1));
			break;
		case 6:	// twinkling stars
			count = (byte)Math.abs(random.nextInt() % (GameConfig.hpBonus / 30) + 2);
			initStars();
			break;
		}
		this.type = weather;
	}
	
	public void update(int delta)
	{
		// lifetime only counts down after resetLifetime, because it has no effect while looping.
		if (!this.looping && this.lifetime > 0)
		{
			this.lifetime -= delta;
		}
		short dead = 0;
		switch (this.type)
		{
		case 1:
			dead = moveLines();
			break;
		case 2:
		case 5:
			dead = moveLeaves();
			break;
		case 3:
			dead = moveClouds();
			break;
		case 4:
			dead = cycleSparks();
			break;
		case 6:
			dead = cycleSparks();
			if (sprite != null)
				sprite.update();
			break;
		}
		// dead is recounted on every update, so this test passes only when every row is counted
		// dead in the same frame.
		if (this.particles != null && dead >= this.particles.length)
		{
			this.release();
		}
	}
	
	public void render(Graphics g)
	{
		switch (this.type)
		{
		case 1:
			// Rows marked -1 are skipped. Kind 0 is drawn as a single pixel, and other kinds as a
			// streak whose horizontal length is [1] signed by direction and whose vertical length
			// is [2].
			for (short v = 0; v < particles.length; v++)
			{
				g.setColor(particles[v][5]);
				if (particles[v][0] == 0)
				{
					g.fillRect(particles[v][6] - GameState.getInstance().mapWidth, particles[v][7] - GameState.getInstance().mapHeight, 1, 1);
				}
				else if (particles[v][0] != -1)
					g.drawLine(particles[v][6] - GameState.getInstance().mapWidth, particles[v][7] - GameState.getInstance().mapHeight, particles[v][6] - GameState.getInstance().mapWidth + this.direction * particles[v][1], particles[v][7] - GameState.getInstance().mapHeight + particles[v][2]);
				
			}
			break;
		case 2:
		case 5:
			for (short v = 0; v < particles.length; v++)
			{
				// Only type 2 adds a 1 px mark in a fixed colour under each sprite.
				if (this.type == 2)
				{
					g.setColor(11599870);
					if (particles[v][0] != 0)
						g.drawLine(particles[v][1] - GameState.getInstance().mapWidth, particles[v][2] - GameState.getInstance().mapHeight, particles[v][1] - GameState.getInstance().mapWidth, particles[v][2] - GameState.getInstance().mapHeight);
					else
						g.drawRect(particles[v][1] - GameState.getInstance().mapWidth, particles[v][2] - GameState.getInstance().mapHeight, 1, 1);
				}
				// Only flakes can reach kind 3. Those whose [4] is 1 follow the offsets path,
				// reading the group of three at index [5] and using its first two entries as x and
				// y.
				if (particles[v][0] == 3 && particles[v][4] == 1)
				{
					if (this.sprite != null)
						this.sprite.paintSequenceAt(g, particles[v][0], 0, particles[v][1] + this.offsets[particles[v][5] * 3 + 0] - GameState.getInstance().mapWidth, particles[v][2] + this.offsets[particles[v][5] * 3 + 1] - GameState.getInstance().mapHeight);
				}
				else
				{
					if (this.sprite != null)
						this.sprite.paintSequenceAt(g, particles[v][0], 0, particles[v][1] - GameState.getInstance().mapWidth, particles[v][2] - GameState.getInstance().mapHeight);
				}
			}
			break;
		case 3:
			for (short v = 0; v < particles.length; v++)
			{
				// A cloud is drawn only when MathUtil.isTouchInside accepts its position, and rows
				// marked -1 are never drawn.
				if (MathUtil.isTouchInside(particles[v][1], 50, particles[v][2] + 30, 30))
				{
					if (this.sprite != null && particles[v][0] != -1)
					{		
						this.sprite.paintSequenceAt(g, particles[v][0], 0, particles[v][1] - GameState.getInstance().mapWidth, particles[v][2] - GameState.getInstance().mapHeight);
					}
				}
			}
			break;
		case 4:
			for (short v = 0; v < particles.length; v++)
			{
				// A negative phase in [3] holds the spark back. Once the phase reaches 0 its
				// offset group is [3]/2*6: for example, phase 5 reads offsets[12] and offsets[13]
				// as the x and y shift.
				if (particles[v][3] >= 0 && particles[v][0] != -1)
				{
					this.sprite.paintSequenceAt(g, particles[v][0], 0, particles[v][1] + this.offsets[particles[v][3] / 2 * 6] - GameState.getInstance().mapWidth, particles[v][2] + this.offsets[particles[v][3] / 2 * 6 + 1] - GameState.getInstance().mapHeight);
				}
			}
			break;
		case 6:
			// Stars are drawn in two passes, first the sprite's current frame and then sequence 0,
			// both at the same shifted spot.
			for (short v = 0; v < particles.length; v++)
			{
				if (particles[v][3] >= 0 && particles[v][0] != -1)
				{
					this.sprite.paintFrameAt(g, particles[v][1] + this.offsets[particles[v][3] / 2 * 6] - GameState.getInstance().mapWidth, particles[v][2] + this.offsets[particles[v][3] / 2 * 6 + 1] - GameState.getInstance().mapHeight);
				}
			}
			for (short v = 0; v < particles.length; v++)
			{
				if (particles[v][3] >= 0 && particles[v][0] != -1)
				{
					this.sprite.paintSequenceAt(g, 0, 0, particles[v][1] + this.offsets[particles[v][3] / 2 * 6] - GameState.getInstance().mapWidth, particles[v][2] + this.offsets[particles[v][3] / 2 * 6 + 1] - GameState.getInstance().mapHeight);
				}
			}
			break;
		}
	}
	
	public void initLines()
	{
		// Counts how often the widest, white kind has been rolled.
		byte overflowChecker = 0;
		this.particles = new int[this.count][8];
		for (int i = 0; i < this.count; i++)
		{
			// Kind 0..11 sets the streak shape, step and colour. Five of the twelve values give
			// the smallest streak and one gives the widest.
			this.particles[i][0] = Math.abs(this.random.nextInt() % 12);
			switch (this.particles[i][0])
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				this.particles[i][1] = 1;
				this.particles[i][2] = 2;
				this.particles[i][3] = 4;
				this.particles[i][4] = 5;
				this.particles[i][5] = 14013909;
				break;
			case 5:
			case 6:
			case 7:
				this.particles[i][1] = 1;
				this.particles[i][2] = 3;
				this.particles[i][3] = 2;
				this.particles[i][4] = 5;
				this.particles[i][5] = 14540253;
				break;
			case 8:
			case 9:
				this.particles[i][1] = 2;
				this.particles[i][2] = 4;
				this.particles[i][3] = 3;
				this.particles[i][4] = 6;
				this.particles[i][5] = 15132390;
				break;
			case 10:
				this.particles[i][1] = 3;
				this.particles[i][2] = 5;
				this.particles[i][3] = 5;
				this.particles[i][4] = 10;
				this.particles[i][5] = 15790320;
				break;
			default:
				this.particles[i][1] = 5;
				this.particles[i][2] = 9;
				this.particles[i][3] = 9;
				this.particles[i][4] = 16;
				this.particles[i][5] = 16777215;
				// After more than five widest streaks, each further roll of that kind steps i back
				// so the loop fills that slot again.
				if (++overflowChecker > 5)
				{
					--i;
				}
				break;
			}
			// Streaks start 8 px apart by index with no mapWidth added, so slot 10 starts at x 80.
			// Their y lies within about one area height above or below mapHeight.
			this.particles[i][6] = (i * 8);
			this.particles[i][7] = this.random.nextInt() % 100 * this.areaHeight / 100 + GameState.getInstance().mapHeight;
		}
	}
	
	public void initLeaves()
	{
		this.particles = new int[this.count][4];
		// A sprite is loaded only when none is held, so a later start keeps whichever sprite is
		// already set.
		if (this.sprite == null)
		{
			String path = ImageLoader.resolvePath("weathers", "weathers");
			this.sprite = ImageLoader.load(3, path, "weathers", "weathers", "ingame");
		}
		for (int i = 0; i < this.count; i++)
		{
			// Kind 0..2 is both the sprite sequence and the fall rate. Kind 1 falls 1 px per
			// update and moves 1 px sideways, while the others fall 2 px and move 2 px.
			this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
			// nextInt % 100 runs from -99 to 99, so with areaWidth 240 and a roll of -50 the leaf
			// starts 120 px left of mapWidth.
			this.particles[i][1] = this.random.nextInt() % 100 * this.areaWidth / 100 + GameState.getInstance().mapWidth;
			this.particles[i][2] = this.random.nextInt() % 100 * this.areaHeight / 100 + GameState.getInstance().mapHeight;
			this.particles[i][3] = particles[i][0] == 1 ? 1 : 2;
			this.sprite.setSequence(particles[i][0]);
		}
	}
	
	public void initFlakes()
	{
		if (this.sprite == null)
		{
			String path = ImageLoader.resolvePath("weatherf", "weatherf");
			this.sprite = ImageLoader.load(3, path, "weatherf", "weatherf", "ingame");
		}
		// Flake path groups of three. The first two entries of each group are added to the
		// position while a flake walks the path.
		this.offsets = new byte[] { 0, 0, 0, 5, 5, 1, 6, 13, 2, -2, 20, 3, -9, 25, 0, -4, 30, 1, -5, 38, 2, -11, 45, 3, -18, 50, 0, -13, 55, 1, -12, 63, 2, -20, 70, 3 };
		this.particles = new int[this.count][6];
		for (int i = 0; i < this.count; i++)
		{
			this.particles[i][0] = Math.abs(this.random.nextInt() % 4);
			this.particles[i][1] = this.random.nextInt() % 100 * this.areaWidth / 100 + GameState.getInstance().mapWidth;
			this.particles[i][2] = this.random.nextInt() % 100 * this.areaHeight / 100 + GameState.getInstance().mapHeight;
			this.particles[i][3] = this.particles[i][0] == 1 ? 1 : 2;
			// Only kind 3 gets a path flag in [4] (0..2) and a path index in [5]. Other kinds keep
			// both at 0, so they never follow the path.
			if (this.particles[i][0] == 3)
			{
				this.particles[i][4] = Math.abs(this.random.nextInt() % 3);
				this.particles[i][5] = 0;
			}
			this.sprite.setSequence(this.particles[i][0]);
		}
	}
	
	public void initClouds()
	{
		if (this.sprite == null)
		{
			String path = ImageLoader.resolvePath("yun", "yun");
			this.sprite = ImageLoader.load(3, path, "yun", "yun", "ingame");
		}
		this.particles = new int[this.count][4];
		for (int i = 0; i < this.count; i++)
		{
			this.particles[i][0] = Math.abs(this.random.nextInt() % 6);
			// The integer division is done first: with tileWidth 270, (270+50)/100 is 3, so x
			// lands on a 3 px grid up to 297 px right of mapWidth.
			this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileWidth + 50) / 100) + GameState.getInstance().mapWidth;
			this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileHeight + 30) / 100) + GameState.getInstance().mapHeight;
			// kind 2 keeps 2 as its frame but is bumped to sequence 3
			this.particles[i][3] = this.particles[i][0] == 2 ? this.particles[i][0]++ : this.particles[i][0];
			this.sprite.setSequence(this.particles[i][0]);
		}
	}
	
	public void initSparks()
	{
		if (this.sprite == null)
		{
			String path = ImageLoader.resolvePath("weatherp", "weatherp");
			this.sprite = ImageLoader.load(3, path, "weatherp", "weatherp", "ingame");
		}
		// Spark offsets in groups of six. Render uses the first two entries of a group as the x
		// and y shift for the current phase.
		this.offsets = new byte[] { 0, 0, 0, 0, 6, 6, 1, -5, 0, 0, 6, 6, 1, -12, 0, 6, 9, 9, -1, -17, 0, 6, 9, 9, -3, -25, 9, 0, 11, 11, -5, -30, 9, 0, 11, 11, -3, -44, 20, 1, 14, 14, -6, -55, 20, 1, 14, 14 };
		this.particles = new int[this.count][4];
		for (int i = 0; i < this.count; i++)
		{
			this.particles[i][0] = Math.abs(this.random.nextInt() % 3);
			this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileWidth + 19) / 100) + GameState.getInstance().mapWidth;
			this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileHeight + 19) / 100) + GameState.getInstance().mapHeight;
			// The start phase is -4..0, which gives each spark up to four updates of delay before
			// it shows.
			this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
			this.sprite.setSequence(this.particles[i][0]);
		}
	}
	
	public void initStars()
	{
		if (this.sprite == null)
		{
			String path = ImageLoader.resolvePath("star", "star");
			this.sprite = ImageLoader.load(3, path, "star", "star", "loading");
			// Stars keep sequence 1 from loading onward. Each row's [0] is 0 or 1 and only
			// decides, through -1, whether the star is drawn.
			this.sprite.setSequence(1);
		}
		this.offsets = new byte[] { 0, 0, 0, 0, 6, 6, 1, -5, 0, 0, 6, 6, 1, -12, 0, 6, 9, 9, -1, -17, 0, 6, 9, 9, -3, -25, 9, 0, 11, 11, -5, -30, 9, 0, 11, 11, -3, -44, 20, 1, 14, 14, -6, -55, 20, 1, 14, 14 };
		this.particles = new int[this.count][4];
		for (int i = 0; i < this.count; i++)
		{
			this.particles[i][0] = Math.abs(this.random.nextInt() % 2);
			this.particles[i][1] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileWidth + 19) / 100) + GameState.getInstance().mapWidth;
			this.particles[i][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileHeight + 19) / 100) + GameState.getInstance().mapHeight;
			this.particles[i][3] = -Math.abs(this.random.nextInt() % 5);
		}
	}
	
	private short moveLines()
	{
		short dead = 0;
		for (short v = 0; v < this.particles.length; v++)
		{
			// Each streak moves sideways by its own step, signed by direction, and falls by [4].
			this.particles[v][6] += this.direction * this.particles[v][3];
			this.particles[v][7] += this.particles[v][4];
			if (this.looping)
			{
				// Wraps into the area starting at mapHeight. With areaHeight 320 and an offset of
				// 330, (330+320)%320 gives 10. Adding the area first keeps offsets down to -area
				// non-negative, and the result is cast to short.
				this.particles[v][7] = (short)((this.particles[v][7] - GameState.getInstance().mapHeight + this.areaHeight) % this.areaHeight + GameState.getInstance().mapHeight);
				this.particles[v][6] = (short)((this.particles[v][6] - GameState.getInstance().mapWidth + this.areaWidth) % this.areaWidth + GameState.getInstance().mapWidth);
			}
			else if (this.lifetime <= 0)
			{
				this.particles[v][0] = -1;
				++dead;
			}
		}
		return dead;
	}
	
	private short moveLeaves()
	{
		// windTimer counts updates down to the next gust. Every particle is changed in the same
		// update that the timer is refilled.
		if (this.windTimer > 1)
		{
			--this.windTimer;
		}
		else
		{
			// The refill is 20 plus a remainder of -7..7, so a gust lasts 13 to 27 updates.
			this.windTimer = (byte)(this.windInterval + this.random.nextInt() % 8);
			
			// nextInt % 2 gives -1, 0 or 1, and rerolling the zeros leaves -1 or 1 as the gust
			// direction.
			this.windDirection = (byte)(this.random.nextInt() % 2);
			while (this.windDirection == 0)
			{
				this.windDirection = (byte)(this.random.nextInt() % 2);
			}
		}
		short dead = 0;
		for (short v = 0; v < this.particles.length; v++)
		{
			// x moves by the particle's own step plus the start-wide drift. y falls 1 px for kind
			// 1 and 2 px for the others.
			this.particles[v][1] += this.particles[v][3] + this.drift;
			this.particles[v][2] += (this.particles[v][0] == 1) ? 1 : 2;
			if (this.looping)
			{
				this.particles[v][1] = (short)((this.particles[v][1] - GameState.getInstance().mapWidth + this.areaWidth) % this.areaWidth + GameState.getInstance().mapWidth);
				this.particles[v][2] = (short)((this.particles[v][2] - GameState.getInstance().mapHeight + this.areaHeight) % this.areaHeight + GameState.getInstance().mapHeight);
			}
			else if (this.lifetime <= 0)
			{
				this.particles[v][0] = -1;
				++dead;
			}
			// on a new gust most particles follow the wind, a few pick their own side
			if (this.windTimer <= 1)
			{
				// Only remainders -9..-7 pass this test, which is 3 of the 19 possible values, so
				// about one in six particles picks a random side of ±1.
				if (this.random.nextInt() % 10 < -6)
				{
					this.particles[v][3] = this.random.nextInt() % 2;
					while (this.particles[v][3] == 0)
					{
						this.particles[v][3] = (short)(this.random.nextInt() % 2);
					}
				}
				else
				{
					this.particles[v][3] = (short)this.windDirection;
				}
			}
			// A flake on the path moves one group per update. After the last of the
			// offsets.length/3 groups, that group's shift is added to the base position and the
			// walk restarts at group 0.
			if (this.type == 5 && this.particles[v][0] == 3 && this.particles[v][4] == 1)
			{
				++this.particles[v][5];
				if (this.particles[v][5] >= this.offsets.length / 3)
				{
					this.particles[v][1] += this.offsets[(this.particles[v][5] - 1) * 3 + 0];
					this.particles[v][2] += this.offsets[(this.particles[v][5] - 1) * 3 + 1];
					this.particles[v][5] = 0;
				}
			}
		}
		return dead;
	}
	
	private short cycleSparks()
	{
		short dead = 0;
		for (short v = 0; v < this.particles.length; v++)
		{
			// Phases run from their start up to 12, and above 12 the spark either respawns or
			// dies.
			this.particles[v][3] += 1;
			if (this.particles[v][3] > 12)
			{
				if (this.looping)
				{
					// Respawn positions are measured from the area size. The first placement in
					// the init methods uses the game state's tileWidth/tileHeight instead.
					this.particles[v][1] = Math.abs(this.random.nextInt() % 100) * ((this.areaWidth + 19) / 100) + GameState.getInstance().mapWidth;
					this.particles[v][2] = Math.abs(this.random.nextInt() % 100) * ((this.areaHeight + 19) / 100) + GameState.getInstance().mapHeight;
					// A new negative phase delays the respawned spark again.
					this.particles[v][3] = -Math.abs(this.random.nextInt() % 5);
				}
				else
				{
					this.particles[v][0] = -1;
					++dead;
				}
			}
		}
		return dead;
	}
	
	private short moveClouds()
	{
		short dead = 0;
		for (short v = 0; v < this.particles.length; v++)
		{
			this.particles[v][1] += this.particles[v][3] + this.drift;
			// A cloud that passes tileWidth past mapWidth re-enters 30..79 px left of mapWidth at a
			// new height.
			if (this.particles[v][1] - GameState.getInstance().mapWidth > GameState.getInstance().tileWidth)
			{
				if (this.looping)
				{
					// While not looping, a cloud is only marked dead after it has passed the edge
					// and lifetime has run out. Until then it keeps drifting right.
					this.particles[v][1] = -30 - Math.abs(this.random.nextInt() % 50) + GameState.getInstance().mapWidth;
					this.particles[v][2] = Math.abs(this.random.nextInt() % 100) * ((GameState.getInstance().tileHeight + 30) / 100) + GameState.getInstance().mapHeight;
				}
				else if (this.lifetime <= 0)
				{
					this.particles[v][0] = -1;
					++dead;
				}
			}
		}
		return dead;
	}

	/**
	 * The weather id set by start (1..6). It selects the branch in update and in render.
	 */
	private byte type;
	/**
	 * Row layout depends on type. Lines: kind, dx, dy, x step, y step, colour, x, y. Leaves:
	 * sequence, x, y, x step. Flakes add a path flag and a path index. Clouds: sequence, x, y,
	 * step. Sparks and stars: sequence, x, y, phase. Index 0 set to -1 marks a dead row.
	 */
	private int[][] particles;
	SpriteAnimation sprite = null;
	private byte windTimer;
	/**
	 * Base number of updates between gusts, before the random spread is added.
	 */
	private byte windInterval = 20;
	private byte windDirection;
	private byte drift;
	private byte count;
	/**
	 * Either +1 or -1 after start. It signs the streak movement and the direction in which streaks
	 * are drawn.
	 */
	private byte direction;
	private Random random = null;
	private boolean looping;
	/**
	 * Position tables for flakes, sparks and stars. They are replaced on each start of those types
	 * and left in place for the others.
	 */
	private byte[] offsets = null;
	private int lifetime;
	private WeatherEffect self = this;
}

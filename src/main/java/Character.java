/*
 * Builds a character that owns six AnimationPlayers, one per state, loaded at construction from
 * one of two resource archive pairs picked by the gender flags. For each state the constructor
 * reads an animation file, sizes an image array from its name count, fetches every named image and
 * wraps data and images in a player. paint then draws whichever single player matches the state
 * flags at posX, posY.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Character {
	public ResourceArchive animationLoader;
	public ResourceArchive imageLoader;

	public AnimationPlayer idlePlayer;
	public AnimationPlayer walkPlayer;
	public AnimationPlayer attackPlayer;
	public AnimationPlayer jumpPlayer;
	public AnimationPlayer guardPlayer;
	public AnimationPlayer deadPlayer;

	public DataLoader idleData;
	public DataLoader walkData;
	public DataLoader attackData;
	public DataLoader jumpData;
	public DataLoader guardData;
	public DataLoader deadData;

	public Image[] idleImages;
	public Image[] walkImages;
	public Image[] attackImages;
	public Image[] jumpImages;
	public Image[] guardImages;
	public Image[] deadImages;

	public int posX;
	public int posY;

	public boolean idle;
	public boolean walking;
	public boolean attacking;
	public boolean jumping;
	public boolean guarding;
	public boolean dead;

	public boolean male;
	public boolean female;

	/**
	 * If neither flag is true, imageLoader stays null and the clearCache call below throws a
	 * NullPointerException; if both are true, the female block runs last, reassigning both loaders
	 * and loading every DataLoader again from the female files.
	 */
	public Character(int x, int y, boolean isMale, boolean isFemale) {
		posX = x;
		posY = y;
		male = isMale;
		female = isFemale;

		idle = false;
		walking = false;
		attacking = false;
		jumping = false;
		guarding = false;
		dead = false;

		idleData = new DataLoader();
		walkData = new DataLoader();
		attackData = new DataLoader();
		jumpData = new DataLoader();
		guardData = new DataLoader();
		deadData = new DataLoader();

		if (male) {
			animationLoader = new ResourceArchive('a', 30);
			imageLoader = new ResourceArchive('b', 30);

			// Animation data comes from animationLoader, while the images those files name are
			// fetched later from imageLoader.
			idleData.load(animationLoader.getStream("a1.ani"));
			walkData.load(animationLoader.getStream("a2.ani"));
			attackData.load(animationLoader.getStream("a3.ani"));
			jumpData.load(animationLoader.getStream("a4.ani"));
			guardData.load(animationLoader.getStream("a5.ani"));
			deadData.load(animationLoader.getStream("daiji.ani"));
		}

		if (female) {
			animationLoader = new ResourceArchive('c', 30);
			imageLoader = new ResourceArchive('d', 30);

			idleData.load(animationLoader.getStream("nv1.ani"));
			walkData.load(animationLoader.getStream("nv2.ani"));
			attackData.load(animationLoader.getStream("nv3.ani"));
			jumpData.load(animationLoader.getStream("nv4.ani"));
			guardData.load(animationLoader.getStream("nv5.ani"));
			deadData.load(animationLoader.getStream("nvdaiji.ani"));
		}

		// Drops any image references and empties the image loader's cache before the arrays are
		// rebuilt.
		idleImages = null;
		walkImages = null;
		attackImages = null;
		jumpImages = null;
		guardImages = null;
		deadImages = null;
		imageLoader.clearCache();
		System.gc();

		// Each array is sized from the loaded data's name count, so the matching load must run
		// before this line.
		this.idleImages = new Image[idleData.nameCount];
		this.walkImages = new Image[walkData.nameCount];
		this.attackImages = new Image[attackData.nameCount];
		this.jumpImages = new Image[jumpData.nameCount];
		this.guardImages = new Image[guardData.nameCount];
		this.deadImages = new Image[deadData.nameCount];

		// Frame images are fetched by the names listed in each animation's data, one per index up
		// to nameCount.
		for (int i = 0; i < idleData.nameCount; i++) {
			idleImages[i] = imageLoader.getImage(idleData.names[i]);
		}

		for (int i = 0; i < walkData.nameCount; i++) {
			walkImages[i] = imageLoader.getImage(walkData.names[i]);
		}

		for (int i = 0; i < attackData.nameCount; i++) {
			attackImages[i] = imageLoader.getImage(attackData.names[i]);
		}

		for (int i = 0; i < jumpData.nameCount; i++) {
			jumpImages[i] = imageLoader.getImage(jumpData.names[i]);
		}

		for (int i = 0; i < guardData.nameCount; i++) {
			guardImages[i] = imageLoader.getImage(guardData.names[i]);
		}

		for (int i = 0; i < deadData.nameCount; i++) {
			deadImages[i] = imageLoader.getImage(deadData.names[i]);
		}

		// Each construction resets the shared tick counter chosen by that data's animation count,
		// so building these six players resets those counters again.
		idlePlayer = new AnimationPlayer(idleData, idleImages, 0);
		walkPlayer = new AnimationPlayer(walkData, walkImages, 0);
		attackPlayer = new AnimationPlayer(attackData, attackImages, 0);
		jumpPlayer = new AnimationPlayer(jumpData, jumpImages, 0);
		guardPlayer = new AnimationPlayer(guardData, guardImages, 0);
		deadPlayer = new AnimationPlayer(deadData, deadImages, 0);
	}

	/**
	 * Draws only when exactly one state flag is set; with none, or with two or more, nothing is
	 * drawn. Because draw marks a player as playing, only players that have been drawn advance
	 * frames on update.
	 */
	public final void paint(Graphics g) {
		if (idle && !walking && !attacking && !jumping && !guarding && !dead) {
			idlePlayer.draw(g, posX, posY);
		} else if (!idle && walking && !attacking && !jumping && !guarding
				&& !dead) {
			walkPlayer.draw(g, posX, posY);
		} else if (!idle && !walking && attacking && !jumping && !guarding
				&& !dead) {
			attackPlayer.draw(g, posX, posY);
		} else if (!idle && !walking && !attacking && jumping && !guarding
				&& !dead) {
			jumpPlayer.draw(g, posX, posY);
		} else if (!idle && !walking && !attacking && !jumping && guarding
				&& !dead) {
			guardPlayer.draw(g, posX, posY);
		} else if (!idle && !walking && !attacking && !jumping && !guarding
				&& dead) {
			deadPlayer.draw(g, posX, posY);
		}
	}

}

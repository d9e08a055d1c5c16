/*
 * Runs one fighting round on a canvas. showNotify starts a thread that loops step, repaint and a
 * sleep of countdown.speed until hideNotify clears the thread field. step ticks the countdown,
 * advances both fighters' animations when pendingTick is set, and once the timer reaches the delay
 * it ends the round: the player dies, serial grows, phase follows it, and progress is saved. step,
 * paint and the key handlers are synchronized on the canvas, so a frame never sees a half-applied
 * key or round end.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 遊戲畫面：玩家與對手、回合倒數、存檔與音樂。
 */
public final class GameCanvas extends Canvas implements Runnable {
	public boolean pendingTick;

	public int phase;

	/**
	 * paint indexes this by phase; phase is capped at 4, so it stays within these five entries.
	 */
	public int[] palette = { 0x000040, 0x004000, 0x400000, 0x404000, 0x400040 };

	/**
	 * Counts ended rounds: step raises it, it is saved, and paint shows it at top right.
	 */
	public int serial;

	private static final int IDLE = 0, WALK = 1, ATTACK = 2, JUMP = 3, GUARD = 4, DEAD = 5;

	/**
	 * Pixels per LEFT or RIGHT press; for example, the player at 40 moves to 36.
	 */
	private static final int STEP = 4;

	private DanMidlet midlet;

	private Character player;

	private Character rival;

	private Countdown countdown;

	private SaveStore saveStore;

	private SoundPlayer music;

	/**
	 * run keeps looping only while this field holds its own thread, so nulling or replacing it
	 * ends the old loop after its current sleep.
	 */
	private Thread thread;

	public GameCanvas(DanMidlet m) {
		midlet = m;
		player = new Character(40, 160, true, false);
		rival = new Character(136, 160, false, true);
		setFacing(rival, false);
		setState(player, IDLE);
		setState(rival, IDLE);
		saveStore = new SaveStore(this);
		// phase is recomputed from serial after loading, with the same cap of 4 that step uses.
		if (saveStore.hasSave()) {
			saveStore.loadState();
			phase = Math.min(serial, 4);
		}
		music = new SoundPlayer();
		music.load("/music.mid", -1);
		// 回合長度 3000，每步 100 毫秒
		countdown = new Countdown(this, 0, 3000, 100);
		// Arms the round-end test in step; without it the round would never end.
		countdown.ready = true;
	}

	public static void drawRegion(Graphics g, Image img, int x, int y, int sx,
			int sy, int w, int h) {
		g.drawRegion(img, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP
				| Graphics.LEFT);
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			step();
			repaint();
			try {
				Thread.sleep(countdown.speed);
			} catch (InterruptedException e) {
			}
		}
	}

	private synchronized void step() {
		countdown.tick();
		if (pendingTick) {
			pendingTick = false;
			update(player);
			update(rival);
		}
		// Clearing ready makes the end run once per round, and done then blocks movement keys
		// until FIRE.
		if (countdown.ready && countdown.timer >= countdown.delay) {
			countdown.ready = false;
			countdown.done = true;
			setState(player, DEAD);
			serial++;
			phase = Math.min(serial, 4);
			// Saved after serial and phase change, so a restart restores the new count.
			saveStore.saveState();
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(palette[phase]);
		g.fillRect(0, 0, getWidth(), getHeight());
		player.paint(g);
		rival.paint(g);
		g.setColor(0xffffff);
		// Time left in the round is delay minus timer.
		g.drawString(String.valueOf(countdown.delay - countdown.timer), 2, 2,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(String.valueOf(serial), getWidth() - 2, 2, Graphics.TOP
				| Graphics.RIGHT);
	}

	protected synchronized void keyPressed(int keyCode) {
		// STAR and POUND are handled before game actions, so they work even after a round has
		// ended.
		if (keyCode == KEY_STAR) {
			midlet.showDetailForm();
			return;
		}
		if (keyCode == KEY_POUND) {
			saveStore.saveState();
			midlet.showFunForm();
			music.close();
			return;
		}
		int action = getGameAction(keyCode);
		// While a round is over, only FIRE acts: it zeroes the timer, re-arms ready and revives
		// the player.
		if (countdown.done) {
			if (action == FIRE) {
				countdown.timer = 0;
				countdown.done = false;
				countdown.ready = true;
				setState(player, IDLE);
			}
		} else if (action == LEFT || action == RIGHT) {
			setState(player, WALK);
			player.posX += action == LEFT ? -STEP : STEP;
			setFacing(player, action == RIGHT);
		} else if (action == UP) {
			setState(player, JUMP);
		} else if (action == FIRE) {
			setState(player, ATTACK);
		} else if (action == DOWN) {
			setState(player, GUARD);
		}
	}

	protected synchronized void keyReleased(int keyCode) {
		// After a round ends, a release leaves the player DEAD.
		if (!countdown.done) {
			setState(player, IDLE);
		}
	}

	protected void showNotify() {
		thread = new Thread(this);
		thread.start();
		music.play();
	}

	protected void hideNotify() {
		thread = null;
		music.stop();
	}

	/**
	 * Builds a new array of all six animation players on each call, in the order of the state
	 * codes.
	 */
	private static AnimationPlayer[] players(Character c) {
		return new AnimationPlayer[] { c.idlePlayer, c.walkPlayer,
				c.attackPlayer, c.jumpPlayer, c.guardPlayer, c.deadPlayer };
	}

	private static void update(Character c) {
		AnimationPlayer[] p = players(c);
		for (int i = 0; i < p.length; i++) {
			p[i].update();
		}
	}

	private static void setFacing(Character c, boolean right) {
		AnimationPlayer[] p = players(c);
		for (int i = 0; i < p.length; i++) {
			p[i].facingRight = right;
		}
	}

	/**
	 * Exactly one flag ends up true for a state from 0 to 5; any other value clears all six.
	 */
	private static void setState(Character c, int state) {
		c.idle = state == IDLE;
		c.walking = state == WALK;
		c.attacking = state == ATTACK;
		c.jumping = state == JUMP;
		c.guarding = state == GUARD;
		c.dead = state == DEAD;
	}
}

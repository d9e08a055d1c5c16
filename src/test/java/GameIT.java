/*
 * Starts the game from the JAR on fresh record stores and checks its screen by painting the canvas
 * into an offscreen image and sampling pixels. The state is read by field name through Host. The
 * constants are the colours expected at the sample points for each fighter state. The last two
 * tests check archive data and RingCache directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/** The game screen, started behind the check: the suite's JAR alone carries no TYPE. */
public class GameIT {
	/**
	 * BACKGROUND equals the canvas palette entry for phase 0.
	 */
	static final int BACKGROUND = 0x000040, PLAYER_IDLE = 0x0000ff, PLAYER_WALK = 0x00ffff,
			PLAYER_ATTACK = 0xff0000, PLAYER_DEAD = 0x808080, RIVAL_IDLE = 0xff00ff;

	MIDlet midlet;

	Object canvas;

	@Before
	public void startGame() throws Exception {
		midlet = Host.startGame();
		canvas = Host.get(midlet, "canvas");
	}

	@Test
	public void bothFightersAreDrawnAndAnimate() throws Exception {
		// Point 50,140 lies in the player's clip; the player stands at 40,160.
		assertEquals(PLAYER_IDLE, Host.pixel(midlet, 50, 140));
		// the rival faces left: its clip is drawn mirrored, to the left of its position 136
		assertEquals(RIVAL_IDLE, Host.pixel(midlet, 120, 140));
		// To the right of the rival's position, only background is drawn.
		assertEquals(BACKGROUND, Host.pixel(midlet, 140, 140));
		Object idle = Host.get(Host.get(canvas, "player"), "idlePlayer");
		int frame = (Integer) Host.get(idle, "frameIndex");
		// Only the game thread's step changes frameIndex, so a change shows animation is running.
		Host.await(() -> (Integer) Host.get(idle, "frameIndex") != frame);
	}

	@Test
	public void keysChangeTheActionAndFacing() throws Exception {
		// Keys are found through getKeyCode, so the test does not depend on the device's key
		// mapping.
		Host.pressKey(midlet, Host.key(midlet, Canvas.FIRE));
		Host.await(() -> Host.pixel(midlet, 50, 140) == PLAYER_ATTACK);
		Host.releaseKey(midlet, Host.key(midlet, Canvas.FIRE));
		Host.await(() -> Host.pixel(midlet, 50, 140) == PLAYER_IDLE);
		// LEFT walks a step and faces left: the walk clip is mirrored to the left of x 36
		Host.pressKey(midlet, Host.key(midlet, Canvas.LEFT));
		Host.await(() -> Host.pixel(midlet, 20, 140) == PLAYER_WALK);
		// The player has left point 50, so it shows background again.
		assertEquals(BACKGROUND, Host.pixel(midlet, 50, 140));
	}

	@Test
	public void aRoundEndsWhenTheTimeRunsOutAndFireStartsTheNext() throws Exception {
		// The timer starts 20 below the delay, so the next ticks reach it and end the round.
		Object countdown = Host.endRound(canvas);
		assertEquals(PLAYER_DEAD, Host.pixel(midlet, 50, 140));
		assertEquals(1, Host.get(canvas, "serial"));
		Host.pressKey(midlet, Host.key(midlet, Canvas.FIRE));
		Host.await(() -> (Boolean) Host.get(countdown, "ready"));
		assertEquals(1, Host.get(canvas, "phase"));
		// One ended round gives phase 1, so the background is palette entry 1.
		assertEquals(0x004000, Host.pixel(midlet, 88, 100));
		assertEquals(PLAYER_IDLE, Host.pixel(midlet, 50, 140));
	}

	@Test
	public void theArchivesReadAndCacheTheirEntries() throws Exception {
		Object player = Host.get(canvas, "player");
		Object idleData = Host.get(player, "idleData");
		assertEquals("a1.png", ((String[]) Host.get(idleData, "names"))[0]);
		assertEquals(24, ((int[][]) Host.get(idleData, "clips"))[0][3]);
		assertEquals(-40, ((int[][][]) Host.get(idleData, "frames"))[1][0][2]);
		Object images = Host.get(player, "imageLoader");
		Object image = images.getClass().getMethod("getImage", String.class).invoke(images, "a1.png");
		// getImage must return the same Image instance already loaded into idleImages.
		assertSame(((Object[]) Host.get(player, "idleImages"))[0], image);
	}

	@Test
	public void theRingCacheOverwritesItsOldestSlot() {
		RingCache cache = new RingCache(2);
		cache.put("one", "a");
		cache.put("two", "b");
		// With capacity 2, this third put overwrites the oldest slot, so lookups under "a" find
		// nothing.
		cache.put("three", "c");
		assertEquals(null, cache.get("a"));
		assertEquals("two", cache.get("b"));
		assertEquals("three", cache.get("c"));
	}
}

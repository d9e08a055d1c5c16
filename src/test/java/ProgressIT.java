/*
 * Checks from the game screen: saved progress after a restart, music tied to the canvas showing,
 * and the forms opened by STAR and POUND. Each test starts on fresh record stores through
 * Host.startGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;

/** Saved progress, music, the detail form and the more-games form, from the game screen. */
public class ProgressIT {
	MIDlet midlet;

	Object canvas;

	@Before
	public void startGame() throws Exception {
		midlet = Host.startGame();
		canvas = Host.get(midlet, "canvas");
	}

	@Test
	public void aRoundPlayedSurvivesARestart() throws Exception {
		Host.endRound(canvas);
		// Stores are not cleared, so the new canvas's constructor loads the saved serial and
		// derives phase from it.
		Object restarted = Host.get(Host.start(Host.JAR), "canvas");
		assertEquals(1, Host.get(restarted, "serial"));
		assertEquals(1, Host.get(restarted, "phase"));
	}

	@Test
	public void theMusicPlaysOnlyWhileTheGameShows() throws Exception {
		// Reads the SoundPlayer's media Player to see its real playback state.
		Player music = (Player) Host.get(Host.get(canvas, "music"), "player");
		Host.await(() -> music.getState() == Player.STARTED);
		// STAR leaves the canvas, and its hideNotify stops the music.
		Host.pressKey(midlet, Canvas.KEY_STAR);
		Host.await(() -> music.getState() != Player.STARTED);
	}

	@Test
	public void starShowsTheDetailFormAndReturnGoesBack() throws Exception {
		Host.pressKey(midlet, Canvas.KEY_STAR);
		Host.await(() -> Host.current(midlet) == Host.get(midlet, "detailForm"));
		Displayable detail = Host.current(midlet);
		Command back = (Command) Host.get(midlet, "backCommand");
		assertTrue(Host.hasCommand(detail, back));
		Host.display(midlet).commandAction(back, detail);
		// Back must return to the same canvas instance.
		Host.await(() -> Host.current(midlet) == canvas);
	}

	@Test
	public void poundShowsMoreGamesAndCloseEndsTheSuite() throws Exception {
		// POUND saves, shows the fun form and closes the music.
		Host.pressKey(midlet, Canvas.KEY_POUND);
		Host.await(() -> Host.current(midlet) == Host.get(midlet, "funForm"));
		Displayable fun = Host.current(midlet);
		assertEquals("More Fun Game!", fun.getTitle());
		Host.display(midlet).commandAction((Command) Host.get(midlet, "closeCommand"), fun);
		Host.await(() -> !Host.running(midlet));
		assertFalse(Host.running(midlet));
	}
}

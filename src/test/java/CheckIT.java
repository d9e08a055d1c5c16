/*
 * Runs the suite from descriptors that set TYPE and check properties, against a local HTTP server.
 * Each test sets checkReply before starting. The server answers /auth with retcode=0 and every
 * other path with that reply. Record stores are cleared before each test, and the server is
 * stopped after it. awaitRefusal is the shared end state: the status form is current and carries
 * Exit and Buy.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import com.sun.net.httpserver.HttpServer;

/** The subscription (TCC) and trial (FET) checks, against a refusing server of the test's own. */
public class CheckIT {
	HttpServer server;

	String checkReply;

	String url;

	@Before
	public void startServer() throws Exception {
		Host.clearRecordStores();
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// getPath drops the query, so "/auth?gameid=dan" still matches "/auth".
			byte[] body = (exchange.getRequestURI().getPath().equals("/auth") ? "retcode=0" : checkReply).getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	MIDlet startTcc() throws Exception {
		return Host.start(Host.descriptor("TYPE: TCC", "URL_CHECK: " + url + "/check",
				"URL_WAP: http://wap.example/buy", "gameid: dan"));
	}

	/** Waits for the check form to show, offering Exit and Buy, in place of the game. */
	static void awaitRefusal(MIDlet midlet) throws Exception {
		Displayable form = (Displayable) Host.get(midlet, "statusForm");
		Host.await(() -> Host.hasCommand(form, Host.get(midlet, "exitCommand"))
				&& Host.hasCommand(form, Host.get(midlet, "buyCommand")) && Host.current(midlet) == form);
	}

	@Test
	public void aRefusedSubscriptionOffersExitAndBuyAndBuyOpensTheShop() throws Exception {
		checkReply = "return=1;msg=not subscribed;";
		MIDlet midlet = startTcc();
		awaitRefusal(midlet);
		Host.await(() -> Host.record("check") != null);
		// After a refusal, the first record of the "check" store must be exactly these two bytes.
		assertArrayEquals(new byte[] { 0, 0 }, Host.record("check"));
		List<String> requests = new Vector<String>();
		// Collects the texts MicroEmulator reports through Message; Buy must report the shop
		// address and stop the suite.
		Message.addListener((level, title, text, thrown) -> requests.add(text));
		Displayable form = Host.current(midlet);
		Host.display(midlet).commandAction((Command) Host.get(midlet, "buyCommand"), form);
		Host.await(() -> requests.toString().contains("http://wap.example/buy"));
		assertFalse(Host.running(midlet));
	}

	@Test
	public void aGrantToAnAuthAddressThatRefusesStillRefuses() throws Exception {
		// A granting reply whose auth address is the local /auth must still end on the refusal
		// form, never on the game canvas.
		checkReply = "return=0;auth=" + url + "/auth?gameid=dan;wap=http://wap.example/buy;";
		MIDlet midlet = startTcc();
		awaitRefusal(midlet);
		assertTrue(Host.current(midlet) != Host.get(midlet, "canvas"));
	}

	@Test
	public void anExpiredTrialRefusesAndTheNextStartRefusesFromTheRecord() throws Exception {
		// A download date far in the past makes the trial expired.
		MIDlet midlet = Host.start(Host.descriptor("TYPE: FET", "DL_DATE: 20000101",
				"URL_WAP: http://wap.example/buy"));
		awaitRefusal(midlet);
		// Waits until the stored record's byte at index 2 is 2.
		Host.await(() -> Host.record("check") != null && Host.record("check")[2] == 2);
		// today's download date would pass; the remembered expiry refuses first
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Stores are not cleared between the two starts, so the second refusal can only come from
		// the record.
		awaitRefusal(Host.start(Host.descriptor("TYPE: FET", "DL_DATE: " + today,
				"URL_WAP: http://wap.example/buy")));
	}
}

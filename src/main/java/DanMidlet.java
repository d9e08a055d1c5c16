/*
 * Blocks the game behind a subscription check chosen by the TYPE application property, then shows
 * the shared GameCanvas. startApp picks the mode and, unless a check already passed, shows the
 * status form and starts run on a new thread. In mode 1, run either uses a pass cached in record
 * store "check" or asks a server through checkLicense and then resolveAuth. In mode 2 it allows
 * play for about 31 days after DL_DATE. commandAction handles the status, detail and fun forms,
 * and finishCheck switches to the canvas once a check succeeds.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DanMidlet extends MIDlet implements Runnable,
		CommandListener {
	private static final Command backCommand = new Command("Return",
			Command.BACK, 0);

	public static DanMidlet instance = null;

	public GameCanvas canvas;

	public Form detailForm;

	public Display display;

	public int mode;

	private static final Command retryCommand = new Command("\u91cd\u8a66",
			Command.OK, 1);

	private static final Command cancelCommand = new Command("\u53d6\u6d88",
			Command.CANCEL, 1);

	private static final Command exitCommand = new Command("\u96e2\u958b",
			Command.EXIT, 1);

	private static final Command buyCommand = new Command("\u53bb\u6708\u79df\u7db2",
			Command.EXIT, 1);

	/**
	 * Set by finishCheck, so a later startApp skips the check and shows the canvas.
	 */
	private boolean checkPassed;

	/**
	 * Set when the user leaves the status form, so a check still running in run skips its OK and
	 * failure handling.
	 */
	private boolean exiting;

	/**
	 * Filled by checkLicense: the auth URL when the server code is 0, otherwise the server's
	 * message.
	 */
	private String authResult;

	/**
	 * Starts as the URL_WAP property, is replaced by the server's wap= value when checkLicense
	 * succeeds, and is opened by the buy command.
	 */
	private String wapUrl;

	private Form statusForm = new Form("\u6aa2\u67e5\u6708\u79df");

	private static Form funForm = new Form("More Fun Game!");

	public Command closeCommand = new Command("\u96e2\u958b",
			Command.EXIT, 1);

	private static final Command menuCommand = new Command("\u78ba\u5b9a",
			Command.OK, 1);

	public static StringItem statusItem = new StringItem("", "");

	public String lastResponse = "";

	public RecordStore checkStore = null;

	public static StringBuffer logBuffer = new StringBuffer();

	public String dlDate = "";

	/**
	 * Calendar.getInstance captures the time when the MIDlet is created, so isPlayableToday
	 * compares DL_DATE against that moment and not against the time it runs.
	 */
	public Calendar calendar = Calendar.getInstance();

	public DanMidlet() {
		instance = this;
		display = Display.getDisplay(this);
		canvas = new GameCanvas(instance);
	}

	public void startApp() {

		String prType = getAppProperty("TYPE");
		// With no TYPE property the game goes straight to the canvas; an unknown TYPE returns
		// without showing anything.
		if (prType != null) {
			if (prType.equals("TCC")) {
				this.mode = 1;
				System.out.println("1");
				// Once a check has passed, TCC leaves this branch and reaches the showScreen call
				// at the end of the method.
				if (!checkPassed) {
					statusForm.addCommand(cancelCommand);
					statusForm.setCommandListener(this);
					wapUrl = getAppProperty("URL_WAP");
					statusItem.setText("\u9023\u63a5\u6708\u79df\u4f3a\u670d\u6a5f\u4e2d...");
					statusForm.append(statusItem);
					Display.getDisplay(this).setCurrent(statusForm);
					new Thread(this).start();
					return;
				} else
					System.out.println("gmgmgmgmgmgmgmgm");
			} else if (prType.equals("FET")) {
				this.mode = 2;
				if (checkPassed) {
					this.showScreen(canvas);
				} else {
					statusForm.addCommand(cancelCommand);
					statusForm.setCommandListener(this);
					wapUrl = getAppProperty("URL_WAP");
					statusItem.setText("\u9023\u63a5\u6708\u79df\u4f3a\u670d\u6a5f\u4e2d...");
					statusForm.append(statusItem);
					Display.getDisplay(this).setCurrent(statusForm);
					new Thread(this).start();
				}
				System.out.println("2");
				return;
			} else {
				System.out.println("3");
				return;
			}

		}
		this.showScreen(canvas);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void showScreen(Displayable d) {
		display.setCurrent(d);
	}

	public final void showDetailForm() {
		detailForm = new Form("Detail");
		detailForm.append("LEFT/RIGHT: walk\nUP: jump\nFIRE: attack\nDOWN: guard\n*: detail\n#: more games");
		detailForm.addCommand(backCommand);
		detailForm.setCommandListener(this);
		showScreen(detailForm);
	}

	public final void showFunForm() {
		funForm.addCommand(closeCommand);
		funForm.addCommand(menuCommand);
		funForm.setCommandListener(this);
		showScreen(funForm);
	}

	public final void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void run() {
		// A non-empty demo property skips both checks and leaves the current screen as it is.
		String demo = getAppProperty("demo");
		boolean success = false;
		String result = "FAILED";
		try {
			if (demo == null || demo.equals("")) {
				if (this.mode == 1) {
					checkStore = RecordStore.openRecordStore("check", true);
					// On the first run this seeds a zeroed record: byte 0 is a launch counter and
					// byte 1 becomes 1 after a pass.
					if (checkStore.getNumRecords() == 0) {
						checkStore.addRecord(new byte[2], 0, 2);
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(
							checkStore.getRecord(1));
					int sn = bis.read();
					int lastCode = bis.read();
					// When both bytes are non-zero, an earlier pass is cached and the server is
					// not contacted. Because saveCheckRecord stores sn + 1, the counter runs 1, 2,
					// 3, 4 on cached launches. At 4 it is reset to -1 and stored as 0, so the next
					// launch asks the server again.
					if (!(lastCode == 0) && !(sn == 0)) {
						success = true;
						if (sn >= 4) {
							sn = -1;
						}
						finishCheck();
					} else {
						try {

							// A true result means code 0, and resolveAuth maps the auth URL's
							// reply. Otherwise authResult holds the server message, or FAILED when
							// it is null.
							if (checkLicense(getAppProperty("URL_CHECK")))
								result = resolveAuth(authResult);
							else if (authResult == null)
								result = "FAILED";
							else
								result = authResult;
							// If the user has already left the form, the counter is reset and
							// success stays false.
							if (this.exiting) {
								sn = -1;
							} else if (result == "OK") {
								success = true;
								finishCheck();
							} else if (result == "FAILED") {
								// On failure the status shows the raw reply kept in lastResponse
								// and offers exit, retry and buy. The counter is reset, so the
								// next launch checks again.
								statusItem
										.setText("\u4f3a\u670d\u6a5f\u66ab\u6642\u7121\u6cd5\u9023\u7dda");
								statusItem.setText(lastResponse);
								System.out.println("22222222222222222");
								sn = -1;
									statusForm.removeCommand(cancelCommand);
									statusForm.addCommand(exitCommand);
									statusForm.addCommand(retryCommand);
									statusForm.addCommand(buyCommand);
							} else {
								// Any other result, such as a server message, is final for this
								// launch, because no retry is offered.
								sn = -1;
								statusItem.setText(result);
								statusItem.setText(lastResponse);
									statusForm.removeCommand(cancelCommand);
									statusForm.addCommand(exitCommand);
									statusForm.addCommand(buyCommand);
							}
						} catch (IOException ex) {
							// A network error keeps the counter and shows the old status, the
							// exception and logBuffer, with retry offered.
							showError(new StringBuffer(String.valueOf(statusItem.getText()))
									.append("\n").append(ex.toString()).append(
											"\n").append(logBuffer.toString()).toString());
						} catch (SecurityException ex) {
							showError("\u8acb\u73a9\u5bb6\u5141\u8a31\u9019\u7a0b\u5f0f\u4f7f\u7528\u7db2\u8def!");
						}
					}
					// Reached on every path except a RecordStoreException. It stores sn + 1 with 1
					// or 0 for success, and closes the store.
					saveCheckRecord(sn, success ? 1 : 0);
				} else if (this.mode == 2) {
					checkStore = RecordStore.openRecordStore("check", true);
					if (checkStore.getNumRecords() == 0) {
						// Mode 2 uses a three-byte record: byte 0 is the counter, byte 1 the last
						// result (read and skipped here) and byte 2 the playable state.
						checkStore.addRecord(new byte[3], 0, 3);
					}
					ByteArrayInputStream bis = new ByteArrayInputStream(
							checkStore.getRecord(1));
					int sn = bis.read();
					bis.read();
					int lastPlayable = bis.read();
					// A stored 2 fails at once without recomputing the date, so once the period
					// expires the game stays blocked.
					if (lastPlayable == 2) {
						result = "FAILED";
						System.out.println("2222222222222lastPlayable="
								+ lastPlayable);
					} else if (isPlayableToday() == 0) {
						System.out.println("111111lastPlayable=" + lastPlayable);
						// Writes 2 into byte 2, so later launches fail at the stored-state test
						// above.
						saveLastPlayable(sn, 0, 2);
						result = "FAILED";
					} else {
						saveLastPlayable(sn, 1, 1);
						result = "OK";
					}
					if (result.equals("FAILED")) {
						statusItem.setText(lastResponse);
							statusForm.removeCommand(cancelCommand);
							statusForm.addCommand(exitCommand);
							statusForm.addCommand(buyCommand);
					} else {
						finishCheck();
					}
				}

			}
		} catch (RecordStoreException ex2) {
			// Any record store error only closes the store, and the status form keeps its current
			// text and commands.
			if (checkStore != null) {
				try {
					checkStore.closeRecordStore();
				} catch (RecordStoreException ex1) {
				}
			}
		}
	}

	/**
	 * Routes commands by the displayable they came from. Back on the detail form returns to the
	 * canvas. On the status form, retry restarts run and any other command exits; buy first tries
	 * to open wapUrl. On the fun form, close exits and the other command opens a web page and then
	 * exits.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == detailForm && c == backCommand) {
			detailForm = null;
			showScreen(canvas);

		} else if (d == statusForm) {
			if (c == retryCommand) {
				// Retry swaps exit and retry back to cancel before a fresh thread reruns the whole
				// check.
				statusForm.removeCommand(exitCommand);
				statusForm.removeCommand(retryCommand);
				statusForm.addCommand(cancelCommand);
				statusItem.setText("\u9023\u63a5\u6708\u79df\u4f3a\u670d\u6a5f\u4e2d...");
				(new Thread(this)).start();
			} else {
				if (c == buyCommand) {
					try {
						platformRequest(wapUrl);
					} catch (ConnectionNotFoundException ex) {
					}
				}
				exiting = true;
				System.out.println("exit");
				exitApp();
			}
		} else if (d == funForm) {
			if (c == closeCommand) {
				exitApp();
			} else {
				try
				{
					this.platformRequest("http://www.moregames.example");
					exitApp();
				}
				catch (Exception e)
				{
					System.out.println("URL not found");
				}
			}
		}
	}

	private void finishCheck() {
		statusForm.removeCommand(cancelCommand);
		// The status form is dropped so it is not reused, and checkPassed then lets startApp
		// bypass the check.
		statusForm = null;
		checkPassed = true;
		showScreen(canvas);
		System.out.println("start");
	}

	private void saveCheckRecord(int savedSn, int savedLastCode)
			throws RecordStoreException {
		byte[] temp = null;
		temp = new byte[2];
		// Byte 0 holds the counter plus one, so sn -1 is stored as 0 and read back as needing a
		// server check, while 3 is stored as 4.
		temp[0] = (byte) (savedSn + 1);
		temp[(byte) 1] = (byte) savedLastCode;
		checkStore.setRecord(1, temp, 0, temp.length);
		checkStore.closeRecordStore();
	}

	/**
	 * Fetches the auth URL and maps the single digit after retcode=: 1 gives OK; 0, 2 and 9 give
	 * status messages; any other digit returns the whole reply. A reply without retcode= is
	 * returned as it is.
	 */
	public final String resolveAuth(String checkUrl) throws IOException {
		int splitIndex = checkUrl.indexOf("?");
		String parameter = checkUrl.substring(splitIndex + 1);
		String url = checkUrl;
		String urlHead = checkUrl.substring(0, splitIndex);
		HttpFetcher http = null;
		http = new HttpFetcher();
		System.out.println("authur=" + url);
		String result = http.httpGet(url);
		if (result == null) {
			return "FAILED";
		} else {
			int postion = result.indexOf("retcode=");
			lastResponse = result;
			if (postion == -1) {
				return result;
			} else {
				// Only one character after retcode= is parsed, so retcode=1 followed by anything
				// is treated as 1.
				int value = Integer.parseInt(result.substring(postion + 8,
						postion + 9));
				System.out.println("value=" + value);
				switch (value) {
				case 0:
					result = "\u4f7f\u7528\u8005\u5c1a\u672a\u7533\u8acb\u670d\u52d9";
					break;
				case 1:
					result = "OK";
					break;
				case 2:
					result = "\u60a8\u4f7f\u7528\u7684\u700f\u89bd\u5668\u4e0d\u652f\u63f4";
					break;
				case 9:
					result = "\u4f3a\u670d\u6a5f\u4e0d\u660e\u932f\u8aa4";
					break;
				}
				return result;
			}
		}
	}

	/**
	 * Sends URL_CHECK with ?gameid= appended and parses key=value fields, each ending in a
	 * semicolon. A reply with return=0; stores the auth= and wap= values in authResult and wapUrl
	 * and returns true. Any other code stores the msg= value in authResult and returns false.
	 */
	private boolean checkLicense(String checkUrl) throws IOException {
		String result = "";
		int code = -1;
		HttpFetcher http = null;
		try {
			http = new HttpFetcher();
			System.out.println("URL=" + checkUrl + "?gameid="
					+ getAppProperty("gameid"));
			result = http.httpGet(checkUrl + "?gameid="
					+ getAppProperty("gameid"));
			System.out.println("result= " + result);
		} catch (Exception e) {
			System.out.println("exception");
		}
		// start points just past the key, and the value runs to the next semicolon, so
		// return=0;auth=... gives code 0.
		int start = result.indexOf("return=") + "return=".length();
		code = Byte.parseByte(result.substring(start, result
				.indexOf(";", start)));
		System.out.println("code=" + code);
		if (code == 0) {
			start = result.indexOf("auth=") + "auth=".length();
			this.authResult = result
					.substring(start, result.indexOf(";", start));
			start = result.indexOf("wap=") + "wap=".length();
			wapUrl = result.substring(start, result.indexOf(";", start));
			System.out.print("checkurl=" + authResult + "\n");
			return true;
		} else {
			start = result.indexOf("msg=") + "msg=".length();
			authResult = result.substring(start, result.indexOf(";", start));
			return false;
		}
	}

	/**
	 * Shows the text with exit and retry in place of cancel, so commandAction can rerun the check.
	 */
	private void showError(String text) {
		statusItem.setText(text);
			statusForm.removeCommand(cancelCommand);
			statusForm.addCommand(exitCommand);
			statusForm.addCommand(retryCommand);
	}

	/**
	 * Unlike saveCheckRecord, this writes three bytes: the counter plus one, the last result, then
	 * the playable state.
	 */
	private void saveLastPlayable(int savedSn, int savedLastPlayable,
			int savedMonth) throws RecordStoreException {
		byte[] temp = null;
		temp = new byte[3];
		temp[0] = (byte) (savedSn + 1);
		temp[1] = (byte) savedLastPlayable;
		temp[2] = (byte) savedMonth;
		checkStore.setRecord(1, temp, 0, temp.length);
		checkStore.closeRecordStore();
	}

	/**
	 * Returns 1 when the clock date is on DL_DATE (given as YYYYMMDD) or up to 31 approximate days
	 * after it. Returns 0 otherwise, or when the year reads before 2000.
	 */
	public final int isPlayableToday() {
		dlDate = getAppProperty("DL_DATE");
		int st_year = Integer.parseInt(dlDate.substring(0, 4));
		int st_mon = Integer.parseInt(dlDate.substring(4, 6));
		int st_day = Integer.parseInt(dlDate.substring(6, 8));
		System.out.println(st_year + "/" + st_mon + "/" + st_day);
		int ed_year = calendar.get(Calendar.YEAR);
		int ed_mon = calendar.get(Calendar.MONTH) + 1;
		int ed_day = calendar.get(Calendar.DAY_OF_MONTH);
		int ed_hour = calendar.get(Calendar.HOUR_OF_DAY);
		int ed_min = calendar.get(Calendar.MINUTE);
		int st_inMin = 0;
		int ed_inMin = 0;
		if (ed_year < 2000) {
			return 0;
		} else {
			int card_max_days = 31;
				// approximate day counts since 2000
				ed_inMin = (ed_year - 2000) * 365 + ed_mon * 31 + ed_day;
				// Each month counts as 31 days and each year as 365. In the same year, month 1 day
				// 15 gives 46 and month 2 day 20 gives 82, and the gap of 36 exceeds 31, so the
				// result is 0.
				st_inMin = (st_year - 2000) * 365 + st_mon * 31 + st_day;
			if (ed_inMin < st_inMin) {
				return 0;
			} else if ((ed_inMin - st_inMin) > card_max_days) {
				return 0;
			} else {
				return 1;
			}
		}
	}
}

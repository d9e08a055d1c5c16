/*
 * Starts the shipped descriptor on fresh record stores and expects the first screen to be a form
 * with the given title.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class StartIT {
	@Test
	public void theShippedDescriptorStartsWithTheSubscriptionCheck() throws Exception {
		Host.clearRecordStores();
		MIDlet midlet = Host.start(Host.JAD);
		Host.await(() -> Host.current(midlet) != null);
		assertEquals("\u6aa2\u67e5\u6708\u79df", ((Form) Host.current(midlet)).getTitle());
	}
}

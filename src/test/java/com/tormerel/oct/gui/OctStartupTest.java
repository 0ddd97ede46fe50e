package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctDocument;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Start (job 1): the startup dialog makes a new case on the address typed or
 * opens a case file; a missing file is reported and Cancel keeps the old
 * address and case.
 */
public class OctStartupTest {

	@Test
	public void startupDialogMakesNewCaseOrOpensSavedCase() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		// The frame starts on another address, so the address typed into the dialog must take
		// effect.
		final OctMdiFrame frame = OctTestSupport.newFrame("localhost:1");

		// Answers: type the address into the first text field, then OK.
		OctTestSupport.answer(startup(frame), "=" + address, "OK");
		assertEquals(address, frame.getServerIPAddress());
		OctTestSupport.waitForThreads();
		// The server name appears only once the library refresh started by the new case is done,
		// hence waitForThreads.
		assertEquals("/Aircraft Server", frame.getOctDocument().getServerName());
		assertEquals("Main", frame.getSelectedOctInternalFrame().getTitle());

		OctTestSupport.place(frame, OctSourceTreeNode.class, "Aircraft", 100, 100);
		OctTestSupport.place(frame, OctAlgorithmTreeNode.class, "FFT (" + OctTestSupport.FFT + ")", 300, 100);
		File file = new File(System.getProperty("java.io.tmpdir"), "octStartupTest.xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), frame.getCaseXML()); // what File > Save writes

		// Resets the address, so the assert after opening shows that the case file brought its own
		// address.
		frame.setServerIPAddress("localhost:1");
		// Answers: tick "Open existing", type the path into the second text field, then OK.
		OctTestSupport.answer(startup(frame), "+Open existing OHM Object Configuration", "2=" + file.getPath(), "OK");
		OctTestSupport.waitForThreads();
		assertEquals(address, frame.getServerIPAddress());
		// The saved case holds the 2 nodes placed above, the sensor first.
		assertEquals(2, frame.getOctDocument().getTopLevelNodeCount());
		assertEquals("Aircraft", frame.getOctDocument().getTopLevelNode(0).getName());

		// a file that is not there is reported, the address stays
		String missing = file.getPath() + ".missing";
		String dialogs = OctTestSupport.answer(startup(frame), "+Open existing OHM Object Configuration",
				"2=" + missing, "OK", "OK").toString();
		// Only the start of the system's reason text is matched.
		assertTrue(dialogs, dialogs.contains(missing + " (No such file"));
		assertEquals(address, frame.getServerIPAddress());

		// Cancel keeps the old address and case
		OctDocument document = frame.getOctDocument();
		OctTestSupport.answer(startup(frame), "=localhost:2", "Cancel");
		assertEquals(address, frame.getServerIPAddress());
		// Cancel leaves the very same document object in place.
		assertSame(document, frame.getOctDocument());
		frame.dispose();
	}

	static Runnable startup(final OctMdiFrame _frame) {
		return new Runnable() {
			public void run() {
				_frame.runStartupConfigDialog();
			}
		};
	}
}

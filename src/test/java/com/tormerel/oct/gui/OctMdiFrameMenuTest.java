/*
 * Exercises the main frame's menu items against a frame built on the example server. Each test
 * presses an item through OctTestSupport, answers the dialogs it raises, and checks the state of
 * the frame, document and views. Tests that place nodes first join a library refresh thread, so
 * the library items exist before placement looks them up. Covered are the options dialog and its
 * effect on placed algorithms, a case file with a bad subscription start, the user XML, the admin
 * window, the help and about texts, window arrangement and File > New.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;

import java.awt.Frame;
import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.Test;

/**
 * The frame's menus: Configuration Options (job 12), Show Raw User XML (13),
 * Run RBNB admin (14), Help, About, the Window menu and File > New (15).
 */
public class OctMdiFrameMenuTest {

	static final String FFT_ITEM = "FFT (" + OctTestSupport.FFT + ")";

	@Test
	public void optionsSetAddressAndSubscriptionStartOfAlgorithms() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = OctTestSupport.newFrame(address);
		// Joining the refresh thread guarantees the FFT item is in the library before place()
		// searches for it.
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		OctNode fft = OctTestSupport.place(frame, OctAlgorithmTreeNode.class, FFT_ITEM, 300, 100);
		OctDocument document = frame.getOctDocument();

		OctTestSupport.answer(OctTestSupport.press(frame.octOptions), "+newest (to monitor real-time data)", "=localhost:7", "OK");
		assertEquals("localhost:7", frame.getServerIPAddress());
		assertEquals("newest", document.getSubscriptionStart());
		// The chosen start is also written into the algorithm node already on the graph, not only
		// into the document.
		assertEquals("newest", ((OctAlgorithmNode) fft).getProperties().get(OctAlgorithmNode.SUBSCRIBE_KEY));

		// Cancel keeps both; a case file's unknown subscription start is refused
		OctTestSupport.answer(OctTestSupport.press(frame.octOptions), "+oldest (to analyze archived data)", "=localhost:8", "Cancel");
		assertEquals("localhost:7", frame.getServerIPAddress());
		assertEquals("newest", document.getSubscriptionStart());
		// The saved case file is edited so its subscription start reads latest, and opening it
		// must report that value as invalid.
		Path latest = Paths.get(OctTestSupport.caseFile(address, "Ss"));
		Files.writeString(latest, Files.readString(latest).replace(">oldest<", ">latest<"));
		String dialogs = OctTestSupport.answer(OctTestSupport.press(frame.openItem), "=" + latest, "Open", "OK").toString();
		assertTrue(dialogs, dialogs.contains("Invalid subscription start: latest"));
		frame.dispose();
	}

	@Test
	public void showRawUserXmlShowsUsersFile() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		String dialogs = OctTestSupport.answer(OctTestSupport.press(frame.showUserXML), "OK").toString();
		assertTrue(dialogs, dialogs.contains("Reported information: <?xml"));
		assertTrue(dialogs, dialogs.contains("<user>\n<name>operator</name>\n</user>"));
		frame.dispose();
	}

	@Test
	public void runRbnbAdminOnTheFramesServer() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctTestSupport.press(frame.runAdmin).run();
		Frame admin = null;
		// Polls up to 100 times, 100 ms apart (about ten seconds), for a showing frame whose title
		// starts with the admin prefix, since it may appear after the press returns.
		for (int i = 0; i < 100 && admin == null; i++) {
			Thread.sleep(100);
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j].isShowing() && frames[j].getTitle().startsWith("RBNB Admin"))
					admin = frames[j];
		}
		assertNotNull(admin);
		// The admin tree's root is labelled with the address it connected to, so equality shows it
		// used the frame's address.
		assertEquals(frame.getServerIPAddress(),
				((JTree) OctTestSupport.find(admin, JTree.class)).getModel().getRoot().toString());
		admin.dispose();
		frame.dispose();
	}

	@Test
	public void helpAndAboutShowTheirText() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		String help = OctTestSupport.answer(OctTestSupport.press(frame.helpMenuOption), "OK").toString();
		assertTrue(help, help.contains("Acme Object Configuration Tool Help: See \"OCT Users Guide\" documentation"));
		String about = OctTestSupport.answer(OctTestSupport.press(frame.aboutMenuOption), "OK").toString();
		assertTrue(about, about.contains("About Acme OHM Object Configuration Tool: Acme OHM Object Configuration Tool\nVersion 1.0"));
		frame.dispose();
	}

	@Test
	public void windowMenuArrangesWindowsAndNewEmptiesTheCase() throws Exception {
		final OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		OctCompositeNode subsystem = (OctCompositeNode) OctTestSupport.place(frame, OctCompositeTreeNode.class,
				"Subsystem", 300, 300);
		OctTestSupport.place(frame, OctSourceTreeNode.class, "Aircraft", 100, 100);
		// The windows are captured before tiling, in getAllFrames order: the subsystem's window,
		// then the main one.
		JInternalFrame[] frames = frame.mdiDesktop.getAllFrames();
		int width = frame.mdiDesktop.getWidth(), height = frame.mdiDesktop.getHeight();

		// Tile splits the desktop into side-by-side halves of full height; an 800-wide desktop
		// gives x 0 and x 400, each 400 wide.
		OctTestSupport.press(frame.tileItem).run();
		assertEquals(new Rectangle(0, 0, width / 2, height), frames[0].getBounds());
		assertEquals(new Rectangle(width / 2, 0, width / 2, height), frames[1].getBounds());
		assertSame(subsystem, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());
		OctTestSupport.press(frame.nextItem).run();
		// After Next, the selected window shows the top level, whose view node is null.
		assertSame(null, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());
		OctTestSupport.press(frame.cascadeItem).run();
		// The frames are read again because cascading may reorder them.
		frames = frame.mdiDesktop.getAllFrames();
		Rectangle first = frames[0].getBounds();
		// Cascade sizes a window to the desktop divided by 1.5, so 900 by 600 gives 600 by 400.
		// The next window is shifted by frameDistance on both axes and keeps the same size.
		assertEquals(new Rectangle(0, 0, (int) (width / 1.5), (int) (height / 1.5)), first);
		assertEquals(new Rectangle(frame.frameDistance, frame.frameDistance, first.width, first.height),
				frames[1].getBounds());

		// New: a new empty case in one window, the hierarchy and XML views emptied
		OctDocument old = frame.getOctDocument();
		// New replaces the document object and leaves one window, with the hierarchy tree root
		// childless and the XML view empty.
		OctTestSupport.press(frame.newItem).run();
		assertNotSame(old, frame.getOctDocument());
		assertEquals(1, frame.mdiDesktop.getAllFrames().length);
		assertEquals(0, ((TreeNode) frame.octTreeView.getTree().getModel().getRoot()).getChildCount());
		assertEquals("", frame.octXmlView.getMetadata().getText());
		frame.dispose();
	}
}

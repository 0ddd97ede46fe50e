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
import com.tormerel.oct.events.OctException;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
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
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		OctNode fft = OctTestSupport.place(frame, OctAlgorithmTreeNode.class, FFT_ITEM, 300, 100);
		OctDocument document = frame.getOctDocument();

		OctTestSupport.answer(menu(frame, frame.octOptions), "+newest (to monitor real-time data)", "=localhost:7", "OK");
		assertEquals("localhost:7", frame.getServerIPAddress());
		assertEquals("newest", document.getSubscriptionStart());
		assertEquals("newest", ((OctAlgorithmNode) fft).getProperties().get(OctAlgorithmNode.SUBSCRIBE_KEY));

		// Cancel keeps both; an unknown subscription start is refused
		OctTestSupport.answer(menu(frame, frame.octOptions), "+oldest (to analyze archived data)", "=localhost:8", "Cancel");
		assertEquals("localhost:7", frame.getServerIPAddress());
		assertEquals("newest", document.getSubscriptionStart());
		try {
			document.setSubscriptionStart("latest");
			throw new AssertionError("latest accepted");
		} catch (OctException e) {
			assertEquals("newest", document.getSubscriptionStart());
		}
		frame.dispose();
	}

	@Test
	public void showRawUserXmlShowsUsersFile() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		String dialogs = OctTestSupport.answer(menu(frame, frame.showUserXML), "OK").toString();
		assertTrue(dialogs, dialogs.contains("Reported information: <?xml"));
		assertTrue(dialogs, dialogs.contains("<user>\n<name>operator</name>\n</user>"));
		frame.dispose();
	}

	@Test
	public void runRbnbAdminListsClientsAndChannels() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		menu(frame, frame.runAdmin).run();
		Frame admin = null;
		for (int i = 0; i < 100 && admin == null; i++) {
			Thread.sleep(100);
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++)
				if (frames[j].isShowing() && frames[j].getTitle().startsWith("RBNB Admin"))
					admin = frames[j];
		}
		assertNotNull(admin);
		TreeModel model = ((JTree) OctTestSupport.find(admin, JTree.class)).getModel();
		String rows = rows(model, model.getRoot(), "", new StringBuffer()).toString();
		assertTrue(rows, rows.startsWith(frame.getServerIPAddress() + "\n Aircraft Server (SERVER)\n"));
		assertTrue(rows, rows.contains("\n  Aircraft (SOURCE)\n   c0 (CHANNEL)\n   c1 (CHANNEL)\n   c2 (CHANNEL)\n"));
		assertTrue(rows, rows.contains("\n  AlgorithmToolbox1 (PLUGIN)\n"));
		admin.dispose();
		frame.dispose();
	}

	@Test
	public void helpAndAboutShowTheirText() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		String help = OctTestSupport.answer(menu(frame, frame.helpMenuOption), "OK").toString();
		assertTrue(help, help.contains("Acme Object Configuration Tool Help: See \"OCT Users Guide\" documentation"));
		String about = OctTestSupport.answer(menu(frame, frame.aboutMenuOption), "OK").toString();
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
		JInternalFrame[] frames = frame.mdiDesktop.getAllFrames();
		int width = frame.mdiDesktop.getWidth(), height = frame.mdiDesktop.getHeight();

		onEdt(menu(frame, frame.tileItem));
		assertEquals(new Rectangle(0, 0, width / 2, height), frames[0].getBounds());
		assertEquals(new Rectangle(width / 2, 0, width / 2, height), frames[1].getBounds());
		assertSame(subsystem, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());
		onEdt(menu(frame, frame.nextItem));
		assertSame(null, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());
		onEdt(menu(frame, frame.cascadeItem));
		frames = frame.mdiDesktop.getAllFrames();
		Rectangle first = frames[0].getBounds();
		assertEquals(new Rectangle(0, 0, (int) (width / 1.5), (int) (height / 1.5)), first);
		assertEquals(new Rectangle(frame.frameDistance, frame.frameDistance, first.width, first.height),
				frames[1].getBounds());

		// New: a new empty case in one window, the hierarchy and XML views emptied
		OctDocument old = frame.getOctDocument();
		onEdt(menu(frame, frame.newItem));
		assertNotSame(old, frame.getOctDocument());
		assertEquals(1, frame.mdiDesktop.getAllFrames().length);
		assertEquals(0, ((TreeNode) frame.octTreeView.getTree().getModel().getRoot()).getChildCount());
		assertEquals("", frame.octXmlView.getMetadata().getText());
		frame.dispose();
	}

	/** The menu item's action, as the menu runs it. */
	static Runnable menu(final OctMdiFrame _frame, final JMenuItem _item) {
		return new Runnable() {
			public void run() {
				_frame.actionPerformed(new ActionEvent(_item, ActionEvent.ACTION_PERFORMED, _item.getText()));
			}
		};
	}

	static void onEdt(Runnable _action) throws Exception {
		SwingUtilities.invokeAndWait(_action);
		OctTestSupport.settle();
	}

	static StringBuffer rows(TreeModel _model, Object _node, String _indent, StringBuffer _rows) {
		_rows.append(_indent).append(_node).append('\n');
		for (int i = 0; i < _model.getChildCount(_node); i++)
			rows(_model, _model.getChild(_node, i), _indent + " ", _rows);
		return _rows;
	}
}

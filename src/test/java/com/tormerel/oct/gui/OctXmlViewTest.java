package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctNode;

import java.awt.Color;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The XML view (job 9): the selected node's XML; OCT's XML channels, once on
 * the server (as an execute leaves them), are xml items of the library that
 * show their XML; nothing while "active" is off.
 */
public class OctXmlViewTest {

	@Test
	public void showsSelectedNodeAndXmlChannelUnlessInactive() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		final OctMdiFrame frame = OctTestSupport.newFrame(address);
		// Waits for the library refresh thread to end, so the library items exist before the
		// algorithm is placed.
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		OctNode fft = OctTestSupport.place(frame, OctAlgorithmTreeNode.class, "FFT (" + OctTestSupport.FFT + ")", 300,
				100);
		final OctXml xml = frame.octXmlView.getMetadata();

		OctLibraryBoxTest.selectNode(frame, fft);
		assertTrue(xml.getText(), xml.getText().contains("<algorithmClass>" + OctTestSupport.FFT + "</algorithmClass>"));

		// a sensor without metadata on the server: said so, and the lookup's sink closed
		OctNode sensor = OctTestSupport.place(frame, OctSourceTreeNode.class, "Aircraft", 100, 100);
		// Connections named "sink temp" are counted before the lookup, so an equal count
		// afterwards shows its sink was closed again.
		int sinks = OctTestSupport.connections("sink temp");
		OctLibraryBoxTest.selectNode(frame, sensor);
		assertEquals("Sensor MetaData not found", xml.getText());
		assertEquals(sinks, OctTestSupport.connections("sink temp"));

		// the upload step of an execute puts OCT's XML channels on the server
		assertTrue(frame.getOctDocument().loadOrtXmlDataToRbnb(address));
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		DefaultMutableTreeNode users = OctLibraryBoxTest.find(frame.getLibraryTree(), OctXmlInfoTreeNode.class,
				"users.xml");
		select(frame, users);
		assertTrue(xml.getText(), xml.getText().contains("<name>operator</name>"));

		// inactive: grey and empty, whatever is selected
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.octXmlView.getActiveBox().doClick();
			}
		});
		// Once "active" is off, the view turns light grey and is emptied at once.
		assertEquals(Color.lightGray, xml.getBackground());
		assertEquals("", xml.getText());
		OctLibraryBoxTest.selectNode(frame, fft);
		assertEquals("", xml.getText());
		// Even an item chosen after deactivation, such as config.xml, shows nothing.
		select(frame, OctLibraryBoxTest.find(frame.getLibraryTree(), OctXmlInfoTreeNode.class, "config.xml"));
		assertEquals("", xml.getText());
		frame.dispose();
	}

	/**
	 * Selects the library item on the event thread and waits for that call to finish before
	 * returning.
	 */
	static void select(final OctMdiFrame _frame, final DefaultMutableTreeNode _item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_frame.getLibraryTree().setSelectionPath(new TreePath(_item.getPath()));
			}
		});
	}
}

/*
 * Drives the graph with synthetic left-button mouse events. With a library item selected, a click
 * places a sensor, algorithm or subsystem node at that point. A press, drag and release from an
 * output port to an input port makes a link once the variable dialogs are answered. The helpers
 * fill a frame's library, select an item by its tree node class and text, and find the node at a
 * point or the view of a port. Each mouse event is delivered on the event thread, and a click
 * waits for the GUI to settle.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.graphIcons.OctLinkView;
import com.tormerel.oct.graphIcons.OctPortView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Placing nodes from the library (job 3) and drawing a link port to port
 * (job 4) with the mouse on the graph, as the marquee handler gets it.
 */
public class OctGraphMarqueeHandlerTest {

	/**
	 * Library text of the FFT item: the label followed by the class name in parentheses.
	 */
	static final String FFT_ITEM = "FFT (" + OctTestSupport.FFT + ")";

	@Test
	public void clickWithLibrarySelectionPlacesSensorAlgorithmAndSubsystem() throws Exception {
		OctMdiFrame frame = libraryFrame();
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctDocument doc = frame.getOctDocument();

		// With no library item selected, the click places nothing.
		click(graph, new Point(300, 300)); // nothing selected: nothing placed
		assertEquals(0, doc.getTopLevelNodeCount());

		OctNode sensor = place(frame, graph, OctSourceTreeNode.class, "Aircraft", 150, 100);
		assertTrue(sensor instanceof OctSensorNode);
		assertEquals(3, sensor.getVariableCount(OctPort.OUTPUT));
		assertEquals(1, sensor.getPortCount(OctPort.OUTPUT));
		assertEquals(0, sensor.getPortCount(OctPort.INPUT));
		// Placing a node clears the library selection, so each place call has to select its item
		// again.
		assertNull(frame.getLibraryTree().getSelectionPath());

		OctNode fft = place(frame, graph, OctAlgorithmTreeNode.class, FFT_ITEM, 400, 100);
		assertTrue(((OctAlgorithmNode) fft).getProperties().containsKey("BlockSize"));
		assertEquals(1, fft.getPortCount(OctPort.INPUT));
		assertEquals(1, fft.getPortCount(OctPort.OUTPUT));
		OctNode fft2 = place(frame, graph, OctAlgorithmTreeNode.class, FFT_ITEM, 400, 300);
		// A second FFT gets the first one's name with _1 appended, so the two names stay distinct.
		assertEquals(fft.getName() + "_1", fft2.getName());

		OctNode subsystem = place(frame, graph, OctCompositeTreeNode.class, "Subsystem", 150, 300);
		assertTrue(subsystem instanceof OctCompositeNode);
		// Placing a subsystem also opens and selects a window showing it; the count of four
		// top-level nodes includes the subsystem.
		assertSame(subsystem, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());
		assertEquals(4, doc.getTopLevelNodeCount());
		frame.dispose();
	}

	@Test
	public void linkDrawnPortToPortBecomesOctLinkEndingAtThePortArrows() throws Exception {
		OctMdiFrame frame = libraryFrame();
		final OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctNode sensor = place(frame, graph, OctSourceTreeNode.class, "Aircraft", 150, 100);
		OctNode fft = place(frame, graph, OctAlgorithmTreeNode.class, FFT_ITEM, 400, 100);
		final OctPort out = sensor.getPort(0);
		final OctPort in = fft.getPort(0);

		// drag from the output port to the input port, all 3 channels to the 1 input
		final Point from = portView(graph, out).getLocation(null);
		final Point to = portView(graph, in).getLocation(null);
		Vector dialogs = OctTestSupport.answer(() -> {
			mouse(graph, MouseEvent.MOUSE_PRESSED, from);
			// A drag point 20 pixels short of the target comes before the final drag, so the
			// handler sees motion before the release.
			mouse(graph, MouseEvent.MOUSE_DRAGGED, new Point(to.x - 20, to.y));
			mouse(graph, MouseEvent.MOUSE_DRAGGED, to);
			mouse(graph, MouseEvent.MOUSE_RELEASED, to);
		}, "+Add all to Output Port", "+Add all to Input Port", "OK");
		assertEquals(1, dialogs.size());
		OctDocument doc = frame.getOctDocument();
		assertEquals(1, doc.getLinkCount());
		OctLink link = doc.getLink(0);
		assertSame(out, link.getOutputPort());
		assertSame(in, link.getInputPort());
		// The output port now carries all three of the sensor's variables and the input port
		// carries one.
		assertEquals(3, out.getVariableCount());
		assertEquals(1, in.getVariableCount());

		// the graph rebuilds twice in a row, and the link ends at the port arrows
		SwingUtilities.invokeAndWait(() -> {
			graph.update();
			graph.update();
		});
		// The link's view is taken from the layout cache after both rebuilds; its first point must
		// equal the output port's location and its last point the input port's.
		OctLinkView linkView = (OctLinkView) graph.getGraphLayoutCache().getMapping(link.getLinkIcon(), false);
		assertEquals(portView(graph, out).getLocation(null), linkView.getPoint(0));
		assertEquals(portView(graph, in).getLocation(null), linkView.getPoint(linkView.getPointCount() - 1));
		frame.dispose();
	}

	/** an OCT window on the example server side with its library listed */
	static OctMdiFrame libraryFrame() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		// The refresh thread is joined, so the library tree is filled before any item is looked up
		// in it.
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		OctTestSupport.settle();
		return frame;
	}

	/** selects the library item and clicks the graph at x, y: the node placed there */
	static OctNode place(OctMdiFrame _frame, OctGraph _graph, Class _type, String _item, int _x, int _y)
			throws Exception {
		select(_frame, _type, _item);
		click(_graph, new Point(_x, _y));
		// The node is looked up at the click point; assertNotNull fails if the click placed
		// nothing there.
		OctNode node = _graph.getOctMarqueeHandler().getNodeAt(new Point(_x, _y));
		assertNotNull(node);
		return node;
	}

	static void select(OctMdiFrame _frame, Class _type, String _item) throws Exception {
		final OctLibraryTree tree = _frame.getLibraryTree();
		final DefaultMutableTreeNode item = OctLibraryTreeTest.find(
				(DefaultMutableTreeNode) tree.getModel().getRoot(), _type, _item);
		// The selection is set on the event thread, with the full path from the root to the item
		// found.
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(item.getPath())));
	}

	static OctPortView portView(OctGraph _graph, OctPort _port) {
		// The view is looked up without creating one (false), so a port that has no view yet gives
		// null.
		return (OctPortView) _graph.getGraphLayoutCache().getMapping(_port.getPortIcon(), false);
	}

	static void click(OctGraph _graph, Point _point) throws Exception {
		mouse(_graph, MouseEvent.MOUSE_PRESSED, _point);
		mouse(_graph, MouseEvent.MOUSE_RELEASED, _point);
		OctTestSupport.settle();
	}

	/** a left mouse button event on the graph, delivered as Swing does */
	static void mouse(final OctGraph _graph, final int _id, final Point _point) {
		try {
			// The event is dispatched inside invokeAndWait, so the handler has finished when mouse
			// returns; any checked exception from it is rethrown as a RuntimeException.
			SwingUtilities.invokeAndWait(() -> _graph.dispatchEvent(new MouseEvent(_graph, _id,
					System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, _point.x, _point.y, 1,
					false, MouseEvent.BUTTON1)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

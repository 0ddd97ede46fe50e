/*
 * Drives the graph's right-click menus end to end on a frame built from the example server. The
 * helpers place placeholder nodes on the event thread and work out click points from node and port
 * bounds. choose() replays a right-button press and release, finds the labelled item in the
 * popup's selected path, closes the popup, then presses the item and answers the dialogs it opens.
 * The tests cover renaming a node, including refusing a duplicate name, adding an input port,
 * deleting with confirmation, and moving and deleting a port together with its link.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Editing through the graph's popup menus (job 5): right-click a node or a
 * port and choose an item.
 */
public class OctGraphPopupMenuTest {

	@Test
	public void nodeMenuRenamesAddsPortAndDeletes() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctDocument doc = frame.getOctDocument();
		OctNode a = node(graph, "A", 100, 100);
		OctNode b = node(graph, "B", 300, 100);

		// a name already used is refused
		Vector dialogs = choose(graph, center(a), "Rename...", "=B", "OK", "OK");
		assertEquals("A", a.getName());
		assertTrue(dialogs.toString(), dialogs.elementAt(1).toString().contains("\"B\" is already used"));
		choose(graph, center(a), "Rename...", "=C", "OK");
		assertEquals("C", a.getName());

		// The placeholder starts with one input port, so adding one makes two. The new port is the
		// node's last, and it must also have a view in the graph.
		choose(graph, center(a), "Add input port");
		assertEquals(2, a.getPortCount(OctPort.INPUT));
		assertNotNull(OctGraphMarqueeHandlerTest.portView(graph, a.getPort(a.getPortCount() - 1)));

		// Answering No leaves the node in the document; Yes removes it, and hit-testing at its old
		// centre then finds no node.
		choose(graph, center(b), "Delete...", "No");
		assertTrue(doc.hasTopLevelNode(b));
		choose(graph, center(b), "Delete...", "Yes");
		assertFalse(doc.hasTopLevelNode(b));
		assertEquals(null, graph.getOctMarqueeHandler().getNodeAt(center(b)));
		frame.dispose();
	}

	@Test
	public void portMenuMovesPortAndDeletesItWithItsLink() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctNode a = node(graph, "A", 100, 100);
		OctNode b = node(graph, "B", 300, 300);
		// Index 1 is the placeholder's output port, which the assertions after Delete confirm by
		// finding no output ports left.
		OctPort out = a.getPort(1);
		SwingUtilities.invokeAndWait(() -> graph.getOctMarqueeHandler().createLink(out, b.getPort(0), "", false));
		OctTestSupport.settle();

		// positions: 0 top, 1 bottom, 2 left, 3 right
		choose(graph, center(graph, out), "Bottom");
		assertEquals(1, out.getPortIcon().getPosition());
		// The offset is read back from the port view's attributes, so this checks the view, not
		// only the port icon's position field.
		Point offset = OctGraphConstants.toPoint(OctGraphConstants.getOffset(OctGraphMarqueeHandlerTest.portView(graph, out).getAllAttributes()));
		assertEquals(new Point(500, 1000), offset);

		// Deleting a port asks nothing here and takes its link with it, so the document has no
		// links and B's input port has none.
		choose(graph, center(graph, out), "Delete...");
		assertEquals(0, a.getPortCount(OctPort.OUTPUT));
		assertEquals(0, frame.getOctDocument().getLinkCount());
		assertEquals(null, b.getPort(0).getLink());
		frame.dispose();
	}

	/** a placeholder node (an empty subsystem with an input and an output port) */
	static OctNode node(OctGraph _graph, String _name, int _x, int _y) throws Exception {
		// A one-element array lets the lambda hand back the node, because a captured local must be
		// effectively final.
		OctNode[] node = new OctNode[1];
		SwingUtilities.invokeAndWait(() -> node[0] = _graph.getOctMarqueeHandler().createNode(_x, _y, -1, -1, _name, false));
		OctTestSupport.settle();
		return node[0];
	}

	static Point center(OctNode _node) {
		// The point is truncated to int; a view 40 wide at x 100 gives centre x 120.
		Rectangle bounds = _node.getNodeIcon().getBounds();
		return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
	}

	/** the middle of the port's arrow, off its link's end */
	static Point center(OctGraph _graph, OctPort _port) {
		Rectangle bounds = OctGraphMarqueeHandlerTest.portView(_graph, _port).getBounds();
		return new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
	}

	/**
	 * Right-clicks the graph at _point, chooses the popup menu's item _label
	 * and answers the dialogs it opens.
	 */
	static Vector choose(final OctGraph _graph, Point _point, String _label, String... _answers)
			throws Exception {
		// MOUSE_PRESSED and MOUSE_RELEASED are consecutive ids, so the loop sends both. Platforms
		// open popups on one or the other, and sending both covers either.
		for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++) {
			final MouseEvent evt = new MouseEvent(_graph, id, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, _point.x, _point.y, 1, false, MouseEvent.BUTTON3);
			SwingUtilities.invokeAndWait(() -> _graph.dispatchEvent(evt));
		}
		// An open popup heads the default MenuSelectionManager's selected path, so path[0] is the
		// menu just shown.
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		assertTrue("no popup menu", path.length > 0 && path[0] instanceof JPopupMenu);
		final JMenuItem item = find(path[0], _label);
		assertNotNull(_label, item);
		// The popup is closed before the item is pressed, so it does not stay open while the
		// item's dialogs run.
		SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
		return OctTestSupport.answer(OctTestSupport.press(item), _answers);
	}

	/**
	 * Searches depth first through submenus and returns the first item whose text matches exactly,
	 * or null if there is none.
	 */
	static JMenuItem find(MenuElement _menu, String _label) {
		MenuElement[] items = _menu.getSubElements();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof JMenuItem && _label.equals(((JMenuItem) items[i]).getText()))
				return (JMenuItem) items[i];
			JMenuItem found = find(items[i], _label);
			if (found != null)
				return found;
		}
		return null;
	}
}

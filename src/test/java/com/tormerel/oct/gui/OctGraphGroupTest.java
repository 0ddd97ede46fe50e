/*
 * Builds A, B and C, links A to B and B to C (the second link named bc), and groups A and B with
 * the Group button. It checks that the B-C link now leaves through the subsystem while the A-B
 * link stays inside. Ungrouping, by the popup's "Replace with subsystems" or by the Ungroup
 * button, must put A and B back at top level and join bc to B's own output port again. The group
 * and assertUngrouped helpers serve both tests.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Grouping the selected nodes into a subsystem and ungrouping it (job 6):
 * the toolbar's Group and Ungroup buttons, the node popup's "View subsystems"
 * and "Replace with subsystems".
 */
public class OctGraphGroupTest {

	@Test
	public void groupReroutesOutsideLinkAndReplaceWithSubsystemsJoinsItAgain() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctDocument doc = frame.getOctDocument();
		OctNode a = OctGraphPopupMenuTest.node(graph, "A", 100, 100);
		OctNode b = OctGraphPopupMenuTest.node(graph, "B", 300, 100);
		OctNode c = OctGraphPopupMenuTest.node(graph, "C", 500, 100);
		SwingUtilities.invokeAndWait(() -> {
			// Both links are made on the event thread; A-B has an empty name and B-C is named bc,
			// so the name can be checked after ungrouping.
			graph.getOctMarqueeHandler().createLink(a.getPort(1), b.getPort(0), "", false);
			graph.getOctMarqueeHandler().createLink(b.getPort(1), c.getPort(0), "bc", false);
		});
		OctTestSupport.settle();

		OctCompositeNode group = group(frame, graph, a, b);
		assertSame(group, a.getParent());
		assertSame(group, b.getParent());
		// The two top-level nodes are the new subsystem and C.
		assertEquals(2, doc.getTopLevelNodeCount());
		assertSame(a.getPort(1), b.getPort(0).getLink().getOutputPort()); // stays inside
		assertSame(group, c.getPort(0).getLink().getOutputNode()); // through the subsystem

		OctGraphPopupMenuTest.choose(graph, OctGraphPopupMenuTest.center(group), "View subsystems");
		// "View subsystems" opens a window whose view node is the group, and that window becomes
		// the selected one.
		assertSame(group, frame.getSelectedOctInternalFrame().getGraph().getGraphView().getViewNode());

		SwingUtilities.invokeAndWait(() -> frame.createOctGraphInternalFrame(null, true));
		OctGraphPopupMenuTest.choose(graph, OctGraphPopupMenuTest.center(group), "Replace with subsystems");
		assertUngrouped(frame, group, a, b);
		assertSame(b.getPort(1), c.getPort(0).getLink().getOutputPort());
		assertEquals("bc", c.getPort(0).getLink().getName());
		// Every window still open is checked, so the subsystem window opened above must no longer
		// have the group as its view node.
		JInternalFrame[] windows = frame.mdiDesktop.getAllFrames();
		for (int i = 0; i < windows.length; i++)
			assertFalse(((OctInternalFrame) windows[i]).getGraph().getGraphView().getViewNode() == group);
		frame.dispose();
	}

	@Test
	public void groupWithLibrarySelectionMakesSubsystemAndUngroupButtonUndoesIt() throws Exception {
		OctMdiFrame frame = OctGraphMarqueeHandlerTest.libraryFrame();
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctNode a = OctGraphPopupMenuTest.node(graph, "A", 100, 100);
		OctNode b = OctGraphPopupMenuTest.node(graph, "B", 300, 100);
		OctNode c = OctGraphPopupMenuTest.node(graph, "C", 500, 100);
		SwingUtilities.invokeAndWait(() -> graph.getOctMarqueeHandler().createLink(b.getPort(1), c.getPort(0), "bc", false));
		// A library item is selected before grouping; the group must still hold exactly A and B,
		// with no FFT placed by it.
		OctGraphMarqueeHandlerTest.select(frame, OctAlgorithmTreeNode.class, OctGraphMarqueeHandlerTest.FFT_ITEM);

		OctCompositeNode group = group(frame, graph, a, b);
		assertEquals(2, group.getChildCount());

		// Ungroup acts on the selection, so the subsystem's icon is selected first.
		SwingUtilities.invokeAndWait(() -> graph.setSelectionCell(group.getNodeIcon()));
		OctTestSupport.press(frame.ungroupButton).run();
		assertUngrouped(frame, group, a, b);
		// the outside link going out is joined to the child port it ran through
		assertSame(b.getPort(1), c.getPort(0).getLink().getOutputPort());
		assertEquals("bc", c.getPort(0).getLink().getName());
		frame.dispose();
	}

	/** selects the nodes and presses Group: the new subsystem */
	static OctCompositeNode group(OctMdiFrame _frame, OctGraph _graph, OctNode _a, OctNode _b)
			throws Exception {
		// Both icons are selected on the event thread before Group runs; the new subsystem is then
		// read back as A's parent.
		SwingUtilities.invokeAndWait(() -> _graph.setSelectionCells(new Object[] { _a.getNodeIcon(), _b.getNodeIcon() }));
		OctTestSupport.press(_frame.groupButton).run();
		return (OctCompositeNode) _a.getParent();
	}

	/** the children are top-level nodes again, named as such */
	static void assertUngrouped(OctMdiFrame _frame, OctCompositeNode _group, OctNode _a, OctNode _b) {
		OctDocument doc = _frame.getOctDocument();
		assertFalse(doc.hasTopLevelNode(_group));
		assertTrue(doc.hasTopLevelNode(_a));
		assertTrue(doc.hasTopLevelNode(_b));
		assertNull(_a.getParent());
		// After ungrouping, B's system name is Main/B, with no subsystem in its path.
		assertEquals("Main/B", _b.getSystemDomName(doc));
	}
}

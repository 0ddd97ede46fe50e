/*
 * Builds a case with a subsystem that holds a sensor and an algorithm, then checks the hierarchy
 * tree. The root is labelled Main, and the sensor sits under the subsystem without children until
 * "show data" is switched on. The renderer draws each node's own icon. With variables shown, the
 * test closes the subsystem's window and double-clicks the algorithm's input variable, expecting
 * the window to reopen with the algorithm selected.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctNode;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The hierarchy tree (job 8): the document's nodes with their icons, their
 * variables with "show data"; a double-click opens the node's window.
 */
public class OctTreeViewTest {

	@Test
	public void hierarchyShowsNodesAndDataAndDoubleClickOpensWindow() throws Exception {
		final OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		frame.libraryBox.new RefreshTreeThread(frame, frame.libraryBox).join();
		final OctNode subsystem = OctTestSupport.place(frame, OctCompositeTreeNode.class, "Subsystem", 300, 300);
		OctTestSupport.place(frame, OctSourceTreeNode.class, "Aircraft", 100, 100);
		final OctNode fft = OctTestSupport.place(frame, OctAlgorithmTreeNode.class,
				"FFT (" + OctTestSupport.FFT + ")", 300, 100);

		final OctTree tree = frame.octTreeView.getTree();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		assertEquals("Main", root.getUserObject());
		TreeNode sub = root.getChildAt(0);
		assertEquals(OctCompositeNodeTreeNode.class, sub.getClass());
		final OctTreeNode aircraft = (OctTreeNode) sub.getChildAt(0);
		assertEquals("Aircraft", aircraft.toString());
		assertEquals(0, aircraft.getChildCount());
		// The renderer is asked to draw the node as an unselected leaf, and the label it returns
		// must carry the tree node's own icon.
		JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, aircraft, false, false,
				true, 0, false);
		assertSame(aircraft.getIcon(), cell.getIcon());

		// "show data": the sensor's channels and the algorithm's input and output
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.octTreeView.getShowVariablesBox().doClick();
			}
		});
		// The root is read again because toggling "show data" rebuilds the tree.
		sub = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
		// The sensor now has its three channels as children, each an output variable, the third
		// being checked. The algorithm, second under the subsystem, has an input and then an
		// output.
		assertEquals(3, sub.getChildAt(0).getChildCount());
		assertEquals(OctOutputVariableTreeNode.class, sub.getChildAt(0).getChildAt(2).getClass());
		final TreeNode fftNode = sub.getChildAt(1);
		assertEquals(OctInputVariableTreeNode.class, fftNode.getChildAt(0).getClass());
		assertEquals(OctOutputVariableTreeNode.class, fftNode.getChildAt(1).getClass());

		// double-click on the algorithm's input opens the subsystem's window with the algorithm selected
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The subsystem's window is closed first, so the double-click must reopen it
				// rather than find it already open.
				frame.closeOctGraphInternalFrame((OctCompositeNode) subsystem);
				tree.setSelectionPath(new TreePath(
						((DefaultMutableTreeNode) fftNode.getChildAt(0)).getPath()));
				// A click count of 2 makes this a double-click; the target is the input variable
				// selected just before.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 2, false));
			}
		});
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		assertSame(subsystem, graph.getGraphView().getViewNode());
		// The reopened graph's selection is the algorithm's node icon, the cell that represents it
		// on the graph.
		assertSame(fft.getNodeIcon(), graph.getSelectionCell());
		frame.dispose();
	}
}

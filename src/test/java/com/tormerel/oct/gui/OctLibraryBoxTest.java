package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormerel.oct.elements.OctNode;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The library's buttons (job 2): Arrange by Server address and Resource Usage
 * (the library then shows only the selected node's resources), Unselect and
 * Expand All.
 */
public class OctLibraryBoxTest {

	/**
	 * Must match the library's text for the algorithm exactly, as find compares whole strings.
	 */
	static final String FFT_ITEM = "FFT (" + OctTestSupport.FFT + ")";

	@Test
	public void arrangeByUnselectAndExpandAll() throws Exception {
		final OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		final OctLibraryBox box = frame.libraryBox;
		final OctLibraryTree tree = frame.getLibraryTree();
		// Waits for the refresh, because place looks up the items in the library.
		box.new RefreshTreeThread(frame, box).join();
		OctTestSupport.place(frame, OctSourceTreeNode.class, "Aircraft", 100, 100);
		final OctNode fft = OctTestSupport.place(frame, OctAlgorithmTreeNode.class, FFT_ITEM, 300, 100);

		// Expand All shows every item, Unselect clears the selection
		final DefaultMutableTreeNode c1 = find(tree, OctChannelTreeNode.class, "c1");
		final TreePath fftItem = new TreePath(find(tree, OctAlgorithmTreeNode.class, FFT_ITEM).getPath());
		// Runs as one event-thread task, so no other event falls between the steps. A failed
		// assertion here still fails the test through invokeAndWait.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				tree.collapseAllRows();
				tree.setSelectionPath(new TreePath(c1.getPath()));
				box.expandButton.doClick();
				assertTrue(tree.isVisible(fftItem));
				box.clearButton.doClick();
			}
		});
		// Checked after the task, showing that the Unselect button emptied the selection.
		assertEquals(0, tree.getSelectionCount());

		// Server address: the servers at the top, the subsystem offered
		arrangeBy(frame, OctLibraryBox.IP_ADDRESS);
		assertEquals(OctServerTreeNode.class, ((DefaultMutableTreeNode) tree.getModel().getRoot()).getChildAt(0).getClass());
		assertNotNull(find(tree, OctCompositeTreeNode.class, "Subsystem"));
		// Under Server address, selecting a node still leaves the whole library listed.
		selectNode(frame, fft);
		assertNotNull(find(tree, OctSourceTreeNode.class, "Aircraft"));

		// Resource Usage: no subsystem, a selected node shows only its resources
		arrangeBy(frame, OctLibraryBox.RESOURCE_USAGE);
		assertNull(find(tree, OctCompositeTreeNode.class, "Subsystem"));
		selectNode(frame, fft);
		assertNotNull(find(tree, OctAlgorithmTreeNode.class, FFT_ITEM));
		// Under Resource Usage, the selected FFT node keeps its algorithm item, and the sensor
		// item is gone.
		assertNull(find(tree, OctSourceTreeNode.class, "Aircraft"));
		frame.dispose();
	}

	static DefaultMutableTreeNode find(OctLibraryTree _tree, Class _type, String _name) {
		return OctLibraryTreeTest.find((DefaultMutableTreeNode) _tree.getModel().getRoot(), _type, _name);
	}

	/** Chooses _option in "Arrange by" and waits for the library refresh it starts. */
	static void arrangeBy(final OctMdiFrame _frame, final int _option) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_frame.libraryBox.arrangeByComboBox.setSelectedIndex(_option);
			}
		});
		// Changing the combo box starts a library refresh thread, and waitForThreads joins it.
		OctTestSupport.waitForThreads();
	}

	/** Clicks _node in its window. */
	static void selectNode(final OctMdiFrame _frame, final OctNode _node) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selects through the marquee handler, as a click on the node would.
				_frame.getSelectedOctInternalFrame().getGraph().getOctMarqueeHandler().selectNode(_node);
			}
		});
		OctTestSupport.settle();
	}
}

/*
 * Places nodes A, B and C; C is made through createNode on the event thread with a size of 120 by
 * 80. A 40 by 30 PNG is loaded as A's icon through the popup, and all three nodes are selected
 * with A first. Each item of the Align menu is then pressed in turn and the bounds checked after
 * it. Distribute gives equal gaps, align matches A's edges, Size equally gives C the bounds of A
 * in both node icon and graph cell, and copy image shares A's image object with C.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.tormerel.oct.elements.OctNode;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Align menu on three selected nodes (job 7): the first selected node
 * is the one the others follow; an icon loaded through the node popup's
 * "Load Icon..." is duplicated.
 */
public class OctGraphAlignTest {

	@Test
	public void alignDistributeSizeAndDuplicateIconImage() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctNode a = OctGraphPopupMenuTest.node(graph, "A", 100, 100);
		OctNode b = OctGraphPopupMenuTest.node(graph, "B", 250, 200);
		OctNode[] created = new OctNode[1];
		// createNode runs on the event thread through invokeAndWait; the one-element array carries
		// the new node out of the lambda.
		SwingUtilities.invokeAndWait(() -> created[0] = graph.getOctMarqueeHandler().createNode(500, 400, 120, 80, "C", false));
		OctNode c = created[0];
		OctTestSupport.settle();
		File image = File.createTempFile("icon", ".png");
		image.deleteOnExit();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		OctGraphPopupMenuTest.choose(graph, OctGraphPopupMenuTest.center(a), "Load Icon...",
				"=" + image.getPath(), "Open");
		assertNotNull(a.getNodeIcon().getImageIcon());
		SwingUtilities.invokeAndWait(() -> graph.setSelectionCells(new Object[] { a.getNodeIcon(), b.getNodeIcon(), c.getNodeIcon() }));

		// equal gaps between the outer two
		choose(frame.distributeHoriz);
		// The gap from B to C must equal the gap from A to B to within 1 pixel.
		assertEquals(bounds(c).x - right(b), bounds(b).x - right(a), 1);
		choose(frame.distributeVert);
		assertEquals(bounds(c).y - bottom(b), bounds(b).y - bottom(a), 1);

		choose(frame.alignRight);
		assertEquals(right(a), right(b));
		assertEquals(right(a), right(c));
		choose(frame.alignBottom);
		assertEquals(bottom(a), bottom(b));
		assertEquals(bottom(a), bottom(c));
		choose(frame.alignLeft);
		assertEquals(bounds(a).x, bounds(c).x);
		choose(frame.alignTop);
		assertEquals(bounds(a).y, bounds(c).y);
		// C still has the width of 120 it was created with before Size equally, so the next
		// assertion shows a real change.
		assertEquals(120, bounds(c).width);
		choose(frame.sizeEqually);
		assertEquals(bounds(a), bounds(c));
		assertEquals(bounds(a), graph.getCellBounds(c.getNodeIcon()).getBounds());

		choose(frame.copyImage);
		assertSame(a.getNodeIcon().getImageIcon(), c.getNodeIcon().getImageIcon());
		frame.dispose();
	}

	static void choose(JMenuItem _item) throws Exception {
		OctTestSupport.press(_item).run();
	}

	static Rectangle bounds(OctNode _node) {
		return _node.getNodeIcon().getBounds();
	}

	static int right(OctNode _node) {
		// The right edge is x + width and the bottom edge is y + height; for example, bounds 100,
		// 100, 70, 70 give a right edge of 170.
		return bounds(_node).x + bounds(_node).width;
	}

	static int bottom(OctNode _node) {
		return bounds(_node).y + bounds(_node).height;
	}
}

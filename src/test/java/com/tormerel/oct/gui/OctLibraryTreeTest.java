/*
 * Presses Refresh on the example server's library and checks the resulting tree for the server,
 * the Aircraft sensor with its channels, and the algorithm toolbox with FFT. find() matches tree
 * nodes by both class and displayed text, so an item with the right name but the wrong node type
 * is not counted.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The library (job 2): Refresh lists the server, its sensors with their
 * channels and the algorithm toolbox with its algorithms.
 */
public class OctLibraryTreeTest {

	@Test
	public void refreshListsServerSensorsAndToolbox() throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(OctTestSupport.exampleServerSide());
		OctTestSupport.press(frame.libraryBox.refreshButton).run();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) frame.getLibraryTree().getModel().getRoot();
		assertNotNull(find(root, OctServerTreeNode.class, "Aircraft Server"));
		DefaultMutableTreeNode aircraft = find(root, OctSourceTreeNode.class, "Aircraft");
		assertEquals(3, aircraft.getChildCount());
		assertNotNull(find(aircraft, OctChannelTreeNode.class, "c1"));
		assertNotNull(find(root, OctAlgorithmFactoryTreeNode.class, "AlgorithmToolbox1"));
		assertNotNull(find(root, OctAlgorithmTreeNode.class, "FFT (" + OctTestSupport.FFT + ")"));
		// The document's server name is checked with its leading slash, as the server reports it.
		assertEquals("/Aircraft Server", frame.getOctDocument().getServerName());
		frame.dispose();
	}

	/**
	 * isInstance also accepts subclasses of _type. The depth-first enumeration visits the root
	 * last, and the first match is returned, or null.
	 */
	static DefaultMutableTreeNode find(DefaultMutableTreeNode _root, Class _type, String _name) {
		Enumeration e = _root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (_type.isInstance(node) && node.toString().equals(_name))
				return node;
		}
		return null;
	}
}

/*
 * Stand-in for RBNB DataTurbine, written for OCT: a small working replacement
 * built from the calls OCT makes, not RBNB's own code.
 */
package com.rbnb.admin;

import com.rbnb.sapi.ChannelTree;
import com.rbnb.sapi.SAPIException;
import com.rbnb.sapi.Sink;

import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The RBNB admin tool: a window listing the server's registration tree
 * (clients and channels).
 */
public class Admin extends JFrame {
	/**
	 * @param _args -a host:port ("-aX" or "-a X"), default localhost:3333
	 */
	public Admin(String[] _args) {
		super("RBNB Admin (stand-in)");
		String address = "localhost:3333";
		for (int i = 0; i < _args.length; i++) {
			if (_args[i].startsWith("-a")) address = (_args[i].length() > 2 ? _args[i].substring(2) : _args[++i]);
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(address);
		Sink sink = new Sink();
		try {
			sink.OpenRBNBConnection(address, "_Admin");
			sink.RequestRegistration();
			ChannelTree tree = ChannelTree.createFromChannelMap(sink.Fetch(-1));
			for (Iterator i = tree.rootIterator(); i.hasNext(); ) add(root, (ChannelTree.Node) i.next());
		} catch (SAPIException e) {
			root.add(new DefaultMutableTreeNode(e.getMessage()));
		}
		sink.CloseRBNBConnection();
		JTree view = new JTree(root);
		for (int row = 0; row < view.getRowCount(); row++) view.expandRow(row);
		getContentPane().add(new JScrollPane(view));
		setSize(400, 500);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	protected void add(DefaultMutableTreeNode _parent, ChannelTree.Node _node) {
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(_node.getName() + " (" + _node.getType() + ")");
		_parent.add(treeNode);
		for (Iterator i = _node.getChildren().iterator(); i.hasNext(); ) add(treeNode, (ChannelTree.Node) i.next());
	}
}

/*
 * Builds and runs the main window of a graphical configuration tool, in which users edit a
 * document of sensor, algorithm and composite nodes joined by links, and then run its algorithms
 * against an RBNB server. The constructor builds the panes from left to right: a library tree, a
 * desktop of graph windows, and a node-tree view stacked above an XML metadata view. All of these
 * share one OctDocument, which is replaced whenever a case is created or opened. Running
 * algorithms follows a fixed order: open every graph window, validate nodes and links, start the
 * chat host algorithm, execute, then stop on request. The second constructor skips the GUI, loads
 * a case file and executes it directly.
 */
package com.tormerel.oct.gui;

import com.tormerel.algorithms.server.AlgorithmFactoryImpl;
import com.tormerel.oct.dialogs.OctAlertMonitorConfigDialog;
import com.tormerel.oct.dialogs.OctOptionsDialog;
import com.tormerel.oct.dialogs.OctReportExceptionDialog;
import com.tormerel.oct.dialogs.OctReportInfoDialog;
import com.tormerel.oct.dialogs.OctStartupConfigDialog;
import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.events.OctException;
import com.tormerel.oct.graphIcons.OctNodeIcon;
import com.rbnb.admin.Admin;
import com.rbnb.api.Server;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.Source;
import com.rbnb.source.rbnbSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class OctMdiFrame extends OctGenericMdiFrame implements
		ActionListener, VetoableChangeListener {
	/**
	 * Instance field initializers such as labelFont, the icons and serverIPAddress run after super
	 * returns and before the rest of this body, so they are ready for the calls below.
	 */
	public OctMdiFrame() {
		super("Images/Whirligig.gif");
		/*
		 * Set window title
		 */
		setOctTitle();

		/*
		 * Create the component objects
		 */
		// Create the library tree view
		libraryBox = new OctLibraryBox(this, labelFont);
		// The library box is created first because both views below are built around its library
		// tree.
		OctLibraryTree libraryTree = libraryBox.getLibraryTree();
		// Create the tree with associated panel
		octTreeView = new OctTreeView("octTreeView", this, octDocument, null,
				libraryTree);
		// createViewPanel puts the view's title and its extra control above a scroll pane holding
		// the view.
		Box treeBox = createViewPanel(octTreeView.getTree(), "OHM Hierarchy",
				octTreeView.getShowVariablesBox());
		// Create the xml with associated panel
		octXmlView = new OctXmlView("octXmlView", this, octDocument, null,
				libraryTree);
		Box xmlBox = createViewPanel(octXmlView.getMetadata(),
				"Object Metadata", octXmlView.getActiveBox());

		/*
		 * Create the component hierarchy. This is the sequence of splitPanes:
		 * libraryToGraphSplit graphToTreeSplit treeToXmlSplit
		 */
		// The xmlBox is the lower part of the treeToXmlSplit
		treeToXmlSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeBox,
				xmlBox);
		treeToXmlSplit.setOneTouchExpandable(true);
		// The vertical split gives the node tree and the metadata view half of the current frame
		// height each; initializeDisplay sets this again later.
		treeToXmlSplit.setDividerLocation(getSize().height / 2);
		// The treeToXmlSplit is the right part of the graphToTreeSplit
		graphToTreeSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				mdiDesktop, treeToXmlSplit);
		graphToTreeSplit.setOneTouchExpandable(true);
		// Dividing the width by 1.6 gives the graph desktop about 62% of the frame width, for
		// example 800 of 1280 pixels.
		graphToTreeSplit.setDividerLocation((int) (getSize().width / 1.6));
		// The graphToTreeSplit is the right part of the libraryToGraphSplit
		libraryToGraphSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				libraryBox, graphToTreeSplit);
		libraryToGraphSplit.setOneTouchExpandable(true);
		// A divider at 0 hides the library pane until initializeDisplay moves it to 220.
		libraryToGraphSplit.setDividerLocation(0);

		// Add a menu bar
		setupMenus();

		// Toolbar
		setupToolbar(libraryToGraphSplit);

		// runDemo picks which server start-up runs; both run while the window is still being
		// built, before it is shown.
		if (!runDemo) {
			// Start the example rbnb servers
			startExampleRBNBServers();
		} else {
			startDemoRBNBServers();
		}
	}

	public void setOctTitle() {
		setTitle(getOctTitle());
	}

	public String getOctTitle() {
		return "Acme Object Configuration Tool";
	}

	/**
	 * Adds group, ungroup, execute and stop buttons after the inherited toolbar buttons; null text
	 * means the button has no label.
	 */
	protected void setupToolbar(Container _container) {
		super.setupToolbar(_container);
		toolBar.addSeparator();
		// Grouping
		groupButton = addButton(toolBar, null, "Images/buttons/group.gif");
		ungroupButton = addButton(toolBar, null, "Images/buttons/ungroup.gif");
		toolBar.addSeparator();
		// Execute algorithms
		executeButton = addButton(toolBar, "Execute Algorithms",
				"Images/buttons/rungreen.gif");
		stopButton = addButton(toolBar, "Stop Algorithms", null);
		// The stop button starts disabled with the still icon; execution swaps in the animated
		// icon and enables it.
		stopButton.setIcon(stopIcon);
		stopButton.setEnabled(false);
	}

	/**
	 * Returns a vertical box with a title row above a scroll pane holding _octWindow; when
	 * _component is null the label sits alone and centered, otherwise the label, a 12-pixel gap
	 * and the component share one horizontal row.
	 */
	protected Box createViewPanel(JComponent _octWindow, String _title,
			Component _component) {
		Box box = Box.createVerticalBox();
		JLabel label = new JLabel(_title);
		label.setFont(labelFont);
		if (_component == null) {
			box.add(label);
			label.setAlignmentX(Component.CENTER_ALIGNMENT);
		} else {
			Box box2 = Box.createHorizontalBox();
			box.add(box2);
			box2.add(label);
			box2.add(Box.createRigidArea(new Dimension(12, 0)));
			box2.add(_component);
		}
		JScrollPane scrollPane = new JScrollPane(_octWindow);
		box.add(scrollPane);
		return box;
	}

	/**
	 * Sets the divider positions from the current frame size, shows and maximizes the window, and
	 * then runs the startup dialog.
	 */
	public void initializeDisplay() {
		super.initializeDisplay();
		// Position the panes and make the window visible on the screen
		int initWidth = getSize().width;
		int libraryToGraphSplitLoc = 250;
		libraryToGraphSplit.setDividerLocation(220);
		treeToXmlSplit.setDividerLocation(getSize().height / 2);
		// The graph/tree divider is placed at the width minus 250 minus 200, so a 1280-pixel-wide
		// frame gives 830.
		int graphToTreeSplitLoc = initWidth - libraryToGraphSplitLoc - 200;
		graphToTreeSplit.setDividerLocation(graphToTreeSplitLoc);
		show();
		// Maximize the frame
		maximizeFrame();
		// Run initial config dialog
		runStartupConfigDialog();
	}

	/**
	 * Adds the OCT and Align menus after the inherited menus. The Help menu is added last so it
	 * appears at the end of the menu bar.
	 */
	public void setupMenus() {
		super.setupMenus();

		// OCT menu
		JMenu octMenu = new JMenu("OCT");
		getJMenuBar().add(octMenu);
		octOptions = addMenuItem(octMenu, "Configuration Options");
		runAdmin = addMenuItem(octMenu, "Run RBNB admin");
		octMenu.addSeparator();
		showUserXML = addMenuItem(octMenu, "Show Raw User XML");

		// Align menu
		JMenu alignMenu = new JMenu("Align");
		getJMenuBar().add(alignMenu);
		alignLeft = addMenuItem(alignMenu, "Align Left");
		alignRight = addMenuItem(alignMenu, "Align Right");
		alignTop = addMenuItem(alignMenu, "Align Top");
		alignBottom = addMenuItem(alignMenu, "Align Bottom");
		alignMenu.addSeparator();
		distributeHoriz = addMenuItem(alignMenu, "Distribute horizontally");
		distributeVert = addMenuItem(alignMenu, "Distribute vertically");
		alignMenu.addSeparator();
		sizeEqually = addMenuItem(alignMenu, "Size icons equally");
		copyImage = addMenuItem(alignMenu, "Duplicate icon image");

		// Help menu
		JMenu helpMenu = new JMenu("Help");
		helpMenuOption = addMenuItem(helpMenu, "Help");
		helpMenu.addSeparator();
		aboutMenuOption = addMenuItem(helpMenu, "About Acme OCT...");

		getJMenuBar().add(helpMenu);
	}

	/*
	 * Graph methods
	 */

	public OctGraph createOctGraphPane(OctCompositeNode octNode, String title) {
		// Builds a new graph view for octNode, where null means the top-level canvas, and returns
		// its graph with setEditable(false) applied.
		OctLibraryTree libraryTree = libraryBox.getLibraryTree();
		OctGraphView octGraphView = new OctGraphView(title, this, octDocument,
				octNode, libraryTree);
		OctGraph octGraph = octGraphView.getGraph();
		octGraph.setEditable(false);
		return octGraph;
	}

	public void selectOctNode(OctGraph _octGraph, OctNode _selectedOctNode) {
		// A null node leaves the selection unchanged; otherwise the node's icon cell is selected
		// and scrolled into view.
		if (_selectedOctNode != null) {
			OctNodeIcon nodeIcon = _selectedOctNode.getNodeIcon();
			_octGraph.setSelectionCell(nodeIcon);
			_octGraph.scrollCellToVisible(nodeIcon);
		}
	}

	/**
	 * Walks the node hierarchy depth first and opens, without activating, a graph window for the
	 * top level and for every composite node. Nodes that are not composite get no window.
	 */
	public void openAllOctGraphInternalFrames(OctCompositeNode _node) {
		// the null _node parameter refer to the top-level canvas
		createOctGraphInternalFrame(_node, false);
		Enumeration e = (_node == null ? octDocument.getTopLevelNodes()
				: _node.getChildren());
		while (e.hasMoreElements()) {
			Object child = e.nextElement();
			if (child instanceof OctCompositeNode) {
				openAllOctGraphInternalFrames((OctCompositeNode) child);
			}
		}
	}

	public OctGraph createOctGraphInternalFrame(OctCompositeNode octNode,
			boolean _activateFrame) {
		return createOctGraphInternalFrame(octNode, _activateFrame, null);
	}

	public OctGraph createOctGraphInternalFrame(OctCompositeNode octNode,
			boolean _activateFrame, OctNode _selectedOctNode) {
		// Reuses the existing window whose view node is the same object as octNode; null matches
		// the top-level window. A window is only created when no desktop frame matches.
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (!(frames[i] instanceof OctInternalFrame)) {
				reportException(new OctException(frames[i]
						+ "is not an OctInternalFrame"));
			}
			OctInternalFrame octFrame = (OctInternalFrame) frames[i];
			OctGraph octGraph = octFrame.getGraph();
			OctGraphView graphView = octGraph.getGraphView();
			if (graphView.getViewNode() == octNode) {
				if (_activateFrame) {
					octFrame.show();
					octFrame.toFront();
					// A vetoed de-iconify or selection is ignored; the existing graph is still
					// returned and the node is still selected.
					try {
						octFrame.setIcon(false);
						octFrame.setSelected(true);
					} catch (PropertyVetoException e) {
					}
				}
				selectOctNode(octGraph, _selectedOctNode);
				return octGraph;
			}
		}

		// If got here, create the new window
		String title;
		// A composite window takes the node's name as its title, and the top-level window takes
		// the document name.
		if (octNode != null) {
			title = octNode.getName();
		} else {
			title = octDocument.getName();
		}
		OctGraph octGraph = createOctGraphPane(octNode, title);
		createInternalFrame(new JScrollPane(octGraph), title, octGraph);
		selectOctNode(octGraph, _selectedOctNode);
		return octGraph;
	}

	public void closeOctGraphInternalFrame(OctCompositeNode octNode) {
		// Disposes every desktop frame whose graph views octNode; the loop does not stop at the
		// first match.
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			if (!(frames[i] instanceof OctInternalFrame))
				reportException(new OctException(frames[i]
						+ "is not an OctInternalFrame"));
			OctInternalFrame octFrame = (OctInternalFrame) frames[i];
			OctGraph octGraph = octFrame.getGraph();
			OctGraphView graphView = octGraph.getGraphView();
			if (graphView.getViewNode() == octNode) {
				octFrame.dispose();
			}
		}
	}

	/*
	 * Dialogs methods
	 */

	public void runStartupConfigDialog() {
		// Keeps the current address so that a Cancel, which the code sees as a null address, can
		// restore it.
		String oldServerIPAddress = serverIPAddress;
		OctStartupConfigDialog startupConfigDialog = new OctStartupConfigDialog(
				this, serverIPAddress);
		startupConfigDialog.show();
		serverIPAddress = startupConfigDialog.getServerIPAddress();
		caseFileName = startupConfigDialog.getCaseFileName();

		// A non-null address takes priority, creating an empty case, refreshing the library and
		// opening the top-level window. A case file is opened only when the address is null.
		if (serverIPAddress != null) {
			// New OCT document as requested by user
			createNewOctCase(true, true);
		} else if (caseFileName != null) {
			// Open the selected OCT case as is
			openOctCase(caseFileName);
		}
		if (serverIPAddress == null) {
			// This takes care of the user hitting Cancel
			// restoring the old value of serverIPAddress
			serverIPAddress = oldServerIPAddress;
		}
	}

	public void runOctOptionsDialog() {
		// Works like the startup dialog but only updates the server address. A null result is
		// treated as Cancel and restores the previous address.
		String oldServerIPAddress = serverIPAddress;
		OctOptionsDialog octOptionsDialog = new OctOptionsDialog(this,
				serverIPAddress, octDocument);
		octOptionsDialog.show();
		serverIPAddress = octOptionsDialog.getServerIPAddress();

		if (serverIPAddress == null) {
			// This takes care of the user hitting Cancel
			// restoring the old value of serverIPAddress
			serverIPAddress = oldServerIPAddress;
		}
	}

	public void runAlertMonitorConfigDialog() {
		OctAlertMonitorConfigDialog alertMonitorConfigDialog = new OctAlertMonitorConfigDialog(
				this);
		alertMonitorConfigDialog.show();
	}

	public void displayXML() {
		try {
			// Inserts a line break between adjacent tags before display, so "<a><b/></a>" is shown
			// as three lines: "<a>", "<b/>" and "</a>".
			String xml = octDocument.getXMLFactory().getMainSystemXML(false);
			// for luck separate the XML hierarchy onto different text lines
			xml = xml.replaceAll("><", ">\n<");
			reportInfo(xml);
		} catch (Exception e) {
			reportException(e);
		}
	}

	public void displayUserXML() {
		try {
			String xml = octDocument.getXMLFactory().getUserlistXML();
			// for luck separate the XML hierarchy onto different text lines
			xml = xml.replaceAll("><", ">\n<");
			reportInfo(xml);
		} catch (Exception e) {
			reportException(e);
		}
	}

	/**
	 * The case XML is built with the current server address, so a saved case records which server
	 * it was made for.
	 */
	public String getCaseXML() throws Exception {
		return octDocument.getXMLFactory().getOctCaseXML(
				getServerIPAddress());
	}

	public void displayCaseXML() {
		try {
			String xml = getCaseXML();
			// for luck separate the XML hierarchy onto different text
			// lines
			xml = xml.replaceAll("><", ">\n<");
			reportInfo(xml);
		} catch (Exception e) {
			reportException(e);
		}
	}

	/**
	 * Prints the stack trace to standard error and also shows it in a dialog, so batch runs keep a
	 * console record.
	 */
	public void reportException(Exception _e) {
		_e.printStackTrace();
		OctReportExceptionDialog octReportExceptionDialog = new OctReportExceptionDialog(
				this, _e);
		octReportExceptionDialog.show();
	}

	public void reportInfo(String _info) {
		System.out.println(_info);
		OctReportInfoDialog octReportInfoDialog = new OctReportInfoDialog(this,
				_info);
		octReportInfoDialog.show();
	}

	/**
	 * Opens the chooser in the working directory, filtered by OctMdiFrameClosure; returns the
	 * chosen path, or null on cancel or dismissal.
	 */
	public String userSelectsXmlFileName(String _title, String _acceptLabel) {
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File("."));
		chooser.setDialogTitle(_title);
		chooser.setApproveButtonText(_acceptLabel);
		chooser.setFileFilter(new OctMdiFrameClosure(this));
		int r = chooser.showOpenDialog(this);
		if (r == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile().getPath();
		} else {
			return null;
		}
	}

	/*
	 * 
	 * Document methods
	 */

	public void createNewOctCase(boolean _openWindow, boolean _refreshLibrary) {
		// Close all current windows
		closeAllInternalFrames();
		// New document
		octDocument = new OctDocument("Main", this);
		// The old windows are closed and a fresh document named "Main" is created before this
		// point, so both views are pointed at it and redrawn, and the library tree is registered
		// as one of its listeners.
		octXmlView.setOctDocument(octDocument);
		octTreeView.setOctDocument(octDocument);
		// the views show the new document, not the old one's nodes
		octXmlView.displayDocument();
		octTreeView.displayDocument();
		octDocument.addOctListener(getLibraryTree());
		// Reset frame positions
		nextFrameX = 0;
		nextFrameY = 0;
		// Update library tree
		if (_refreshLibrary)
			refreshLibraryTree();
		// Create window
		if (_openWindow)
			createOctGraphInternalFrame(null, true);
	}

	public void refreshLibraryTree() {
		// don't connect to server if in batch mode
		if (runningInBatchMode) {
			return;
		}
		libraryBox.refreshTree(true);
	}

	/**
	 * The document must be replaced first, so that loading fills a new, empty document that the
	 * views are already showing. The window is created after loading so it shows the loaded nodes,
	 * even when loading failed partway.
	 */
	public void openOctCase(String _filename) {
		// Note the order of the following operations
		createNewOctCase(false, false);

		// Now go on with the actual case opening
		try {
			octDocument.getXMLFactory().loadOctCaseXML(_filename);
		} catch (Exception e) {
			reportException(e);
		}
		// Create window
		createOctGraphInternalFrame(null, true);
	}

	public void saveOctCase() {
		String filename = userSelectsXmlFileName("Save OCT Case", "Save");
		if (filename == null)
			return;
		try {
			// Appends ".xml" unless the name already ends with it in any case: "case1" becomes
			// "case1.xml", while "CASE.XML" is kept as it is.
			if (!filename.toLowerCase().endsWith(".xml"))
				filename = filename + ".xml";
			String xml = getCaseXML();
			FileWriter writer = new FileWriter(filename);
			try {
				PrintWriter out = new PrintWriter(writer);
				out.write(xml);
				writer.flush();
			} finally {
				// Closing in finally releases the file even when writing throws; the exception is
				// then reported by the outer catch.
				writer.close();
			}
		} catch (Exception e) {
			reportException(e);
		}
	}

	/*
	 * Algorithm execution methods
	 */

	public void executeAlgorithms() {
		// Every graph window is opened first, so validation can bring any offending node into
		// view; the work itself is handed to an ExecuteAlgorithmsThread.
		openAllOctGraphInternalFrames(null);
		new ExecuteAlgorithmsThread(this);
	}

	protected void executeAlgorithms(
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		Vector algNodes = octDocument.getAllAlgorithmNodes();
		int nAlgs = algNodes.size();

		// The progress range is the algorithm count plus 7, for example 0 to 11 for four
		// algorithms.
		_octMonitoredExecutionThread.setProgressMinMax(0, nAlgs + 7);

		_octMonitoredExecutionThread.updateProgress("Validating configuration",
				1);
		// Validation stops at the first failing node or link, and that check has already shown its
		// own error dialog.
		if (!isReadyToExecuteAlgorithms(_octMonitoredExecutionThread)) {
			_octMonitoredExecutionThread.closeProgress();
			return;
		}

		if (_octMonitoredExecutionThread.isCanceled()) {
			JOptionPane.showMessageDialog(this,
					"Algorithm execution canceled by user!", "CANCEL",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		_octMonitoredExecutionThread.updateProgress(
				"Starting chat host algorithms", 1);
		// A false return only triggers a warning; execution goes on without comment logging.
		if (!octDocument.createChatHostAlgorithm(getServerIPAddress())) {
			JOptionPane
					.showMessageDialog(
							this,
							"No algorithms in Flow Diagram.\nORT comment logging will not be available!",
							"Warning", JOptionPane.WARNING_MESSAGE);
		}

		if (_octMonitoredExecutionThread.isCanceled()) {
			JOptionPane.showMessageDialog(this,
					"Algorithm execution canceled by user!", "CANCEL",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		try {
			boolean result = getOctDocument().executeAlgorithms(
					getServerIPAddress(), _octMonitoredExecutionThread);
			// Progress is closed before the result dialogs so it does not stay on screen behind
			// them.
			_octMonitoredExecutionThread.closeProgress();
			if (result) {
				// Disable execute button, enable stop button
				executeButton.setEnabled(false);
				stopButton.setEnabled(true);
				stopButton.setIcon(animatedStopIcon);
				// Setting the button as the image observer makes the animated icon repaint on the
				// button as its frames change.
				animatedStopIcon.setImageObserver(stopButton);
				boolean iconified = false;
				// The dialog is shown again until the user stops or closes. Option 2 toggles
				// between minimizing and restoring the main window and relabels itself; option 0
				// restores and stops without a tree refresh. Any other result, such as Close
				// Window or dismissing the dialog, restores the window and refreshes the library
				// tree.
				while (true) {
					Object[] options = {
							"Stop Algorithm Execution",
							"Close Window",
							((iconified) ? ("Restore OCT")
									: ("Minimize OCT")) };
					int option = JOptionPane
							.showOptionDialog(
									this,
									"Algorithm execution started successfully!",
									"Algorithm Execution Started",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.INFORMATION_MESSAGE,
									new ImageIcon(getClass().getResource(
											"Images/algorithm3.gif")), options,
									options[0]);
					if (option == 0) {
						deiconifyFrame();
						stopAlgorithms(false);
						break;
					} else if (option == 2) {
						if (iconified)
							deiconifyFrame();
						else
							iconifyFrame();
						iconified = !iconified;
						continue;
					}
					deiconifyFrame();
					refreshLibraryTree();
					break;
				}
			} else {
				JOptionPane.showMessageDialog(this,
						"Algorithm execution failed!", "Execution failed",
						JOptionPane.ERROR_MESSAGE);
				// A failed start still calls stop with a refresh, so whatever did start is shut
				// down.
				stopAlgorithms(true);
			}
		} catch (Exception e) {
			reportException(e);
			_octMonitoredExecutionThread.closeProgress();
		}

	}

	ImageIcon stopIcon = new ImageIcon(getClass().getResource(
			"Images/buttons/stop.gif"));
	ImageIcon animatedStopIcon = new ImageIcon(getClass().getResource(
			"Images/buttons/stopAnimated.gif"));
	ImageIcon executeIcon = new ImageIcon(getClass().getResource(
			"Images/buttons/stop.gif"));

	/**
	 * Hands the stop work to a StopAlgorithmsThread; the overload below takes its monitoring
	 * thread.
	 */
	public void stopAlgorithms(boolean _refreshTree) {
		new StopAlgorithmsThread(this, _refreshTree);
	}

	protected void stopAlgorithms(boolean _refreshTree,
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		Vector algNodes = octDocument.getAllAlgorithmNodes();
		int nAlgs = algNodes.size();

		// The progress range is the algorithm count plus 2, for example 0 to 6 for four
		// algorithms.
		_octMonitoredExecutionThread.setProgressMinMax(0, nAlgs + 2);

		try {
			// Stopping always includes the chat host algorithm that execution started.
			boolean killChatHostAlgorithm = true;
			boolean result = getOctDocument().stopAlgorithms(
					_octMonitoredExecutionThread, killChatHostAlgorithm);
			_octMonitoredExecutionThread.closeProgress();
			if (result) {
				JOptionPane.showMessageDialog(this,
						"Algorithm execution stopped!", "Execution stopped",
						JOptionPane.INFORMATION_MESSAGE);
				// Disable stop button, enable execute button
				stopButton.setEnabled(false);
				stopButton.setIcon(stopIcon);
				executeButton.setEnabled(true);
				if (_refreshTree) {
					refreshLibraryTree();
				}
			} else {
				JOptionPane.showMessageDialog(this,
						"Error stopping algorithms!",
						"Error stopping algorithms",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			_octMonitoredExecutionThread.closeProgress();
			reportException(e);
		}
	}

	/**
	 * Checks all top-level nodes, with composites handled recursively, and then every document
	 * link, returning false at the first failure.
	 */
	public boolean isReadyToExecuteAlgorithms(
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		Enumeration e = octDocument.getTopLevelNodes();
		while (e.hasMoreElements()) {
			OctNode node = (OctNode) e.nextElement();
			if (!isReadyToExecuteAlgorithms(node,
					_octMonitoredExecutionThread))
				return false;
		}
		Enumeration e1 = octDocument.getLinks();
		while (e1.hasMoreElements()) {
			OctLink link = (OctLink) e1.nextElement();
			if (!isReadyToExecuteAlgorithms(link,
					_octMonitoredExecutionThread))
				return false;
		}
		return true;
	}

	public boolean isReadyToExecuteAlgorithms(OctNode _node,
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		// A cancel shows up as a validation failure, so the caller closes progress and returns.
		if (_octMonitoredExecutionThread.isCanceled())
			return false;

		_octMonitoredExecutionThread.updateProgress("Validating "
				+ _node.getName(), 1);

		// Sensor nodes need no checks. Node types other than sensor, algorithm and composite also
		// pass, through the final return.
		if (_node instanceof OctSensorNode) {
			return true;

		} else if (_node instanceof OctAlgorithmNode) {
			try {
				// A true result here is treated as undefined inputs: an error is shown and the
				// node's parent graph window is opened with the node selected.
				if (_node.hasAvailableInputVars()) {
					String msg = "Cannot execute algorithms:\n";
					msg += "     Algorithm node \"" + _node.getName() + "\"\n";
					msg += "     has undefined input variables";
					JOptionPane.showMessageDialog(this, msg,
							"Cannot execute algorithms!",
							JOptionPane.ERROR_MESSAGE);

					createOctGraphInternalFrame(_node.getParent(), true, _node);
					return false;
				}

				// Make sure algorithm attributes have kept their configuration
				// from one execution to the next, otherwise open Algorithm
				// properties dialog to force user to check this
				if (!octDocument.algorithmPropertiesVerifiedByServer(
						(OctAlgorithmNode) _node, getServerIPAddress(), true)) {
					String msg = "Cannot execute algorithms:\n";
					msg += "     Algorithm node \"" + _node.getName() + "\"\n";
					msg += "     properties changed by server-side algorithm toolbox";
					JOptionPane.showMessageDialog(this, msg,
							"Cannot execute algorithms!",
							JOptionPane.ERROR_MESSAGE);
					// Open up the algorithm properties dialog
					OctInternalFrame octFrame = getSelectedOctInternalFrame();
					if (octFrame != null) {
						octFrame.getGraph().getOctMarqueeHandler()
								.runAlgorithmPropertiesDialog(
										(OctAlgorithmNode) _node);
					}
					return false;
				}
				return true;
			} catch (OctException _e) {
				reportException(_e);
				return false;
			}

		} else if (_node instanceof OctCompositeNode) {
			Enumeration e = ((OctCompositeNode) _node).getChildren();
			while (e.hasMoreElements()) {
				OctNode childNode = (OctNode) e.nextElement();
				if (!isReadyToExecuteAlgorithms(childNode,
						_octMonitoredExecutionThread))
					return false;
			}
			return true;
		}

		return true;
	}

	/**
	 * Follows a port down its aliasing chain: a port with no child port is fine, and a child port
	 * with no link is unallocated. Otherwise the check repeats from the port at the other end of
	 * that child's link. For example, P has child C1, C1 is linked to C2, and C2 has no child
	 * port, so P passes.
	 */
	public boolean childPortIsOK(OctPort _port) {
		OctPort childPort = _port.getChildPort();
		// There is no port aliasing below this port
		if (childPort == null)
			return true;
		// Not allocated!
		OctLink childLink = childPort.getLink();
		if (childLink == null)
			return false;
		// Recur down the port-aliasing tree
		return childPortIsOK(childPort.getOppositePort());
	}

	public boolean isReadyToExecuteAlgorithms(OctLink _link,
			OctMonitoredExecutionThread _octMonitoredExecutionThread) {
		if (_octMonitoredExecutionThread.isCanceled())
			return false;
		_octMonitoredExecutionThread.updateProgress("Validating link "
				+ _link.getName(), 1);
		try {
			// Check for port aliasing errors
			OctPort sourcePort = _link.getOutputPort();
			OctPort sinkPort = _link.getInputPort();
			// A port that fails the aliasing check is set to null, which marks its end of the link
			// as unallocated.
			if (!childPortIsOK(sourcePort)) {
				sourcePort = null;
			}
			if (!childPortIsOK(sinkPort)) {
				sinkPort = null;
			}
			// If either of the link's port is null, then at least one its two
			// ports lead down a port aliasing tree that reaches a leaf node
			// with a null link
			if (sourcePort == null || sinkPort == null) {
				// Report error to user
				String name = _link.getName();
				String msg = "Cannot execute algorithms:\n";
				// An empty link name is left out of the message; a link named L1 appears as Link
				// "L1" followed by its endpoints.
				msg += "     Link " + (name.equals("") ? "" : ("\"" + name
						+ "\" "));
				msg += "from \"" + _link.getOutputPort().getNode().getName()
						+ "\" ";
				msg += "to \"" + _link.getInputPort().getNode().getName()
						+ "\"\n";
				msg += "     not allocated to any child node";
				JOptionPane.showMessageDialog(this, msg,
						"Cannot execute algorithms!", JOptionPane.ERROR_MESSAGE);
				// Select the non-allocated port
				OctPort unAllocatedPort = (sourcePort == null ? _link
						.getOutputPort().getChildPort() : _link.getInputPort()
						.getChildPort());
				// Traverse the port aliasing tree to find the non-allocated
				// port
				while (unAllocatedPort.getLink() != null) {
					unAllocatedPort = unAllocatedPort.getOppositePort()
							.getChildPort();
				}
				OctGraph octGraph = createOctGraphInternalFrame((OctCompositeNode) unAllocatedPort
						.getParentPort().getNode(), true);
				selectOctNode(octGraph, unAllocatedPort.getNode());
				return false;
			}

			// If got here, all is OK with port aliasing
			sourcePort = _link.getOutputPort().getRealPort();
			sinkPort = _link.getInputPort().getRealPort();

			// a source or sink port may not be specified - keep going
			if (sourcePort == null || sinkPort == null) {
				return true;
			}

			// check for unequal number of inputs and outputs
			int nsrc = sourcePort.getVariableCount();
			int nsnk = sinkPort.getVariableCount();
			// The counts must match exactly; for example, 3 source variables against 2 sink
			// variables fails and opens the link variable dialog in the selected window.
			if (nsrc != nsnk) {
				String name = _link.getName();
				OctNode sourceNode = sourcePort.getNode();
				OctNode sinkNode = sinkPort.getNode();

				String msg = "Cannot execute algorithms:\n";
				msg += "     Link " + (name.equals("") ? "" : ("\"" + name
						+ "\" "));
				msg += "from \"" + sourceNode.getName() + "\" ";
				msg += "to \"" + sinkNode.getName() + "\"\n";
				msg += "     has unequal number of mapped input and output variables";
				JOptionPane.showMessageDialog(this, msg,
						"Cannot execute algorithms!", JOptionPane.ERROR_MESSAGE);

				// link variable dialog
				OctInternalFrame octFrame = getSelectedOctInternalFrame();
				if (octFrame != null)
					try {
						octFrame.getGraph().getOctMarqueeHandler()
								.runLinkVariableSelectionDialog(_link);
					} catch (OctException _e) {
						reportException(_e);
					}
				return false;
			}
			return true;
		} catch (OctException _e) {
			reportException(_e);
			return false;
		}
	}

	/*
	 * Generic listeners
	 */

	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the identity of the event source; sources that match none of the branches
		// go to the superclass. A new case from the menu or toolbar does not refresh the library,
		// unlike the startup dialog.
		Object source = evt.getSource();
		if (source == newItem || source == newButton) {
			createNewOctCase(true, false);
		} else if (source == openItem || source == openButton) {
			String filename = userSelectsXmlFileName("Open OCT Case", "Open");
			if (filename != null)
				openOctCase(filename);
		} else if (source == saveItem || source == saveButton) {
			saveOctCase();
		} else if (source == groupButton) {
			// The group, ungroup and align actions apply to the selected graph window and do
			// nothing when none is selected.
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				try {
					octFrame.getGraph().groupSelectedNodes();
				} catch (OctException _e) {
					reportException(_e);
				}
		} else if (source == ungroupButton) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				try {
					octFrame.getGraph().ungroupSelectedNodes();
				} catch (OctException _e) {
					reportException(_e);
				}
		} else if (source == alignLeft) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().alignIconsLeft();
		} else if (source == alignRight) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().alignIconsRight();
		} else if (source == alignTop) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().alignIconsTop();
		} else if (source == alignBottom) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().alignIconsBottom();
		} else if (source == distributeHoriz) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().distributeIconsHoriz();
		} else if (source == distributeVert) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().distributeIconsVert();
		} else if (source == sizeEqually) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().sizeIconsEqually();
		} else if (source == copyImage) {
			OctInternalFrame octFrame = getSelectedOctInternalFrame();
			if (octFrame != null)
				octFrame.getGraph().copyIconsImage();
		} else if (source == octOptions) {
			runOctOptionsDialog();
		} else if (source == alertMonitorConfig) {
			runAlertMonitorConfigDialog();
		} else if (source == runAdmin) {
			runRBNBAdmin();
		} else if (source == showXML) {
			displayXML();
		} else if (source == showUserXML) {
			displayUserXML();
		} else if (source == showCaseXML) {
			displayCaseXML();
		} else if (source == helpMenuOption) {
			displayHelp();
		} else if (source == aboutMenuOption) {
			displayAbout();
		} else if (source == executeButton) {
			executeAlgorithms();
		} else if (source == stopButton) {
			stopAlgorithms(true);
		} else {
			super.actionPerformed(evt);
		}
	}

	public void displayHelp() {
		JOptionPane
				.showMessageDialog(
						this,
						"See \"OCT Users Guide\" documentation\nin \"\\OHM_V1.0\\Docs\\\" installation directory",
						"Acme Object Configuration Tool Help",
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(
								getClass()
										.getResource("Images/Whirligig.gif")));
	}

	/**
	 * Builds the multi-line about text one line at a time and shows it with the application icon.
	 */
	public void displayAbout() {
		String aboutMsg = "";
		aboutMsg += "Acme OHM Object Configuration Tool\n";
		aboutMsg += "Version 1.0\n\n";
		aboutMsg += "Copyright (C) 2002-2004 Acme Inc.\n";
		aboutMsg += "All rights reserved.\n\n\n";
		aboutMsg += "This product includes software developed by:\n\n";
		aboutMsg += "  Apache Software Foundation   http://www.apache.org\n";
		aboutMsg += "     XML-RPC V1.1\n";
		aboutMsg += "     FOP V0.20.5\n\n";
		aboutMsg += "  Acme, Inc.    RBNB V2.4.4   http://rbnb.acme.example\n\n";
		aboutMsg += "  JGraph.org    JGraph V2.1   http://jgraph.sourceforge.net\n\n";
		aboutMsg += "  Jfor Project   jfor V0.7.2rc1   http://www.jfor.org\n\n";
		aboutMsg += "  Sun Microsystems\n";
		aboutMsg += "     Java2SE Development Kit V1.4.2.05   http://java.sun.com/j2se/1.4.2\n";
		aboutMsg += "     JavaMail V1.3.2   http://java.sun.com/products/javamail\n";
		aboutMsg += "\n";
		JOptionPane
				.showMessageDialog(
						this,
						aboutMsg,
						"About Acme OHM Object Configuration Tool",
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(
								getClass()
										.getResource("Images/Whirligig.gif")));
	}

	/*
	 * Misc. methods
	 */

	public OctInternalFrame getSelectedOctInternalFrame() {
		// Returns null when no internal frame is selected; callers check for null before use.
		JInternalFrame selectedFrame = getSelectedInternalFrame();
		if (selectedFrame != null
				&& !(selectedFrame instanceof OctInternalFrame)) {
			reportException(new OctException(selectedFrame
					+ "is not an OctInternalFrame"));
		}
		return (OctInternalFrame) selectedFrame;
	}

	/**
	 * Selecting a node, link or port shows its XML in the metadata view and highlights its
	 * resources in the library tree.
	 */
	public void selectNode(OctNode _node) {
		// Display XML
		octXmlView.selectNode(_node);
		// Display library resources
		getLibraryTree().selectNodeResources(_node);
	}

	public void selectLink(OctLink _link) {
		// Display XML
		octXmlView.selectLink(_link);
		// Display library resources
		getLibraryTree().selectLinkResources(_link);
	}

	public void selectPort(OctPort _port) {
		// Display XML
		octXmlView.selectPort(_port);
		// Display library resources
		getLibraryTree().selectPortResources(_port);
	}

	/*
	 * Access methods
	 */

	public OctDocument getOctDocument() {
		return octDocument;
	}

	public OctLibraryTree getLibraryTree() {
		return libraryBox.getLibraryTree();
	}

	public String getServerIPAddress() {
		return serverIPAddress;
	}

	public void setServerIPAddress(String _serverIPAddress) {
		serverIPAddress = _serverIPAddress;
	}

	/*
	 * Fields
	 */

	/**
	 * Font for component labels
	 */
	Font labelFont = new Font(null, // family
			Font.PLAIN, // style
			12); // size

	/**
	 * The OCT option menu items
	 */
	protected JMenuItem octOptions;

	protected JMenuItem alertMonitorConfig;

	protected JMenuItem runAdmin;

	/**
	 * The view menu item
	 */
	protected JMenuItem showXML;

	protected JMenuItem showUserXML;

	protected JMenuItem showCaseXML;

	/**
	 * The help menu Option item
	 */
	protected JMenuItem helpMenuOption;

	/**
	 * The about menu option
	 */
	protected JMenuItem aboutMenuOption;

	protected JMenuItem alignLeft;

	protected JMenuItem alignRight;

	protected JMenuItem alignTop;

	protected JMenuItem alignBottom;

	protected JMenuItem distributeHoriz;

	protected JMenuItem distributeVert;

	protected JMenuItem sizeEqually;

	protected JMenuItem copyImage;

	/**
	 * Root OCT document
	 */
	protected OctDocument octDocument;

	/**
	 * Main (and libraryToGraph) JSplitPane dividing library box from graph
	 * container
	 */
	protected JSplitPane libraryToGraphSplit;

	/**
	 * graphToTreeSplit JSplitPane dividing graph container from tree container
	 */
	protected JSplitPane graphToTreeSplit;

	/**
	 * XML/Trees JSplitPane dividing XML container from Tree container
	 */
	protected JSplitPane treeToXmlSplit;

	/**
	 * Container for the OCT library tree view
	 */
	protected OctLibraryBox libraryBox;

	/**
	 * Container for the OCT XML view
	 */
	protected OctXmlView octXmlView;

	/**
	 * Container for the OCT tree view
	 */
	protected OctTreeView octTreeView;

	/*
	 * Connection information
	 */

	/**
	 * The server IP address string including the port number
	 */
	protected String serverIPAddress = "localhost:3333";

	/**
	 * Possibly-null file name to load at user's request, reset each time the
	 * user runs the main dialog
	 */
	protected String caseFileName;

	/*
	 * Start/stop local servers
	 */

	protected String getDummyServerIPAddress(int i) {
		// Server i listens on port 3333 + i, so index 2 gives "localhost:3335"; index 0 matches
		// the default serverIPAddress.
		return ("localhost:" + (3333 + i));
	}

	/**
	 * Keeps started server handles so they can be stopped later; both vectors start with capacity
	 * 5 and grow by 5.
	 */
	protected Vector servers = new Vector(5, 5);

	protected Vector sources = new Vector(5, 5);

	/**
	 * Tries to launch a server at _serverIPAddress; if that fails, it connects to a server already
	 * running at that address. Either way the result may be null, and the method pauses 500 before
	 * returning.
	 */
	protected Server startServer(String _serverIPAddress, String _parentIPAddress, String _serverName) {
		Server server = null;
		try {
			System.out.println("Attempting to start server...");
			// Options are joined to their values in one string. With no parent the result is
			// {"-alocalhost:3333", "-nAircraft Server"}; with a parent, "-p" plus the parent's
			// address is appended.
			int nArgs = (_parentIPAddress == null ? 2 : 3);
			String[] args = new String[nArgs];
			args[0] = "-a" + _serverIPAddress;
			args[1] = "-n" + _serverName;
			if (_parentIPAddress != null)
				args[2] = "-p" + _parentIPAddress;
			server = Server.launchNewServer(args);
			System.out.println("ADDING " + _serverIPAddress + " TO " + _parentIPAddress);
		} catch (Exception e) {
			reportException(e);
		}
		System.out.println(server);
		// A launch failure is reported and leaves server null, so the next step tries an existing
		// server.
		if (server == null) {
			try {
				System.out.println("Attempting to connect to existing server...");
				server = Server.newServerHandle(null, _serverIPAddress);
			} catch (Exception e) {
				reportException(e);
			}
		}
		System.out.println(server);
		sleep(500);
		return server;
	}

	protected void startDemoRBNBServers() {
	}

	/**
	 * Starts one server at the next free index, which is localhost:3333 on the first call, and
	 * then feeds it.
	 */
	protected void startExampleRBNBServers() {
		servers.add(startServer(getDummyServerIPAddress(servers.size()), null,
				"Aircraft Server"));
		// The count includes a null entry, so the code below runs even when the server could not
		// be started or reached.
		int serverCount = servers.size();

		boolean runAdmin = false;
		if (runAdmin)
			runRBNBAdmin();

		boolean runAlgFactory = true;
		if (runAlgFactory) {
			String alg1 = "com.tormerel.algorithms.server.FFT";
			String alg2 = "com.tormerel.algorithms.server.Sqrt";
			String alg3 = "com.tormerel.algorithms.server.InputBounds";
			String[] algArgs1 = { alg3 };
			String[] algArgs2 = { alg1 };
			String[] algArgs3 = { alg2 };
			if (serverCount > 0) {
				String[] algs = { alg1, alg2, alg3 };
				// Adds a generated source named "Aircraft" with 3 channels, DC offset 50.0 and
				// amplitude 20 on server 0, then starts a factory named "AlgorithmToolbox1" that
				// is given the FFT class name.
				addRBNBSource(0, 3, "Aircraft", 50.0, 20);
				runAlgorithmFactory(getDummyServerIPAddress(0),
						"AlgorithmToolbox1", algArgs2);
			}
		}
	}

	/*
	 * Run OHM Server algorithms
	 */

	public static class RBNBAdminThread extends Thread {
		/**
		 * Builds an RBNB Admin for the frame's server address on its own thread; constructing
		 * Admin is the only work run does.
		 */
		String rootName;

		private final OctMdiFrame frame;

		public RBNBAdminThread(OctMdiFrame frame) {
			this.frame = frame;
		}

		public void run() {
			// The address is read when the thread runs, not when it is created.
			String serverArg = "-a" + frame.serverIPAddress;
			String[] args = { serverArg };
			Admin admin = new Admin(args);
		}
	}

	public void runRBNBAdmin() {
		RBNBAdminThread rbnbAdminThread = new RBNBAdminThread(this);
		rbnbAdminThread.start();
	}

	/**
	 * Runs the algorithm factory's main on a separate thread so the calling thread keeps going.
	 */
	public static class AlgorithmFactoryThread extends Thread {
		String serverIPAddress;

		String[] algArgs;

		private final OctMdiFrame frame;

		public AlgorithmFactoryThread(OctMdiFrame frame,
				String _serverIPAddress, String _factoryName, String[] _algArgs) {
			this.frame = frame;
			serverIPAddress = _serverIPAddress;

			// Add the preamble to _algArgs
			int nargs = _algArgs.length;
			// Puts four preamble entries before the caller's arguments, for example {"-a",
			// "localhost:3333", "-n", "AlgorithmToolbox1", "com.tormerel.algorithms.server.FFT"}.
			// Unlike startServer, each option and its value are separate elements.
			algArgs = new String[nargs + 4];
			algArgs[0] = "-a";
			algArgs[1] = _serverIPAddress;
			algArgs[2] = "-n";
			algArgs[3] = _factoryName;
			for (int i = 0; i < nargs; i++)
				algArgs[i + 4] = _algArgs[i];
		}

		public void run() {
			AlgorithmFactoryImpl.main(algArgs);
		}
	}

	public void runAlgorithmFactory(String _serverIPAddress,
			String _factoryName, String[] _algArgs) {
		AlgorithmFactoryThread algorithmFactoryThread = new AlgorithmFactoryThread(
				this, _serverIPAddress, _factoryName, _algArgs);
		algorithmFactoryThread.start();
	}

	protected void addRBNBSource(int serverIndex, int nChannels, String name,
			double dcOffset, int amplitude) {
		// Configures an rbnbSource to connect to server serverIndex and start at once, then shows
		// it.
		rbnbSource rsource = new rbnbSource();
		rsource.setHostname(getDummyServerIPAddress(serverIndex));
		rsource.setSourceName(name);
		rsource.setChannels(nChannels);
		// A negative dcOffset or amplitude, such as -1, leaves that setting at the rbnbSource
		// default.
		if (dcOffset >= 0)
			rsource.setDCOffset(dcOffset);
		if (amplitude >= 0)
			rsource.setAmplitude(amplitude);
		rsource.setDoConnect(true);
		rsource.setDoStart(true);
		rsource.show();
	}

	protected void addSource(int serverIndex, String sourceName,
			String[] channelNames) {
		// Opens a Source on server serverIndex, writes one string per channel with automatic time
		// stamps, and keeps the Source in sources.
		String dummyServerIPAddress = getDummyServerIPAddress(serverIndex);
		try {
			Source source = new Source();
			source.OpenRBNBConnection(dummyServerIPAddress, sourceName);
			ChannelMap channelMap = new ChannelMap();
			channelMap.PutTimeAuto("timeofday");
			for (int i = 0; i < channelNames.length; i++) {
				int index = channelMap.Add(channelNames[i]);
				// Each channel gets "Hello!" followed by its index, so channels {"a", "b"} receive
				// "Hello!0" and "Hello!1".
				channelMap.PutDataAsString(index, "Hello!" + i);
			}
			source.Flush(channelMap, true);
			sources.add(source);
		} catch (Exception e) {
			reportException(e);
		}
	}

	protected void stopExampleRBNBServers() {
		try {
			System.out.println("*** shutting down example rbnbs ***");
			int nServers = servers.size();
			// One try surrounds the whole loop, so an exception is reported and the remaining
			// servers are not stopped.
			for (int i = 0; i < nServers; i++)
				((Server) servers.elementAt(i)).stop();
		} catch (Exception e) {
			reportException(e);
		}
	}

	/*
	 * 
	 * Demo methods for presentation purposes
	 */

	/**
	 * Flag allowing one to specify a demo mode which allows canned
	 * demonstrations of the frame's capabilities to be specified.
	 */
	private boolean runDemo = true;

	protected void startDemo() {
		// Starts or connects to server 0 under the name "JYB"; the returned handle is not stored.
		Server srv0 = startServer(getDummyServerIPAddress(0), null, "JYB");
	}

	/**
	 * Set only by the batch-mode constructor; refreshLibraryTree checks it before contacting the
	 * server.
	 */
	public boolean runningInBatchMode = false;

	/*
	 * Toolbar
	 */

	protected JButton executeButton;

	/**
	 * executeButton and stopButton are switched together, so after a successful start or stop only
	 * one of them is enabled.
	 */
	protected JButton stopButton;

	protected JButton groupButton;

	protected JButton ungroupButton;

	/**
	 * Loads the given case file and executes its algorithms in batch mode.
	 * 
	 * @param _batchModeCaseFileName
	 */
	public OctMdiFrame(String _batchModeCaseFileName) {
		// The flag is set before loading so that code reached during the load that checks it skips
		// the GUI server work. The case is executed with a null progress monitor, and no panes,
		// menus or toolbar are built.
		runningInBatchMode = true;
		System.err.println("Running batch mode case file "
				+ _batchModeCaseFileName);

		// create new document
		octDocument = new OctDocument("Main", this);
		try {
			octDocument.getXMLFactory().loadOctCaseXML(_batchModeCaseFileName);
			octDocument.executeAlgorithms(getServerIPAddress(), null);
		} catch (Exception e) {
			reportException(e);
		}
	}

}

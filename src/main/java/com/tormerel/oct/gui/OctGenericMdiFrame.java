/*
 * Provides a full-screen Swing main window with a desktop pane of internal frames, File and Window
 * menus, an optional toolbar and commands that arrange the frames. The logo constructor sets the
 * window icon, sizes the window to the screen, makes closing it exit the process, builds the menus
 * and creates the desktop pane. Each menu item and toolbar button registers this frame as its
 * action listener, and actionPerformed sends Exit and the Window items to the exit, next-window,
 * cascade and tile logic. New internal frames are staggered using nextFrameX, nextFrameY and
 * frameDistance, and cascadeWindows reuses the same step.
 */
package com.tormerel.oct.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class OctGenericMdiFrame extends JFrame implements ActionListener, VetoableChangeListener {

	protected JDesktopPane mdiDesktop;

	protected JButton newButton, openButton, saveButton;
	
	protected JMenuItem newItem,
			openItem,
			saveItem,
			exitItem;
	
	protected JMenuItem nextItem,
			cascadeItem,
			tileItem;
	
	protected JMenuItem dragOutlineItem;

	/**
	 * Holds the position for the next internal frame and the stagger step between frames.
	 * frameDistance stays 0 until the first frame is created, then holds that frame's height minus
	 * its content pane height.
	 */
	protected int nextFrameX,
			nextFrameY,
			frameDistance;
	
	protected String logo;
	
	protected JToolBar toolBar;

	/**
	 * Leaves the desktop, menus, icon and logo unset; only the logo constructor creates them.
	 */
	public OctGenericMdiFrame() {
	}

	public OctGenericMdiFrame(String _logo) {
		super();

		logo = _logo;
		
		Toolkit tk = Toolkit.getDefaultToolkit();
		setIconImage(tk.getImage(getClass().getResource(logo)));
		
		Dimension d = tk.getScreenSize();
		setSize(d.width, d.height);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the main window ends the whole JVM with status 0, not just this frame.
				System.exit(0);
			}
		});

		setupMenus();
		
		mdiDesktop = new JDesktopPane();
	}

	public void sleep(int msec) {
		try {
			// sleep is static, so this pauses the calling thread; an interrupt prints the stack
			// trace and returns early.
			Thread.currentThread().sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void initializeDisplay() {
		show();
	}


	
	public void maximizeFrame() {
		int state = this.getExtendedState();
		// The maximized bits are ORed into the current state, so other flags such as iconified are
		// kept.
		state = state | Frame.MAXIMIZED_HORIZ | Frame.MAXIMIZED_VERT;
		this.setExtendedState(state);
	}
	
	public void iconifyFrame() {
		int state = this.getExtendedState();
		state = state | Frame.ICONIFIED;
		this.setExtendedState(state);
	}
	
	public void deiconifyFrame() {
		int state = this.getExtendedState();
		// Only the iconified bit is cleared, so a window that was maximized before iconifying
		// comes back maximized.
		state = state & (~Frame.ICONIFIED);
		this.setExtendedState(state);
	}



	public void setupMenus() {
		JMenu aMenu;
		JMenuBar mb = new JMenuBar();
		setJMenuBar(mb);

		aMenu = new JMenu("File");
		mb.add(aMenu);

		newItem = addMenuItem(aMenu, "New");
		openItem = addMenuItem(aMenu, "Open...");
		saveItem = addMenuItem(aMenu, "Save...");
		exitItem = addMenuItem(aMenu, "Exit");

		aMenu = new JMenu("Window");
		mb.add(aMenu);

		nextItem = addMenuItem(aMenu, "Next");
		cascadeItem = addMenuItem(aMenu, "Cascade");
		tileItem = addMenuItem(aMenu, "Tile");

	}

	/**
	 * Registering this frame as listener sends every item's clicks to actionPerformed.
	 */
	public JMenuItem addMenuItem(JMenu _menu, String _label) {
		JMenuItem menuItem = new JMenuItem(_label);
		menuItem.addActionListener(this);
		_menu.add(menuItem);
		return menuItem;
	}
	
	/**
	 * Places the toolbar on the north edge and the given container in the centre of a new panel,
	 * which replaces the frame's content pane.
	 */
	protected void setupToolbar(Container _container) {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		
		newButton = addButton(toolBar, null, "Images/buttons/new.gif");
		openButton = addButton(toolBar, null, "Images/buttons/open.gif");
		saveButton = addButton(toolBar, null, "Images/buttons/save.gif");

		JPanel contentPane = new JPanel();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolBar, BorderLayout.NORTH);
		contentPane.add(_container);
		setContentPane(contentPane);		
	}
	
	JButton addButton(Container _container, String _name, String _iconFile) {
		return addButton(_container, _name, _iconFile, false);
	}
	
	JButton addButton(Container _container, String _name, String _iconFile, boolean _setImageObserver) {
		JButton button = new JButton();
		if ( _name != null ) {
			button.setText(_name);
		}
		ImageIcon icon = null;
		if ( _iconFile != null ) {
			icon = new ImageIcon(getClass().getResource(_iconFile));
			button.setIcon(icon);
			// Making the button the image observer lets an animated image repaint the button as
			// its frames arrive.
			if (_setImageObserver) {
				icon.setImageObserver(button);
			}
		}
		button.addActionListener(this);
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setRolloverEnabled(true);
		button.setBorderPainted(true);
		button.setContentAreaFilled(false);
		_container.add(button);
		return button;
	}
	
	/**
	 * Frames are two-thirds of the desktop height and span from nextFrameX to the right edge; if
	 * that width is less than the height, the frame takes the full width from x 0. After showing,
	 * x and y advance by frameDistance, and y resets to 0 when the next frame would pass the
	 * bottom. With a 900-pixel desktop the height is 600, so y wraps once it exceeds 300.
	 */
	public void createInternalFrame(Component c, String t, OctGraph _octGraph) {
		OctInternalFrame iframe = new OctInternalFrame(t, true, true, true, true, _octGraph);
		iframe.getContentPane().add(c);
		mdiDesktop.add(iframe);
		ImageIcon image = new ImageIcon(getClass().getResource(logo));
		iframe.setFrameIcon(image);
		iframe.addVetoableChangeListener(this);
		int height = (int) (mdiDesktop.getHeight() / 1.5);
		int desktopWidth = mdiDesktop.getWidth();
		int width = (desktopWidth - nextFrameX);
		if ( width < height ) {
			width = desktopWidth;
			nextFrameX = 0;
		}
		iframe.reshape(nextFrameX, nextFrameY, width, height);
		iframe.show();
		try {
			// A vetoed selection is ignored; the frame stays shown but unselected.
			iframe.setSelected(true);
		} catch (PropertyVetoException e) {
		}
		if ( frameDistance == 0 ) {
			frameDistance = iframe.getHeight() - iframe.getContentPane().getHeight();
		}
		nextFrameX += frameDistance;
		nextFrameY += frameDistance;
		if ( nextFrameY + height > mdiDesktop.getHeight() ) {
			nextFrameY = 0;
		}
	}

	/**
	 * Non-iconified frames are unmaximized and stacked at two-thirds of the desktop size, each
	 * offset by frameDistance from the last. x and y wrap to 0 separately when the next frame
	 * would cross the right or bottom edge. Iconified frames keep their place and do not advance
	 * the offsets.
	 */
	public void cascadeWindows() {
		// Get the frames from the desktop
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		int x = 0, y = 0;
		int width = (int) (mdiDesktop.getWidth() / 1.5);
		int height = (int) (mdiDesktop.getHeight() / 1.5);
		for ( int i = 0; i < frames.length; i++ ) {
			if ( !frames[i].isIcon() ) {
				try {
					frames[i].setMaximum(false);
					frames[i].reshape(x, y, width, height);
					x += frameDistance;
					y += frameDistance;
					// Wrap around at the desktop edge
					if ( x + width > mdiDesktop.getWidth() ) {
						x = 0;
					}
					if ( y + height > mdiDesktop.getHeight() ) {
						y = 0;
					}
				} catch (PropertyVetoException e) {
				}
			}
		}
	}
	
	public void tileWindows() {
		// Get the frames from the desktop
		JInternalFrame[] frames = mdiDesktop.getAllFrames();

		// Determine nearest square dimension
		int nFrames = 0;
		for ( int i = 0; i < frames.length; i++ ) {
			if ( !frames[i].isIcon() ) {
				nFrames++;
			}
		}
		// Returning when every frame is iconified also keeps rows from being 0 in the divisions
		// below.
		if ( nFrames == 0 ) {
			return;
		}
		// rows is the square root rounded down, cols the whole quotient, and the remainder becomes
		// extra rows in the last columns. For 5 frames, rows is 2, cols 2 and extra 1, so the
		// first column holds 2 frames at half height and the second holds 3 at one-third height.
		int rows = (int) Math.sqrt(nFrames);
		int cols = nFrames / rows;
		int extra = nFrames % rows;

		// Tile frames (the last columns get an extra row)
		int width = mdiDesktop.getWidth() / cols;
		int height = mdiDesktop.getHeight() / rows;
		int r = 0, c = 0;
		for ( int i = 0; i < frames.length; i++ ) {
			if ( !frames[i].isIcon() ) {
				try {
					frames[i].setMaximum(false);
					frames[i].reshape(c*width, r*height, width, height);
					r++;
					if ( r == rows ) {
						r = 0;
						c++;
						// Start using an extra row for the remaining columns
						if ( c == cols - extra ) {
							rows++;
							height = mdiDesktop.getHeight() / rows;
						}
					}
				} catch (PropertyVetoException e) {
				}
			}
		}
	}

	/**
	 * Each frame is disposed, iconified ones included.
	 */
	public void closeAllInternalFrames() {
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		for ( int i = 0; i < frames.length; i++ ) {
			frames[i].dispose();
		}
	}

	/**
	 * Returns the first frame that reports itself selected, or null when none does.
	 */
	JInternalFrame getSelectedInternalFrame() {
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		for ( int i = 0; i < frames.length; i++ ) {
			if ( frames[i].isSelected() ) {
				return frames[i];
			}
		}
		return null;
	}

	/**
	 * The search starts after the selected frame, wraps to 0 at the end of the array and skips
	 * iconified frames. With frames A, B and C and B selected, C is tried first, then A. If the
	 * search returns to the selected index, nothing changes.
	 */
	public void selectNextWindow() {
		JInternalFrame[] frames = mdiDesktop.getAllFrames();
		for ( int i = 0; i < frames.length; i++ ) {
			if ( frames[i].isSelected() ) {
				try {
					// Find next visible (non-icon) window
					int next = i + 1;
					while (true) {
						if ( next == i ) {
							// We came full circle and found nothing
							return;
						}
						if ( next == frames.length ) {
							// Wrap around at end of array
							next = 0;
						}
						if ( !frames[next].isIcon() ) {
							// Found another visible frame
							break;
						}
						next++;
					}
					frames[next].setSelected(true);
					frames[next].toFront();
					return;
				} catch (PropertyVetoException e) {
				}
			}
		}
	}

	/**
	 * Never throws, so every vetoable change on the internal frames, including closing, is
	 * accepted.
	 */
	public void vetoableChange(PropertyChangeEvent event) throws PropertyVetoException {
	}

	public void actionPerformed(ActionEvent evt) {
		// Handle each menu selection here
		Object source = evt.getSource();

		// Other sources, such as the New, Open and Save items and the toolbar buttons, fall
		// through here with no action.
		if ( source == exitItem ) {
			System.exit(0);
		} else if ( source == nextItem ) {
			selectNextWindow();
		} else if ( source == cascadeItem ) {
			cascadeWindows();
		} else if ( source == tileItem ) {
			tileWindows();
		} else if ( source == dragOutlineItem ) {
			mdiDesktop.putClientProperty("JDesktopPane.dragMode", dragOutlineItem.isSelected() ? "outline" : null);
		}
	}

}

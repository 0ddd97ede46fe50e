package com.tormerel.oct.gui;

import com.rbnb.api.Server;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.Sink;
import com.rbnb.source.rbnbSource;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.tormerel.oct.elements.OctNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Shared by the tests: the example server side in-process (the stand-in RBNB
 * server "Aircraft Server", the signal source "Aircraft" with 3 channels and
 * the toolbox "AlgorithmToolbox1" with FFT, as OctMdiFrame.startExampleRBNBServers
 * describes it), an OCT frame on it, and a user who answers modal dialogs.
 */
public class OctTestSupport {

	/**
	 * RBNB full names begin with "/", which is why the toolbox path is built on this name.
	 */
	public static final String SERVER = "/Aircraft Server";
	public static final String TOOLBOX = SERVER + "/AlgorithmToolbox1";
	public static final String FFT = "com.tormerel.algorithms.server.FFT";

	/** host:port of the example server side, started once per test run */
	public static synchronized String exampleServerSide() throws Exception {
		// The example server side is started only once per run. Later calls return the same
		// address, and synchronized keeps two callers from both starting it.
		if (address != null)
			return address;
		// Port 0 gets a free port from the system. The probe is closed before the server binds
		// that port.
		ServerSocket probe = new ServerSocket(0);
		String serverAddress = "localhost:" + probe.getLocalPort();
		probe.close();
		server = Server.launchNewServer(new String[] { "-a" + serverAddress, "-nAircraft Server" });

		rbnbSource source = new rbnbSource();
		source.setHostname(serverAddress);
		source.setSourceName("Aircraft");
		source.setChannels(3);
		source.setDCOffset(50.0);
		source.setAmplitude(20);
		source.setDoConnect(true);
		source.setDoStart(true);
		source.show();

		OctMdiFrame.AlgorithmFactoryThread toolbox = new OctMdiFrame.AlgorithmFactoryThread(
				null, serverAddress, "AlgorithmToolbox1", new String[] { FFT });
		// A daemon thread, so the toolbox does not keep the JVM alive after the tests.
		toolbox.setDaemon(true);
		toolbox.start();

		// ready when the signal flows and the toolbox answers
		Sink sink = new Sink();
		sink.OpenRBNBConnection(serverAddress, "testReady");
		// Up to 100 tries, each waiting up to 1 s for a fetch and then sleeping 100 ms. The loop
		// ends after the last try whether or not the server side is ready.
		for (int i = 0; i < 100; i++) {
			try {
				ChannelMap map = new ChannelMap();
				map.Add(SERVER + "/Aircraft/c2");
				sink.Request(map, 0, 0, "newest");
				// Ready needs both: data on channel c2 and FFT in the toolbox's algorithm list.
				if (sink.Fetch(1000).NumberOfChannels() == 1
						&& new AlgorithmFactoryClient(sink, TOOLBOX).getAlgorithmList().contains(FFT))
					break;
			} catch (Exception e) {
				// not yet there
			}
			Thread.sleep(100);
		}
		sink.CloseRBNBConnection();
		// The address is stored only after a launch that threw nothing, so a failed launch is
		// tried again on the next call.
		address = serverAddress;
		return address;
	}

	/** An OCT main window on the given server with a new, empty case (no library refresh). */
	public static OctMdiFrame newFrame(String _serverAddress) throws Exception {
		final OctMdiFrame[] frame = new OctMdiFrame[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame[0] = new OctMdiFrame();
				frame[0].setServerIPAddress(_serverAddress);
				frame[0].setSize(1200, 800);
				frame[0].setVisible(true);
				frame[0].createNewOctCase(true, false);
			}
		});
		// the frame's own first (empty) library refresh must not come after a test's
		waitForThreads();
		return frame[0];
	}

	/** Lets the posted document events reach the views. */
	public static void settle() throws Exception {
		// Each invokeAndWait returns only after the events queued before it have run. Three rounds
		// also cover events posted by the handlers of earlier rounds.
		for (int i = 0; i < 3; i++)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
				}
			});
	}

	/**
	 * Runs _action in a thread of its own, as a menu or button would, and answers
	 * each modal dialog it opens with the next answer: the text of the button to
	 * press, or "=text" to type text into the dialog's first text field before
	 * pressing the answer after it ("+button" and "2=text" see below). Without
	 * an answer left, the first button is pressed. Progress monitors and the
	 * frame's freeze are left to the program.
	 *
	 * @return the title and text of each dialog answered
	 */
	public static Vector answer(Runnable _action, String... _answers) throws Exception {
		Vector dialogs = new Vector();
		// A modal dialog blocks the thread that opens it, so the action runs in a thread of its
		// own while this one answers.
		Thread thread = new Thread(_action);
		thread.start();
		int next = 0;
		// The whole action, dialogs included, gets 60 s.
		long deadline = System.currentTimeMillis() + 60000;
		while (thread.isAlive() && System.currentTimeMillis() < deadline) {
			final JDialog dialog = findAnswerableDialog();
			if (dialog == null) {
				Thread.sleep(100);
				continue;
			}
			// let it open as a user sees it: its window-opened and focus handlers run first
			Thread.sleep(300);
			settle();
			dialogs.add(dialog.getTitle() + ": " + texts(dialog, new StringBuffer()));
			// Answers are used in order across all dialogs. When none are left, answer is null and
			// findButton picks the first button.
			String answer = (next < _answers.length ? _answers[next++] : null);
			// "+button" presses a radio button or check box, "2=text" types into the
			// second text field; both stay in the dialog for the next answer
			while (answer != null && (answer.startsWith("+") || answer.matches("\\d=.*"))) {
				fill(dialog, answer);
				answer = (next < _answers.length ? _answers[next++] : null);
			}
			if (answer != null && answer.startsWith("=")) {
				final String text = answer.substring(1);
				final JTextComponent field = (JTextComponent) find(dialog, JTextComponent.class);
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						field.setText(text);
					}
				});
				// After typing, the next answer is the button to press, or OK if no answers are
				// left.
				answer = (next < _answers.length ? _answers[next++] : "OK");
			}
			final AbstractButton button = findButton(dialog, answer);
			// invokeLater rather than invokeAndWait, since the click may open a modal dialog,
			// which would block this thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					button.doClick();
				}
			});
			// until it closes or its button opens a dialog of its own
			while (dialog.isShowing() && findAnswerableDialog() == dialog && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
		}
		// Allows 1 s more for the action to end after its last dialog.
		thread.join(1000);
		if (thread.isAlive())
			throw new AssertionError("still running; dialogs so far: " + dialogs);
		settle();
		return dialogs;
	}

	static void fill(final JDialog _dialog, final String _answer) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (_answer.startsWith("+")) {
					findButton(_dialog, _answer.substring(1)).doClick();
				} else {
					Vector fields = new Vector();
					collect(_dialog, JTextComponent.class, fields);
					((JTextComponent) fields.elementAt(_answer.charAt(0) - '1')).setText(_answer.substring(2));
				}
			}
		});
	}

	/**
	 * Places a node as the user does: selects the library item of type _type
	 * named _name (after a library refresh), then clicks the selected window at
	 * (_x, _y).
	 */
	public static OctNode place(final OctMdiFrame _frame, Class _type, String _name, final int _x, final int _y)
			throws Exception {
		// item is null if the library has not been refreshed, and getPath then throws.
		final DefaultMutableTreeNode item = OctLibraryTreeTest.find(
				(DefaultMutableTreeNode) _frame.getLibraryTree().getModel().getRoot(), _type, _name);
		final OctNode[] node = new OctNode[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				_frame.getLibraryTree().setSelectionPath(new TreePath(item.getPath()));
				// Selection and node creation run in the same event-thread task, with the library
				// item already selected.
				node[0] = _frame.getSelectedOctInternalFrame().getGraph().getOctMarqueeHandler()
						.createNode(_x, _y, -1, -1, null, false);
			}
		});
		settle();
		return node[0];
	}

	/**
	 * Waits for the threads the program started: library refreshes (a new
	 * frame, a new or opened case, Refresh, Arrange by), execute and stop.
	 */
	public static void waitForThreads() throws Exception {
		// Only the threads alive at this moment are waited for, each for up to 60 s.
		Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
		for (int i = 0; i < threads.length; i++)
			if (threads[i] instanceof OctMonitoredExecutionThread)
				threads[i].join(60000);
		settle();
	}

	/**
	 * The user presses _button, a button or menu item, on the event thread: a
	 * Runnable for answer() that ends when the threads the press started end.
	 */
	public static Runnable press(final AbstractButton _button) {
		return new Runnable() {
			public void run() {
				try {
					// press().run() must not be called on the event thread, because invokeAndWait
					// throws an Error there.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							_button.doClick();
						}
					});
					waitForThreads();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
	}

	/**
	 * Opens _file through File > Open, answering the file chooser.
	 *
	 * @return the dialogs the opening showed after the chooser
	 */
	public static Vector open(OctMdiFrame _frame, String _file) throws Exception {
		Vector dialogs = answer(press(_frame.openItem), "=" + _file, "Open");
		// The first dialog recorded is the file chooser itself.
		dialogs.remove(0);
		return dialogs;
	}

	/**
	 * Writes the test case (resource case.xml: sensor Aircraft, its c0 linked
	 * to FFT1 with BlockSize 32, its c1 to subsystem Sub holding FFT2) for the
	 * given server, node names prefixed with _prefix (they name the sources).
	 *
	 * @return the file's path
	 */
	public static String caseFile(String _address, String _prefix) throws Exception {
		String xml = new String(OctTestSupport.class.getResourceAsStream("case.xml").readAllBytes(), "UTF-8");
		File file = File.createTempFile("case" + _prefix, ".xml");
		file.deleteOnExit();
		// @ADDRESS must be replaced first. Otherwise the general "@" replacement would turn it
		// into the prefix followed by "ADDRESS".
		Files.write(file.toPath(), xml.replace("@ADDRESS", _address).replace("@", _prefix).getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Waits up to 20 s for a frame of _channel newer than time _after.
	 *
	 * @return the newest frame, an empty map if none came
	 */
	public static ChannelMap newest(String _address, String _channel, double _after) throws Exception {
		Sink sink = new Sink();
		sink.OpenRBNBConnection(_address, "testNewest");
		ChannelMap map = new ChannelMap();
		// 100 tries sleeping 200 ms each make the 20 s, plus up to 5 s per fetch.
		for (int i = 0; i < 100; i++) {
			ChannelMap request = new ChannelMap();
			request.Add(_channel);
			sink.Request(request, 0, 0, "newest");
			map = sink.Fetch(5000);
			// The frame must be strictly newer than _after.
			if (map.NumberOfChannels() == 1 && map.GetTimes(0)[0] > _after)
				break;
			// Reset after each try, so an older frame is never returned.
			map = new ChannelMap();
			Thread.sleep(200);
		}
		sink.CloseRBNBConnection();
		return map;
	}

	/**
	 * @return how many connections named _name ("sink temp": a sink named
	 * temp) this process has open, once a closed one had time to end
	 */
	public static int connections(String _name) throws Exception {
		// Gives closed connections 300 ms for their threads to end.
		Thread.sleep(300);
		int open = 0;
		Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
		for (int i = 0; i < threads.length; i++)
			if (threads[i].isAlive() && threads[i].getName().equals("RBNB " + _name))
				open++;
		return open;
	}

	/** @return the newest modal dialog showing with buttons to answer, null if none */
	static JDialog findAnswerableDialog() {
		Window[] windows = Window.getWindows();
		// The windows are searched from the end of the list.
		for (int i = windows.length - 1; i >= 0; i--) {
			if (windows[i] instanceof JDialog && windows[i].isShowing()
					&& ((JDialog) windows[i]).isModal()
					&& !((JDialog) windows[i]).isUndecorated() // the frame's freeze while a thread works
					&& find(windows[i], JProgressBar.class) == null
					&& find(windows[i], AbstractButton.class) != null)
				return (JDialog) windows[i];
		}
		return null;
	}

	static AbstractButton findButton(Container _container, String _text) {
		Vector buttons = new Vector();
		collect(_container, AbstractButton.class, buttons);
		for (int i = 0; i < buttons.size(); i++) {
			AbstractButton button = (AbstractButton) buttons.elementAt(i);
			// A null text matches the first button in depth-first component order.
			if (_text == null || _text.equals(button.getText()))
				return button;
		}
		throw new AssertionError("no button " + _text + " in " + _container);
	}

	static Component find(Container _container, Class _type) {
		Vector found = new Vector();
		collect(_container, _type, found);
		// Returns the first match in depth-first order, or null.
		return (found.isEmpty() ? null : (Component) found.elementAt(0));
	}

	static void collect(Container _container, Class _type, Vector _found) {
		Component[] children = _container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// A matching container is added and is still searched further.
			if (_type.isInstance(children[i]))
				_found.add(children[i]);
			if (children[i] instanceof Container)
				collect((Container) children[i], _type, _found);
		}
	}

	static String texts(Container _container, StringBuffer _text) {
		Component[] children = _container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Labels with null text are skipped. Each text found is followed by a newline, and
			// children of every container are read too.
			if (children[i] instanceof JLabel && ((JLabel) children[i]).getText() != null)
				_text.append(((JLabel) children[i]).getText()).append('\n');
			else if (children[i] instanceof JTextComponent)
				_text.append(((JTextComponent) children[i]).getText()).append('\n');
			if (children[i] instanceof Container)
				texts((Container) children[i], _text);
		}
		return _text.toString();
	}

	static String address;

	static Server server;
}

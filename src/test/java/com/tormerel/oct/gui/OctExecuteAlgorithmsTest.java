/*
 * Drives the toolbar's Execute and Stop buttons on cases prepared per test with their own name
 * prefix, answering the dialogs they raise. While the case runs, it checks the server side:
 * spectrum data, the subsystem and chat status texts, and the FFT's uploaded config.xml. A second
 * after Stop, no new spectrum sample may appear. The other tests show Execute refusing a case with
 * a deleted input port or unequal port variables, leaving Stop disabled, and the toolbox
 * correcting a block size set through Edit properties.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import com.rbnb.sapi.ChannelMap;
import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Execute algorithms and Stop (job 11): the toolbar's Execute validates the
 * case, starts the chat host, the subsystem and the algorithms on the toolbox
 * and uploads the ORT XML; Stop stops them. The toolbox also checks what
 * Edit properties sets.
 */
public class OctExecuteAlgorithmsTest {
	static final String SERVER = OctTestSupport.SERVER;

	@Test
	public void executeRunsSpectrumAndSubsystemUntilStop() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Ex");
		// Execute must raise exactly one dialog, the success message, which is answered with Close
		// Window.
		Vector dialogs = OctTestSupport.answer(OctTestSupport.press(frame.executeButton), "Close Window");
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("started successfully"));

		ChannelMap spectrum = OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0);
		double[] amplitudes = spectrum.GetDataAsFloat64(0);
		assertEquals(17, amplitudes.length); // BlockSize 32 from the case
		assertEquals(50.0, amplitudes[0], 1.0); // the signal's offset
		double time = spectrum.GetTimes(0)[0];
		assertEquals(1, OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", time).NumberOfChannels());
		// newestString polls until the text starts with "ok", so a subsystem that starts slowly
		// does not fail this check.
		assertEquals("ok: all 1 inputs ok", newestString(address, SERVER + "/ExSub/status"));
		assertTrue(newestString(address, SERVER + "/host-chat/status").startsWith("ok"));
		// The ORT XML is read back from under OCT/Main; the FFT's first name element must hold its
		// system path Main/ExFFT1.
		Element fft = OctXmlInfoTreeNode.getDomDocument(address, SERVER + "/OCT/Main/ExFFT1/config.xml").getDocumentElement();
		assertEquals("ohm:algorithm", fft.getTagName());
		assertEquals("Main/ExFFT1", fft.getElementsByTagName("name").item(0).getTextContent());

		dialogs = OctTestSupport.answer(OctTestSupport.press(frame.stopButton), "OK");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("Algorithm execution stopped!"));
		assertTrue(frame.executeButton.isEnabled());
		// The newest spectrum time is taken after Stop; one second later it must be the same with
		// a tolerance of 0, which shows no sample was added.
		time = OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0).GetTimes(0)[0];
		Thread.sleep(1000);
		assertEquals(time, OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0).GetTimes(0)[0], 0);
		frame.dispose();
	}

	@Test
	public void executeRefusesUnconnectedInputAndUnequalLink() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Va");
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctPort input = frame.getOctDocument().findNode("VaFFT1").getPort(0);
		// Deleting port 0 of VaFFT1 leaves the node with undefined input variables, and Execute
		// reports this by the node's quoted name.
		OctGraphPopupMenuTest.choose(graph, OctGraphPopupMenuTest.center(graph, input), "Delete...");
		Vector dialogs = OctTestSupport.answer(OctTestSupport.press(frame.executeButton), "OK");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("\"VaFFT1\"\n     has undefined input variables"));
		assertFalse(frame.stopButton.isEnabled());
		frame.dispose();

		OctMdiFrame unequal = open(address, "Vb");
		OctNode aircraft = unequal.getOctDocument().findNode("Aircraft");
		OctGraph unequalGraph = unequal.getSelectedOctInternalFrame().getGraph();
		OctGraphPopupMenuTest.choose(unequalGraph, OctGraphPopupMenuTest.center(unequalGraph, aircraft.getPort(0)),
				"Select output variables...", "+Add all to port ==>", "OK");
		// Execute is answered OK, OK and Cancel; its first dialog must name the unequal number of
		// port variables, and Stop stays disabled.
		dialogs = OctTestSupport.answer(OctTestSupport.press(unequal.executeButton), "OK", "OK", "Cancel");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("Unequal number of port variables"));
		assertFalse(unequal.stopButton.isEnabled());
		unequal.dispose();
	}

	@Test
	public void editPropertiesBlockSizeRefusedByToolbox() throws Exception {
		OctMdiFrame frame = open(OctTestSupport.exampleServerSide(), "Pv");
		OctGraph graph = frame.getSelectedOctInternalFrame().getGraph();
		OctAlgorithmNode fft = (OctAlgorithmNode) frame.getOctDocument().findNode("PvFFT1");
		// the second field is BlockSize (32 in the case); 100 is not a power of 2
		Vector dialogs = OctGraphPopupMenuTest.choose(graph, OctGraphPopupMenuTest.center(fft), "Edit properties...",
				"2=100", "OK", "OK", "OK");
		// The second recorded dialog carries the toolbox's change notice, and the node ends with
		// BlockSize 64 instead of the 100 typed in.
		assertTrue(dialogs.toString(), dialogs.get(1).toString().contains("changed by algorithm toolbox!"));
		assertEquals("64", fft.getProperties().get("BlockSize"));
		frame.dispose();
	}

	/**
	 * Makes a frame on the server and opens the case file for the given prefix, expecting the open
	 * to raise no dialogs.
	 */
	static OctMdiFrame open(String _address, String _prefix) throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(_address);
		assertEquals(new Vector(), OctTestSupport.open(frame, OctTestSupport.caseFile(_address, _prefix)));
		return frame;
	}

	/**
	 * Reads the first string of the channel up to 50 times, 200 ms apart (about 10 s), and stops
	 * once the text begins with "ok". An empty map counts as empty text, and the last text read is
	 * returned even if it never became "ok".
	 */
	static String newestString(String _address, String _channel) throws Exception {
		String status = "";
		for (int i = 0; i < 50 && !status.startsWith("ok"); i++) {
			ChannelMap map = OctTestSupport.newest(_address, _channel, 0);
			status = (map.NumberOfChannels() == 0 ? "" : map.GetDataAsString(0)[0]);
			Thread.sleep(200);
		}
		return status;
	}
}

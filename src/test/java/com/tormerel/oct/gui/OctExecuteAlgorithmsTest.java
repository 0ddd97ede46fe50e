package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import com.rbnb.sapi.ChannelMap;
import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.events.OctException;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * Execute algorithms and Stop (job 11): the toolbar's Execute validates the
 * case, starts the chat host, the subsystem and the algorithms on the toolbox
 * and uploads the ORT XML; Stop stops them.
 */
public class OctExecuteAlgorithmsTest {
	static final String SERVER = OctTestSupport.SERVER;

	@Test
	public void executeRunsSpectrumAndSubsystemUntilStop() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Ex");
		Vector dialogs = OctTestSupport.answer(() -> join(new ExecuteAlgorithmsThread(frame, frame)), "Close Window");
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("started successfully"));

		ChannelMap spectrum = OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0);
		double[] amplitudes = spectrum.GetDataAsFloat64(0);
		assertEquals(17, amplitudes.length); // BlockSize 32 from the case
		assertEquals(50.0, amplitudes[0], 1.0); // the signal's offset
		double time = spectrum.GetTimes(0)[0];
		assertEquals(1, OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", time).NumberOfChannels());
		assertEquals("ok: all 1 inputs ok", newestString(address, SERVER + "/ExSub/status"));
		assertTrue(newestString(address, SERVER + "/host-chat/status").startsWith("ok"));
		Element fft = OctXmlInfoTreeNode.getDomDocument(address, SERVER + "/OCT/Main/ExFFT1/config.xml").getDocumentElement();
		assertEquals("ohm:algorithm", fft.getTagName());
		assertEquals("Main/ExFFT1", fft.getElementsByTagName("name").item(0).getTextContent());

		dialogs = OctTestSupport.answer(() -> join(new StopAlgorithmsThread(frame, frame, false)), "OK");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("Algorithm execution stopped!"));
		assertTrue(frame.executeButton.isEnabled());
		time = OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0).GetTimes(0)[0];
		Thread.sleep(1000);
		assertEquals(time, OctTestSupport.newest(address, SERVER + "/ExFFT1/spectrum", 0).GetTimes(0)[0], 0);
		frame.dispose();
	}

	@Test
	public void executeRefusesUnconnectedInputAndUnequalLink() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Va");
		OctDocument doc = frame.getOctDocument();
		doc.deletePort(doc.findNode("VaFFT1").getPort(0));
		Vector dialogs = OctTestSupport.answer(() -> join(new ExecuteAlgorithmsThread(frame, frame)), "OK");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("\"VaFFT1\"\n     has undefined input variables"));
		assertFalse(frame.stopButton.isEnabled());
		frame.dispose();

		OctMdiFrame unequal = open(address, "Vb");
		OctNode aircraft = unequal.getOctDocument().findNode("Aircraft");
		aircraft.getPort(0).addVariable(aircraft.getVariableFromForcedFullName(SERVER + "/Aircraft/c1", 0));
		dialogs = OctTestSupport.answer(() -> join(new ExecuteAlgorithmsThread(unequal, unequal)), "OK", "OK", "Cancel");
		assertTrue(dialogs.toString(), dialogs.get(0).toString().contains("Unequal number of port variables"));
		assertFalse(unequal.stopButton.isEnabled());
		unequal.dispose();
	}

	@Test
	public void propertiesVerifiedByToolbox() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Pv");
		OctDocument doc = frame.getOctDocument();
		OctAlgorithmNode fft = (OctAlgorithmNode) doc.findNode("PvFFT1");
		assertTrue(doc.algorithmPropertiesVerifiedByServer(fft, address, false));

		Hashtable properties = fft.getProperties();
		((Vector) properties.get("InputChannels")).add("NULL");
		fft.setProperties(properties);
		assertFalse(doc.algorithmPropertiesVerifiedByServer(fft, address, false));
		assertEquals(1, fft.getInputChannels().size()); // the toolbox's count came back
		frame.dispose();
	}

	@Test
	public void ortXmlReadsBackAndUnknownChannelAnswersAtOnce() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		OctMdiFrame frame = open(address, "Xm");
		assertTrue(frame.getOctDocument().configureSubsystemAlgorithms(address, null));
		assertTrue(frame.getOctDocument().loadOrtXmlDataToRbnb(address));
		Element sub = OctXmlInfoTreeNode.getDomDocument(address, SERVER + "/OCT/Main/XmSub/config.xml").getDocumentElement();
		assertEquals("ohm:system", sub.getTagName());
		assertEquals("users", OctXmlInfoTreeNode.getDomDocument(address, SERVER + "/OCT/Main/users.xml").getDocumentElement().getTagName());

		long start = System.currentTimeMillis();
		try {
			OctXmlInfoTreeNode.getDomDocument(address, SERVER + "/OCT/Main/XmNone/config.xml");
			throw new AssertionError("no exception");
		} catch (OctException e) {
			assertEquals("No XML channel found", e.getMessage());
		}
		assertTrue(System.currentTimeMillis() - start < 5000);
		frame.getOctDocument().stopAlgorithms(null, false);
		frame.dispose();
	}

	static OctMdiFrame open(String _address, String _prefix) throws Exception {
		OctMdiFrame frame = OctTestSupport.newFrame(_address);
		String caseFile = OctTestSupport.caseFile(_address, _prefix);
		assertEquals(new Vector(), OctTestSupport.answer(() -> frame.openOctCase(caseFile)));
		return frame;
	}

	static String newestString(String _address, String _channel) throws Exception {
		String status = "";
		for (int i = 0; i < 50 && !status.startsWith("ok"); i++) {
			ChannelMap map = OctTestSupport.newest(_address, _channel, 0);
			status = (map.NumberOfChannels() == 0 ? "" : map.GetDataAsString(0)[0]);
			Thread.sleep(200);
		}
		return status;
	}

	static void join(Thread _thread) {
		try {
			_thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}

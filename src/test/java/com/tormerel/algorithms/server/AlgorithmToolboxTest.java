/*
 * Tests the algorithm factory client against a live example server. Before each test a sink is
 * opened to the address that OctTestSupport.exampleServerSide gives and wrapped in a client for
 * the toolbox; after each test the connection is closed. One test lists the classes, starts an FFT
 * on a sensor channel and then a chat host, and reads their output channels back. The other test
 * checks how setProperties reports values it had to change, and that an unknown class name is
 * refused.
 */
package com.tormerel.algorithms.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import com.rbnb.plugins.RPCException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.Sink;
import com.tormerel.algorithms.Algorithm;
import com.tormerel.algorithms.client.AlgorithmFactoryClient;
import com.tormerel.oct.gui.OctTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The algorithm toolbox (job 17), through OCT's client: it lists and creates
 * its algorithms, checks their properties and runs them on the server's data.
 */
public class AlgorithmToolboxTest {
	static final String SERVER = OctTestSupport.SERVER;

	/**
	 * These fields are set afresh by connect before each test, and the sink is closed by close
	 * after it, so no connection is carried from one test to the next.
	 */
	String address;
	Sink sink;
	AlgorithmFactoryClient toolbox;

	@Before
	public void connect() throws Exception {
		address = OctTestSupport.exampleServerSide();
		sink = new Sink();
		sink.OpenRBNBConnection(address, "toolboxTest");
		// The client is handed the sink only after its connection is open.
		toolbox = new AlgorithmFactoryClient(sink, OctTestSupport.TOOLBOX);
	}

	@After
	public void close() {
		sink.CloseRBNBConnection();
	}

	@Test
	public void runsFftOnSensorChannelAndChatHost() throws Exception {
		Vector list = toolbox.getAlgorithmList();
		assertTrue(list.toString(), list.contains(OctTestSupport.FFT) && list.contains(Subsystem.class.getName()));

		Algorithm fft = toolbox.createAlgorithm(OctTestSupport.FFT);
		Hashtable properties = fft.getProperties();
		properties.put("Name", "TbFFT");
		// The FFT's single input is channel c2 of the Aircraft source, named with the server
		// prefix in front.
		properties.put("InputChannels", new Vector(java.util.List.of(SERVER + "/Aircraft/c2")));
		assertTrue(fft.setProperties(properties));
		assertFalse(fft.isRunning());
		assertTrue(fft.start());
		// 33 spectrum values is 64/2 + 1, the same relation that gives 17 values for BlockSize 32
		// elsewhere. A first value within 1 of 50 matches the offset of the input signal.
		ChannelMap spectrum = OctTestSupport.newest(address, SERVER + "/TbFFT/spectrum", 0);
		assertEquals(33, spectrum.GetDataAsFloat64(0).length);
		assertEquals(50.0, spectrum.GetDataAsFloat64(0)[0], 1.0);
		assertTrue(fft.stop());
		assertFalse(fft.isRunning());

		Algorithm chat = toolbox.createAlgorithm(ChatHost.class.getName());
		properties = chat.getProperties();
		properties.put("Name", "TbChat");
		assertTrue(chat.setProperties(properties));
		assertTrue(chat.start());
		// The chat host is checked only for one channel each under chat and status, not for what
		// they contain.
		assertEquals(1, OctTestSupport.newest(address, SERVER + "/TbChat/chat", 0).NumberOfChannels());
		assertEquals(1, OctTestSupport.newest(address, SERVER + "/TbChat/status", 0).NumberOfChannels());
		assertTrue(chat.stop());
	}

	@Test
	public void setPropertiesSaysWhenItCorrectedAndUnknownClassFails() throws Exception {
		try {
			// Sqrt is expected to be unknown to the toolbox; if the call returns, the next line
			// fails the test because no RPCException came.
			toolbox.createAlgorithm("com.tormerel.algorithms.server.Sqrt");
			throw new AssertionError("no RPCException");
		} catch (RPCException e) {
			// expected
		}

		Algorithm fft = toolbox.createAlgorithm(OctTestSupport.FFT);
		Hashtable properties = fft.getProperties();
		properties.put("SubscriptionStart", "newest");
		assertTrue(fft.setProperties(properties)); // "NULL" input and an added SubscriptionStart
		properties.put("BlockSize", "12");
		// A BlockSize of 12 is refused and setProperties returns false; the next line shows that
		// the stored value is 64, not 12.
		assertFalse(fft.setProperties(properties));
		assertEquals("64", fft.getProperties().get("BlockSize"));
		properties.put("BlockSize", "64");
		((Vector) properties.get("InputChannels")).add("NULL");
		// A second input "NULL" has been added to the vector taken from properties; the FFT
		// refuses it and keeps exactly one input.
		assertFalse(fft.setProperties(properties));
		assertEquals(1, ((Vector) fft.getProperties().get("InputChannels")).size());

		Algorithm subsystem = toolbox.createAlgorithm(Subsystem.class.getName());
		properties = subsystem.getProperties();
		// Asking the subsystem for two inputs makes setProperties report a change, because it
		// grows both InputChannels and their info to two entries. After that, its own properties
		// pass back unchanged and return true.
		properties.put("nInputs", "2");
		assertFalse(subsystem.setProperties(properties));
		assertEquals(2, ((Vector) subsystem.getProperties().get("InputChannels")).size());
		assertEquals(2, ((Vector) subsystem.getPropertiesInfo().get("InputChannels")).size());
		assertTrue(subsystem.setProperties(subsystem.getProperties()));
	}
}

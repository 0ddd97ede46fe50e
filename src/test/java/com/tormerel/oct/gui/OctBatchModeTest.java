package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import com.rbnb.sapi.ChannelMap;

import org.junit.Test;

/**
 * Batch mode (job 16): OctMdiApp -b case.xml loads the case and executes its
 * algorithms on the server the case names, with no window.
 */
public class OctBatchModeTest {

	@Test
	public void batchModeExecutesCaseWithoutWindow() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		String caseFile = OctTestSupport.caseFile(address, "Ba");
		final OctMdiFrame[] frame = new OctMdiFrame[1];
		assertEquals(new Vector(), OctTestSupport.answer(() -> frame[0] = new OctMdiFrame(caseFile)));
		assertFalse(frame[0].isShowing());

		String channel = OctTestSupport.SERVER + "/BaFFT1/spectrum";
		ChannelMap spectrum = OctTestSupport.newest(address, channel, 0);
		assertEquals(17, spectrum.GetDataAsFloat64(0).length);
		assertEquals(1, OctTestSupport.newest(address, channel, spectrum.GetTimes(0)[0]).NumberOfChannels());
		assertEquals(1, OctTestSupport.newest(address, OctTestSupport.SERVER + "/BaSub/status", 0).NumberOfChannels());
		assertTrue(frame[0].getOctDocument().stopAlgorithms(null, true));
		frame[0].dispose();
	}
}

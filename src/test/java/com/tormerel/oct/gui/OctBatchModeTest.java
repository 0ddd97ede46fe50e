/*
 * Runs OctMdiApp.main with -b on a case file made for prefix "Ba" and expects no dialogs. The
 * batch frame is then found among Frame.getFrames() by its runningInBatchMode flag. The server
 * must show spectrum and subsystem status data before the algorithms are stopped and the frame
 * disposed.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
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
		assertEquals(new Vector(), OctTestSupport.answer(() -> OctMdiApp.main(new String[] { "-b", caseFile })));
		OctMdiFrame frame = null;
		Frame[] frames = Frame.getFrames();
		for (int i = 0; i < frames.length; i++)
			if (frames[i] instanceof OctMdiFrame && ((OctMdiFrame) frames[i]).runningInBatchMode)
				frame = (OctMdiFrame) frames[i];
		// frame stays null if main made no batch frame, and this line then fails with a
		// NullPointerException.
		assertFalse(frame.isShowing());

		String channel = OctTestSupport.SERVER + "/BaFFT1/spectrum";
		ChannelMap spectrum = OctTestSupport.newest(address, channel, 0);
		assertEquals(17, spectrum.GetDataAsFloat64(0).length);
		assertEquals(1, OctTestSupport.newest(address, channel, spectrum.GetTimes(0)[0]).NumberOfChannels());
		assertEquals(1, OctTestSupport.newest(address, OctTestSupport.SERVER + "/BaSub/status", 0).NumberOfChannels());
		assertTrue(frame.getOctDocument().stopAlgorithms(null, true));
		frame.dispose();
	}
}

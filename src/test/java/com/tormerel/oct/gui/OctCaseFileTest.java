/*
 * Opens a prepared case with prefix "Cf", saves it through the Save item by giving the file dialog
 * a path, and reopens the saved file. The reopened document must match in link count, nesting,
 * properties, icon bounds, port side and forced variable names. Its XML must equal the first apart
 * from the generation line. The case is then rewritten with empty info elements, which must load
 * as empty strings.
 */
package com.tormerel.oct.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import com.tormerel.oct.elements.OctAlgorithmNode;
import com.tormerel.oct.elements.OctDocument;

import org.junit.Test;

/**
 * Save a case and open it again (job 10): File Save writes the case XML, File
 * Open reads it back to the same nodes, links, variables, properties and icons.
 */
public class OctCaseFileTest {

	@Test
	public void savedCaseOpensAsSaved() throws Exception {
		String address = OctTestSupport.exampleServerSide();
		final OctMdiFrame frame = OctTestSupport.newFrame(address);
		final String caseFile = OctTestSupport.caseFile(address, "Cf");
		assertEquals(new Vector(), OctTestSupport.open(frame, caseFile));
		String saved = frame.getCaseXML();

		// The saved copy sits next to the case file and is deleted when the JVM exits.
		final File file = new File(caseFile + "-saved.xml");
		file.deleteOnExit();
		OctTestSupport.answer(OctTestSupport.press(frame.saveItem), "=" + file.getPath(), "Save");
		assertEquals(new Vector(), OctTestSupport.open(frame, file.getPath()));

		OctDocument doc = frame.getOctDocument();
		assertEquals(3, doc.getLinkCount());
		assertEquals("CfSub", doc.findNode("CfFFT2").getParent().getName());
		assertEquals("32", ((OctAlgorithmNode) doc.findNode("CfFFT1")).getProperties().get("BlockSize"));
		assertEquals(new Rectangle(478, 119, 70, 70), doc.findNode("CfFFT1").getNodeIcon().getBounds());
		assertEquals("left", doc.findNode("CfFFT1").getPort(0).getPortIcon().getPositionTag());
		assertEquals(OctTestSupport.SERVER + "/Aircraft/c1", doc.findNode("Aircraft").getPort(1).getVariable(0).getForcedFullName());
		// Both sides pass through withoutDate, so only the "Generated on" line may differ between
		// the two saves.
		assertEquals(withoutDate(saved), withoutDate(frame.getCaseXML()));

		// channels without info are saved with empty info elements
		Files.write(file.toPath(), saved.replace("<info>input channel</info>", "<info/>")
				.replace("<info>output channel</info>", "<info/>").getBytes("UTF-8"));
		// Reopened from the XML taken before saving, with both info texts blanked, so the loader
		// has to turn each <info/> into an empty string.
		assertEquals(new Vector(), OctTestSupport.open(frame, file.getPath()));
		OctAlgorithmNode fft2 = (OctAlgorithmNode) frame.getOctDocument().findNode("CfFFT2");
		assertEquals("", fft2.getInputChannelsInfo().elementAt(0));
		assertEquals("", fft2.getOutputChannelsInfo().elementAt(0));
		frame.dispose();
	}

	static String withoutDate(String _xml) {
		// The pattern removes everything from "Generated on" to the end of that line but keeps the
		// newline itself.
		return _xml.replaceAll("Generated on [^\n]*", "");
	}
}

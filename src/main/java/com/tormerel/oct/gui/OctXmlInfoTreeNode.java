/*
 * Stands for an info channel in the library tree and loads its XML. getDomDocument opens a
 * temporary RBNB sink, fetches the newest string sample of the channel and closes the connection.
 * It then strips line breaks and tabs and parses the text into a DOM document, with external
 * entities and DTD loading turned off.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.events.OctException;
import com.rbnb.sapi.ChannelMap;
import com.rbnb.sapi.ChannelTree;
import com.rbnb.sapi.Sink;

import java.awt.Font;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class OctXmlInfoTreeNode extends OctLibraryTreeNode {
	public OctXmlInfoTreeNode(OctLibraryTree _tree, ChannelTree.Node _node) {
		super(
			_tree,
			_node,
			nodeIcon,
			nodeFont,
			false
		);
	}

	protected OctLibraryTreeNode copySelf() {
		return new OctXmlInfoTreeNode(octLibraryTree, (ChannelTree.Node)getUserObject());
	}

	public Document getDomDocument(String _serverIPAddress) throws Exception {
		// Uses this node's full channel name, which comes from the base class.
		return getDomDocument(_serverIPAddress, fullNodeName);
	}

	public static Document getDomDocument(String _serverIPAddress, String _fullNodeName) throws Exception {
		ChannelMap channelMap = new ChannelMap();
		channelMap.Add(_fullNodeName);
		Sink sink = new Sink();
		sink.OpenRBNBConnection(_serverIPAddress, "temp");
		String[] data;
		try {
			// Asks for the newest sample with zero duration, so only the latest value is
			// requested.
			sink.Request(channelMap, 0., 0., "newest");
			channelMap = sink.Fetch(-1L);
			if (channelMap.NumberOfChannels() == 0) throw new OctException("No XML channel found");
			int channelIndex = 0;
			if (channelMap.GetType(channelIndex) != ChannelMap.TYPE_STRING) throw new OctException("XML channel does not contain string");
			data = channelMap.GetDataAsString(channelIndex);
		} finally {
			// This runs even when the fetch or the type checks throw, so the connection is closed
			// in every case.
			sink.CloseRBNBConnection();
		}

		// Only the first string of the channel is parsed. Removing newlines, carriage returns and
		// tabs also removes them from any text content, so "a\tb" becomes "ab".
		String xmlInfo = data[0];
		xmlInfo = xmlInfo.replaceAll("\n", "");
		xmlInfo = xmlInfo.replaceAll("\r", "");
		xmlInfo = xmlInfo.replaceAll("\t", "");
		InputSource xmlInputSource = new InputSource(new StringReader(xmlInfo));

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// the XML comes from a server, so external entities and DTDs are not resolved
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException _e) {
			// parser does not support these features; keep its defaults
		}
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(xmlInputSource);
	}

	protected static final Font nodeFont = new Font(null, Font.ITALIC, 12);
	protected static final String nodeIcon = "Images/info.gif";
}

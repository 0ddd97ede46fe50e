/*
 * Renders XML as colored, indented text in the OctXml text pane by walking a DOM tree and
 * appending styled fragments one at a time. Node selections and node events pick what to show: a
 * sensor node fetches one XML document per output variable from the server, and any other node
 * gets a system DOM built by the document's XML factory. Library-tree selections of
 * OctXmlInfoTreeNode show that entry's DOM, while link and port selections only clear the pane.
 * Each display starts by clearing the pane through flushMetadata, and the "active" check box gates
 * node and library-tree output.
 */
package com.tormerel.oct.gui;

import com.tormerel.oct.elements.OctCompositeNode;
import com.tormerel.oct.elements.OctDocument;
import com.tormerel.oct.elements.OctLink;
import com.tormerel.oct.elements.OctNode;
import com.tormerel.oct.elements.OctPort;
import com.tormerel.oct.elements.OctSensorNode;
import com.tormerel.oct.elements.OctVariable;
import com.tormerel.oct.events.OctEvent;
import com.tormerel.oct.events.OctException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JTextPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *   View that shows the XML of the selected element with syntax coloring.
 */

public class OctXmlView extends OctView implements ActionListener {
    public OctXmlView(String _name, OctMdiFrame _octMdiFrame, OctDocument _octDocument, OctCompositeNode _viewNode, OctLibraryTree _libraryTree) {
        super(_name, _octMdiFrame, _octDocument, _viewNode, _libraryTree);

        // The pane must exist before displayDocument runs, because flushMetadata and addToMetadata
        // both read it; activeBox is already built by its field initializer at this point.
        metadata = new OctXml("OctXml",this);
        activeBox.addActionListener(this);
        displayDocument();  //retrieves and displays the document
    }

    /**
     * The indent level passed in is not used; sensor output and system DOMs both start at indent 0
     * through displayDom.
     */
    protected void displayNode(OctNode _node, int _indentLevel) {
        flushMetadata();
        if (! isActive()) {
            return;  // This view is no longer active.
        }

        if (_node == null) {
            return;
        }        
        //Get the appropriate text.  This depends on the node type...
        
        if (_node instanceof OctSensorNode) {
            // Sensor nodes show the XML metadata of each of their variables.
            try {
                // For each output variable the XML is looked up under its full name plus ".xml".
                // The first failure stops the loop, so documents already shown stay and the "not
                // found" message is appended after them.
                Enumeration e = _node.getVariablesEnumeration(OctPort.OUTPUT);
                while (e.hasMoreElements()) {
                    OctVariable var = (OctVariable) e.nextElement();

                    String fullNodeName = var.getFullName() + ".xml";
                    
                    // A missing xml metadata entry throws and is reported below.
                    Document domDocument = OctXmlInfoTreeNode.getDomDocument(octMdiFrame.getServerIPAddress(), fullNodeName);
                    displayDom(domDocument);
                    addToMetadata("\n\n", "regular",0);
                }
            }
            catch (Exception e) {
                addToMetadata("Sensor MetaData not found","regular",0);
            }
            // Returning here keeps sensor nodes from also being rendered as a system DOM below.
            return;
        }

        // Any other node: build and show its system DOM.

        try { 
            Document domDocument = octDocument.getXMLFactory().buildSystemDom(_node, false);
            displayDom(domDocument);
        }
        catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Each value names a style that initStylesForTextPane registers, and it must match an addStyle
     * name there.
     */
    String syntaxFont = "blue", tagFont = "red", attribNameFont = "reditalic",
        attribFont = "redbold", nodeFont = "bold";

    /**
     * An element is written on one line only when it has no attributes and at most one child,
     * which is text. For example, <a>hi</a> has len 1 and a text child, so it prints "<a>hi</a>"
     * and then a newline with no inner indent. An element with one attribute is multi-line: the
     * open tag is followed by a newline, the children sit one level deeper, and the close tag is
     * indented at this element's level. Whitespace text nodes between child elements count toward
     * len.
     */
    public void displayElement(Element element, int indentLevel) throws OctException {
        openElement(element, indentLevel);
        NodeList nodelist = element.getChildNodes();
        int len = nodelist.getLength();
        boolean multiLine = len > 1 || (element.getAttributes() != null &&
            element.getAttributes().getLength() > 0) ||
            (len > 0 && nodelist.item(0).getNodeType() != Node.TEXT_NODE);
        if (multiLine) {
            addToMetadata("\n",syntaxFont,0);
            displayChildren(nodelist, indentLevel+1);
            closeElement(element, indentLevel);
        }
        else {
            // Children get indent 0 here so that text follows the open tag directly on the same
            // line.
            displayChildren(nodelist, 0);
            closeElement(element, 0);
        }
    }

    public void displayChildren(NodeList nodelist, int indentLevel) throws OctException {
        int len = nodelist.getLength();
        for (int i = 0; i < len; i++) {
            Node child = nodelist.item(i);
            short type = child.getNodeType();
            if (type == Node.ELEMENT_NODE) {
                displayElement((Element) child, indentLevel);
            }
            else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                // Text and CDATA are appended as-is in the bold style, with no indent, so any line
                // breaks come from the source text.
                addToMetadata(child.getNodeValue(),nodeFont,0);
            }
            else if (type == Node.ENTITY_REFERENCE_NODE) {
                // An entity reference is expanded by rendering its children at the same indent
                // level.
                displayChildren(child.getChildNodes(), indentLevel);
            }
            else if (type != Node.COMMENT_NODE && type != Node.PROCESSING_INSTRUCTION_NODE) {
                // Comments and processing instructions are skipped silently. Any other node type
                // aborts the whole rendering, and the exception reaches the caller's catch block
                // after part of the output has already been appended.
                throw new OctException("Unknown node type");
            }
        }
    }

    public void openElement(Element element, int indentLevel) {
        addToMetadata("<",syntaxFont,indentLevel);
        addToMetadata(element.getTagName(),tagFont,0);
        NamedNodeMap attribs = element.getAttributes();
        if (attribs != null) {
            int len = attribs.getLength();
            for (int i = 0; i < len; i++) {
                String attribName = attribs.item(i).getNodeName();
                addToMetadata(" " + attribName,attribNameFont,0);
                addToMetadata("=\"",syntaxFont,0);
                // The value is read back by name through the element rather than from the
                // attribute node.
                String attrib = element.getAttribute(attribName);
                addToMetadata(attrib,attribFont,0);
                addToMetadata("\"",syntaxFont,0);
            }
        }
        addToMetadata(">",syntaxFont,0);
    }

    /**
     * The indent applies only to the "</" fragment, and every close tag ends its line.
     */
    public void closeElement(Element element, int indentLevel) {
        addToMetadata("</",syntaxFont,indentLevel);
        addToMetadata(element.getTagName(),tagFont,0);
        addToMetadata(">\n",syntaxFont,0);
    }

    public void displayDom(Document _domDocument) throws OctException {
        Element root = _domDocument.getDocumentElement();
        displayElement(root, 0);
        // Moves the caret back to the start so the pane shows the top of the appended text.
        metadata.setCaretPosition(0);
    }

    public void displayDocument() {
        flushMetadata();
boolean noDocumentDisplay = true;
if (noDocumentDisplay) return;
        if (octDocument == null) {
            return;  // no document to display
        }

        if (! isActive()) {
            return;  // This view is no longer active.
        }

        Document domDocument;
        try {
            if (caseXml) {
                domDocument = octDocument.getXMLFactory().buildOctCaseDom(octMdiFrame.getServerIPAddress());
            }
            else {
                domDocument = octDocument.getXMLFactory().buildSystemDom(null, false);
            }
            displayDom(domDocument);
        }
        catch (Exception e) {
            reportException(e);
        }
    }

    /**
     * Re-registering the styles on each clear keeps every style name used by addToMetadata
     * resolvable. Removing the whole length empties the pane, and any exception from the removal
     * is ignored.
     */
    protected void flushMetadata() {
        initStylesForTextPane(metadata);
        javax.swing.text.Document doc = metadata.getDocument();
        try {
            doc.remove(0, doc.getLength());
        }
        catch(Exception e) { };
    }


    /**
     * Each indent level adds five spaces before the text, so level 2 prepends ten spaces. Text is
     * always appended at the document's end, and insertion errors are ignored.
     */
    protected void addToMetadata(String info, String style, int indentLevel) {
        String indent = "     ";
        String indentedInfo = "";
        for (int i = 0; i < indentLevel; i++) {
            indentedInfo += indent;
        }
        indentedInfo += info;

        javax.swing.text.Document doc = metadata.getDocument();
        try {
            doc.insertString(doc.getLength(),indentedInfo,metadata.getStyle(style));
        }
        catch(Exception e) { };
    }

    protected void initStylesForTextPane(JTextPane textPane) {
        // Every named style derives from "regular", which inherits from the shared default style,
        // so the color and weight styles only override what they change.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

        Style regular = textPane.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");

        Style s = textPane.addStyle("italic", regular);
        StyleConstants.setItalic(s, true);

        s = textPane.addStyle("bold", regular);
        StyleConstants.setBold(s, true);

        s = textPane.addStyle("small", regular);
        StyleConstants.setFontSize(s, 10);

        s = textPane.addStyle("large", regular);
        StyleConstants.setFontSize(s, 16);

        s = textPane.addStyle("blue", regular);
        StyleConstants.setForeground(s, Color.blue);

        s = textPane.addStyle("red", regular);
        StyleConstants.setForeground(s, Color.red);

        s = textPane.addStyle("gray", regular);
        StyleConstants.setForeground(s, Color.gray);

        s = textPane.addStyle("redbold", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, Color.red);

        s = textPane.addStyle("reditalic", regular);
        StyleConstants.setItalic(s, true);
        StyleConstants.setForeground(s, Color.red);

        s = textPane.addStyle("greenbold", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, Color.green);
    }

    public void setMetadata(OctXml _metadata) {
        metadata = _metadata;
    }

    public OctXml getMetadata() {
        return metadata;
    }

    /**
     * A non-null node is rendered directly; a null selection falls back to displayDocument.
     */
    public void selectNode(OctNode _node) {
        if (_node != null) {
            flushMetadata();
            int indentLevel = 1;
            displayNode(_node, indentLevel);
        }
        else {
            displayDocument();
        }
    }

    /**
     * Links have no XML rendering here, so selecting one only clears the pane.
     */
    public void selectLink(OctLink _link) {
        if (_link != null) {
            flushMetadata();
        }
        else {
            displayDocument();
        }
    }

    public void selectPort(OctPort _port) {
        if (_port != null) {
            flushMetadata();
        }
        else {
            displayDocument();
        }
    }

    public void processOctEvent(OctEvent _evt) {
        int evtID = _evt.getID();

        // All four node events re-render just the event's first node.
        if (evtID == OctEvent.NODE_SELECTED || evtID == OctEvent.NODE_CHANGED ||
                evtID == OctEvent.NODE_ADDED || evtID == OctEvent.CHILD_ADDED) {
            flushMetadata();
            int indentLevel = 1;
            displayNode(_evt.getNode(0),indentLevel);  // only the first node is shown
        }
        else if (evtID == OctEvent.LINK_SELECTED || evtID == OctEvent.LINK_CHANGED ||
                evtID == OctEvent.LINK_ADDED) {
            flushMetadata();
        }
        else if (evtID == OctEvent.PORT_SELECTED || evtID == OctEvent.PORT_CHANGED ||
                evtID == OctEvent.PORT_ADDED) {
            flushMetadata();
        }
        else  {
            displayDocument();
        }
    }

    public void valueChanged(TreeSelectionEvent _evt) {
        // Selection events from other trees are ignored.
        if (_evt.getSource() == libraryTree) {
            // An inactive view clears the pane instead of keeping stale XML.
            if (! isActive()) {
                flushMetadata();
                return;  // This view is no longer active.
            }

            OctLibraryTreeNode selectedLibraryTreeNode = null;
            boolean onlyAddable = false;
            selectedLibraryTreeNode = libraryTree.getSelectedLibraryTreeNode(onlyAddable);

            // A null selection leaves the current text in place, while any other selection clears
            // it. Only an OctXmlInfoTreeNode then refills the pane.
            if (selectedLibraryTreeNode != null) {
                flushMetadata();
            }

            if (selectedLibraryTreeNode instanceof OctXmlInfoTreeNode) {
                Document domDocument;
                OctXmlInfoTreeNode xmlInfoTreeNode =  (OctXmlInfoTreeNode) selectedLibraryTreeNode;
                try {
                    domDocument = xmlInfoTreeNode.getDomDocument(octMdiFrame.getServerIPAddress());
                    displayDom(domDocument);
                }
                catch (Exception _e) {
                    reportException(_e);
                }
            }
        }
    }

    /**
     * The view counts as active exactly while the check box is ticked.
     */
    public boolean isActive() {
        return activeBox.isSelected();
    }

    public JCheckBox getActiveBox() {
        return activeBox;
    }

    /*****************************************************************
    Handle the "active" check box.
    *****************************************************************/
    public void actionPerformed(ActionEvent _evt) {
        Object source =  _evt.getSource();
        // Toggling the box refreshes through displayDocument and then shades the pane: white when
        // active, light gray when inactive.
        if (source == activeBox) {
            displayDocument();
            if (isActive()) {
                metadata.setBackground(Color.white);
            }
            else {
                metadata.setBackground(Color.lightGray);
            }
        }
    }

    protected boolean caseXml = false;
    protected OctXml metadata;
    /**
     * Starts ticked, so a new view is active from construction.
     */
    protected JCheckBox activeBox = new JCheckBox("active", true);
}

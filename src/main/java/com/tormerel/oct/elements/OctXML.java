package com.tormerel.oct.elements;

import com.tormerel.oct.events.OctException;

import java.io.CharArrayWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Static helpers that build a DOM document with a fixed header comment and namespace declarations,
 * and serialize one back to a string.
 */
class OctXML {
  private static final String OHM_SCHEMA_URL =
      "http://schema.example/schema/ohm_schema.xsd";

////////////////////////////////////////////////////////////////////////////////////////////////
// public methods
////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Create a DOM XML Document
   * @param _tag information
   * @return Document
   */
  public static Document createDOM(String _tag) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // The validating flag only applies to parsing, so the empty document built below is never
    // checked against any schema.
    factory.setValidating(true);
    factory.setNamespaceAware(true);
    DocumentBuilder builder = factory.newDocumentBuilder();
    Document domDocument = builder.newDocument(); // add comment
    // The timestamp uses the default locale and time zone, so the header text differs between
    // machines and runs.
    SimpleDateFormat formatter = new SimpleDateFormat(
          "MM/dd/yyyy 'at' hh:mm:ss a zzz");
    String dateString = formatter.format(new Date());
    String comment = new StringBuffer().append("\n\n")
                                       .append(_tag)
                                       .append(" description, generated using '")
                                       .append(OctXML.OHM_SCHEMA_URL)
                                       .append("'\nGenerated on ")
                                       .append(dateString)
                                       .append("\n")
                                       .toString();
    // The comment is appended before the root element, so it appears ahead of the root in the
    // output.
    domDocument.appendChild(domDocument.createComment(comment));
    Element rootElement = domDocument.createElement(_tag);
    // These namespace declarations are plain attributes from a non-namespace createElement, so the
    // root element itself carries no namespace.
    rootElement.setAttribute("xmlns:xsi",
                             "http://www.w3.org/2001/XMLSchema-instance");
    rootElement.setAttribute("xmlns:ohm", OctXML.OHM_SCHEMA_URL);
    domDocument.appendChild(rootElement);
    return domDocument;
  }

  /**
   * Add a text node to a document element
   * @param _domDocument DOM Document
   * @param _rootElement root element
   * @param _label of node
   * @param _text in node
   * @return element holding the text node
   * @throws Exception if an error
   */
  public static Element addTextNode2DOM(Document _domDocument,
                                        Element _rootElement, String _label,
                                        String _text) throws Exception {
    Element element = _domDocument.createElement(_label);
    element.appendChild(_domDocument.createTextNode(_text));
    _rootElement.appendChild(element);
    return element;
  }

  /**
   * Convert a DOM document to XML string
   * @param _domDocument DOM Document
   * @return xml string
   * @throws Exception if an error
   */
  public static String toString(Document _domDocument) throws Exception {
    if (_domDocument == null) {
      throw new OctException("Null DOM document passed to getXML");
    }
    // Merges adjacent text nodes under the root. A document with no root element fails here even
    // though the null check passed.
    _domDocument.getDocumentElement().normalize();
    TransformerFactory tFactory = TransformerFactory.newInstance();
    // A transformer with no stylesheet copies the tree unchanged into the writer.
    Transformer transformer =  tFactory.newTransformer();
    CharArrayWriter charwriter = new CharArrayWriter();
    StreamResult result = new StreamResult(charwriter);
    DOMSource source = new DOMSource(_domDocument);
    transformer.transform(source, result);
    return charwriter.toString();
  }

}

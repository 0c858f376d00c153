// Stand-in for the workflow host: XML text to a DOM document and back, with the JDK.
package com.tandbergtv.workflow.adaptor.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLDocumentUtility {

  /**
   * @param xml the XML text
   * @return the parsed document
   * @throws Exception when the text is not well-formed XML
   */
  public static Document loadXml(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml)));
  }

  /**
   * @param document the document to write
   * @return its XML text
   * @throws Exception when the document cannot be written
   */
  public static String convertToString(Document document) throws Exception {
    StringWriter out = new StringWriter();
    TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(document), new StreamResult(out));
    return out.toString();
  }
}

// Stand-in for the workflow host: writes a workflow message as XML, in the form the README gives.
package com.tandbergtv.workflow.message.util;

import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Marshaller {

  public static Marshaller newMarshaller() {
    return new Marshaller();
  }

  /**
   * @param message the message to write
   * @return a document whose root is a workflowMessage element; a list value is written as a list
   *         of value elements, any other value as its text
   * @throws Exception when no document can be made
   */
  public Document marshal(WorkflowMessage message) throws Exception {
    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = document.createElement("workflowMessage");
    root.setAttribute("id", message.getId());
    root.setAttribute("type", message.getType().name());
    document.appendChild(root);
    for (Map.Entry<String, Object> parameter : message.getParameters().entrySet()) {
      Element element = document.createElement("parameter");
      element.setAttribute("name", parameter.getKey());
      root.appendChild(element);
      if (parameter.getValue() instanceof List<?>) {
        Element list = document.createElement("list");
        element.appendChild(list);
        for (Object value : (List<?>) parameter.getValue()) {
          Element valueElement = document.createElement("value");
          valueElement.setTextContent(String.valueOf(value));
          list.appendChild(valueElement);
        }
      } else {
        element.setTextContent(String.valueOf(parameter.getValue()));
      }
    }
    return document;
  }
}

// Stand-in for the workflow host: reads a workflow message from XML, in the form the README gives.
package com.tandbergtv.workflow.message.util;

import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Unmarshaller {

  /**
   * @param document a document whose root is a workflowMessage element
   * @return the message, with a java.util.List of strings for each list parameter
   * @throws IllegalArgumentException when the root or its type is not that of a workflow message
   */
  public static WorkflowMessage unmarshal(Document document) {
    Element root = document.getDocumentElement();
    if (!"workflowMessage".equals(root.getTagName())) {
      throw new IllegalArgumentException("Not a workflow message: <" + root.getTagName() + ">");
    }
    WorkflowMessage message = new WorkflowMessage(root.getAttribute("id"),
        WorkflowMessage.Type.valueOf(root.getAttribute("type")));
    NodeList parameters = root.getElementsByTagName("parameter");
    for (int i = 0; i < parameters.getLength(); i++) {
      Element parameter = (Element) parameters.item(i);
      Object value = parameter.getTextContent();
      NodeList lists = parameter.getElementsByTagName("list");
      if (lists.getLength() > 0) {
        List<String> list = new ArrayList<String>();
        NodeList values = ((Element) lists.item(0)).getElementsByTagName("value");
        for (int j = 0; j < values.getLength(); j++) {
          list.add(values.item(j).getTextContent());
        }
        value = list;
      }
      message.putValue(parameter.getAttribute("name"), value);
    }
    return message;
  }
}

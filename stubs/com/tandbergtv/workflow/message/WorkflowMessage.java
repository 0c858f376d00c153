// Stand-in for the workflow host: a workflow message, with an id, a type and named parameters.
package com.tandbergtv.workflow.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkflowMessage {

  /** What a message is: a request, or a positive or negative answer to one. */
  public enum Type {
    REQUEST, ACK, NACK
  }

  private final String id;
  private final Type type;
  private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

  public WorkflowMessage(String id, Type type) {
    this.id = id;
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public Type getType() {
    return type;
  }

  /** @return the parameters by name, in the order they were put */
  public Map<String, Object> getParameters() {
    return parameters;
  }

  public void putValue(String name, Object value) {
    parameters.put(name, value);
  }

  /** @return the value, a java.util.List for a list parameter, or null when absent */
  public Object getParameterValue(String name) {
    return parameters.get(name);
  }
}

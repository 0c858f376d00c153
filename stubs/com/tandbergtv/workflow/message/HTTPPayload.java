// Stand-in for the workflow host: the text carried by an HTTP message.
package com.tandbergtv.workflow.message;

public class HTTPPayload {

  private final String content;

  public HTTPPayload(String content) {
    this.content = content;
  }

  public String getContent() {
    return content;
  }
}

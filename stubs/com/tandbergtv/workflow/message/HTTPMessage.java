// Stand-in for the workflow host: a message sent or received over HTTP.
package com.tandbergtv.workflow.message;

public class HTTPMessage implements IMessage {

  private final HTTPPayload payload;

  public HTTPMessage(HTTPPayload payload) {
    this.payload = payload;
  }

  @Override
  public HTTPPayload getPayload() {
    return payload;
  }
}

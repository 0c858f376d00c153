// Stand-in for the workflow host: a message that carries a payload.
package com.tandbergtv.workflow.message;

public interface IMessage {

  HTTPPayload getPayload();
}

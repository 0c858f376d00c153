// Stand-in for the workflow host: makes the answers to a workflow message.
package com.tandbergtv.workflow.message;

public class WorkflowMessageFactory {

  /** @return a new ACK with the request's id */
  public static WorkflowMessage createAckMessage(WorkflowMessage request) {
    return new WorkflowMessage(request.getId(), WorkflowMessage.Type.ACK);
  }

  /** @return a new NACK with the request's id */
  public static WorkflowMessage createNackMessage(WorkflowMessage request) {
    return new WorkflowMessage(request.getId(), WorkflowMessage.Type.NACK);
  }
}

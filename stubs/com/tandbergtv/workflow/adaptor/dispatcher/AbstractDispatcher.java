// Stand-in for the workflow host: the base of the dispatchers that it loads.
package com.tandbergtv.workflow.adaptor.dispatcher;

import com.tandbergtv.workflow.adaptor.conf.IDispatcherConfiguration;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.message.IMessage;

public abstract class AbstractDispatcher {

  private final IDestination destination;

  public AbstractDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    this.destination = destination;
  }

  public IDestination getDestination() {
    return destination;
  }

  /**
   * Handles a message sent to the destination.
   * 
   * @param msg the incoming message
   * @return the answer
   * @throws DispatcherException when the message cannot be handled
   */
  public abstract IMessage send(IMessage msg) throws DispatcherException;
}

// Stand-in for the workflow host: the failure of a dispatcher to answer a message.
package com.tandbergtv.workflow.adaptor.dispatcher;

public class DispatcherException extends Exception {

  public DispatcherException(String message, Throwable cause) {
    super(message, cause);
  }
}

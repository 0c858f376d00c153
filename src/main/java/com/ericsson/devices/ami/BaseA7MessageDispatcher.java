package com.ericsson.devices.ami;

import com.tandbergtv.workflow.adaptor.conf.IDispatcherConfiguration;
import com.tandbergtv.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.tandbergtv.workflow.adaptor.dispatcher.DispatcherException;
import com.tandbergtv.workflow.adaptor.util.XMLDocumentUtility;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.message.HTTPMessage;
import com.tandbergtv.workflow.message.HTTPPayload;
import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The BaseA7MessageDispatcher provides an abstract dispatcher that parses the incoming workflow
 * message, delegates to generateResponse and returns the response serialized as XML.
 */
public abstract class BaseA7MessageDispatcher extends AbstractDispatcher {

  protected static final Logger logger = Logger.getLogger(BaseA7MessageDispatcher.class);

  /**
   * Kept so that subclasses can read the destination directly; it is the same object passed to
   * super.
   */
  protected IDestination destination = null;

  protected static String UTF_8_ENCODING = "UTF-8";

  public BaseA7MessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    super(conf, destination);
    this.destination = destination;
  }

  /**
   * A failure to parse the request is thrown as a DispatcherException, since there is no request
   * to answer. A RuntimeException from generateResponse is returned as a NACK that carries its
   * text. A failure to serialize is thrown again.
   */
  @Override
  public IMessage send(IMessage msg) throws DispatcherException {

    WorkflowMessage message = null;
    WorkflowMessage response = null;
    try {
      message = getWorkflowMessage(msg);
    } catch (Exception e) {
      String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
      throw new DispatcherException(errMsg, e);
    }

    try {
      response = generateResponse(message);
    } catch (RuntimeException e) {
      String errorMessage = "Failed to perform operation, error: " + e.getMessage();
      response = generateNackMessage(message, errorMessage);
    }

    try {
      Document responseDocument = Marshaller.newMarshaller().marshal(response);
      String responseValue = XMLDocumentUtility.convertToString(responseDocument);

      HTTPPayload httpPayload = new HTTPPayload(responseValue);
      IMessage responseMsg = new HTTPMessage(httpPayload);
      logger.debug("Generated message: " + responseMsg);

      return responseMsg;
    } catch (Exception e) {
      String errMsg =
          "Could not serialize the workflow message response to XML, error: " + e.getMessage();
      throw new DispatcherException(errMsg, e);
    }

  }


  /**
   * This method must be implemented to handle the requested operation.
   * 
   * @param request The incoming message.
   * @return The work flow message object
   */
  abstract protected WorkflowMessage generateResponse(WorkflowMessage request);

  private WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {
    // The payload content must be the XML form of a workflow message. Any load or unmarshal
    // failure reaches send, which wraps it.
    Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
    return Unmarshaller.unmarshal(doc);
  }

  /**
   * Generate a negative acknowledgment message
   * 
   * @param request The workflow request message
   * @param errorMessage The error message
   * @return The NACK workflow message
   */
  protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
    WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
    // The NACK is built from the request and carries the reason under the "error-message" key.
    response.putValue("error-message", errorMessage);
    return response;
  }

  /**
   * Get endpoint url, ex: target url
   * 
   * @return the url of the destination if it is an HTTP device
   */
  protected URL getConnectionUrl() {
    try {
      // A destination that is not an HTTPDevice leaves this empty, which new URL rejects, so the
      // caller gets a RuntimeException.
      String connectionUrl = "";
      if (destination instanceof HTTPDevice) {
        connectionUrl = ((HTTPDevice) getDestination()).getUrl();
      }

      return new URL(connectionUrl);
    } catch (MalformedURLException e) {
      String message = "Error while getting preparing url from connections string: ";
      throw new RuntimeException(message, e);
    }
  }

  /**
   * Get list values of specific name, or throw exception if the value is not a list
   * 
   * @param workflowMessage init work flow message
   * @param name the name of the list element
   * @return the list value
   */
  protected List<?> getListValues(WorkflowMessage workflowMessage, String name) {
    Object value = workflowMessage.getParameterValue(name);
    // A missing parameter gives a value that is not a List, so it fails here too. When called from
    // generateResponse, the RuntimeException becomes a NACK.
    if (value instanceof List<?>) {
      return (List<?>) value;
    } else {
      String msg = "Error, input param: " + name + " type is not list , please check.";
      logger.error(msg);
      throw new RuntimeException(msg);
    }

  }

  /**
   * Get connection or connection string from destination objects, ex Broker, HttpDevice
   * 
   * @return the string form of the destination
   */
  protected String getConnectionString() {
    // Subclasses use this string as the base of request URLs.
    return destination.toString();
  }

}

/*
 * Exercises BatchDeleteAssetsMessageDispatcher end to end, against an in-process AssetServer on a
 * free loopback port. Each test fills the assets map and builds a workflowMessage request from
 * list parameters. It sends the request over HTTP through the dispatcher, unmarshals the answer,
 * and checks both the ACK or NACK and which assets are left. The map is shared with the server,
 * which removes entries on successful deletes, so tests read it to see what was actually deleted.
 */
package com.ericsson.devices.ami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tandbergtv.workflow.adaptor.conf.IDispatcherConfiguration;
import com.tandbergtv.workflow.adaptor.dispatcher.DispatcherException;
import com.tandbergtv.workflow.adaptor.util.XMLDocumentUtility;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.HTTPMessage;
import com.tandbergtv.workflow.message.HTTPPayload;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import example.AssetServer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Sends requests through the dispatcher to the asset server replacement. */
public class BatchDeleteAssetsMessageDispatcherTest {

  /**
   * The server's handler thread removes entries while the test thread reads them, hence a
   * concurrent map; keys are URL paths without the leading slash, values are etags.
   */
  private final Map<String, String> assets = new ConcurrentHashMap<String, String>();
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    // Port 0 binds any free port; dispatch reads the real port back from getAddress.
    server = AssetServer.start(0, assets);
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static String list(String name, String... values) {
    StringBuilder xml = new StringBuilder("<parameter name=\"" + name + "\"><list>");
    for (String value : values) {
      xml.append("<value>").append(value).append("</value>");
    }
    return xml.append("</list></parameter>").toString();
  }

  /**
   * A new dispatcher per call, aimed at the server's base URL with an empty configuration; it
   * returns the raw answer text, so a DispatcherException reaches the caller unwrapped.
   */
  private String dispatch(String request) throws Exception {
    String url = "http://localhost:" + server.getAddress().getPort();
    return new BatchDeleteAssetsMessageDispatcher(new IDispatcherConfiguration() {},
        new HTTPDevice(url)).send(new HTTPMessage(new HTTPPayload(request))).getPayload().getContent();
  }

  /**
   * The request always has id r1; the answer is parsed back, with list parameters becoming lists.
   */
  private WorkflowMessage send(String parameters) throws Exception {
    String answer =
        dispatch("<workflowMessage id=\"r1\" type=\"REQUEST\">" + parameters + "</workflowMessage>");
    return Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(answer));
  }

  /**
   * Fails the test unless the answer is a NACK, then returns its error text.
   */
  private String nackMessage(String parameters) throws Exception {
    WorkflowMessage answer = send(parameters);
    assertEquals(WorkflowMessage.Type.NACK, answer.getType());
    return (String) answer.getParameterValue("error-message");
  }

  @Test
  public void batchDeleteAcksAndDeletesEveryAsset() throws Exception {
    assets.put("assets/movie1", "e1");
    assets.put("assets/movie2", "e2");
    // An empty etag must send no If-Match, or the server would refuse movie2.
    WorkflowMessage answer = send(list("assetUriList", "assets/movie1", "assets/movie2")
        + list("assetEtagList", "e1", ""));
    // movie1 matches e1 and movie2 is sent without If-Match, so both DELETEs get 204 and the whole
    // batch is acknowledged.
    assertEquals(WorkflowMessage.Type.ACK, answer.getType());
    assertEquals("200", answer.getParameterValue("responseCode"));
    assertTrue(assets.isEmpty());
  }

  @Test
  public void failedDeleteNacksNamingOnlyThatAssetAfterTryingAll() throws Exception {
    assets.put("assets/stale", "e1");
    assets.put("assets/good", "e3");
    // stale gets 412 with a body naming it, gone gets 404 because the server does not hold it, and
    // good gets 204. The error must name only stale, so a 404 counts as no failure. good being
    // removed shows the batch continues after a failure.
    String error = nackMessage(list("assetUriList", "assets/stale", "assets/gone", "assets/good")
        + list("assetEtagList", "wrong", "e2", "e3"));
    assertTrue(error, error.contains("assets/stale") && error.contains("does not match the etag"));
    assertFalse(error, error.contains("assets/gone") || error.contains("assets/good"));
    assertEquals(Map.of("assets/stale", "e1"), assets);
  }

  @Test
  public void unansweredServerNacks() throws Exception {
    // Stopped before sending, so the DELETE cannot connect; the dispatcher must still answer with
    // a NACK naming the asset, not throw.
    server.stop(0);
    String error = nackMessage(list("assetUriList", "assets/movie1") + list("assetEtagList", "e1"));
    assertTrue(error, error.contains("assets/movie1"));
  }

  @Test
  public void badInputNacksWithTheReason() throws Exception {
    // An absent etag parameter counts as not a list; the checks then cover empty lists and a size
    // mismatch of 2 against 1.
    assertTrue(nackMessage(list("assetUriList", "a")).contains("assetEtagList type is not list"));
    assertTrue(nackMessage(list("assetUriList") + list("assetEtagList"))
        .contains("invalid input param(s)"));
    assertTrue(nackMessage(list("assetUriList", "a", "b") + list("assetEtagList", "e"))
        .contains("assetUriList size: 2 does not Match assetEtagList size: 1"));
  }

  @Test
  public void unreadableRequestThrows() throws Exception {
    // The first request is not well-formed XML; the second parses but its root is not
    // workflowMessage. Both must throw rather than NACK.
    for (String request : new String[] {"not xml", "<other/>"}) {
      try {
        dispatch(request);
        fail("no DispatcherException for " + request);
      } catch (DispatcherException expected) {
        // the request cannot be answered
      }
    }
  }
}

/*
 * Deletes a batch of assets on the destination over HTTP and answers the workflow request with an
 * ACK or, through the base class, a NACK. The inherited send calls generateResponse, which reads
 * two parallel lists from the request, validates them, and calls handleDeleteAssets. That method
 * issues one DELETE per index, pairing the i-th URI with the i-th etag, records failures without
 * stopping, and throws once at the end. Any RuntimeException escaping generateResponse is turned
 * into a NACK by send, so the error text reaches the caller.
 */
package com.ericsson.devices.ami;

import com.tandbergtv.workflow.adaptor.conf.IDispatcherConfiguration;
import com.tandbergtv.workflow.comm.IDestination;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BatchDeleteAssetsMessageDispatcher extends BaseA7MessageDispatcher to handle batch deletion
 * of assets.
 */
public class BatchDeleteAssetsMessageDispatcher extends BaseA7MessageDispatcher {

  /**
   * Request parameter names for the two lists, which are read by index as pairs.
   */
  private static String ASSET_URI_LIST = "assetUriList";
  private static String ASSET_ETAG_LIST = "assetEtagList";

  private static String RESPONSE_CODE = "responseCode";

  public BatchDeleteAssetsMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
    super(conf, destination);
  }

  @Override
  protected WorkflowMessage generateResponse(WorkflowMessage request) {
    // getListValues throws when the parameter is not a List; these casts do not check the element
    // type.
    List<String> assetUriList = (List<String>) getListValues(request, ASSET_URI_LIST);
    List<String> assetEtagList = (List<String>) getListValues(request, ASSET_ETAG_LIST);

    logger.debug("assetUriList: " + assetUriList);
    logger.debug("assetEtagList: " + assetEtagList);

    // An empty list on either side rejects the request before any HTTP call is made.
    if (assetUriList == null || assetUriList.isEmpty() || assetEtagList == null
        || assetEtagList.isEmpty()) {
      String msg = "invalid input param(s), please check.";
      logger.error(msg);
      throw new RuntimeException(msg);
    }
    // Sizes must match because etags are paired with URIs by position; for example, 3 URIs and 2
    // etags are rejected here.
    if (assetUriList.size() != assetEtagList.size()) {
      String msg = "assetUriList size: " + assetUriList.size() + " does not Match assetEtagList size: " + assetEtagList.size();
      logger.error(msg);
      throw new RuntimeException(msg);
    }

    try {
      handleDeleteAssets(request, assetUriList, assetEtagList);
    } catch (Exception e) {
      // The wrapped message carries the failed-asset summary into the NACK's error-message.
      throw new RuntimeException(e.getMessage(), e);
    }

    WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    // 200 is reported even when individual deletes answered 204 or 404.
    response.putValue(RESPONSE_CODE, 200);

    return response;
  }



  /**
   * Handle each DELETE http request and detect batch failure situation, raise runtime exception
   * while meet any delete failure situation
   * 
   * @param request the workflow request message
   * @param assetUriList the uris of the assets to delete
   * @param assetEtagList the etags matching the asset uris
   */
  protected void handleDeleteAssets(WorkflowMessage request, List<String> assetUriList, List<String> assetEtagList) {
    boolean isBatchDeleteFailed = false;
    Map<String, String> failedAssetUriEtagMap = new HashMap<String, String>();
    StringBuffer errorMsg = new StringBuffer();
    HttpURLConnection connection = null;
    // The loop keeps going after a failure so every asset is attempted once.
    for (int i = 0; i < assetUriList.size(); i++) {
      String assetUri = assetUriList.get(i);
      String assetEtag = assetEtagList.get(i);

      try {
        logger.debug("handleDeleteAssets: assetEtag:  " + assetEtag + " assetUri : " + assetUri);

        // The URL is the destination's string form plus "/" plus the URI; the encoded form is only
        // logged, and the raw string is what gets opened.
        String urlString = getConnectionString() + "/" + assetUri;
        logger.debug("handleDeleteAssets:  Get encodedURL:  " + URLEncoder.encode(urlString, UTF_8_ENCODING));
        URL url = new URL(urlString);

        connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("DELETE");
        connection.setRequestProperty("Content-Type", "application/xml");
        // The If-Match header is set only for a non-empty etag, so a null or empty etag sends the
        // DELETE without it.
        if (assetEtag != null && assetEtag.length() > 0) {
          connection.setRequestProperty("If-Match", assetEtag);
        }

        // Reading the response also sends the request, so the response code below is already
        // available.
        String responseMessage = retrieveResponse(connection);

        int responseCode = connection.getResponseCode();

        logger.debug("Response code: " + responseCode);
        logger.debug("Response: " + connection.getResponseMessage());

        // 404 counts as success, along with 200 and 204; for example, codes 200, 404 and 412 leave
        // only the third asset recorded as failed.
        if (responseCode != 200 && responseCode != 204 && responseCode != 404) {
          String msg = "Meet exception during deleting asset with assetUri: " + assetUri + "details: " + responseMessage;
          logger.error(msg);
          errorMsg.append("  ").append(msg);
          failedAssetUriEtagMap.put(assetUri, assetEtag);
          isBatchDeleteFailed = true;
        } else {
          logger.debug("handleDeleteAssets: Delete asset with assetUri: " + assetUri + " assetEtag: " + assetEtag + " successfully");
        }

      } catch (Exception e) {
        String msg = e.getMessage();
        // This falls back to a readable message for exceptions that carry no text.
        if (msg == null || msg.isEmpty()) {
          msg = "Meet exception during deleting asset with assetUri: " + assetUri;
        }
        logger.error(msg, e);
        errorMsg.append("  ").append(msg);
        // The map is keyed by URI, so a repeated URI keeps only its last etag in the report.
        failedAssetUriEtagMap.put(assetUri, assetEtag);
        isBatchDeleteFailed = true;
      }
    }

    if (connection != null) {
      connection.disconnect();
    }

    // All failures are reported together in one exception after every asset has been tried.
    if (isBatchDeleteFailed) {
      throw new RuntimeException("Error during batch deleting  with following asset \n " + failedAssetUriEtagMap + " \n  Error msg detail: " + errorMsg.toString());
    }

  }


  private String retrieveResponse(HttpURLConnection connection) throws UnsupportedEncodingException, IOException {

    // Error responses have no input stream, so read the error stream instead
    InputStream stream = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    // When there is no stream to read, the failure detail is an empty string.
    if (stream == null) {
      return "";
    }
    BufferedReader conStreamReader = new BufferedReader(new InputStreamReader(stream, UTF_8_ENCODING));
    String line = "";
    StringBuilder msg = new StringBuilder();
    String msgString = "";
    try {
      // Lines are joined without separators, so the body loses its line breaks.
      while ((line = conStreamReader.readLine()) != null) {
        msg.append(line);
      }

      msgString = msg.toString();
      logger.debug("Response: " + msgString);
    } finally {
      conStreamReader.close();
    }
    return msgString;
  }

}

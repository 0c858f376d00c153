// Stand-in for the workflow host: a destination reached over HTTP at a URL.
package com.tandbergtv.workflow.comm;

public class HTTPDevice implements IDestination {

  private final String url;

  public HTTPDevice(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  /** The URL, which dispatchers take as the base of their request URLs. */
  @Override
  public String toString() {
    return url;
  }
}

// Replacement for the asset server that takes the dispatcher's DELETEs, on the JDK's HTTP server.
package example;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds assets as path to etag on localhost. A DELETE of a path it does not hold answers 404, one
 * whose If-Match differs from the etag 412, any other 204 and removes the asset; other methods 405.
 */
public class AssetServer {

  /**
   * @param port the port, 0 for a free one
   * @param assets path to etag, changed as assets are deleted
   * @return the started server
   * @throws IOException when the port cannot be bound
   */
  public static HttpServer start(int port, Map<String, String> assets) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath().substring(1);
      String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
      String body = "";
      int status = 204;
      if (!"DELETE".equals(exchange.getRequestMethod())) {
        status = 405;
      } else if (!assets.containsKey(path)) {
        status = 404;
      } else if (ifMatch != null && !ifMatch.equals(assets.get(path))) {
        status = 412;
        body = "If-Match " + ifMatch + " does not match the etag of " + path;
      } else {
        assets.remove(path);
      }
      System.out.println(exchange.getRequestMethod() + " /" + path + " " + status);
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
    return server;
  }

  /** Usage: AssetServer PORT PATH=ETAG ... */
  public static void main(String[] args) throws IOException {
    Map<String, String> assets = new ConcurrentHashMap<String, String>();
    for (int i = 1; i < args.length; i++) {
      String[] pathAndEtag = args[i].split("=", 2);
      assets.put(pathAndEtag[0], pathAndEtag.length > 1 ? pathAndEtag[1] : "");
    }
    start(Integer.parseInt(args[0]), assets);
    System.out.println("Asset server on localhost:" + args[0] + " holding " + assets);
  }
}

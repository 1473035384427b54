/*
 * Serves a folder over HTTP on the loopback address for tests. The constructor binds and starts
 * the server, which routes every request to handle. handle first records the request line and any
 * Authorization header in the public lists, then answers with a redirect, a 404 or the file with
 * its type and date. Tests read those lists afterwards, and close stops the server.
 */
package suco;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The remote web site of the proxy and agent tests: serves the files of a folder on 127.0.0.1,
 * answers /moved/<page> with a 302 to /<page> (/relative/<page>: a Location without the host), and
 * keeps each request line (with the body of a POST) and Authorization.
 */
public class TestSite implements AutoCloseable {
  public final Path root;
  public final int port;
  /**
   * The server's thread appends here while a test thread reads, hence copy-on-write lists.
   * requests gets one entry per request in arrival order; authorizations gets only the values of
   * requests that carried the header.
   */
  public final List<String> requests = new CopyOnWriteArrayList<>();
  public final List<String> authorizations = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  public TestSite(Path root, int port) throws IOException {
    this.root = root;
    // A backlog of 0 leaves the queue length to the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    // Read back from the bound socket, so a requested port 0 yields the free port the system
    // chose.
    this.port = server.getAddress().getPort();
    server.createContext("/", this::handle);
    server.start();
  }

  /** The site's address as a URL prefix: http://127.0.0.1 or http://127.0.0.1:port. */
  public String url() {
    // Port 80 is left out because it is HTTP's default port.
    return "http://127.0.0.1" + (port == 80 ? "" : ":" + port);
  }

  private void handle(HttpExchange x) throws IOException {
    String path = x.getRequestURI().getPath();
    // The body is read for every method before answering. ISO-8859-1 maps each byte to one char,
    // so any POST body fits into the log string.
    String posted = new String(x.getRequestBody().readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
    // Example: POST /f?x=1 with body a=b is logged as "POST /f?x=1 a=b", while a GET logs only the
    // method and the URI with its query.
    requests.add(x.getRequestMethod() + " " + x.getRequestURI() + (posted.isEmpty() ? "" : " " + posted));
    String auth = x.getRequestHeaders().getFirst("Authorization");
    if (auth != null) {
      authorizations.add(auth);
    }
    if (path.startsWith("/moved/") || path.startsWith("/relative/")) {
      x.getResponseHeaders().add("Location", (path.startsWith("/moved/") ? url() : "") + path.substring(path.indexOf('/', 1)));
      // A length of -1 means a reply without a body.
      x.sendResponseHeaders(302, -1);
      x.close();
      return;
    }
    // The leading slash is dropped so that the path resolves under root; "/" becomes root itself
    // and therefore its index.html.
    Path f = root.resolve(path.substring(1));
    if (Files.isDirectory(f)) {
      f = f.resolve("index.html");
    }
    if (!Files.isRegularFile(f)) {
      x.sendResponseHeaders(404, -1);
      x.close();
      return;
    }
    byte[] body = Files.readAllBytes(f);
    String name = f.getFileName().toString();
    x.getResponseHeaders().add("Content-Type", name.endsWith(".html") ? "text/html"
        : name.endsWith(".gif") ? "image/gif" : name.endsWith(".txt") ? "text/plain" : "application/octet-stream");
    // The file's modification time, formatted in UTC as HTTP dates are.
    x.getResponseHeaders().add("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
        java.time.ZonedDateTime.ofInstant(Files.getLastModifiedTime(f).toInstant(), java.time.ZoneOffset.UTC)));
    // For an empty file body.length is 0, which HttpExchange takes as a chunked reply of open
    // length rather than a reply with no body.
    x.sendResponseHeaders(200, body.length);
    try (OutputStream o = x.getResponseBody()) {
      o.write(body);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}

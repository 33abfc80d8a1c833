// Stand-in for the heart server (stubs/, see README): a small HTTP server on this machine that
// does what HeartRestApiClient asks of the real one. It keeps each user's beats by timestamp,
// answers a time range with the beats inside it, and keeps each user's debug info, in memory.
package com.lanlavik.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HeartServer {
  private static final Pattern PUT_BEAT = Pattern.compile("/api/users/([^/]+)/beats/(-?\\d+)");
  private static final Pattern GET_BEATS = Pattern.compile("/api/users/([^/]+)/beats");
  private static final Pattern RANGE = Pattern.compile("start=(-?\\d+)&end=(-?\\d+)");
  private static final Pattern DEBUG = Pattern.compile("/api/users/([^/]+)/debug");

  private final HttpServer mServer;
  private final Map<String, TreeMap<Long, String>> mBeats = new HashMap<>();
  private final Map<String, List<String>> mDebugInfo = new HashMap<>();

  private HeartServer() throws IOException {
    mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    mServer.createContext("/", this::handle);
    mServer.start();
  }

  /** Starts a server on a free loopback port. */
  public static HeartServer start() throws IOException {
    return new HeartServer();
  }

  /** What HeartRestApiClient.URI_BASE_PROPERTY should be set to. */
  public String uriBase() {
    return "http://127.0.0.1:" + mServer.getAddress().getPort();
  }

  public void stop() {
    mServer.stop(0);
  }

  /** The JSON of each beat stored for the user, oldest first. */
  public synchronized List<String> beatsOf(String userId) {
    return new ArrayList<>(mBeats.getOrDefault(userId, new TreeMap<Long, String>()).values());
  }

  /** The JSON of each debug info posted for the user, in order. */
  public synchronized List<String> debugInfoOf(String userId) {
    return new ArrayList<>(mDebugInfo.getOrDefault(userId, new ArrayList<String>()));
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher putBeat = PUT_BEAT.matcher(path);
    Matcher getBeats = GET_BEATS.matcher(path);
    Matcher debug = DEBUG.matcher(path);
    if (method.equals("POST") && putBeat.matches()) {
      mBeats.computeIfAbsent(putBeat.group(1), user -> new TreeMap<>())
          .put(Long.parseLong(putBeat.group(2)), body);
      respond(exchange, 200, "");
    } else if (method.equals("GET") && getBeats.matches()) {
      Matcher range = RANGE.matcher(String.valueOf(exchange.getRequestURI().getQuery()));
      if (!range.matches()) {
        respond(exchange, 400, "start and end are required");
        return;
      }
      TreeMap<Long, String> beats = mBeats.getOrDefault(getBeats.group(1), new TreeMap<>());
      respond(exchange, 200, "[" + String.join(",", beats.subMap(
          Long.parseLong(range.group(1)), true, Long.parseLong(range.group(2)), true).values()) + "]");
    } else if (method.equals("POST") && debug.matches()) {
      mDebugInfo.computeIfAbsent(debug.group(1), user -> new ArrayList<>()).add(body);
      respond(exchange, 200, "");
    } else {
      respond(exchange, 404, "No such resource: " + method + " " + path);
    }
  }

  private static void respond(HttpExchange exchange, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}

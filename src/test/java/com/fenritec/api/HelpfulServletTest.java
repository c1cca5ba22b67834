/*
 * Tests Helpful's request, session, response and property helpers inside a real servlet container.
 * A Jetty server on a free loopback port serves one servlet that picks a job by path info, runs
 * the helpers and writes their results as one pipe-separated string. Each test fetches that string
 * over HTTP and compares it. The server and its temporary web root, which holds
 * WEB-INF/app.properties named by the appConfig init parameter, are shared by the whole class.
 * Because JUnit makes a new instance per test, the cookie field starts null, so each test begins
 * without a session.
 */
package com.fenritec.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the servlet-facing helpers in an embedded Jetty on 127.0.0.1, reached over HTTP.
 */
public class HelpfulServletTest {

  /**
   * Holds 0 and 0xff, which a charset conversion of text would alter, so the /bytes test shows
   * that writeBytesToResponse sends the bytes unchanged.
   */
  private static final byte[] BYTES = {0, (byte) 0xff, 'A'};
  private static Server server;
  private static String base;
  /**
   * The name=value part of the last Set-Cookie seen, sent back on later requests so they share one
   * server session.
   */
  private String cookie;

  /** Each path runs one job through Helpful and answers with its results. */
  public static class JobServlet extends HttpServlet {
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) {
      String out = "";
      // An unmatched path leaves out empty, so the response body is empty.
      switch (request.getPathInfo()) {
        case "/params":
          // For "?name=%20ann%20&n=7" this yields "ann||7|0|{n=7, name= ann }": the Str helper
          // trims, a missing text parameter gives "", a missing int gives 0, and the map keeps the
          // untrimmed value; the TreeMap sorts keys so the text is stable.
          out = Helpful.getRequestParamStrSafe("name", request) + "|"
              + Helpful.getRequestParamStrSafe("missing", request) + "|"
              + Helpful.getRequestParamIntSafe("n", request) + "|"
              + Helpful.getRequestParamIntSafe("missing", request) + "|"
              + new TreeMap<String, String>(Helpful.getStringParamsFromRequest(request));
          break;
        case "/base64":
          // A missing parameter decodes to a zero-length array, so "0" is written.
          out = new String(Helpful.getDecodedRequestParam("b", request)) + "|"
              + Helpful.getDecodedRequestParam("missing", request).length + "|"
              + Helpful.getDecodedRequestParamStrSafe("u", request);
          break;
        case "/session":
          out = Helpful.isInSession(request, "user") + "|" + Helpful.isUserLoggedIn(request) + "|"
              + Helpful.getUser(request) + "|" + Helpful.getObjFromSession(request, "user");
          break;
        case "/login":
          // The test expects "true|false", so storing a null value reports false.
          out = Helpful.setObjInSession(request, "user", request.getParameter("name")) + "|"
              + Helpful.setObjInSession(request, "cart", null);
          break;
        case "/logout":
          out = String.valueOf(Helpful.removeObjFromSession(request, "user"));
          break;
        case "/bytes":
          Helpful.writeBytesToResponse(response, BYTES);
          // Returning here skips writeToResponse, so nothing is appended after the raw bytes.
          return;
        case "/property":
          for (String key : request.getParameterValues("key")) {
            // Each key, repeated in the query, is looked up in order, and every value ends with
            // "|"; an absent key prints "null".
            out += Helpful.getProperty(request, "appConfig", key) + "|";
          }
          break;
        case "/setProperty":
          for (Map.Entry<String, String> e : Helpful.getStringParamsFromRequest(request).entrySet()) {
            // Every query parameter becomes a property; out stays empty, so the body is empty.
            Helpful.setProperty(request, "appConfig", e.getKey(), e.getValue());
          }
          break;
      }
      Helpful.writeToResponse(response, out);
    }
  }

  @BeforeClass
  public static void startJetty() throws Exception {
    File root = Files.createTempDirectory("helpful").toFile();
    new File(root, "WEB-INF").mkdir();
    FileOutputStream os = new FileOutputStream(new File(root, "WEB-INF/app.properties"));
    // ISO-8859-1 is the encoding Properties.load reads by default.
    os.write("site.name=Shop\ncolor=red\n".getBytes("ISO-8859-1"));
    os.close();

    server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    // Port 0 lets the system pick a free port; the real one is read once the server has started.
    connector.setPort(0);
    server.addConnector(connector);
    // SESSIONS turns on session support, which the session helpers rely on.
    ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    context.setResourceBase(root.getAbsolutePath());
    // getProperty is called with "appConfig", which names this context path of the properties
    // file.
    context.setInitParameter("appConfig", "/WEB-INF/app.properties");
    context.addServlet(JobServlet.class, "/*");
    server.setHandler(context);
    server.start();
    base = "http://127.0.0.1:" + connector.getLocalPort();
  }

  @AfterClass
  public static void stopJetty() throws Exception {
    server.stop();
  }

  /** Sends a GET, keeping the session cookie between requests, and returns the body. */
  private byte[] fetch(String pathAndQuery) throws Exception {
    HttpURLConnection conn = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
    if (cookie != null) {
      conn.setRequestProperty("Cookie", cookie);
    }
    assertEquals(200, conn.getResponseCode());
    String setCookie = conn.getHeaderField("Set-Cookie");
    if (setCookie != null) {
      // Drops attributes such as Path and keeps only name=value.
      cookie = setCookie.split(";")[0];
    }
    InputStream in = conn.getInputStream();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Reads one byte at a time until read returns -1 at the end of the stream.
    for (int b = in.read(); b >= 0; b = in.read()) {
      body.write(b);
    }
    in.close();
    return body.toByteArray();
  }

  private String get(String pathAndQuery) throws Exception {
    // Decoded as UTF-8; binary bodies use fetch instead.
    return new String(fetch(pathAndQuery), "UTF-8");
  }

  @Test
  public void requestParameters() throws Exception {
    assertEquals("ann||7|0|{n=7, name= ann }", get("/params?name=%20ann%20&n=7"));
  }

  @Test
  public void base64RequestParameters() throws Exception {
    // "aGk%3D" arrives as "aGk=" and decodes to "hi"; "Pz8_" uses the URL-safe alphabet.
    assertEquals("hi|0|???", get("/base64?b=aGk%3D&u=Pz8_"));
  }

  @Test
  public void sessionAndLoggedInUserAcrossRequests() throws Exception {
    assertEquals("false|false|null|null", get("/session"));
    // Login stores the user and receives the session cookie, which fetch keeps for the following
    // requests.
    assertEquals("true|false", get("/login?name=ann"));
    assertEquals("true|true|ann|ann", get("/session"));
    assertEquals("true", get("/logout"));
    // Once "user" is removed, every result returns to its state before login.
    assertEquals("false|false|null|null", get("/session"));
  }

  /**
   * Uses fetch, not get, so the 0xff byte is compared raw instead of being decoded as UTF-8.
   */
  @Test
  public void responsesReachTheClient() throws Exception {
    // Text written with writeToResponse is read back by every other test here.
    assertArrayEquals(BYTES, fetch("/bytes"));
  }

  @Test
  public void getPropertyReadsTheFileTheInitParameterNames() throws Exception {
    assertEquals("red|null|", get("/property?key=color&key=absent"));
  }

  @Test
  public void setPropertyIsReadBackInALaterRequest() throws Exception {
    get("/setProperty?site.name=Store&tagline=Best");
    // site.name is overwritten, tagline is added, and color still comes from the file, all read
    // back in a separate request.
    assertEquals("Store|Best|red|", get("/property?key=site.name&key=tagline&key=color"));
  }
}

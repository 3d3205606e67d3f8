// Starts the stand-ins for the two servers the app talks to and that cannot be had: its backend
// (Backend) and its ad server (AdServer), in this process, on one loopback port that takes both
// https and plain http (the first byte of a connection tells them apart). The https key is made at
// the first start with the JDK's keytool; its certificate becomes the platform trust store
// (javax.net.ssl.trustStore), which the app's own trust managers consult. The app is pointed here
// by its api_host preference = host().
// Process: java -Dstubserver.keys=DIR -cp CLASSPATH com.galvidex.stubserver.StubServers [port]
package com.galvidex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServers {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final String PASS = "stubserver";

    private final ServerSocket socket;
    private final HttpServer plain;
    private final HttpsServer secure;
    private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    public final Backend backend;
    public final AdServer ads;

    private StubServers(int port) throws Exception {
        socket = new ServerSocket(port, 50, LOOPBACK);
        String base = "http://127.0.0.1:" + socket.getLocalPort();
        backend = new Backend(base);
        ads = new AdServer(base);
        plain = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        secure = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 50);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {plain, secure}) {
            server.createContext("/", this::handle);
            server.setExecutor(threads);
            server.start();
        }
        threads.execute(this::accept);
    }

    /** Starts both servers on a free loopback port. */
    public static StubServers start() throws Exception {
        return new StubServers(0);
    }

    public static void main(String[] args) throws Exception {
        StubServers servers = new StubServers(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api_host=" + servers.host());
        System.out.println("javax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }

    /** The value for the app's api_host preference. */
    public String host() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        close(socket);
        plain.stop(0);
        secure.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // A request for another host came through the http proxy setting: an ad network's.
            if (path.startsWith("/1.0/adServer/") || path.startsWith("/ad/") || exchange.getRequestURI().getHost() != null) {
                ads.handle(exchange, body);
            } else {
                backend.handle(exchange, body);
            }
        } finally {
            exchange.close();
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                threads.execute(() -> relay(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // A TLS connection opens with a handshake record (0x16); anything else is plain http.
    private void relay(Socket client) {
        try {
            int first = client.getInputStream().read();
            if (first < 0) {
                close(client);
                return;
            }
            Socket inner = new Socket(LOOPBACK, (first == 0x16 ? secure : plain).getAddress().getPort());
            inner.getOutputStream().write(first);
            threads.execute(() -> pump(inner, client));
            pump(client, inner);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            close(from);
            close(to);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }

    // One key per process (or per stubserver.keys directory), so every start trusts the same one.
    private static synchronized SSLContext sslContext() throws Exception {
        String dir = System.getProperty("stubserver.keys");
        if (dir == null) {
            dir = Files.createTempDirectory("stubserver").toString();
        }
        File keys = new File(dir, "key.p12");
        File trust = new File(dir, "trust.jks");
        if (!trust.exists()) {
            keys.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore trusted = KeyStore.getInstance("JKS");
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", load(keys).getCertificate("stub"));
            try (OutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, PASS.toCharArray());
            }
        }
        System.setProperty("stubserver.keys", dir);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(load(keys), PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASS.toCharArray());
        }
        return store;
    }

    static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            exchange.getResponseBody().write(data);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A JSON object from name, value pairs; a null value leaves the name out. */
    static JSONObject o(Object... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static JSONArray arr(Object... items) {
        JSONArray array = new JSONArray();
        for (Object item : items) {
            array.put(item);
        }
        return array;
    }
}

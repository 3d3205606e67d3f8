// Starts the stand-ins for the two servers the app talks to and that cannot be had: its backend
// (Backend) and its ad server (AdServer), in this process, on one loopback port that takes both
// https and plain http (the first byte of a connection tells them apart). The https key is made at
// the first start with the JDK's keytool; its certificate becomes the platform trust store
// (javax.net.ssl.trustStore), which the app's own trust managers consult. The app is pointed here
// by its api_host preference = host(). As the JVM's https proxy (https.proxyHost/Port), it answers
// a CONNECT to another host itself, with a certificate for the host the client names (SNI) made
// then (at the start for the story SDK's hosts) and signed by a key of its own that the trust store
// also holds; such requests go to AdServer.
// Process: java -Dstubserver.keys=DIR -cp CLASSPATH com.galvidex.stubserver.StubServers [port]
package com.galvidex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StubServers {

    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final String PASS = "stubserver";
    private static final String[] STORY_HOSTS = {"s3-eu-west-1.amazonaws.com", "cdn2.example"};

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
            // A request for another host came through the http proxy setting, or through a CONNECT
            // tunnel (its Host header names it): an ad network's or the story SDK's.
            if (path.startsWith("/1.0/adServer/") || path.startsWith("/ad/") || exchange.getRequestURI().getHost() != null
                    || !host().equals(exchange.getRequestHeaders().getFirst("Host"))) {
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

    // A TLS connection opens with a handshake record (0x16); anything else is plain http, and a
    // CONNECT (the https proxy setting's) is answered here, the tunnel's TLS going to the https server.
    private void relay(Socket client) {
        try {
            InputStream in = client.getInputStream();
            int first = in.read();
            byte[] head = {(byte) first};
            if (first == 'C') {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                request.write(first);
                while (!request.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (first = in.read()) >= 0) {
                    request.write(first);
                }
                head = request.toByteArray();
                if (request.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    first = in.read();
                    head = new byte[] {(byte) first};
                }
            }
            if (first < 0) {
                close(client);
                return;
            }
            Socket inner = new Socket(LOOPBACK, (first == 0x16 ? secure : plain).getAddress().getPort());
            inner.getOutputStream().write(head);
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
            keytool(keys, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost");
            keytool(keys, "-genkeypair", "-alias", "ca", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=stubserver", "-ext", "bc:c");
            KeyStore trusted = KeyStore.getInstance("JKS");
            trusted.load(null, null);
            trusted.setCertificateEntry("stub", load(keys).getCertificate("stub"));
            trusted.setCertificateEntry("ca", load(keys).getCertificate("ca"));
            try (OutputStream out = new FileOutputStream(trust)) {
                trusted.store(out, PASS.toCharArray());
            }
        }
        System.setProperty("stubserver.keys", dir);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        HostKeys hostKeys = new HostKeys(keys);
        // The story SDK's fixed https hosts get their certificates now, not at the app's first request.
        for (String host : STORY_HOSTS) {
            hostKeys.getCertificateChain(host);
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[] {hostKeys}, null, null);
        return context;
    }

    private static void keytool(File keys, String... args) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/keytool");
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS));
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + args[0]);
        }
    }

    // The key for the host a client names (SNI): "stub" for none; for another, the same key with a
    // certificate for that name made (in process) at the start for the story hosts, else at its
    // first handshake, which the "ca" key signs.
    private static final class HostKeys extends X509ExtendedKeyManager {
        private final File keys;
        private final Map<String, X509Certificate[]> chains = new HashMap<>();
        private KeyStore store;

        HostKeys(File keys) {
            this.keys = keys;
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            String alias = "stub";
            if (engine.getHandshakeSession() instanceof ExtendedSSLSession) {
                for (SNIServerName name : ((ExtendedSSLSession) engine.getHandshakeSession()).getRequestedServerNames()) {
                    if (name instanceof SNIHostName && !"localhost".equals(((SNIHostName) name).getAsciiName())) {
                        alias = ((SNIHostName) name).getAsciiName();
                    }
                }
            }
            PrivateKey key = getPrivateKey(alias);
            return key != null && key.getAlgorithm().equals(keyType) && getCertificateChain(alias) != null ? alias : null;
        }

        @Override
        public synchronized X509Certificate[] getCertificateChain(String alias) {
            try {
                if (!chains.containsKey(alias)) {
                    X509Certificate stub = (X509Certificate) store().getCertificate("stub");
                    X509Certificate ca = (X509Certificate) store().getCertificate("ca");
                    if (alias.equals("stub")) {
                        chains.put(alias, new X509Certificate[] {stub});
                    } else {
                        long now = System.currentTimeMillis();
                        X509v3CertificateBuilder certificate = new JcaX509v3CertificateBuilder(ca, BigInteger.valueOf(now),
                                new Date(now - 86400000L), new Date(now + 3650 * 86400000L), new X500Principal("CN=" + alias), stub.getPublicKey())
                                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, alias)));
                        ContentSigner signer = new JcaContentSignerBuilder("SHA256withECDSA").build((PrivateKey) store().getKey("ca", PASS.toCharArray()));
                        chains.put(alias, new X509Certificate[] {new JcaX509CertificateConverter().getCertificate(certificate.build(signer)), ca});
                    }
                }
                return chains.get(alias);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public PrivateKey getPrivateKey(String alias) {
            try {
                return (PrivateKey) store().getKey("stub", PASS.toCharArray());
            } catch (Exception e) {
                return null;
            }
        }

        private synchronized KeyStore store() throws Exception {
            if (store == null) {
                store = load(keys);
            }
            return store;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return null;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return null;
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return null;
        }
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

/*
 * Stands in for the promo-feed host as a local HTTPS proxy that returns files from
 * stubs/promo-feed. start makes a key store once, under target, and installs a TLS context that
 * trusts that key as HttpsURLConnection's default. It then accepts connections on a daemon thread
 * and serves each on its own thread. idleUntil lets a test wait for results that are delivered on
 * the main looper.
 */
package com.midevex.slowmotionvideomaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the promo-feed host: serves stubs/promo-feed over HTTPS on 127.0.0.1 at the
 * https.proxyPort that the build gives. The app's requests for that host reach it as a proxy's
 * CONNECT; it answers with a certificate for the host that keytool makes, and only this JVM trusts.
 */
public final class PromoFeedServer {

    public static ServerSocket start() throws Exception {
        File store = new File("target/promo-feed.p12");
        // keytool runs only when the store file is missing, so later runs reuse the same key and
        // certificate.
        if (!store.isFile()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                    "-storepass", "promo-feed", "-alias", "promo-feed", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=promo-feed.example", "-ext", "SAN=dns:promo-feed.example").inheritIO().start().waitFor();
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "promo-feed".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "promo-feed".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store also serves as the trust store, so clients using the installed default
        // accept this self-signed certificate.
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Must happen before the app's requests, so that connections made through
        // HttpsURLConnection use this context.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        // The https.proxyPort system property must be set, since unboxing a missing one throws
        // NullPointerException; the socket binds to loopback only.
        ServerSocket proxy = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    // Once the returned socket is closed, accept throws; the exception is dropped
                    // and the loop ends on isClosed.
                    Socket client = proxy.accept();
                    new Thread(() -> serve(client, tls)).start();
                } catch (IOException closed) {
                }
            }
        });
        // A daemon thread does not keep the JVM running after the tests finish.
        acceptor.setDaemon(true);
        acceptor.start();
        return proxy;
    }

    private static void serve(Socket client, SSLContext tls) {
        try (Socket plain = client) {
            // Consumes the CONNECT head and answers 200, then layers TLS over the same socket,
            // acting as the server side.
            head(plain.getInputStream());
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            // autoClose false leaves closing the plain socket to its own try.
            try (SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(plain, "promo-feed.example", 443, false)) {
                tunnel.setUseClientMode(false);
                // The request line "GET /update.xml HTTP/1.1" yields /update.xml, of which only
                // the name update.xml is looked up in stubs/promo-feed.
                File file = new File("stubs/promo-feed", new File(head(tunnel.getInputStream()).split(" ")[1]).getName());
                // A missing file gives an empty body and a 404 status.
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                OutputStream out = tunnel.getOutputStream();
                // Content-Length together with Connection: close tells the client where the body
                // ends.
                out.write(((file.isFile() ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                out.write(body);
                out.flush();
            }
        } catch (IOException dropped) {
        }
    }

    /** Reads a request's head byte by byte, so nothing after it is taken, and gives its first line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // Stops at the first CRLF CRLF or at end of stream; a stream that ends early yields
        // whatever was read.
        for (int b; !head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1; ) head.write(b);
        return head.toString().split("\r\n")[0];
    }

    /** Runs the main looper until the condition holds, while Volley's threads deliver. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, with each round running the main
        // looper's queued tasks.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Checking once more lets a result that arrived in the last round still count.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }
}

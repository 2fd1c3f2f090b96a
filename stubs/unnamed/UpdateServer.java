package unnamed;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the update server, which is not to be had here. It serves the files under root over
 * HTTPS on 127.0.0.1:443: root/mobile-download/versions/2/app-mobile.apk answers
 * /mobile-download/versions/2/app-mobile.apk. Its certificate for updates.example is in
 * stubs/server.p12; stubs/truststore.p12 and stubs/hosts let the app reach it by that name.
 */
public final class UpdateServer {
   public static HttpsServer start(File root) throws Exception {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
         keys.load(in, "stubpass".toCharArray());
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys, "stubpass".toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(keyManagers.getKeyManagers(), null, null);

      HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
      server.setHttpsConfigurator(new HttpsConfigurator(ssl));
      server.createContext("/", exchange -> {
         File file = new File(root, exchange.getRequestURI().getPath());
         if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
         } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
               Files.copy(file.toPath(), out);
            }
         }
         exchange.close();
      });
      server.start();
      return server;
   }
}

/*
 * Stand-in for the app catalog server (the real one can't be had), not part of the app: a small
 * HTTP server on this machine's loopback address that answers GET "/splash_36/" +
 * AppConfig.splashPath with the catalog JSON read from a data file (by default
 * stubs/catalog.json, relative to the working directory), and 404 for any other path.
 *
 * In a test: server = new CatalogServer(CatalogServer.DATA_FILE); server.start(0);
 * AppConfig.catalogBaseUrl = server.getBaseUrl(); ... server.stop();
 * Alone: java -cp CLASSES teltara.gallery.stubs.CatalogServer [port [data file]] (port 8080 by
 * default, the address AppConfig uses when "teltara.catalog.url" is unset).
 */
package teltara.gallery.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import teltara.gallery.splashexit_36.utils.AppConfig;

public class CatalogServer {

    /** The catalog data file that ships with this stand-in. */
    public static final File DATA_FILE = new File("stubs/catalog.json");

    private final File dataFile;
    private HttpServer server;

    public CatalogServer(File dataFile) {
        this.dataFile = dataFile;
    }

    /** Starts serving on the loopback address; port 0 picks a free port. */
    public void start(int port) throws IOException {
        final String path = "/splash_36/" + AppConfig.splashPath;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                int code;
                if (exchange.getRequestURI().getPath().equals(path)) {
                    body = Files.readAllBytes(dataFile.toPath());
                    code = 200;
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else {
                    body = "not found".getBytes("UTF-8");
                    code = 404;
                }
                exchange.sendResponseHeaders(code, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to put in AppConfig.catalogBaseUrl, ending in "/". */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = args.length > 1 ? new File(args[1]) : DATA_FILE;
        CatalogServer catalog = new CatalogServer(data);
        catalog.start(port);
        System.out.println("Catalog at " + catalog.getBaseUrl() + "splash_36/" + AppConfig.splashPath);
    }
}

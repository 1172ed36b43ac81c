/*
 * Stand-in for the app store server, which can't be had here: it serves the download list from
 * app_store_list.json beside it, on this machine's loopback address.
 */
package com.renrimex.blockchain.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class AppStoreServer {

    /** The path of Config.SERVER_URLS.APP_STORE_LIST. */
    public static final String LIST_PATH = "/appstore/list";

    private final HttpServer server;

    private AppStoreServer(HttpServer server) {
        this.server = server;
    }

    /**
     * @param port 0 for a free one
     */
    public static AppStoreServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(LIST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try (InputStream in = AppStoreServer.class.getResourceAsStream("app_store_list.json")) {
                    body = in.readAllBytes();
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return new AppStoreServer(server);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String listUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + LIST_PATH;
    }

    public void stop() {
        server.stop(0);
    }
}

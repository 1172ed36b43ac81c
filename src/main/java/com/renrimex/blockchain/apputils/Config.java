/*
 * Holds the server urls in an enum whose url field is public and not final, so every reader of
 * SERVER_URLS.X.url sees whichever value was set last.
 */
package com.renrimex.blockchain.apputils;

public class Config {

    /**
     * The servers the app talks to. A run points a url at its own server by setting it.
     */
    public enum SERVER_URLS {
        DEFAULT_WEB_URL("http://localhost:8080/"),
        APP_STORE_LIST("http://localhost:8080/appstore/list");

        public String url;

        SERVER_URLS(String url) {
            this.url = url;
        }
    }
}

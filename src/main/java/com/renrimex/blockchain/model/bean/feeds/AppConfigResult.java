/*
 * Gson model of the server's app config: a nested config object whose one field is the client
 * download entry. Each getter returns null when its JSON key is missing.
 */
package com.renrimex.blockchain.model.bean.feeds;

import com.renrimex.blockchain.model.bean.appstore.ClientDownloadParam;

/**
 * The app's config as the server sends it (read with Gson).
 */
public class AppConfigResult {

    private Config config;

    public Config getConfig() {
        return config;
    }

    /**
     * Separate from the apputils Config enum of server urls; this one is only the parsed config
     * object.
     */
    public static class Config {

        private ClientDownloadParam clientDownloadParam;

        public ClientDownloadParam getClientDownloadParam() {
            return clientDownloadParam;
        }
    }
}

package com.welrenia.web.network;

public class ServerConfig {
    /**
     * host:port of the server: the system property "welrenia.server" when set (runs and tests
     * point it at 127.0.0.1), else the production address. Read once, when this class loads.
     */
    private static final String server = System.getProperty("welrenia.server", "patonline.example:9056");

    public static String baseUrl = server + "/pat2/";

    public static final String defaultBaseUrl = baseUrl;
    public static final String httpBaseUrl = "http://" + baseUrl;

    public static String host() {
        return server;
    }
}

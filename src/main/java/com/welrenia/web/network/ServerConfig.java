package com.welrenia.web.network;

public class ServerConfig {
    public static String baseUrl = "patonline.example:9056/pat2/";

    public static final String defaultBaseUrl = baseUrl;
    public static final String httpBaseUrl = "http://" + baseUrl;
}

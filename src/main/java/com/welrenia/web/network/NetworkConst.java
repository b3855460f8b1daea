/*
 * Base server paths built from ServerConfig.host(): HOST has no scheme, URL_HOST adds http.
 */
package com.welrenia.web.network;

public interface NetworkConst {
    String HOST = ServerConfig.host() + "/patonline/";
    String URL_HOST = "http://" + ServerConfig.host() + "/patonline/";
}

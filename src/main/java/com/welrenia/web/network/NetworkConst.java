package com.welrenia.web.network;

public interface NetworkConst {
    String HOST = "203.0.113.10:9056/patonline/";
    String URL_HOST = "http://203.0.113.10:9056/patonline/";
}

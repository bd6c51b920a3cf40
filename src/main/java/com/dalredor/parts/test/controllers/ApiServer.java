package com.dalredor.parts.test.controllers;

/**
 * The api.server system property (e.g. "http://127.0.0.1:8095"), when set, takes the place of the
 * scheme, host and port of every request URL; e.g. "https://api.parts-catalog.example/api/x?y=1"
 * goes out as "http://127.0.0.1:8095/api/x?y=1". Unset, URLs go out as written.
 */
public class ApiServer {

    public static String rewrite(String url) {
        String server = System.getProperty("api.server");
        if (server == null) {
            return url;
        }
        int end = url.indexOf("://") + 3;
        while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return server + url.substring(end);
    }
}

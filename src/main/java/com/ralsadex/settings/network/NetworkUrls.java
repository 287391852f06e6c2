/*
 * Holds the constants for the settings network code: the status value that marks a successful
 * response, and the API endpoint and web page addresses.
 */
package com.ralsadex.settings.network;

public class NetworkUrls {

        public static final int NO_ERROR = 0;

        public static final String feedbackUrl = "http://staging.example/tlauncher-api/api/set/feedback";
        public static final String upgradeUrl = "http://api.example/tlauncher-api/api/upgrade";
        public static final String kvpUrl = "http://api.example/tlauncher-api/api/kvp";

        public static final String homeUrl = "http://home.example/";
        public static final String privacyUrl = "http://home.example/";
        public static final String termsUrl = "http://home.example/";
        public static final String supportUrl = "http://home.example/";


}

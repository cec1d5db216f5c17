/*
 * Supplies the server root that GuichuServiceFactory hands to Retrofit when it builds the service.
 */
package com.aldebex.app.data.remote;

public class ApiConfig {

    /**
     * The "api.base.url" system property replaces it, e.g. for the plain-HTTP stand-in in stubs/.
     */
    public static String getBaseUrl() {
        return System.getProperty("api.base.url", "https://api.video.example/");
    }
}

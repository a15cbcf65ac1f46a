/*
 * Callback for a posted event; code -1 means no HTTP status was received.
 */
package com.lorratra.analytics.tracker.net;

public interface ResponseListener {
    void response(String responseBody, int responseCode);
}

/*
 * Posts one event string to the tracker URL from AnalyticTracker and reports the outcome through a
 * ResponseListener callback. sendEventPost runs synchronously on the calling thread. It writes the
 * body, reads the status code and, on 200, reads the whole reply, checks it with validateResponse
 * and passes it to the listener. Null or empty input, non-200 replies and exceptions all end in a
 * listener call with a null body, where -1 means no HTTP status was obtained. validateResponse
 * only logs and never changes what the listener receives.
 */
package com.lorratra.analytics.tracker.net;

import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.utils.AdLog;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HTTPRequest {

    private static AdLog _log = AnalyticTracker.getLog().nested(HTTPRequest.class);
    private static final String USER_AGENT = "Mozilla/5.0";
    private static final String CONTENT_VALUE = "application/x-www-form-urlencoded";

    public static void sendEventPost(String event, ResponseListener listener) {
        _log.v("sendEventPost: " + event);

        // Null and empty events are rejected before any connection is opened, so the listener gets
        // (null, -1) without network traffic.
        if(event == null) {
            listener.response(null, -1);
        }
        else if(event.isEmpty()) {
            listener.response(null, -1);
        }
        else {
            HttpURLConnection connection = null;
            OutputStream outputStream = null;
            int responseCode;

            try {
                // Content-Length is taken from this byte array rather than from the string, so it
                // matches the bytes actually written even for multi-byte characters.
                byte[] outputInByte = event.getBytes();
                connection = (HttpURLConnection) (new URL(AnalyticTracker.getTrackerUrl()).openConnection());
                connection.setRequestMethod("POST");
                connection.setRequestProperty("User-Agent", USER_AGENT);
                connection.setRequestProperty("Content-Type", CONTENT_VALUE);
                connection.setRequestProperty("Content-Length", String.valueOf(outputInByte.length));
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                DataOutputStream out = new DataOutputStream(outputStream);
                out.write(outputInByte);
                out.flush();
                out.close();

                responseCode = connection.getResponseCode();
                // Only a 200 reply has its body read; any other code, including other 2xx codes,
                // goes to the listener with a null body.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    DataInputStream in = new DataInputStream(inputStream);
                    BufferedReader r = new BufferedReader(new InputStreamReader(in));
                    StringBuilder total = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so a multi-line reply is joined without
                    // separators before it is validated and delivered.
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }

                    validateResponse(total.toString());
                    listener.response(total.toString(), responseCode);
                    inputStream.close();
                } else {
                    String message = connection.getResponseMessage();
                    _log.e("[sendEventPost] responseCode: " + responseCode + ", message: " + message);
                    listener.response(null, responseCode);
                }

                connection.disconnect();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
                _log.e("[sendEventPost] exception: " + e.toString());
                listener.response(null, -1);
            } catch (IOException e) {
                e.printStackTrace();
                _log.e("[sendEventPost] exception: " + e.toString());
                listener.response(null, -1);
            } catch (Exception e) {
                e.printStackTrace();
                _log.e("[sendEventPost] exception: " + e.toString());
                listener.response(null, -1);
            }
        }
    }

    private static final String VALID_RESPONSE = "{\"Status\":\"Accepted\"}";
    private static void validateResponse(String response) {
        if(response == null || response.isEmpty()) {
            _log.w("[validateResponse] Warning! Response is null or empty.");
            return;
        }
        // All spaces are removed before the substring test, so {"Status": "Accepted"} also passes;
        // a missing marker only produces a warning.
        if(!response.replace(" ", "").contains(VALID_RESPONSE)) {
            _log.w("[validateResponse] Warning! Fail save event on the server, response = " + response);
        }
    }
}

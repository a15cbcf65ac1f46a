/*
 * Turns one saved URL-encoded event line of the form pNname=…&pNtype=…&pNvalue=… into the request
 * body AppId=<id>&Params=<json>&md5=<hash>. parse runs in the constructor. It sorts parameters
 * into three maps by type, fills in the user id and a fresh client time, and builds a compact JSON
 * object. It then hashes that JSON in URL-decoded form. Callers should check isError before
 * getEvent, since event stays null whenever parsing fails.
 */
package com.lorratra.analytics.tracker.utilities;

import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.analytics.tracker.Constants;
import com.lorratra.analytics.tracker.Events;
import com.lorratra.utils.AdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class ConvertSavedEventForSend {

    private static AdLog _log = AnalyticTracker.getLog().nested(ConvertSavedEventForSend.class);

    /**
     * Set when a parameter marker is missing, when an exception occurs, or when no app id was
     * found.
     */
    private boolean error;
    private String event;
    /**
     * Keys are JSON-escaped, URL-encoded names; a later parameter with the same name overwrites an
     * earlier one.
     */
    private HashMap<String, String> mapDouble = new HashMap<String, String>();
    private HashMap<String, String> mapLong = new HashMap<String, String>();
    private HashMap<String, String> mapString = new HashMap<String, String>();

    public ConvertSavedEventForSend(String incomingEvent, String userId) throws UnsupportedEncodingException {
        parse(incomingEvent, userId);
    }

    public String getEvent() {
        return event;
    }

    public boolean isError() {
        return error;
    }

    private void parse(String event, String userId) throws UnsupportedEncodingException {
        // index is where the search for the next parameter begins; paramCount is the N expected in
        // the next pNname= marker, starting at 1 and capped below 10000.
        int index = 0;
        int paramCount = 1;
        String appId = null;

        while (index < event.length() && paramCount < 10000) {
            int startName = -1;
            int endName = -1;
            int startIndex = -1;
            int endIndex = -1;

            String strType = "&p" + paramCount + "type=";
            String strValue = "&p" + paramCount + "value=";
            String strName = "p" + paramCount + "name=";
            String strOld = "&" + strName;
            try {

                // All three markers for parameter N must exist after index; if any is missing, the
                // whole event is rejected, not just that parameter.
                startName = event.indexOf(strName, index);
                if (startName < 0) {
                    error = true;
                    return;
                }
                endName = event.indexOf(strType, index);
                if (endName < 0) {
                    error = true;
                    return;
                }
                startIndex = event.indexOf(strValue, index);
                if (startIndex < 0) {
                    error = true;
                    return;
                }
                paramCount++;
                strName = "p" + paramCount + "name=";
                // The value runs up to the next parameter's "&p(N+1)name=" marker, or to the end
                // of the string for the last parameter, which also ends the loop.
                endIndex = event.indexOf("&" + strName);

                if (endIndex == -1)
                    endIndex = event.length();

                // strOld.length() - 1 is the length of "pNname=". For
                // "p1name=a&p1type=s&p1value=b", name = substring(7, 8) = "a", type =
                // substring(16, 17) = "s" and value starts at 17 + 9 = 26, giving "b".
                String name = event.substring(startName + strOld.length() - 1, endName);
                String type = event.substring(endName + strType.length(), startIndex);
                String value = event.substring(startIndex + strValue.length(), endIndex);

                // The app id goes into no map; it becomes the AppId= prefix instead.
                if (name.equals(Events.AppOpen.APP_ID)) {
                    appId = value;
                } else {
                    name = convertForJson(name);

                    // Only strings are escaped; integer and double values enter the JSON unquoted
                    // exactly as saved, and parameters of any other type are dropped.
                    if (type.equals(Constants.PARAMETER_TYPE_STRING))
                        mapString.put(name, convertForJson(value));
                    else if (type.equals(Constants.PARAMETER_TYPE_INTEGER))
                        mapLong.put(name, value);
                    else if (type.equals(Constants.PARAMETER_TYPE_DOUBLE))
                        mapDouble.put(name, value);
                }

                index = endIndex;
            } catch (Exception ex) {
                error = true;
                _log.v("[parse] Can't parse saved string. Error = " + ex.getMessage());
                return;
            }
        }

        // The userId argument fills GAME_USER_ID when the event lacks it or holds an empty value;
        // a non-empty saved id is kept.
        if (mapString.containsKey(Events.AppOpen.GAME_USER_ID)) {
            String localUserId = mapString.get(Events.AppOpen.GAME_USER_ID);
            if (localUserId == null || localUserId.isEmpty()) {
                mapString.put(Events.AppOpen.GAME_USER_ID, userId);
            }
        } else {
            mapString.put(Events.AppOpen.GAME_USER_ID, userId);
        }

        // Client time is the moment of conversion in epoch seconds cast to int, and it replaces
        // any saved value.
        mapLong.put(Events.AppOpen.CLIENT_TIME, "" + (int)(System.currentTimeMillis()/1000L));

        // Checked only after all parameters parsed, so an event without an app id is rejected even
        // if everything else was valid.
        if (appId == null) {
            error = true;
            return;
        }

        StringBuilder result = new StringBuilder();

        result.append("{");

        // Each section has the shape "s":[{"name":"value"},…] and is followed by a comma that is
        // trimmed later.
        if (mapString.size() > 0) {
            result.append("\"s\":[");
            for (Map.Entry<String, String> item : mapString.entrySet()) {
                String key = item.getKey();
                String val = item.getValue();
                if (key != null && val != null) {
                    result.append("{\"");
                    result.append(key);
                    result.append("\":");
                    result.append("\"");
                    result.append(val);
                    result.append("\"");
                    result.append("},");
                }
            }
            // Removes the comma after the last entry, if any entry was written.
            if (result.charAt(result.length() - 1) == ',') result.deleteCharAt(result.length() - 1);
            result.append("],");
        }

        if (mapDouble.size() > 0) {
            result.append("\"d\":[");
            for (Map.Entry<String, String> item : mapDouble.entrySet()) {
                String key = item.getKey();
                String val = item.getValue();
                if (key != null && val != null) {
                    result.append("{\"");
                    result.append(key);
                    result.append("\":");
                    result.append(val);
                    result.append("},");
                }
            }
            // Drops the comma after the last entry.
            result.deleteCharAt(result.length() - 1);
            result.append("],");
        }

        if (mapLong.size() > 0) {
            result.append("\"i\":[");

            for (Map.Entry<String, String> item : mapLong.entrySet()) {
                String key = item.getKey();
                String val = item.getValue();
                if (key != null && val != null) {
                    result.append("{\"");
                    result.append(key);
                    result.append("\":");
                    result.append(val);
                    result.append("},");
                }
            }
            result.deleteCharAt(result.length() - 1);
            result.append("],");
        }

        // mapLong always holds the client time, so at least one section ends in a comma and this
        // always removes one.
        result.deleteCharAt(result.length() - 1);
        result.append("}");

        // The hash covers the URL-decoded JSON, not the encoded form that is sent.
        String md5 = getMD5(URLDecoder.decode(result.toString(), "utf-8"));

        // Inserting at position 0 twice, first Params= and then AppId=…&, yields
        // AppId=…&Params={…}&md5=….
        result.insert(0, "Params=");
        result.append("&");
        result.insert(0, "AppId=" + appId + "&");
        result.append("md5=").append(md5);

        this.event = result.toString();
    }

    /**
     * Decodes, escapes backslashes before quotes so the added escapes are not doubled, turns
     * control whitespace into spaces, then re-encodes; for example a"b becomes a\"b and is sent as
     * a%5C%22b. On failure it returns the literal "UnsupportedEncoding".
     */
    private String convertForJson(String str) {
        try {
            str = URLDecoder.decode(str);
            str = str.replace("\\", "\\\\").
                    replace("\"", "\\\"").
                    replace("\t", " ").
                    replace("\n", " ").
                    replace("\b", " ").
                    replace("\f", " ").
                    replace("\r", " ");
            str = URLEncoder.encode(str, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            str = "UnsupportedEncoding";
        }
        return str;
    }

    private String getMD5(String str) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(str.getBytes());
            StringBuffer sb = new StringBuffer();

            for (byte aMessageDigest : messageDigest) {
                // OR with 0x100 forces three hex digits so substring(1, 3) keeps a leading zero;
                // for example 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((aMessageDigest & 0xFF) | 0x100).substring(1, 3));
            }
            str = sb.toString();
        } catch (Throwable e) {
            str = "NoSuchAlgorithm";
        }
        return str;
    }
}

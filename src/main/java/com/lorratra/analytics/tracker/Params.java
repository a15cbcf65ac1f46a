package com.lorratra.analytics.tracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * An event's parameters in order. toString() gives the saved form that ConvertSavedEventForSend
 * reads: p1name=..&p1type=..&p1value=..&p2name=.., names and values URL-encoded, so a saved event
 * is one line.
 */
public class Params {
    private final List<String[]> _params = new ArrayList<>();

    /**
     * A null value is left out, as are the puts below.
     */
    public Params putString(String name, String value) {
        return put(name, Constants.PARAMETER_TYPE_STRING, value);
    }

    public Params putInteger(String name, Integer value) {
        return put(name, Constants.PARAMETER_TYPE_INTEGER, value);
    }

    public Params putDouble(String name, Double value) {
        return put(name, Constants.PARAMETER_TYPE_DOUBLE, value);
    }

    /**
     * Appends the other's parameters after these.
     */
    public Params putAll(Params other) {
        if (other != null) _params.addAll(other._params);
        return this;
    }

    private Params put(String name, String type, Object value) {
        if (name != null && value != null) _params.add(new String[] {name, type, String.valueOf(value)});
        return this;
    }

    public int size() {
        return _params.size();
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < _params.size(); i++) {
                String[] param = _params.get(i);
                String prefix = "p" + (i + 1);
                if (i > 0) result.append('&');
                result.append(prefix).append(Constants.PARAMETER_NAME).append('=').append(URLEncoder.encode(param[0], "UTF-8"))
                        .append('&').append(prefix).append(Constants.PARAMETER_TYPE).append('=').append(param[1])
                        .append('&').append(prefix).append("value=").append(URLEncoder.encode(param[2], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}

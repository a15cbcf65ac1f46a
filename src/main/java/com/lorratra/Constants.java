package com.lorratra;

public class Constants {
    public static final String UTF_8 = "UTF-8";
    private static final String NAMESPACE = "com.lorratra";

    /**
     * Prefixes the library's namespace, so tags and keys do not clash with the host app's.
     */
    public static String getNamespace(String name) {
        return NAMESPACE + "." + name;
    }
}

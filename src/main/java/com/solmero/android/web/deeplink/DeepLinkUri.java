package com.solmero.android.web.deeplink;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the query part of a URI string into a key/value map, giving an empty map instead of
 * throwing when there is no query.
 */
public class DeepLinkUri {
    /**
     * 拆分URL参数并且映射到map
     */
    public static Map<String, String> parse(String uri) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            String query = extractQuery(uri);
            if(query == null) {
                return params;
            }
            String[] paramPairs = query.split("[&]");
            if(paramPairs != null) {
                for (String paramPair : paramPairs) {
                    // The limit of 2 splits only at the first '=', so "a=b=c" gives key "a" and
                    // value "b=c".
                    String[] param = paramPair.split("[=]", 2);
                    if (param != null) {
                        if(param.length > 1) {
                            String key = param[0];
                            try {
                                // Only values are URL-decoded, so "%20" and "+" become spaces
                                // while keys stay as written. A value that fails to decode leaves
                                // out its whole pair.
                                String value = URLDecoder.decode(param[1], "utf-8");
                                params.put(key, value);
                            } catch (Exception e) {
                            }
                        } else if(!param[0].isEmpty()) {
                            params.put(param[0], "");
                        }
                    }
                }
            }
        } catch (Exception e) {
            return params;
        }
        return params;
    }

    private static String extractQuery(String uri) {
        String query = null;
        try {
            // Splits only at the first '?', so a later '?' stays part of the query. A null uri
            // throws here, and the catch turns that into a null query.
            String[] s = uri.split("[?]", 2);
            if (uri.length() > 1 && s.length > 1 && s[1] != null) {
                query = s[1];
            }
        } catch (Exception e) {
        }
        return query;
    }
}

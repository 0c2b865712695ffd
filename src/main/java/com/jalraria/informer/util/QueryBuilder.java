/*
 * Turns a Bundle into a URL query string through a single Companion instance; each key and each
 * value is form-encoded as UTF-8 before the pairs are joined.
 */
package com.jalraria.informer.util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class QueryBuilder {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The bundle's entries as URL-encoded key=value pairs joined by "&", with no leading "?"
         * or "&".
         */
        public String buildQuery(Bundle bundle) {
            StringBuilder query = new StringBuilder();
            for (String key : bundle.keySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // String.valueOf turns any value into text, so an int 35 becomes "35" and a null
                // value becomes "null"; pairs follow the bundle's key order.
                query.append(encode(key)).append('=').append(encode(String.valueOf(bundle.get(key))));
            }
            return query.toString();
        }

        private String encode(String text) {
            try {
                return URLEncoder.encode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this only wraps the checked exception as
                // an unchecked one.
                throw new IllegalStateException(e);
            }
        }
    }
}

// Stand-in for the ad SDK: a map with typed reads of its values.
package com.amoad.amoadsdk;

import java.util.HashMap;

class SyntaxSugar {
    static class M<K, V> extends HashMap<K, V> {
        String asString(K key) {
            Object v = get(key);
            return v == null ? null : v.toString();
        }

        boolean asBoolean(K key) {
            return asBoolean(key, false);
        }

        boolean asBoolean(K key, boolean defaultValue) {
            String v = asString(key);
            return v == null ? defaultValue : ("true".equalsIgnoreCase(v) || "1".equals(v));
        }

        int asInteger(K key) {
            return asInteger(key, 0);
        }

        int asInteger(K key, int defaultValue) {
            try {
                return Integer.parseInt(asString(key));
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }
}

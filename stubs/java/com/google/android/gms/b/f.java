// Stand-in for Google Analytics' HitBuilders (obfuscated name f) with its EventBuilder (a_2) and
// ScreenViewBuilder (d): build plain parameter maps.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public final class f {
    private f() {
    }

    /** Stand-in for HitBuilders.EventBuilder. */
    public static final class a_2 {
        private final Map<String, String> params = new HashMap<>();

        public a_2() {
            params.put("&t", "event");
        }

        /** setCategory */
        public a_2 a(String category) {
            params.put("&ec", category);
            return this;
        }

        /** setAction */
        public a_2 b(String action) {
            params.put("&ea", action);
            return this;
        }

        /** setLabel */
        public a_2 c(String label) {
            params.put("&el", label);
            return this;
        }

        /** setValue */
        public a_2 a(long value) {
            params.put("&ev", Long.toString(value));
            return this;
        }

        /** setCustomDimension */
        public a_2 a(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }

    /** Stand-in for HitBuilders.ScreenViewBuilder. */
    public static final class d {
        /** build */
        public Map<String, String> a() {
            Map<String, String> params = new HashMap<>();
            params.put("&t", "screenview");
            return params;
        }
    }
}

// Stand-in for the Tag Manager data layer of Play services: it keeps every pushed map, in order.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private final List<Map<String, Object>> pushed = new ArrayList<>();

    DataLayer() {
    }

    /**
     * Builds a map from alternating keys and values.
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // This stub drops an odd trailing key; the real mapOf throws for an odd count.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public synchronized void push(Map<String, Object> update) {
        pushed.add(new HashMap<>(update));
    }
}

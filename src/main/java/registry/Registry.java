/*
 * Holds process-wide static state: a list of Registry entries plus two maps that look up a
 * Registry by string key.
 */
package registry;

import java.util.HashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Registry {

    private static final List<Registry> entries = new ArrayList<>();

    private static final Map<String, Registry> primaryIndex = new HashMap<>();

    private static final Map<String, Registry> secondaryIndex = new HashMap<>();

    public static void release() {
    }

    public static void reset() {
    }
}

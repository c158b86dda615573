package registry;

import com.google.android.m4b.maps.ab.y_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Registry {

    /**
     * Static, so these collections are shared across the whole process.
     */
    private static final List<Registry> entries = new ArrayList<>();

    private static final Map<String, Registry> primaryIndex = y_2.b();

    private static final Map<String, Registry> secondaryIndex = y_2.b();

    public static void release() {
    }

    public static void reset() {
    }
}

/*
 * Flag holds a named value of type T together with a default kept in defaultValue. Callers build
 * one through the typed factories ofLong, ofInteger and ofString, each of which returns an
 * anonymous subclass that supplies readValue. get() hands the stored name to readValue, so the
 * subclass decides how the name maps to a value.
 */
package com.google.android.m4b.maps.i;

public abstract class Flag<T> {
    private static Defaults defaults;
    private static String gservicesPermission = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    private static final Object lock = new Object();
    private static int version;
    protected final T defaultValue;
    private T cachedValue;
    protected final String name;

    /**
     * Both name and defaultValue are stored as given, and neither is checked for null.
     */
    protected Flag(String name, T defaultValue) {
        this.cachedValue = null;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static Flag<Long> ofLong(String name, Long defaultValue) {
        return new Flag<Long>(name, defaultValue) {
            @Override
            public final Long readValue(String name) {
                throw null;
            }
        };
    }

    public static Flag<Integer> ofInteger(String name, Integer defaultValue) {
        return new Flag<Integer>(name, defaultValue) {
            @Override
            public final Integer readValue(String name) {
                throw null;
            }
        };
    }

    /**
     * Consults neither defaultValue nor any cache; every call goes straight to readValue with this
     * flag's name.
     */
    public final T get() {
        return readValue(this.name);
    }

    /**
     * Subclasses receive the flag name and return its value; the three factories in this class
     * provide the implementations.
     */
    protected abstract T readValue(String str);

    public static Flag<String> ofString(String name, String defaultValue) {
        return new Flag<String>(name, defaultValue) {
            @Override
            public final String readValue(String name) {
                throw null;
            }
        };
    }

    /**
     * Fixed constants that do not depend on any flag instance.
     */
    public static boolean getBooleanDefault() {
        return false;
    }

    public static int getIntDefault() {
        return 0;
    }

    /**
     * One getter for each value type the factories support: Integer, Long and String.
     */
    interface Defaults {
        Integer getIntegerDefault();

        Long getLongDefault();

        String getStringDefault();
    }
}

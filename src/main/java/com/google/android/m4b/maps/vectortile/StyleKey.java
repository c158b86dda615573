/*
 * Pairs an int version with a span list as a value key whose equality and hash use both fields.
 * read takes the int and then the span list from the stream, rethrowing IOException unchecked.
 * getEmpty returns one shared instance with version 0 and an empty list.
 */
package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;
import java.io.IOException;

public final class StyleKey {
    public static StyleKey read(final DataInput stream, final int formatVersion) {
        try {
            final int version = stream.readInt();
            final SpanList tag = SpanList.read(stream);
            return new StyleKey(version, tag);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Built once when the class loads and shared by every getEmpty caller.
     */
    private static StyleKey EMPTY = new StyleKey(0, SpanList.empty());
    public static StyleKey getEmpty() {
        return EMPTY;
    }

    public StyleKey(int version, SpanList spanList) {
        this.version = version;
        this.spanList = spanList;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StyleKey other = (StyleKey) obj;
        if (version != other.version) {
            return false;
        }
        // A null span list equals only another null span list.
        if (spanList == null) {
            if (other.spanList != null) {
                return false;
            }
        } else if (!spanList.equals(other.spanList)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes the same two fields that equals compares, so equal keys hash alike.
        result = prime * result + version;
        result = prime * result + ((spanList == null) ? 0 : spanList.hashCode());
        return result;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private final int version;
    private final SpanList spanList;
}

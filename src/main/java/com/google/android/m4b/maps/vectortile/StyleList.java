/*
 * Reads a count-prefixed sequence of Attributes2 styles, passing each its position, and serves
 * them by index.
 */
package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;
import java.util.ArrayList;

public final class StyleList {
    public static StyleList read(final DataInput stream, final int formatVersion) {
        final StyleList result = new StyleList();
        final int size = VarInt.readVarInt(stream);
        for (int i = 0; i < size; ++i) {
            result.styles.add(Attributes2.read(i, stream, formatVersion));
        }
        return result;
    }

    public Attributes2 getStyle(int index) {
        // Out-of-range indexes, negative ones included, get Attributes2.empty() instead of an
        // exception.
        if (index < styles.size() && index >= 0) {
            return styles.get(index);
        }
        return Attributes2.empty();
    }

    private final ArrayList<Attributes2> styles = new ArrayList<Attributes2>();
}

/*
 * Resolves a feature's style reference from the stream into attributes, a name and an index, with
 * the wire layout chosen by format version.
 */
package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;

public final class StyleRef {
    private final Attributes2 tag;
    private final String name;
    private final int styleIndex;

    public StyleRef(final Attributes2 tag, final String name, final int styleIndex) {
        this.tag = tag;
        this.name = name;
        this.styleIndex = styleIndex;
    }

    public static StyleRef read(final DataInput stream, final FormatVersion formatVersion) {
        final int tagIndex;
        final int nameIndex;
        final Attributes2 tag;
        final String name;

        // Version 11 reads one index naming a style that supplies both the attributes and the
        // name. An unknown index falls back to empty attributes and an empty string, and that same
        // index becomes the style index.
        if (formatVersion.getVersion() == 11) {
            tagIndex = VarInt.readVarInt(stream);
            final NamedStyle namedStyle = formatVersion.getNamedStyle(tagIndex);
            if (namedStyle != null) {
                tag = namedStyle.getAttributes();
                name = namedStyle.getName();
            } else {
                tag = Attributes2.empty();
                name = "";
            }
            nameIndex = tagIndex;

        } else {
            // Other versions read two indexes and look them up separately, and the name index is
            // what getStyleIndex later returns.
            tagIndex = VarInt.readVarInt(stream);
            tag = formatVersion.getAttributes(tagIndex);
            nameIndex = VarInt.readVarInt(stream);
            name = formatVersion.getString(nameIndex);
        }
        return new StyleRef(tag, name, nameIndex);
    }

    public String getName() {
        return name;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public Attributes2 getTag() {
        return tag;
    }


}

/*
 * Holds how a tile label's text is drawn: fill and outline colors, a size, leading and tracking
 * ratios, and an attributes bitfield read for bold and italic. read decodes these from a fixed
 * binary layout, and getDefault returns one shared instance. equals and hashCode cover all six
 * fields, so styles can serve as map keys.
 */
package com.google.android.m4b.maps.vectortile;

import java.io.DataInput;
import java.io.IOException;

/**
 * Defines how a text item in a map tile should be represented.
 *
 */
public final class TextStyle {
    /**
     * The default has zero colors, size 12, zero ratios and no attribute bits.
     */
    private static TextStyle DEFAULT = new TextStyle(
            0x0, 0, 12, 0.0f, 0.0f, 0);

    public static TextStyle getDefault() {
        return DEFAULT;
    }

    public TextStyle(int color, int outlineColor, int size,
            float leadingRatio, float trackingRatio, int attributes) {
        this.color = color;
        this.outlineColor = outlineColor;
        this.size = size;
        this.leadingRatio = leadingRatio;
        this.trackingRatio = trackingRatio;
        this.attributes = attributes;
    }

    /**
     * Fields are read in order: two ints, an unsigned byte, two unsigned shorts and an unsigned
     * byte. An IOException, such as input ending early, is rethrown unchecked.
     */
    public static TextStyle read(DataInput stream) {
        try {
            int color = stream.readInt();
            int outlineColor = stream.readInt();
            // The size is unsigned, so it ranges from 0 to 255.
            int size = stream.readUnsignedByte();
            // Ratios are stored in hundredths: a stored 150 becomes 1.5f, and the range runs from
            // 0 to 655.35.
            float leadingRatio = stream.readUnsignedShort() / 100.f;
            float trackingRatio = stream.readUnsignedShort() / 100.f;
            int attributes = stream.readUnsignedByte();
            return new TextStyle(color, outlineColor, size, leadingRatio,
                    trackingRatio, attributes);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public boolean isBold() {
        // Bold and italic are separate tests on the attributes byte, so a style can be both.
        return BitFlags.test(1, attributes);
    }

    public boolean isItalic() {
        return BitFlags.test(2, attributes);
    }

    public int getColor() {
        return color;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public int getSize() {
        return size;
    }

    public float getLeadingRatio() {
        return leadingRatio;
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
        TextStyle other = (TextStyle) obj;
        if (attributes != other.attributes) {
            return false;
        }
        if (color != other.color) {
            return false;
        }
        if (leadingRatio != other.leadingRatio) {
            return false;
        }
        if (outlineColor != other.outlineColor) {
            return false;
        }
        if (size != other.size) {
            return false;
        }
        if (trackingRatio != other.trackingRatio) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + attributes;
        result = prime * result + color;
        result = prime * result + Float.floatToIntBits(leadingRatio);
        result = prime * result + outlineColor;
        result = prime * result + size;
        result = prime * result + Float.floatToIntBits(trackingRatio);
        return result;
    }

    @Override
    public String toString() {
        // Colors are printed in hex with no prefix or padding.
        return "TextStyle{" +
            "color=" + Integer.toHexString(color) +
            ", outlineColor=" + Integer.toHexString(outlineColor) +
            ", size=" + size +
            ", leadingRatio=" + leadingRatio +
            ", trackingRatio=" + trackingRatio +
            ", attributes=" + attributes +
            "}";
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast rethrows the original exception. The declared return type only lets read
        // write throw rethrow(e).
        throw (T) thrown;
    }

    private final int color;
    private final int outlineColor;
    private final int size;
    private final float leadingRatio;
    private final float trackingRatio;
    private final int attributes;
}

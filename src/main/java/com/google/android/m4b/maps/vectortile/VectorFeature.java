/*
 * Decodes one vector feature record from a DataInput stream and keeps the decoded parts for later
 * lookup through getters. read consumes the fields in a fixed order: the segments, a style
 * reference shared by both label paragraphs, the markers, three bytes, a flags word, then optional
 * items gated by flag bits, then an index list. Apart from the min and max display scales, every
 * field is final and set once by the constructor. getSerializedSize adds a fixed base to the sizes
 * of the stored parts.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.ax.FeatureId;
import com.google.android.m4b.maps.bf.TextUtil;
import com.google.android.m4b.maps.cw.FeatureIdMessage;
import formatting.MessageFormatter;
import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds vector feature data.
 */
public final class VectorFeature implements Feature {
    /**
     * Set from the IntValue passed to read, not from the FormatVersion.
     */
    private final int version;
    private final Tile header;
    /**
     * Taken from the first segment, which read guarantees exists by rejecting a zero segment
     * count.
     */
    private final Point2 sourceInfo;
    private final String label;
    private final String shortName;
    private final String detail;
    private final String title;
    private final Attributes2 style;
    private final int sortKey;
    private final int layerIndex;

    private final int tileZoom;

    private final int extent;

    private final int flags;

    private final FeatureId featureId;
    private final Segment[] segments;
    private final Paragraph primaryLabels;
    private final Paragraph secondaryLabels;
    private final Trailer.Marker[] markers;

    /**
     * -1 marks the scale as unset until setMinDisplayScale is called; the max scale follows the
     * same rule.
     */
    private float minDisplayScale = -1.0f;

    private float maxDisplayScale = -1.0f;

    private final Trailer.Marker fallbackMarker;
    private final int[] indexList;

    public VectorFeature(int version, Tile header, Point2 sourceInfo,
            FeatureId feature, Segment[] segments, Paragraph primary,
            Paragraph secondary, Trailer.Marker[] markers, String shortName,
            Attributes2 style, int sortKey, String label, int layer, int tileZoom,
            int extent, int flags, String detail, String title, Trailer.Marker fallbackMarker,
            int[] indexList) {
        this.version = version;
        this.featureId = feature;
        this.segments = segments;
        this.primaryLabels = primary;
        this.secondaryLabels = secondary;
        this.markers = markers;
        this.shortName = shortName;
        this.style = style;
        this.sortKey = sortKey;
        this.label = label;
        this.layerIndex = layer;
        this.tileZoom = tileZoom;
        // An extent of -1 is replaced by 30 and any other value is kept; because readByte is
        // signed, a stored byte 0xFF arrives here as -1.
        this.extent = extent == -1 ? 30 : extent;
        this.flags = flags;
        this.detail = detail;
        this.title = title;
        this.fallbackMarker = fallbackMarker;
        this.indexList = indexList;
        this.header = header;
        this.sourceInfo = sourceInfo;
    }

    /**
     * The stream must be positioned at the start of a feature record. Every field is read in
     * stream order, so reordering any step misaligns all later reads. Checked IOExceptions leave
     * this method unwrapped and undeclared through rethrowUnchecked.
     */
    public static VectorFeature read(DataInput in, FormatVersion version, IntValue id) {
        try {
            // Negative counts fail in checkCount, and zero fails here because segments[0] is read
            // below.
            int n = checkCount(VarInt.readVarInt(in));
            if (n == 0) {
                throw new IOException("Feature has no segments");
            }
            List<Segment> segmentList = new ArrayList<>();
            // One tile header is passed to every segment read and is also stored on the feature.
            Tile header = version.getTile();
            for (int i = 0; i < n; i++) {
                segmentList.add(Segment.read(in, header));
            }
            Segment[] segments = segmentList.toArray(new Segment[0]);

            Point2 sourceInfo = segments[0].getSourceInfo();

            // Read once and passed to both paragraph reads; its tag, style index and name later
            // become style, sortKey and label.
            StyleRef ref = StyleRef.read(in, version);

            Paragraph primary = Paragraph.read(in, version, ref);
            Paragraph secondary = Paragraph.read(in, version, ref);
            n = checkCount(VarInt.readVarInt(in));
            List<Trailer.Marker> markerList = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                markerList.add(Trailer.Marker.read(in));
            }
            Trailer.Marker[] markers = markerList.toArray(new Trailer.Marker[0]);

            // The first byte is the layer index and the second is the tile zoom; the variable
            // tileZoom briefly holds the layer value. Both are signed, so they range from -128 to
            // 127.
            int tileZoom = in.readByte();
            int layerIndex = tileZoom;
            tileZoom = in.readByte();
            int extent = in.readByte();
            // DataInput.readInt reads four big-endian bytes. The bits checked below decide which
            // optional fields follow, in this exact order.
            int flags = in.readInt();

            FeatureId geom = null;
            // If bits 1 and 2 are both set, bit 1 wins; with neither set geom stays null, and
            // getLabelText then returns "".
            if (BitFlags.hasFlag(1, flags)) {
                geom = FeatureId.read(in);
            } else if (BitFlags.hasFlag(2, flags)) {
                geom = FeatureId.readOther(in);
            }

            String shortName = null;
            if (BitFlags.hasFlag(32, flags)) {
                // Interned so that equal short names across features share one String instance.
                shortName = TextUtil.normalize(in.readUTF()).intern();
            }

            String detail = null;
            if (BitFlags.hasFlag(64, flags)) {
                detail = in.readUTF();
            }
            // Without an explicit title, one is built from the primary and
            // secondary label text, separated by a newline.
            String title = null;
            if (BitFlags.hasFlag(128, flags)) {
                title = in.readUTF();
            } else {
                String pri = primary.getText();
                String sec = secondary.getText();
                // The newline is added only when both texts are non-empty: "Main St" and "North"
                // give "Main St\nNorth", while "" and "North" give "North".
                if (pri.length() > 0 && sec.length() > 0) {
                    pri = String.valueOf(pri).concat("\n");
                }
                title = String.valueOf(pri).concat(String.valueOf(sec));
            }
            StyleRef styleRef = ref;
            Trailer.Marker fallbackMarker = Trailer.Marker.NONE;
            // A fallback marker is read only for format version 11 with bit 512 set; otherwise it
            // stays Marker.NONE.
            if (version.getVersion() == 11 && BitFlags.hasFlag(512, flags)) {
                fallbackMarker = Trailer.Marker.read(in);
            }
            // The index list is read last; a count of zero yields an empty array.
            n = checkCount(VarInt.readVarInt(in));
            List<Integer> indexValues = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                indexValues.add(VarInt.readVarInt(in));
            }
            int[] indexList = new int[indexValues.size()];
            for (int i = 0; i < indexList.length; i++) {
                indexList[i] = indexValues.get(i);
            }
            return new VectorFeature(id.getValue(), header, sourceInfo, geom, segments,
                    primary, secondary, markers, shortName, styleRef.getTag(), styleRef.getStyleIndex(),
                    styleRef.getName(), layerIndex, tileZoom, extent, flags, detail, title, fallbackMarker,
                    indexList);
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this throw is never reached; it only ends the
            // method for Java's return checks.
            throw rethrowUnchecked(thrown);
        }
    }

    public Tile getHeader() {
        return header;
    }

    public Point2 getSourceInfo() {
        return sourceInfo;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public Attributes2 getStyle() {
        return style;
    }

    /**
     * Returns "" for a null or non-Encoded geometry; otherwise the encoded value is wrapped in a
     * FeatureIdMessage and formatted as text.
     */
    public String getLabelText() {
        FeatureId featureId = this.featureId;
        if (featureId == null) {
            return "";
        }
        if (!(featureId instanceof FeatureId.Encoded)) {
            return "";
        }
        FeatureId.Encoded encoded = (FeatureId.Encoded) featureId;
        return MessageFormatter.format((FeatureIdMessage) FeatureIdMessage.newBuilder()
                .setValue(encoded.getValue())
                .build());
    }

    public int getTileZoom() {
        return tileZoom;
    }

    @Override
    public int getLayerIndex() {
        return layerIndex;
    }

    public int getExtent() {
        return extent;
    }

    public float getMinDisplayScale() {
        return minDisplayScale;
    }

    @Override
    public int[] getIndexList() {
        return indexList;
    }

    @Override
    public int getSerializedSize() {
        // A fixed base of 120 is added to the size of each part; a null title or short name adds
        // nothing.
        int size = 120;

        if (title != null) {
            size += BitFlags.sizeOf(title);
        }
        if (shortName != null) {
            size += BitFlags.sizeOf(shortName);
        }

        int length = 0;
        // The null checks cover features built directly through the constructor, since read always
        // supplies both arrays.
        if (segments != null) {
            for (Segment s : segments) {
                length += s.getByteSize();
            }
        }
        if (markers != null) {
            // Each marker adds the same fixed Trailer.byteSize() whatever it holds, so three
            // markers add 3 × Trailer.byteSize().
            for (int i = 0; i < markers.length; i++) {
                length += Trailer.byteSize();
            }
        }

        length += BitFlags.sizeOf(primaryLabels);
        length += BitFlags.sizeOf(secondaryLabels);

        length += BitFlags.sizeOf(featureId);
        length += BitFlags.sizeOf(style);
        length += BitFlags.sizeOf(label);
        length += BitFlags.sizeOf(detail);

        return size + length;
    }

    public float getMaxDisplayScale() {
        return maxDisplayScale;
    }

    public Segment[] getSegments() {
        return segments;
    }

    public Paragraph getPrimaryLabels() {
        return primaryLabels;
    }

    public Paragraph getSecondaryLabels() {
        return secondaryLabels;
    }

    public Trailer.Marker[] getMarkers() {
        return markers;
    }

    public boolean isHighPriority() {
        // Bit 16 of the flags word read in read.
        return BitFlags.hasFlag(16, flags);
    }

    public boolean hasAnyLabelFlag() {
        // Returns true at the first span, in either paragraph, that has a name or whose attributes
        // report isSecondary; null paragraphs and spans without attributes are skipped, and false
        // means no span matched.
        if (primaryLabels != null) {
            for (int i = 0; i < primaryLabels.getSpanCount(); i++) {
                Paragraph.Span s = primaryLabels.getSpan(i);
                if (s.hasName()) {
                    return true;
                }
                Attributes2 attrs = s.getAttributes();
                if (attrs != null && attrs.isSecondary()) {
                    return true;
                }
            }
        }
        if (secondaryLabels != null) {
            for (int i = 0; i < secondaryLabels.getSpanCount(); i++) {
                Paragraph.Span s = secondaryLabels.getSpan(i);
                if (s.hasName()) {
                    return true;
                }
                Attributes2 attrs = s.getAttributes();
                if (attrs != null && attrs.isSecondary()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setMaxDisplayScale(float maxDisplayScale) {
        this.maxDisplayScale = maxDisplayScale;
    }

    @Override
    public FeatureId getGeometry() {
        return featureId;
    }

    public void setMinDisplayScale(float minDisplayScale) {
        this.minDisplayScale = minDisplayScale;
    }

    @Override
    public int getType() {
        // The same constant type code for every instance.
        return 7;
    }

    /**
     * A varint can decode to a negative int; rejecting it here stops negative loop bounds from
     * silently reading nothing.
     */
    private static int checkCount(int n) throws IOException {
        if (n < 0) {
            throw new IOException("Invalid element count: " + n);
        }
        return n;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At runtime the cast to T is erased and checks nothing, so the original exception,
        // checked or not, reaches the caller unchanged.
        throw (T) thrown;
    }
}

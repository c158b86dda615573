/*
 * Holds one feature decoded from a tile stream: two triangle lists, one byte of vertex bits per
 * triangle, a start and end index, a resolved style, a kind byte, a flags word, an optional
 * FeatureId and a list of ints. parse reads these in a fixed order and builds the immutable
 * record. testBit and countSetBits query the payload bits, and sizeInBytes gives a memory
 * estimate. Checked IOExceptions from the stream pass through unchecked by way of rethrow.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;
import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

public final class FeatureRecord implements Feature {

    private final int sequence;
    private final FeatureId extension;
    private final TriangleList keysHeader;
    private final TriangleList valuesHeader;
    private final byte[] payload;
    private final int startIndex;
    private final int endIndex;

    private final int styleIndex;
    private final Attributes2 tag;
    private final String name;
    private final int kind;
    private final int flags;
    private final int[] indices;

    private FeatureRecord(int sequence, FeatureId extension,
            TriangleList keysHeader, TriangleList valuesHeader,
            byte[] payload, int startIndex, int endIndex,
            Attributes2 tag, int styleIndex, String name, int kind, int flags,
            int[] indices) {
        super();
        this.sequence = sequence;
        this.extension = extension;
        this.keysHeader = keysHeader;
        this.valuesHeader = valuesHeader;
        this.payload = payload;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.tag = tag;
        this.styleIndex = styleIndex;
        this.name = name;
        this.kind = kind;
        this.flags = flags;
        this.indices = indices;
    }

    public static FeatureRecord parse(DataInput stream, FormatVersion version,
            IntValue sequence) {

        final TriangleList keysHeader = TriangleList.readTriangleList(stream,
                version.getTriangleFormat());
        final TriangleList valuesHeader = TriangleList.readIndexedTriangleList(
                stream, version);
        // There is one payload byte per triangle. The count comes from the indexed list when it
        // has triangles and from the plain list otherwise, and readFully then needs exactly that
        // many bytes.
        final byte[] payload = new byte[valuesHeader.getTriangleCount() != 0 ?
                valuesHeader.getTriangleCount() : keysHeader.getTriangleCount()];
        try {
            stream.readFully(payload);
            final int startIndex = VarInt.readVarInt(stream);
            final int endIndex = VarInt.readVarInt(stream);
            final StyleRef styleRef = StyleRef.read(stream, version);
            final byte kind = stream.readByte();
            final int flags = stream.readInt();
            // The flags select which FeatureId reader runs. The first test wins, and when neither
            // holds, the extension stays null.
            FeatureId extension = null;
            if (BitFlags.test(1, flags)) {
                extension = FeatureId.read(stream);
            } else if (BitFlags.test(2, flags)) {
                extension = FeatureId.readAlternate(stream);
            }

            final int indicesCount = VarInt.readVarInt(stream);
            if (indicesCount < 0) {
                throw new IOException("Invalid index count: " + indicesCount);
            }
            // The array starts at no more than 64 slots and grows as entries arrive, so a large
            // count in bad input does not allocate before the data backs it up. For 100 entries it
            // starts at 64, and at i=64 it grows to min(100, 128) = 100. The long math keeps 2 * i
            // from overflowing.
            int[] indices = new int[Math.min(indicesCount, 64)];
            for (int i = 0; i < indicesCount; i++) {
                if (i == indices.length) {
                    indices = Arrays.copyOf(indices,
                            (int) Math.min((long) indicesCount, 2L * i));
                }
                indices[i] = VarInt.readVarInt(stream);
            }
            return new FeatureRecord(sequence.getValue(), extension, keysHeader, valuesHeader,
                    payload, startIndex, endIndex, styleRef.getTag(),
                    styleRef.getStyleIndex(), styleRef.getName(), kind, flags,
                    indices);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    @Override
    public int getFormatVersion()
    {
        return 4;
    }

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public int[] getIndices() {
        return indices;
    }

    @Override
    public FeatureId getExtension() {
        return extension;
    }

    @Override
    public Attributes2 getTag() {
        return tag;
    }

    private static final byte BIT_MASKS[] = {0x1, 0x2, 0x4};

    /**
     * Each payload byte keeps one bit per triangle vertex in its low three bits. vertex must be 0
     * to 2 and triangleId below the payload length, or an array index exception is thrown.
     */
    public boolean testBit(
            final int triangleId, final int vertex)
    {
        return (payload[triangleId] & BIT_MASKS[vertex]) != 0;
    }

    private static final int[] BIT_COUNTS = {0, 1, 1, 2, 1, 2, 2, 3};

    /**
     * Adds the table count of set bits in the low three bits of each byte. Masking with 7 also
     * keeps negative bytes in range: a byte 0x85 masks to 5, which counts as 2.
     */
    public int countSetBits()
    {
        int result = 0;
        for (int i = 0; i < payload.length; i++) {
            result += BIT_COUNTS[payload[i] & 7];
        }
        return result;
    }

    public TriangleList getKeysHeader()
    {
        return keysHeader;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public int getEndIndex()
    {
        return endIndex;
    }

    public boolean hasExtendedFlag()
    {
        return BitFlags.test(flags, 4);
    }

    @Override
    public int sizeInBytes() {
        int result = 17 * 4;
        // A null valuesHeader adds nothing to the estimate.
        result += keysHeader.getByteSize() + payload.length
                + (valuesHeader == null? 0 : valuesHeader.getByteSize())
                + BitFlags.sizeOf(extension)
                + BitFlags.sizeOf(name) + BitFlags.sizeOf(tag);
        return result;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is needed, and
        // the erased cast leaves the original exception unchanged. The RuntimeException return
        // type only lets callers write throw rethrow(e); the method never returns.
        throw (T) thrown;
    }
}

/*
 * Decodes one indexed feature from a DataInput stream and exposes it through the Feature
 * interface. read consumes, in this order, a polyline, a style reference, a varint kind, a
 * four-byte int of extra bits and a varint-counted list of varint indices, then builds an
 * immutable instance. The size value is taken from the shared IntValue at read time.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.features.FeatureId;
import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;
import lombok.SneakyThrows;

public final class IndexedFeature implements Feature
{
	private final Polyline header;
	private final Attributes2 attributes;
	private final int extent;
	private final String label;
	private final int kind;
	private final int size;
	private final int extra;
	private final int[] indices;

	private IndexedFeature(int size, Polyline geometry, Attributes2 attributes, int extent,
			String label, int kind, int extra, int[] indices)
	{
		this.size = size;
		this.header = geometry;
		this.attributes = attributes;
		this.extent = extent;
		this.label = label;
		this.kind = kind;
		this.extra = extra;
		this.indices = indices;
	}

	/**
	 * SneakyThrows lets IOException from the stream, including the one for a negative count, leave
	 * this method without a throws clause.
	 */
	@SneakyThrows
	public static Feature read(DataInput in, FormatVersion formatVersion, IntValue sizeReference)
	{
		Polyline geometry = Polyline.read(in, formatVersion.getEncoding());
		StyleRef style = StyleRef.read(in, formatVersion);
		int kind = VarInt.readVarInt(in);
		int extra = in.readInt();
		int len = VarInt.readVarInt(in);
		if (len < 0)
		{
			throw new IOException("Invalid index count: " + len);
		}
		// grow the array as values are read, so the capacity follows the data actually present
		int[] values = new int[Math.min(len, 1024)];
		for (int i = 0; i < len; i++)
		{
			if (i == values.length)
			{
				// With len 3000 the array starts at 1024, grows to 2048 at i=1024, then to
				// min(3000, 4096)=3000 at i=2048; the min keeps the array from exceeding len.
				values = Arrays.copyOf(values, (int) Math.min((long) len, 2L * i));
			}
			values[i] = VarInt.readVarInt(in);
		}
		return new IndexedFeature(
				sizeReference.getValue(),
				geometry,
				style.getTag(),
				style.getStyleIndex(),
				style.getName(),
				kind,
				extra,
				values);
	}

	@Override
	public int getReserved()
	{
		return 0;
	}

	public Polyline getHeader()
	{
		return header;
	}

	@Override
	public int getByteSize()
	{
		return 4 * 11
				+ getHeader().getSizeInBytes()
				+ BitFlags.sizeOf(label)
				+ BitFlags.sizeOf(attributes);
	}

	public boolean isIndoorFlagged()
	{
		return BitFlags.hasFlag(extra, 1);
	}

	@Override
	public FeatureId getCategory()
	{
		return FeatureId.DEFAULT;
	}

	public int getKind()
	{
		return kind;
	}

	@Override
	public Attributes2 getAttributes()
	{
		return attributes;
	}

	@Override
	public int getTypeCode()
	{
		return 9;
	}

	/**
	 * Returns the stored array itself, so a caller's writes change this feature's indices.
	 */
	@Override
	public int[] getIndices()
	{
		return indices;
	}
}

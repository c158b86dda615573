/*
 * Feature decoded from a stream in fixed order: polyline, style reference, paragraphs, priority,
 * scale, flag word, optional geometry id and tile indices. parseFeature does the reading for this
 * class and ExtendedStyledFeature, a boolean choosing which to build, and rethrows stream errors
 * unchecked. Instances are immutable and report type code 8 unless subclassed.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;
import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyledFeature
  implements Feature
{
  private final int featureId;
  private final FeatureId geometry;
  private final Polyline header;
  private final Paragraph[] attributes;
  private final Attributes2 style;
  private final int layerIndex;
  private final String name;
  private final String label;
  private final int priority;
  private final float scale;
  private final int flags;
  private final int[] indices;
  private final boolean visible;

  public StyledFeature(int paramInt1, FeatureId paramFeatureId, Polyline paramPolyline, Paragraph[] paramArrayOfParagraph, Attributes2 paramAttributes2, int paramInt2, String paramString1, int paramInt3, float paramFloat, int paramInt4, int[] paramArrayOfInt)
  {
    // Delegates with visible false; parseFeature always uses this form, so parsed features are
    // never visible.
    this(paramInt1, paramFeatureId, paramPolyline, paramArrayOfParagraph, paramAttributes2, paramInt2, paramString1, paramInt3, paramFloat, paramInt4, paramArrayOfInt, false);
  }

  public StyledFeature(int paramInt1, FeatureId paramFeatureId, Polyline paramPolyline, Paragraph[] paramArrayOfParagraph, Attributes2 paramAttributes2, int paramInt2, String paramString1, int paramInt3, float paramFloat, int paramInt4, int[] paramArrayOfInt, boolean paramBoolean)
  {
    this.featureId = paramInt1;
    this.geometry = paramFeatureId;
    this.header = paramPolyline;
    this.attributes = paramArrayOfParagraph;
    // name is always null; the StyleRef name passed in is kept in label.
    this.name = null;
    this.style = paramAttributes2;
    this.layerIndex = paramInt2;
    this.label = paramString1;
    this.priority = paramInt3;
    this.scale = paramFloat;
    this.flags = paramInt4;
    this.indices = paramArrayOfInt;
    this.visible = paramBoolean;
  }

  public static StyledFeature parse(DataInput paramDataInput, FormatVersion paramFormatVersion, IntValue paramIntValue)
  {
    return parseFeature(paramDataInput, paramFormatVersion, paramIntValue, false);
  }

  @Override
  public int getType()
  {
    return 8;
  }

  public final Polyline getHeader()
  {
    return this.header;
  }

  public final int getAttributeCount()
  {
    // No null guard here; arrays built by parseFeature are never null, though possibly empty.
    return this.attributes.length;
  }

  public final float getScale()
  {
    return this.scale;
  }

  @Override
  public final Attributes2 getStyle()
  {
    return this.style;
  }

  public final boolean isVisible()
  {
    return this.visible;
  }

  @Override
  public final int getPriority()
  {
    return this.priority;
  }

  @Override
  public final int[] getIndices()
  {
    return this.indices;
  }

  @Override
  public final int getByteSize()
  {
    int n = this.header.getSizeInBytes();
    Paragraph[] paragraph = this.attributes;
    int k = 0;
    if (paragraph != null)
    {
      int i = paragraph.length;
      int j = 0;
      while (j < i)
      {
        k = paragraph[j].getByteSize() + k;
        j += 1;
      }
    }
    // Same estimate as BasicFeature: fixed 60 plus header, summed paragraph sizes (zero for a null
    // array) and BitFlags.sizeOf of geometry, label and style.
    return k + (n + 60 + BitFlags.sizeOf(this.geometry) + BitFlags.sizeOf(this.label) + BitFlags.sizeOf(this.style));
  }

  protected static StyledFeature parseFeature(DataInput paramDataInput, FormatVersion paramFormatVersion, IntValue paramIntValue, boolean paramBoolean)
  {
    try
    {
      // Read order must match the writer exactly, since each field starts where the previous one
      // stopped.
      Polyline localPolyline = Polyline.read(paramDataInput, paramFormatVersion.getPolylineEncoding());
      StyleRef localStyleRef = StyleRef.read(paramDataInput, paramFormatVersion);
      int k = VarInt.readVarInt(paramDataInput);
      if (k < 0)
      {
        // A varint whose fifth byte sets the top bit decodes negative and is rejected here.
        throw new IOException("Invalid paragraph count: " + k);
      }
      List<Paragraph> paragraphs = new ArrayList<Paragraph>();
      int i = 0;
      while (i < k)
      {
        // Every paragraph is decoded against the StyleRef read just before.
        paragraphs.add(Paragraph.read(paramDataInput, paramFormatVersion, localStyleRef));
        i += 1;
      }
      Paragraph[] arrayOfParagraph = paragraphs.toArray(new Paragraph[paragraphs.size()]);
      byte priority = paramDataInput.readByte();
      // The signed byte is in quarter units: 6 gives 1.5 and -4 gives -1.0.
      float scale = paramDataInput.readByte() / 4.0F;
      int flags = paramDataInput.readInt();
      FeatureId geometry = null;
      // The plain id form is tested first and wins if both tests pass; with neither, geometry
      // stays null.
      if (BitFlags.hasFlag(1, flags))
      {
        geometry = FeatureId.read(paramDataInput);
      }
      else if (BitFlags.hasFlag(2, flags))
      {
        geometry = FeatureId.readExtended(paramDataInput);
      }
      k = VarInt.readVarInt(paramDataInput);
      if (k < 0)
      {
        throw new IOException("Invalid index count: " + k);
      }
      int[] indices = new int[0];
      i = 0;
      while (i < k)
      {
        if (i == indices.length)
        {
          // Grows about 1.5 times per step, starting at 8 and capped at k, so memory follows
          // entries actually read rather than the claimed count; for k = 20 the lengths go 8, 13,
          // 20, ending exactly at k.
          indices = Arrays.copyOf(indices, Math.min(k, Math.max(8, i + (i >> 1) + 1)));
        }
        indices[i] = VarInt.readVarInt(paramDataInput);
        i += 1;
      }
      if (paramBoolean)
      {
        // The feature id comes from the caller's IntValue, not from the stream.
        return new ExtendedStyledFeature(paramIntValue.getValue(), geometry, localPolyline, arrayOfParagraph, localStyleRef.getTag(), localStyleRef.getStyleIndex(), localStyleRef.getName(), priority, scale, flags, indices);
      }
      return new StyledFeature(paramIntValue.getValue(), geometry, localPolyline, arrayOfParagraph, localStyleRef.getTag(), localStyleRef.getStyleIndex(), localStyleRef.getName(), priority, scale, flags, indices);
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  @Override
  public final FeatureId getGeometry()
  {
    return this.geometry;
  }

  public final Paragraph getAttribute(int paramInt)
  {
    return this.attributes[paramInt];
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}

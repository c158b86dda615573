/*
 * Decodes a reference carrying a full feature, a geometry id or a type code, chosen by a leading
 * flag byte and the format version. parse picks one of four subclasses, each filling the shared
 * protected fields that apply and leaving the rest null or zero.
 */
package com.google.android.m4b.maps.vectortile;

import com.google.android.m4b.maps.feature.FeatureId;
import java.io.DataInput;

public class FeatureRef {

  protected final FeatureId geometry;

  protected final Feature feature;

  protected final int flags;

  protected final int index;

  protected FeatureRef(FeatureId geometry, Feature feature, int flags, int index) {
    this.geometry = geometry;
    this.feature = feature;
    this.flags = flags;
    this.index = index;
  }

  public static FeatureRef parse(DataInput dataInput, FormatVersion formatVersion) {
    try {
      // Bit 1 means an inline feature follows; bit 2 means an index (with a feature) or the
      // extended geometry form (without one).
      int flags = dataInput.readUnsignedByte();
      // Version 11 has its own layout: a varint type code, then an inline feature only when bit 1
      // is set.
      if (formatVersion.getVersion() == 11) {
        int type = VarInt.readVarInt(dataInput);
        if (BitFlags.hasFlag(flags, 1)) {
          return new TypedFeatureRef(type, FeatureReader.read(dataInput, formatVersion));
        }
        return new TypeRef(type);
      }
      if (BitFlags.hasFlag(flags, 1)) {
        // -1 marks that no index was stored.
        int index = -1;
        Feature feature = FeatureReader.read(dataInput, formatVersion);
        if (BitFlags.hasFlag(flags, 2)) {
          index = VarInt.readVarInt(dataInput);
        }
        return new FlaggedFeatureRef(feature, flags, index);
      }
      
      FeatureId geometry;
      if (BitFlags.hasFlag(flags, 2)) {
        geometry = FeatureId.readExtended(dataInput);
      } else {
        geometry = FeatureId.read(dataInput);
      }
      return new GeometryRef(geometry);
    } catch (Throwable thrown) {
      // IOExceptions from the stream leave unwrapped and undeclared.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static final class TypedFeatureRef extends FeatureRef {
    
    private int typeCode;

    public TypedFeatureRef(int typeCode, Feature feature) {
      super(null, feature, 0, 0);
      this.typeCode = typeCode;
    }
    
    public Feature getFeature() {
      return feature;
    }
  }

  public static final class TypeRef extends FeatureRef {
    
    private int typeCode;

    public TypeRef(int typeCode) {
      super(null, null, 0, 0);
      this.typeCode = typeCode;
    }
  }

  public static final class FlaggedFeatureRef extends FeatureRef {
    public FlaggedFeatureRef(Feature feature, int flags, int index) {
      // Bit 1 is forced on so the stored flags match the inline-feature case that parse reads.
      super(null, feature, flags | 1, index);
    }
    
    public Feature getFeature() { return feature; }
    public boolean hasSecondaryFlag() { return BitFlags.hasFlag(flags, 2); }
    public int getIndex() { return index; }
    public boolean hasTertiaryFlag() { return BitFlags.hasFlag(flags, 4); }
  }

  public static final class GeometryRef extends FeatureRef {

    public GeometryRef(FeatureId geometry) {
      // Flag 2 comes from the id's runtime class, mirroring the bit parse uses to choose
      // readExtended.
      super(geometry, null, (geometry instanceof FeatureId.Extended) ? 2 : 0, -1);
    }
    
    public FeatureId getGeometry() { return geometry; }
  }
}

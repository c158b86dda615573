/*
 * Writes and reads i_2 as tagged fields with ids 1 to 13. The static a is driven by
 * i_2.writeToParcel and writes the version code, the image binder, location, size, bounds,
 * bearing, z index, visibility, transparency, anchor and clickability. createFromParcel collects
 * those values in any order up to the object end and passes them to the package-private i_2
 * constructor.
 */
package com.google.android.m4b.maps.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcels.ParcelReader;
import parcels.ParcelWriter;

/**
 * Creator for Parcelable.
 *
 */
public class j_2 implements Parcelable.Creator<i_2> {
  public static final int CONTENT_DESCRIPTION = 0;

  static void a(i_2 instance, Parcel out, int flags) {
    int dataPosition = ParcelWriter.beginObject(out);
    ParcelWriter.writeInt(out, 1, instance.b());
    // The image goes over as the binder from i_2.a(), not as a parcelable, and is rebuilt from
    // that binder in the i_2 constructor.
    ParcelWriter.writeBinder(out, 2, instance.a(), false);
    ParcelWriter.writeParcelable(out, 3, instance.getLocation(), flags, false);
    ParcelWriter.writeFloat(out, 4, instance.getWidth());
    ParcelWriter.writeFloat(out, 5, instance.getHeight());
    // Location and bounds are both written even when one is null, so a reader sees whichever one
    // was set.
    ParcelWriter.writeParcelable(out, 6, instance.getBounds(), flags, false);
    ParcelWriter.writeFloat(out, 7, instance.getBearing());
    ParcelWriter.writeFloat(out, 8, instance.getZIndex());
    ParcelWriter.writeBoolean(out, 9, instance.isVisible());
    ParcelWriter.writeFloat(out, 10, instance.getTransparency());
    ParcelWriter.writeFloat(out, 11, instance.getAnchorU());
    ParcelWriter.writeFloat(out, 12, instance.getAnchorV());
    ParcelWriter.writeBoolean(out, 13, instance.isClickable());
    ParcelWriter.finishObject(out, dataPosition);
  }

  @Override
  public i_2 createFromParcel(Parcel parcel) {
    int end = ParcelReader.readObjectEnd(parcel);
    int versionCode = 0;
    IBinder imageBinder = null;
    m_2 location = null;
    float width = 0.0F;
    float height = 0.0F;
    n_2 bounds = null;
    float bearing = 0.0F;
    float zIndex = 0.0F;
    // These defaults apply only when a field id is absent. Here visible becomes false, although an
    // i_2 made with its public constructor starts visible.
    boolean visible = false;
    float transparency = 0.0F;
    float anchorU = 0.0F;
    float anchorV = 0.0F;
    boolean clickable = false;
    while (parcel.dataPosition() < end) {
      int header = parcel.readInt();
      // Only the low 16 bits of the header choose the field; ids beyond 13 are skipped, which lets
      // older readers pass over fields they do not know.
      switch ((char) header) {
      case 1: // '\001'
        versionCode = ParcelReader.readInt(parcel, header);
        break;

      case 2: // '\002'
        imageBinder = ParcelReader.readBinder(parcel, header);
        break;

      case 3: // '\003'
        location = ParcelReader.readParcelable(parcel, header, m_2.CREATOR);
        break;

      case 4: // '\004'
        width = ParcelReader.readFloat(parcel, header);
        break;

      case 5: // '\005'
        height = ParcelReader.readFloat(parcel, header);
        break;

      case 6: // '\006'
        bounds = ParcelReader.readParcelable(parcel, header, n_2.CREATOR);
        break;

      case 7: // '\007'
        bearing = ParcelReader.readFloat(parcel, header);
        break;

      case 8: // '\b'
        zIndex = ParcelReader.readFloat(parcel, header);
        break;

      case 9: // '\t'
        visible = ParcelReader.readBoolean(parcel, header);
        break;

      case 10: // '\n'
        transparency = ParcelReader.readFloat(parcel, header);
        break;

      case 11: // '\013'
        anchorU = ParcelReader.readFloat(parcel, header);
        break;

      case 12: // '\f'
        anchorV = ParcelReader.readFloat(parcel, header);
        break;

      case 13: // '\r'
        clickable = ParcelReader.readBoolean(parcel, header);
        break;

      default:
        ParcelReader.skipField(parcel, header);
        break;
      }
    }
    // The loop exits once position reaches end, so a mismatch means some field read consumed bytes
    // beyond the object.
    if (parcel.dataPosition() != end) {
      throw new ParcelReader.ReadException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(),
          parcel);
    } else {
      // This constructor assigns values directly, without the range checks, the bearing wrap or
      // the position-versus-bounds exclusion of the setters, so the parcel's values are kept
      // exactly.
      return new i_2(versionCode, imageBinder, location, width, height, bounds, bearing, zIndex, visible,
          transparency, anchorU, anchorV, clickable);
    }
  }

  @Override
  public i_2[] newArray(int size) {
    return new i_2[size];
  }
}

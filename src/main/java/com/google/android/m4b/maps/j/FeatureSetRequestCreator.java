/*
 * Reads and writes FeatureSetRequest in a tagged-field layout, with version as field 1, the
 * accessor binder as field 2 and the scope array as field 3. createFromParcel loops over field
 * headers until the end position taken from the object header. It keeps the last value seen for
 * each field, skips unknown ids, and then checks that it stopped exactly at the end.
 */
package com.google.android.m4b.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.h.Scope;

import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public final class FeatureSetRequestCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        IBinder binder = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        int version = 0;
        Scope[] featuresArray = null;
        // Absent fields keep their defaults: version 0, and binder and features null.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (65535 & header) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    binder = ParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    // Each Scope element is rebuilt through Scope.CREATOR.
                    featuresArray = ParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Reading past end means a field claimed more bytes than the object holds; in that case
        // ParseException is thrown with the end offset.
        if (parcel.dataPosition() == end) {
            return new FeatureSetRequest(version, binder, featuresArray);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new ParcelReader.ParseException(stringBuilder.toString(), parcel);
    }

    public final Object[] newArray(int size) {
        return new FeatureSetRequest[size];
    }

    static void writeToParcel(FeatureSetRequest object, Parcel dest, int flags) {
        // The field ids written here must match the case labels in createFromParcel.
        int start = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, object.version);
        ParcelWriter.writeIBinder(dest, 2, object.binder, false);
        ParcelWriter.writeTypedArray(dest, 3, object.features, flags, false);
        ParcelWriter.finishObjectHeader(dest, start);
    }
}

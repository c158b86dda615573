/*
 * Serializes GetServiceRequest as six tagged fields, with ids 1 to 6 in this order: version,
 * service id, binder, scope array, extras bundle and package name. On read, the object header
 * gives the end position. The loop then dispatches each field header by id, so fields may arrive
 * in any order and unknown ids are skipped.
 */
package com.google.android.m4b.maps.j;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.h.Scope;

import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public final class GetServiceRequestCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        Scope[] features = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        String packageName = null;
        IBinder binder = null;
        int serviceId = 0;
        // Every local starts at 0 or null, and that is what the request gets for any field the
        // parcel omits.
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Masking with 65535 keeps the low 16 bits of the header, which are the field id
            // matched below.
            switch (65535 & header) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    serviceId = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    binder = ParcelReader.readIBinder(parcel, header);
                    break;
                case 4:
                    features = ParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
                    break;
                case 5:
                    bundle = ParcelReader.readBundle(parcel, header);
                    break;
                case 6:
                    packageName = ParcelReader.readString(parcel, header);
                    break;
                // Skipping instead of failing lets a writer add fields, for example a field 7,
                // without breaking this reader.
                default:
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Exact equality confirms the loop consumed the object without overrunning its declared
        // length; otherwise ParseException reports the end offset.
        if (parcel.dataPosition() == end) {
            // The arguments follow the package constructor's order, with bundle before
            // packageName.
            return new GetServiceRequest(version, serviceId, binder, features, bundle, packageName);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new ParcelReader.ParseException(stringBuilder.toString(), parcel);
    }

    public final Object[] newArray(int size) {
        return new GetServiceRequest[size];
    }

    static void writeToParcel(GetServiceRequest object, Parcel dest, int flags) {
        // Pass the start offset from beginObjectHeader to finishObjectHeader after the last field
        // so the header is completed.
        int start = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, object.version);
        ParcelWriter.writeInt(dest, 2, object.getServiceId());
        ParcelWriter.writeIBinder(dest, 3, object.binder, false);
        ParcelWriter.writeTypedArray(dest, 4, object.getFeatures(), flags, false);
        ParcelWriter.writeBundle(dest, 5, object.getExtras(), false);
        ParcelWriter.writeString(dest, 6, object.getPackageName(), false);
        ParcelWriter.finishObjectHeader(dest, start);
    }
}

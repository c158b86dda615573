/*
 * Serializes ResolveAccountResponse as five tagged fields with ids 1 to 5: version, binder,
 * connection result, hasAccountAccess and resolved. It reads them back by looping over field
 * headers until the end recorded in the object header.
 */
package com.google.android.m4b.maps.j;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.m4b.maps.g.ConnectionResult;

import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public final class ResolveAccountResponseCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        IBinder binder = null;
        int end = ParcelReader.validateObjectHeader(parcel);
        ConnectionResult connectionResult = null;
        // An absent boolean field decodes as false, and an absent connection result as null.
        boolean hasAccountAccess = false;
        boolean resolved = false;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // The field id is the header's low 16 bits; the whole header still goes to
            // ParcelReader.
            switch (65535 & header) {
                case 1:
                    version = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    binder = ParcelReader.readIBinder(parcel, header);
                    break;
                case 3:
                    // The nested ConnectionResult is rebuilt with its own CREATOR.
                    connectionResult = ParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                    break;
                case 4:
                    hasAccountAccess = ParcelReader.readBoolean(parcel, header);
                    break;
                case 5:
                    resolved = ParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    // Unrecognized ids are skipped, so extra fields from another writer do not
                    // abort decoding.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // A response is built only when the loop ends exactly at end; an overrun throws
        // ParseException with the end offset in the message.
        if (parcel.dataPosition() == end) {
            return new ResolveAccountResponse(version, binder, connectionResult, hasAccountAccess, resolved);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new ParcelReader.ParseException(stringBuilder.toString(), parcel);
    }

    public final Object[] newArray(int size) {
        return new ResolveAccountResponse[size];
    }

    static void writeToParcel(ResolveAccountResponse object, Parcel dest, int flags) {
        // Closing with finishObjectHeader after all writes gives the reader a correct end
        // position.
        int start = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, object.version);
        ParcelWriter.writeIBinder(dest, 2, object.binder, false);
        ParcelWriter.writeParcelable(dest, 3, object.getConnectionResult(), flags, false);
        // The booleans are written through the getters and match ids 4 and 5 read above.
        ParcelWriter.writeBoolean(dest, 4, object.hasAccountAccess());
        ParcelWriter.writeBoolean(dest, 5, object.isResolved());
        ParcelWriter.finishObjectHeader(dest, start);
    }
}

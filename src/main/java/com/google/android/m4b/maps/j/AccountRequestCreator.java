/*
 * Serializes AccountRequest in a tagged-field layout. writeToParcel writes an object header, then
 * version, account and session id as fields 1, 2 and 3, and closes the header. createFromParcel
 * reads the header to learn where the object ends, then loops over field headers up to that
 * position and dispatches on the field id.
 */
package com.google.android.m4b.maps.j;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import safeparcel.ParcelReader;
import safeparcel.ParcelWriter;

public final class AccountRequestCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        Account account = null;
        int sessionId = 0;
        // Field order does not matter, a missing field keeps its initial 0 or null, and a later
        // duplicate overwrites an earlier one.
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Masking with 65535 keeps the low 16 bits of the header, which are the field id; the
            // full header is still passed to the ParcelReader calls.
            switch (65535 & header) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    account = ParcelReader.createParcelable(parcel, header, Account.CREATOR);
                    break;
                case 3:
                    sessionId = ParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown ids are skipped, so a parcel whose writer added extra fields still
                    // decodes.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Ending exactly on end means every field was read within bounds; any other position
        // raises ParseException naming the end offset.
        if (parcel.dataPosition() == end) {
            return new AccountRequest(versionCode, account, sessionId);
        }
        StringBuilder stringBuilder = new StringBuilder(37);
        stringBuilder.append("Overread allowed size end=");
        stringBuilder.append(end);
        throw new ParcelReader.ParseException(stringBuilder.toString(), parcel);
    }

    public final Object[] newArray(int size) {
        return new AccountRequest[size];
    }

    static void writeToParcel(AccountRequest object, Parcel dest, int flags) {
        // The start position returned here must be handed to finishObjectHeader after the last
        // field, so the two calls bracket all field writes.
        int start = ParcelWriter.beginObjectHeader(dest);
        ParcelWriter.writeInt(dest, 1, object.version);
        ParcelWriter.writeParcelable(dest, 2, object.getAccount(), flags, false);
        ParcelWriter.writeInt(dest, 3, object.getSessionId());
        ParcelWriter.finishObjectHeader(dest, start);
    }
}

/*
 * Describes a work location and carries it between Android components as a Parcelable. It holds
 * address parts, coordinates, an id, an owning manager id, a name, a type, a radius, a source,
 * validity dates, the ids of assigned employees and flags. Every text field is a string,
 * coordinates and radius included. writeToParcel and the Parcel constructor must keep one shared
 * field order.
 */
package com.galsavik.lbs.mhere.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class WorkLocation implements Parcelable {

    public String address = "";
    public String pincode = "";
    public String country = "";
    public String latitude = "";
    public String longitude = "";
    public String worklocationId = "";
    public String managerEmpId = "";
    public String locationName = "";
    public String cityName = "";
    public String stateName = "";
    public String locationType = "";
    public String radius = "";
    public String sourcesystem = "";
    public String validFrom = "";
    public String validTill = "";
    /**
     * assignedCount is stored separately and is not derived from the size of this list.
     */
    public ArrayList<String> assignedEmployee = new ArrayList<>();
    public boolean isActive;
    public boolean isSelected;
    public int assignedCount;

    /**
     * The read order differs from the declaration order: sourcesystem, validFrom and validTill
     * come after the employee list, matching writeToParcel. The field initializers run first and
     * are then overwritten, so a string or list written as null reads back as null rather than the
     * empty default.
     */
    public WorkLocation(Parcel in) {
        address = in.readString();
        pincode = in.readString();
        country = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        worklocationId = in.readString();
        managerEmpId = in.readString();
        locationName = in.readString();
        cityName = in.readString();
        stateName = in.readString();
        locationType = in.readString();
        radius = in.readString();
        // Each boolean travels as a single byte, and a nonzero byte reads as true.
        isActive = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        assignedCount = in.readInt();
        assignedEmployee = in.createStringArrayList();
        sourcesystem = in.readString();
        validFrom = in.readString();
        validTill = in.readString();
    }

    /**
     * Leaves the field initializers in place: empty strings, an empty list, false flags and a
     * count of zero.
     */
    public WorkLocation() {
    }

    public static final Creator<WorkLocation> CREATOR = new Creator<WorkLocation>() {
        @Override
        public WorkLocation createFromParcel(Parcel in) {
            return new WorkLocation(in);
        }

        @Override
        public WorkLocation[] newArray(int size) {
            return new WorkLocation[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(address);
        parcel.writeString(pincode);
        parcel.writeString(country);
        parcel.writeString(latitude);
        parcel.writeString(longitude);
        parcel.writeString(worklocationId);
        parcel.writeString(managerEmpId);
        parcel.writeString(locationName);
        parcel.writeString(cityName);
        parcel.writeString(stateName);
        parcel.writeString(locationType);
        parcel.writeString(radius);
        parcel.writeByte((byte) (isActive ? 1 : 0));
        parcel.writeByte((byte) (isSelected ? 1 : 0));
        parcel.writeInt(assignedCount);
        parcel.writeStringList(assignedEmployee);
        parcel.writeString(sourcesystem);
        parcel.writeString(validFrom);
        parcel.writeString(validTill);
    }
}

/*
 * Carries one promotional banner's data, which is an id, title, description, redirect URL, repeat
 * rule, validity window, image and a seen flag, and lets it pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order.
 * equals and hashCode cover the same nine fields, so instances behave consistently in hash-based
 * collections.
 */
package com.galsavik.lbs.mhere.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class BannerDisplayModel implements Parcelable {

    public int bannerId;
    public String bannerTitle;
    public String bannerDescription;
    public String redirectionUrl;
    public String repeeatCriteria;
    public String validTimeFrom;
    public String validTimeTo;
    public String offerImage;
    public boolean isBannerseen;

    /**
     * Strings start empty and the seen flag false; bannerId keeps its default of 0.
     */
    public BannerDisplayModel() {
        bannerTitle = "";
        bannerDescription = "";
        redirectionUrl = "";
        repeeatCriteria = "";
        validTimeFrom = "";
        validTimeTo = "";
        offerImage = "";
        isBannerseen = false;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and changing one side without
     * the other shifts every later value. A string written as null reads back as null, not as
     * empty.
     */
    public BannerDisplayModel(Parcel in) {
        bannerId = in.readInt();
        bannerTitle = in.readString();
        bannerDescription = in.readString();
        redirectionUrl = in.readString();
        repeeatCriteria = in.readString();
        validTimeFrom = in.readString();
        validTimeTo = in.readString();
        offerImage = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads as true.
        isBannerseen = in.readByte() != 0;
    }

    /**
     * Used by the Android Parcelable machinery to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<BannerDisplayModel> CREATOR = new Creator<BannerDisplayModel>() {
        @Override
        public BannerDisplayModel createFromParcel(Parcel in) {
            return new BannerDisplayModel(in);
        }

        @Override
        public BannerDisplayModel[] newArray(int size) {
            return new BannerDisplayModel[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because of the getClass comparison, an instance of a subclass never equals a
        // BannerDisplayModel.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BannerDisplayModel that = (BannerDisplayModel) o;
        // Objects.equals keeps the string checks null-safe, so two banners that both have null
        // titles count as equal on that field.
        return (this.bannerId == that.bannerId) &&
                (this.isBannerseen == that.isBannerseen) &&
                (Objects.equals(this.bannerTitle, that.bannerTitle)) &&
                (Objects.equals(this.bannerDescription, that.bannerDescription)) &&
                (Objects.equals(this.redirectionUrl, that.redirectionUrl)) &&
                (Objects.equals(this.repeeatCriteria, that.repeeatCriteria)) &&
                (Objects.equals(this.validTimeFrom, that.validTimeFrom)) &&
                (Objects.equals(this.validTimeTo, that.validTimeTo)) &&
                (Objects.equals(this.offerImage, that.offerImage));
    }

    @Override
    public int hashCode() {
        return Objects.hash(bannerId, bannerTitle, bannerDescription, redirectionUrl, repeeatCriteria, validTimeFrom, validTimeTo, offerImage, isBannerseen);
    }

    @Override
    public String toString() {
        // The leading newline puts each banner on its own line when a list is printed;
        // redirectionUrl and offerImage are left out of the text.
        return "\nBannerDisplayModel{" +
                "bannerId=" + bannerId +
                ", bannerTitle='" + bannerTitle + '\'' +
                ", bannerDescription='" + bannerDescription + '\'' +
                ", repeeatCriteria='" + repeeatCriteria + '\'' +
                ", validTimeFrom='" + validTimeFrom + '\'' +
                ", validTimeTo='" + validTimeTo + '\'' +
                ", isBannerseen=" + isBannerseen +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bannerId);
        dest.writeString(bannerTitle);
        dest.writeString(bannerDescription);
        dest.writeString(redirectionUrl);
        dest.writeString(repeeatCriteria);
        dest.writeString(validTimeFrom);
        dest.writeString(validTimeTo);
        dest.writeString(offerImage);
        dest.writeByte((byte) (isBannerseen ? 1 : 0));
    }
}

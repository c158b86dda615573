package com.galsavik.lbs.mhere.pojos;

import java.util.ArrayList;

/**
 * One point of interest (office or work location). The radius is kept as text, so callers parse
 * it. parentPOI holds the ID of the parent office when this is a child office.
 */
public class Poi {

    /**
     * POIs of the last POI fetch.
     */
    public static ArrayList<Poi> latestPOIs = new ArrayList<>();
    /**
     * POIs fetched around a point that are not already in latestPOIs.
     */
    public static ArrayList<Poi> tempPOIs = new ArrayList<>();

    String poiId = "";
    String category = "";
    String subCategory = "";
    String name = "";
    String description = "";
    String fullAddress = "";
    String siteName = "";
    String street = "";
    String locality = "";
    String area = "";
    String city = "";
    String state = "";
    String country = "";
    String pincode = "";
    String contactNumber = "";
    String email = "";
    String website = "";
    String radius = "";
    String attribute = "";
    String poiImageReference = "";
    String categoryImageReference = "";
    Double lat;
    Double lon;
    String parentPOI = "";

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getPoiImageReference() {
        return poiImageReference;
    }

    public void setPoiImageReference(String poiImageReference) {
        this.poiImageReference = poiImageReference;
    }

    public String getCategoryImageReference() {
        return categoryImageReference;
    }

    public void setCategoryImageReference(String categoryImageReference) {
        this.categoryImageReference = categoryImageReference;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public String getParentPOI() {
        return parentPOI;
    }

    public void setParentPOI(String parentPOI) {
        this.parentPOI = parentPOI;
    }
}

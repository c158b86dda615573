/*
 * Holds one team member's profile and attendance data: identity, contact details, shift times,
 * punch-in and punch-out times, location ids, addresses and coordinates. The constructor fills
 * every string with empty text, the punch times with 0 and the coordinates with 200.0. This lets
 * unset values be recognised without null checks, though locationAddress is left null. A static
 * list on the class serves as one store of members shared by all callers.
 */
package com.galsavik.lbs.mhere.pojos;

import java.util.ArrayList;

public class TeamMember {

    String Pernr;
    String EName;
    String LastStatus;
    String DayType;
    String ShiftStart;
    String PunchInLocID;
    String PunchInAdd;
    String ShiftEnd;
    String PunchOutLocID;
    String PunchOutAdd;
    String PictureURL;
    /**
     * The coordinates are boxed Doubles, so setters accept null, and after that the getters return
     * null instead of the 200.0 default.
     */
    Double PunchInLat;
    Double PunchOutLat;
    Double PunchOutLon;
    String EMail;
    String MobileNumber;
    String DomainID;
    Double PunchInLon;
    /**
     * PunchIn and PunchOut start at 0 until set; their unit is whatever callers pass in.
     */
    long PunchIn;
    long PunchOut;
    String lbsIdentity;
    String workLocationID;
    /**
     * The constructor does not set this, so it is null until setLocationAddress is called.
     */
    LocationAddress locationAddress;
    String employeeType;
    /**
     * Static and mutable: a single list shared by every caller in the process, whose contents last
     * for the life of the class unless someone clears or replaces them.
     */
    public static ArrayList<TeamMember> teamMembersList = new ArrayList<>();

    public TeamMember() {
        Pernr = "";
        EName = "";
        LastStatus = "";
        DayType = "";
        ShiftStart = "";
        PunchInLocID = "";
        PunchInAdd = "";
        ShiftEnd = "";
        PunchOutLocID = "";
        PunchOutAdd = "";
        PictureURL = "";
        // 200.0 lies outside any valid latitude/longitude, so it stands for "no coordinate"
        PunchInLat = 200.0;
        PunchInLon = 200.0;
        PunchOutLat = 200.0;
        PunchOutLon = 200.0;
        EMail = "";
        MobileNumber = "";
        DomainID = "";
        PunchIn = 0;
        PunchOut = 0;
        lbsIdentity = "";
        employeeType = "";
        workLocationID = "";
    }

    public String getDayType() {
        return DayType;
    }

    public String getDomainID() {
        return DomainID;
    }

    public String getEMail() {
        return EMail;
    }

    public String getEName() {
        return EName;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getLastStatus() {
        return LastStatus;
    }

    public String getLbsIdentity() {
        return lbsIdentity;
    }

    public LocationAddress getLocationAddress() {
        return locationAddress;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public String getPernr() {
        return Pernr;
    }

    public String getPictureURL() {
        return PictureURL;
    }

    public long getPunchIn() {
        return PunchIn;
    }

    public String getPunchInAdd() {
        return PunchInAdd;
    }

    /**
     * Returns 200.0 until a real value is set, so callers can compare against that to detect a
     * missing coordinate.
     */
    public Double getPunchInLat() {
        return PunchInLat;
    }

    public String getPunchInLocID() {
        return PunchInLocID;
    }

    public Double getPunchInLon() {
        return PunchInLon;
    }

    public long getPunchOut() {
        return PunchOut;
    }

    public String getPunchOutAdd() {
        return PunchOutAdd;
    }

    public Double getPunchOutLat() {
        return PunchOutLat;
    }

    public String getPunchOutLocID() {
        return PunchOutLocID;
    }

    public Double getPunchOutLon() {
        return PunchOutLon;
    }

    public String getShiftEnd() {
        return ShiftEnd;
    }

    public String getShiftStart() {
        return ShiftStart;
    }

    public String getWorkLocationID() {
        return workLocationID;
    }

    /**
     * Setters store what they are given without checks, so passing null replaces the empty-string
     * default with null.
     */
    public void setDayType(String dayType) {
        DayType = dayType;
    }

    public void setDomainID(String domainID) {
        DomainID = domainID;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setLastStatus(String lastStatus) {
        LastStatus = lastStatus;
    }

    public void setLbsIdentity(String lbsIdentity) {
        this.lbsIdentity = lbsIdentity;
    }

    public void setLocationAddress(LocationAddress locationAddress) {
        this.locationAddress = locationAddress;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public void setPernr(String pernr) {
        Pernr = pernr;
    }

    public void setPictureURL(String pictureURL) {
        PictureURL = pictureURL;
    }

    public void setPunchIn(long punchIn) {
        PunchIn = punchIn;
    }

    public void setPunchInAdd(String punchInAdd) {
        PunchInAdd = punchInAdd;
    }

    public void setPunchInLat(Double punchInLat) {
        PunchInLat = punchInLat;
    }

    public void setPunchInLocID(String punchInLocID) {
        PunchInLocID = punchInLocID;
    }

    public void setPunchInLon(Double punchInLon) {
        PunchInLon = punchInLon;
    }

    public void setPunchOut(long punchOut) {
        PunchOut = punchOut;
    }

    public void setPunchOutAdd(String punchOutAdd) {
        PunchOutAdd = punchOutAdd;
    }

    public void setPunchOutLat(Double punchOutLat) {
        PunchOutLat = punchOutLat;
    }

    public void setPunchOutLocID(String punchOutLocID) {
        PunchOutLocID = punchOutLocID;
    }

    public void setPunchOutLon(Double punchOutLon) {
        PunchOutLon = punchOutLon;
    }

    public void setShiftEnd(String shiftEnd) {
        ShiftEnd = shiftEnd;
    }

    public void setShiftStart(String shiftStart) {
        ShiftStart = shiftStart;
    }

    public void setWorkLocationID(String workLocationID) {
        this.workLocationID = workLocationID;
    }
}

/*
 * Acts as a mutable store of values and callback slots that other parts of the app fill and read.
 * It holds the current device location, work-location lists and models, employee and team-member
 * identifiers, image paths, a signature, feedback text, flags and one slot for each callback
 * interface. There is no logic: each setter replaces a field and each getter returns the last
 * value set, so one instance carries state from step to step. Unset fields read as null, false or
 * zero, except phoneNumber and empId, which start as empty strings.
 */
package com.galsavik.lbs.mhere.pojos;

import android.location.Location;

import callbacks.CursorCallback;
import callbacks.ListResultCallback;
import callbacks.LocationCallback;
import callbacks.ModelCallback;
import callbacks.PojoCallback;
import callbacks.StringCallback;
import callbacks.TextCallback;
import callbacks.TimedSuccessCallback;

import com.google.android.maps.model.LatLng;

import java.util.ArrayList;

public class AppState {

    /**
     * The last Location handed in, kept apart from mCheckLatlng below; the two are not kept in
     * step by this class.
     */
    Location location;
    ArrayList<AssignedWorkLocation> allWorkLocationAssigned;
    WorkLocation managerCreatedWorkLocationModel;
    /**
     * Each callback slot holds one listener, so setting a new one drops the previous one and only
     * the latest registrant is reached through its getter.
     */
    TextCallback mListener;
    StringCallback mNetworkOperationListener;
    ModelCallback mLatLngListener;
    LatLng mCheckLatlng;
    ListResultCallback workLocationListener;
    TimedSuccessCallback mCheckinCheckoutListener;
    PojoCallback mLocationAddressListener;
    LocationCallback mLocationListener;
    CursorCallback mCursorListener;
    /**
     * Starts empty rather than null, so callers can read it before it is set without a null check.
     */
    String phoneNumber = "";
    /**
     * Distinct from employeeID and empId below despite the similar names; each has its own getter
     * and setter, and a value written through one is not seen through the others.
     */
    String employeeId;
    String frFeedBackdecision;
    String employeeName;
    String frComment;

    /**
     * Written through setWorkLocationId and read through getWorkLocationID.
     */
    String workLocationID;
    /**
     * Two separate image path slots; nothing here ties them to cameraType or checks the paths.
     */
    String imageFilePath1;
    String imageFilePath2;
    String signature;
    String cameraType;
    String tag;
    String metaData;
    String delay;
    String landmarks;
    /**
     * status and type are plain int codes that stay 0 until set.
     */
    int status;
    int type;
    String empId = "";
    String employeeID;
    String searchData;
    /**
     * isAuth, isForeground and isTeam stay false until set.
     */
    boolean isAuth;
    /**
     * A PendingRequest kept for a later resend; null when none is stored.
     */
    PendingRequest resendRequest;
    /**
     * A single TeamMember held here, set and read apart from the static
     * TeamMember.teamMembersList.
     */
    TeamMember teamMember;
    boolean isForeground;
    boolean isTeam;
    String tmIdentityId;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show here; null
     * until set.
     */
    public ArrayList<AssignedWorkLocation> getAllWorkLocationAssigned() {
        return allWorkLocationAssigned;
    }

    public String getCameraType() {
        return cameraType;
    }

    public String getDelay() {
        return delay;
    }

    public String getEmpId() {
        return empId;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getFrComment() {
        return frComment;
    }

    public String getFrFeedBackdecision() {
        return frFeedBackdecision;
    }

    public String getImageFilePath1() {
        return imageFilePath1;
    }

    public String getImageFilePath2() {
        return imageFilePath2;
    }

    public String getLandmarks() {
        return landmarks;
    }

    public Location getLocation() {
        return location;
    }

    public WorkLocation getManagerCreatedWorkLocationModel() {
        return managerCreatedWorkLocationModel;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public PendingRequest getResendRequest() {
        return resendRequest;
    }

    public String getSearchData() {
        return searchData;
    }

    public String getSignature() {
        return signature;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public TeamMember getTeamMember() {
        return teamMember;
    }

    public String getTmIdentityId() {
        return tmIdentityId;
    }

    public int getType() {
        return type;
    }

    public String getWorkLocationID() {
        return workLocationID;
    }

    public ListResultCallback getWorkLocationListener() {
        return workLocationListener;
    }

    public LatLng getmCheckLatlng() {
        return mCheckLatlng;
    }

    public TimedSuccessCallback getmCheckinCheckoutListener() {
        return mCheckinCheckoutListener;
    }

    public CursorCallback getmCursorListener() {
        return mCursorListener;
    }

    public ModelCallback getmLatLngListener() {
        return mLatLngListener;
    }

    public TextCallback getmListener() {
        return mListener;
    }

    public PojoCallback getmLocationAddressListener() {
        return mLocationAddressListener;
    }

    public LocationCallback getmLocationListener() {
        return mLocationListener;
    }

    public StringCallback getmNetworkOperationListener() {
        return mNetworkOperationListener;
    }

    public boolean isAuth() {
        return isAuth;
    }

    public boolean isForeground() {
        return isForeground;
    }

    public boolean isTeam() {
        return isTeam;
    }

    public void setAllWorkLocationAssigned(ArrayList<AssignedWorkLocation> allWorkLocationAssigned) {
        this.allWorkLocationAssigned = allWorkLocationAssigned;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * setForeground and setIsForeground both write the same isForeground field, so either has the
     * same effect.
     */
    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }

    public void setFrComment(String frComment) {
        this.frComment = frComment;
    }

    public void setFrFeedBackdecision(String frFeedBackdecision) {
        this.frFeedBackdecision = frFeedBackdecision;
    }

    public void setImageFilePath1(String imageFilePath1) {
        this.imageFilePath1 = imageFilePath1;
    }

    public void setImageFilePath2(String imageFilePath2) {
        this.imageFilePath2 = imageFilePath2;
    }

    public void setIsAuth(boolean isAuth) {
        this.isAuth = isAuth;
    }

    public void setIsForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public void setIsTeam(boolean team) {
        isTeam = team;
    }

    public void setLandmarks(String landmarks) {
        this.landmarks = landmarks;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setManagerCreatedWorkLocationModel(WorkLocation managerCreatedWorkLocationModel) {
        this.managerCreatedWorkLocationModel = managerCreatedWorkLocationModel;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setResendRequest(PendingRequest resendRequest) {
        this.resendRequest = resendRequest;
    }

    public void setSearchData(String searchData) {
        this.searchData = searchData;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTeamMember(TeamMember teamMember) {
        this.teamMember = teamMember;
    }

    public void setTmIdentityId(String tmIdentityId) {
        this.tmIdentityId = tmIdentityId;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Despite its name, this stores the ListResultCallback returned by getWorkLocationListener and
     * does not touch workLocationID.
     */
    public void setWorkLocation(ListResultCallback listener) {
        this.workLocationListener = listener;
    }

    public void setWorkLocationId(String workLocationID) {
        this.workLocationID = workLocationID;
    }

    /**
     * A map coordinate kept separately from the Location field above.
     */
    public void setmCheckLatlng(LatLng mCheckLatlng) {
        this.mCheckLatlng = mCheckLatlng;
    }

    public void setmCheckinCheckoutListener(TimedSuccessCallback mCheckinCheckoutListener) {
        this.mCheckinCheckoutListener = mCheckinCheckoutListener;
    }

    public void setmCursorListener(CursorCallback mCursorListener) {
        this.mCursorListener = mCursorListener;
    }

    public void setmLatLngListener(ModelCallback mLatLngListener) {
        this.mLatLngListener = mLatLngListener;
    }

    public void setmListener(TextCallback mListener) {
        this.mListener = mListener;
    }

    /**
     * The parameter is named differently from the field, but the value is still stored in
     * mLocationAddressListener.
     */
    public void setmLocationAddressListener(PojoCallback listener) {
        this.mLocationAddressListener = listener;
    }

    public void setmLocationListener(LocationCallback mLocationListener) {
        this.mLocationListener = mLocationListener;
    }

    public void setmNetworkOperationListener(StringCallback mNetworkOperationListener) {
        this.mNetworkOperationListener = mNetworkOperationListener;
    }
}

/*
 * Identifies a request awaiting resend by a type code, an id and a timestamp; the fields start at
 * 0 or null until set and are not checked here.
 */
package com.galsavik.lbs.mhere.pojos;

public class PendingRequest {

    int requestType;
    String requestID;
    long timeStamp;

    public String getRequestID() {
        return requestID;
    }

    public int getRequestType() {
        return requestType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}

/*
 * Holds one outgoing HTTP request as a URL, a request type code, a string body and a list of
 * headers, with plain getters and setters.
 */
package com.galsavik.lbs.mhere.pojos;

import com.galsavik.lbs.mhere.data.MHereConstants;

import java.util.ArrayList;

public class ApiRequest {
    String url;
    int requestType;
    String body;
    ArrayList<RequestHeader> headers;

    /**
     * A new request has an empty URL and body, the POST type constant and an empty header list, so
     * getHeaders returns a usable list unless setHeaders is later given null.
     */
    public ApiRequest(){
        url = "";
        requestType = MHereConstants.POST_REQUEST;
        headers = new ArrayList<>();
        body = "";
    }


    public String getBody() {
        return body;
    }

    /**
     * Returns the stored list itself, so headers the caller adds end up in this request.
     */
    public ArrayList<RequestHeader> getHeaders() {
        return headers;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setHeaders(ArrayList<RequestHeader> headers) {
        this.headers = headers;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}

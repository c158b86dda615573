/*
 * Describes a multipart HTTP request as a URL, a header list and an ordered list of body parts;
 * unlike ApiRequest, it has no request type or string body.
 */
package com.galsavik.lbs.mhere.pojos;

import java.util.ArrayList;

public class MultiPartRequest {

    ArrayList<RequestHeader> headers;
    String url;
    ArrayList<MultiPartItem> multiPartBody;

    /**
     * Both lists start empty and the URL empty, so callers can append headers and parts straight
     * away.
     */
    public MultiPartRequest() {
        headers = new ArrayList<>();
        multiPartBody = new ArrayList<>();
        url = "";
    }

    public ArrayList<RequestHeader> getHeaders() {
        return headers;
    }

    public ArrayList<MultiPartItem> getMultiPartBody() {
        return multiPartBody;
    }

    public String getUrl() {
        return url;
    }

    public void setHeaders(ArrayList<RequestHeader> headers) {
        this.headers = headers;
    }

    public void setMultiPartBody(ArrayList<MultiPartItem> multiPartBody) {
        this.multiPartBody = multiPartBody;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

// Stand-in for the face SDK's network result holder: either an error (type and code) or an HTTP response.
package com.midebex.vishwamfrlib;

import org.json.JSONObject;

import okhttp3.Response;

public class CrashProof {
    private final String errorType;
    private final Response response;
    private final int exceptionCode;
    private String responseCode;
    private JSONObject responseBodyJson;
    private JSONObject responseHeadJson;

    public CrashProof(String errorType, Response response, int exceptionCode) {
        this.errorType = errorType;
        this.response = response;
        this.exceptionCode = exceptionCode;
    }

    public String getErrorType() { return errorType; }

    public int getExceptionCode() { return exceptionCode; }

    public Response getResponse() { return response; }

    public String getResponseCode() { return responseCode; }

    public void setResponseCode(String responseCode) { this.responseCode = responseCode; }

    public JSONObject getResponseBodyJson() { return responseBodyJson; }

    public void setResponseBodyJson(JSONObject responseBodyJson) { this.responseBodyJson = responseBodyJson; }

    public JSONObject getResponseHeadJson() { return responseHeadJson; }

    public void setResponseHeadJson(JSONObject responseHeadJson) { this.responseHeadJson = responseHeadJson; }
}

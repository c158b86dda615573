package com.galsavik.lbs.mhere.pojos;

/**
 * Error code and message read from a server error response.
 */
public class ErrorInfo {

    String code;
    String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

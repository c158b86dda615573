package com.galsavik.lbs.mhere.pojos;

/**
 * One HTTP request header as a key/value pair.
 */
public class RequestHeader {

    String key;
    String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

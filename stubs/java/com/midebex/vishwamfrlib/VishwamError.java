// Stand-in for the face SDK's error value: an error code and its message.
package com.midebex.vishwamfrlib;

public class VishwamError {
    private final int errorCode;
    private final String errorMessage;

    public VishwamError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}

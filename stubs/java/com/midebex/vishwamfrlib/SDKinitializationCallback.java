// Stand-in for the face SDK's initialisation callback.
package com.midebex.vishwamfrlib;

public interface SDKinitializationCallback {
    void OnInitialized(String message, ImageAnalysis imageAnalysis);
}

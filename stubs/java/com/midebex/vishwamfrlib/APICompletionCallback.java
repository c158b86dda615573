// Stand-in for the face SDK's API result callback.
package com.midebex.vishwamfrlib;

import org.json.JSONObject;

public interface APICompletionCallback {
    void onResponse(String code, VishwamError error, JSONObject responseBody, JSONObject responseHead);
}

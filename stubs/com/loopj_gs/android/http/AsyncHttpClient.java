/* Stand-in for the game's own copy of loopj's AsyncHttpClient (package com.loopj_gs): hands on to the served com.loopj.android.http client. */
package com.loopj_gs.android.http;

import android.util.Log;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
    @Override
    public RequestHandle get(String url, ResponseHandlerInterface responseHandler) {
        Log.i("AsyncHttpClient", "get " + url);
        return super.get(url, responseHandler);
    }
}

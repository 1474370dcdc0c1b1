/* Stand-in for the game's own copy of loopj's AsyncHttpResponseHandler (package com.loopj_gs): the served handler, ignoring the response. */
package com.loopj_gs.android.http;

import android.os.Looper;

import cz.msebera.android.httpclient.Header;

public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
    /** Made on a thread without a Looper (GSDeviceInfo.reportAppOpen's), it answers on the request's own thread. */
    public AsyncHttpResponseHandler() {
        setUsePoolThread(Looper.myLooper() == null);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
